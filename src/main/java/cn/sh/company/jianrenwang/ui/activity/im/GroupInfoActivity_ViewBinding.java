/*
 * Connects GroupInfoActivity's fields to the views in its layout and sends clicks on five of those
 * views to its onClick method, and unbind undoes all of it. The one-argument constructor searches
 * from the activity window's decor view. Each lookup throws, naming the field, when the id is
 * missing or the view has the wrong type. Every click goes through DebouncingOnClickListener,
 * which suppresses rapid repeated clicks.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class GroupInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value is how a second unbind is detected.
   */
  private GroupInfoActivity target;

  /**
   * The clicked views are kept here so unbind can remove their listeners after the activity's
   * fields have been cleared.
   */
  private View tvMoreMemberView;
  private View tvReportView;
  private View btnJoinView;
  private View goChatView;
  private View btnQuitView;

  @UiThread
  public GroupInfoActivity_ViewBinding(GroupInfoActivity target) {
    // Uses the whole window as the search root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupInfoActivity_ViewBinding(final GroupInfoActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvGroupNo = Utils.findRequiredViewAsType(source, R.id.tv_group_no, "field 'tvGroupNo'", TextView.class);
    target.tvGroupNum = Utils.findRequiredViewAsType(source, R.id.tv_group_num, "field 'tvGroupNum'", TextView.class);
    target.tvGroupIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_group_introduction, "field 'tvGroupIntroduction'", TextView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    // Looked up first as a plain View so that one reference can carry the listener and be kept,
    // then cast for the field.
    view = Utils.findRequiredView(source, R.id.tv_more_member, "field 'tvMoreMember' and method 'onClick'");
    target.tvMoreMember = Utils.castView(view, R.id.tv_more_member, "field 'tvMoreMember'", TextView.class);
    tvMoreMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.sw = Utils.findRequiredViewAsType(source, R.id.sw, "field 'sw'", Switch.class);
    view = Utils.findRequiredView(source, R.id.tv_report, "field 'tvReport' and method 'onClick'");
    target.tvReport = Utils.castView(view, R.id.tv_report, "field 'tvReport'", TextView.class);
    tvReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_join, "field 'btnJoin' and method 'onClick'");
    target.btnJoin = Utils.castView(view, R.id.btn_join, "field 'btnJoin'", Button.class);
    btnJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.go_chat, "field 'goChat' and method 'onClick'");
    target.goChat = Utils.castView(view, R.id.go_chat, "field 'goChat'", Button.class);
    goChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_quit, "field 'btnQuit' and method 'onClick'");
    target.btnQuit = Utils.castView(view, R.id.btn_quit, "field 'btnQuit'", Button.class);
    btnQuitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llGroupTool = Utils.findRequiredViewAsType(source, R.id.ll_group_tool, "field 'llGroupTool'", LinearLayout.class);
    target.llCharQuit = Utils.findRequiredViewAsType(source, R.id.ll_char_quit, "field 'llCharQuit'", LinearLayout.class);
    target.rlNickname = Utils.findRequiredViewAsType(source, R.id.rl_nickname, "field 'rlNickname'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GroupInfoActivity target = this.target;
    // A second call to unbind throws instead of clearing everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields removes the activity's references to its views.
    target.recyclerView = null;
    target.tvGroupNo = null;
    target.tvGroupNum = null;
    target.tvGroupIntroduction = null;
    target.tvNickname = null;
    target.tvMoreMember = null;
    target.sw = null;
    target.tvReport = null;
    target.btnJoin = null;
    target.goChat = null;
    target.btnQuit = null;
    target.llGroupTool = null;
    target.llCharQuit = null;
    target.rlNickname = null;

    // Removing the listeners means the views no longer hold callbacks that point back to the
    // activity.
    tvMoreMemberView.setOnClickListener(null);
    tvMoreMemberView = null;
    tvReportView.setOnClickListener(null);
    tvReportView = null;
    btnJoinView.setOnClickListener(null);
    btnJoinView = null;
    goChatView.setOnClickListener(null);
    goChatView = null;
    btnQuitView.setOnClickListener(null);
    btnQuitView = null;
  }
}
