/*
 * Assigns VipActivity's seven view fields by looking up their ids under a root view, and sets them
 * back to null on unbind. Each lookup throws if the id is missing or the view has a different
 * type, so the layout must contain all seven views.
 */
package cn.sh.company.jianrenwang.ui.activity.recharge;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class VipActivity_ViewBinding implements Unbinder {
  private VipActivity target;

  /**
   * Uses the window's decor view as the root, so the lookups cover the whole inflated layout.
   */
  public VipActivity_ViewBinding(VipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.tipll = Utils.findRequiredViewAsType(source, R.id.tip_ll, "field 'tipll'", LinearLayout.class);
    target.llTable = Utils.findRequiredViewAsType(source, R.id.ll_table, "field 'llTable'", LinearLayout.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tipTv'", TextView.class);
    target.btnWxPay = Utils.findRequiredViewAsType(source, R.id.btn_wx_pay, "field 'btnWxPay'", Button.class);
    target.btnAliPay = Utils.findRequiredViewAsType(source, R.id.btn_ali_pay, "field 'btnAliPay'", Button.class);
  }

  @Override
  public void unbind() {
    VipActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so this binding no longer
    // holds on to the activity.
    this.target = null;

    target.recyclerView = null;
    target.checkbox = null;
    target.tipll = null;
    target.llTable = null;
    target.tipTv = null;
    target.btnWxPay = null;
    target.btnAliPay = null;
  }
}
