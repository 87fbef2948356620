/*
 * Binds CurrencyDetailActivity's refresh layout and recycler view to its fields, and nulls them on
 * unbind.
 */
package cn.sh.company.jianrenwang.ui.activity.recharge;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class CurrencyDetailActivity_ViewBinding implements Unbinder {
  private CurrencyDetailActivity target;

  @UiThread
  public CurrencyDetailActivity_ViewBinding(CurrencyDetailActivity target) {
    // Binding from the decor view covers every view in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CurrencyDetailActivity_ViewBinding(CurrencyDetailActivity target, View source) {
    this.target = target;

    // Missing ids or wrong types throw here, while the activity is being set up.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CurrencyDetailActivity target = this.target;
    // The target reference is dropped before the fields are cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
