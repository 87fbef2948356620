/*
 * Connects EditTourismActivity's annotated fields to views found by ID under a root view, and
 * sends clicks on four of those views to its onClick through debouncing listeners. The constructor
 * must run before the activity reads those fields. unbind nulls every field and removes every
 * listener it set, and a second call to unbind throws.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class EditTourismActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private EditTourismActivity target;

  /**
   * Kept so unbind can remove the refresh-location click listener; the next three fields do the
   * same for the start date, end date and destination views.
   */
  private View view7f08026b;

  private View view7f080205;

  private View view7f0800d4;

  private View view7f0800b7;

  public EditTourismActivity_ViewBinding(EditTourismActivity target) {
    // With no explicit root, the activity's window decor view is searched, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public EditTourismActivity_ViewBinding(final EditTourismActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the quoted field, if the ID is not found or the view has
    // the wrong type.
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.wechatEt = Utils.findRequiredViewAsType(source, R.id.wechat_et, "field 'wechatEt'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'locationTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_refresh_location, "field 'tvRefreshLocation' and method 'onClick'");
    target.tvRefreshLocation = Utils.castView(view, R.id.tv_refresh_location, "field 'tvRefreshLocation'", TextView.class);
    view7f08026b = view;
    // DebouncingOnClickListener filters out near-simultaneous repeat clicks before they reach
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_tv, "field 'startTimeTv' and method 'onClick'");
    target.startTimeTv = Utils.castView(view, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
    view7f080205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_tv, "field 'endTimeTv' and method 'onClick'");
    target.endTimeTv = Utils.castView(view, R.id.end_time_tv, "field 'endTimeTv'", TextView.class);
    view7f0800d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.destination_tv, "field 'destinationTv' and method 'onClick'");
    target.destinationTv = Utils.castView(view, R.id.destination_tv, "field 'destinationTv'", TextView.class);
    view7f0800b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditTourismActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.wechatEt = null;
    target.recyclerView = null;
    target.locationTv = null;
    target.tvRefreshLocation = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.destinationTv = null;

    // Listeners are removed so these views stop calling into the activity once it is unbound.
    view7f08026b.setOnClickListener(null);
    view7f08026b = null;
    view7f080205.setOnClickListener(null);
    view7f080205 = null;
    view7f0800d4.setOnClickListener(null);
    view7f0800d4 = null;
    view7f0800b7.setOnClickListener(null);
    view7f0800b7 = null;
  }
}
