/*
 * Connects MineFragment's view fields to the views of its inflated layout and later releases them.
 * The constructor looks up each id in source, checks its type and assigns it to the fragment, and
 * unbind sets the same fields back to null so the fragment stops holding the old views.
 */
package cn.sh.company.jianrenwang.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Holds the fragment only between construction and unbind; a null target marks the bindings as
 * cleared.
 */
public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type, so the layout must contain all fifteen ids.
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.headerImage, "field 'headerImage'", ImageView.class);
    target.verifiedBadge = Utils.findRequiredViewAsType(source, R.id.verified_badge, "field 'verifiedBadge'", ImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.bio = Utils.findRequiredViewAsType(source, R.id.bio, "field 'bio'", TextView.class);
    target.following = Utils.findRequiredViewAsType(source, R.id.following, "field 'following'", TextView.class);
    target.followers = Utils.findRequiredViewAsType(source, R.id.followers, "field 'followers'", TextView.class);
    target.currency = Utils.findRequiredViewAsType(source, R.id.currency, "field 'currency'", TextView.class);
    target.wechatNoTv = Utils.findRequiredViewAsType(source, R.id.wechat_no, "field 'wechatNoTv'", TextView.class);
    target.jiannoTv = Utils.findRequiredViewAsType(source, R.id.jianno_tv, "field 'jiannoTv'", TextView.class);
    target.vipTypeTv = Utils.findRequiredViewAsType(source, R.id.vip_type_tv, "field 'vipTypeTv'", TextView.class);
    target.openVipTv = Utils.findRequiredViewAsType(source, R.id.open_vip_tv, "field 'openVipTv'", TextView.class);
    target.llAddImg = Utils.findRequiredViewAsType(source, R.id.ll_add_img, "field 'llAddImg'", LinearLayout.class);
    // MineFragment.initData later overwrites this field with its own lookup of the same id.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.tvSetting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'tvSetting'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // A second call throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled here, so none keeps a view after unbind.
    target.headerImage = null;
    target.verifiedBadge = null;
    target.nickname = null;
    target.bio = null;
    target.following = null;
    target.followers = null;
    target.currency = null;
    target.wechatNoTv = null;
    target.jiannoTv = null;
    target.vipTypeTv = null;
    target.openVipTv = null;
    target.llAddImg = null;
    target.mRecyclerView = null;
    target.tvSetting = null;
    target.mRefreshLayout = null;
  }
}
