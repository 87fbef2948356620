/*
 * Wires TourismTopActivity's annotated fields and its click handler to the layout, and clears them
 * again. The constructor looks up each required view by id and casts it into the matching field.
 * It gives the two share views and the submit button a debouncing listener that forwards to
 * target.onClick. Those three views are kept in fields so that unbind can remove their listeners;
 * unbind nulls every field and can succeed only once.
 */
package cn.sh.company.jianrenwang.ui.activity.recharge;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

import me.shihao.library.XRadioGroup;

public class TourismTopActivity_ViewBinding implements Unbinder {
  private TourismTopActivity target;

  private View shareWechatView;
  private View shareTimelineView;
  private View btnSubmitView;

  public TourismTopActivity_ViewBinding(TourismTopActivity target) {
    // With no explicit root, the window's decor view is searched, so the content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public TourismTopActivity_ViewBinding(final TourismTopActivity target, View source) {
    this.target = target;

    // A missing id makes the lookup throw with the quoted field description instead of leaving the
    // field null.
    target.xRadioGroup = Utils.findRequiredViewAsType(source, R.id.x_radio_group, "field 'xRadioGroup'", XRadioGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.share_wechat, "field 'shareWechat' and method 'onClick'");
    // The view is fetched once and then cast, so the field and the listener share one instance.
    target.shareWechat = Utils.castView(view, R.id.share_wechat, "field 'shareWechat'", LinearLayout.class);
    shareWechatView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_timeline, "field 'shareTimeline' and method 'onClick'");
    target.shareTimeline = Utils.castView(view, R.id.share_timeline, "field 'shareTimeline'", LinearLayout.class);
    shareTimelineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvOneDay = Utils.findRequiredViewAsType(source, R.id.tv_one_day, "field 'tvOneDay'", TextView.class);
    target.tvTwoDay = Utils.findRequiredViewAsType(source, R.id.tv_two_day, "field 'tvTwoDay'", TextView.class);
    target.tvThreeDay = Utils.findRequiredViewAsType(source, R.id.tv_three_day, "field 'tvThreeDay'", TextView.class);
    target.tvFourDay = Utils.findRequiredViewAsType(source, R.id.tv_four_day, "field 'tvFourDay'", TextView.class);
    target.tvFiveDay = Utils.findRequiredViewAsType(source, R.id.tv_five_day, "field 'tvFiveDay'", TextView.class);
  }

  @Override
  public void unbind() {
    TourismTopActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xRadioGroup = null;
    target.shareWechat = null;
    target.shareTimeline = null;
    target.btnSubmit = null;
    target.tvOneDay = null;
    target.tvTwoDay = null;
    target.tvThreeDay = null;
    target.tvFourDay = null;
    target.tvFiveDay = null;

    // Listeners are removed so the views no longer reach the activity through them.
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
    shareTimelineView.setOnClickListener(null);
    shareTimelineView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
