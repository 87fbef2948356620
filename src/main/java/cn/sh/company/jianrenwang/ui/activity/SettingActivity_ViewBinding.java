/*
 * Connects SettingActivity's view fields and its onClick method to the views of a layout, and
 * undoes that in unbind. The constructor looks up each id in the source view and casts it into the
 * matching field. For the eight clickable ids it attaches a DebouncingOnClickListener that
 * forwards to target.onClick, and it keeps each clickable view in a field so unbind can detach its
 * listener later. unbind clears the fields and listeners, and can succeed only once per instance.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View rlLinkUsView;
  private View rlClearCacheView;
  private View rlBindPhoneView;
  private View rlBindWxView;
  private View tvClearAccountView;
  private View loginOutView;
  private View rlPrivacyAgreementView;
  private View rlUserAgreementView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Searches from the window's decor view, so the activity's content view must be set before
    // this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.rl_link_us, "field 'rlLinkUs' and method 'onClick'");
    target.rlLinkUs = Utils.castView(view, R.id.rl_link_us, "field 'rlLinkUs'", RelativeLayout.class);
    rlLinkUsView = view;
    // Debounced, so a quick burst of taps runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tvCache, tvBindPhone and tvBindWx only display text, so each is found and typed in one call
    // with no listener.
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_clear_cache, "field 'rlClearCache' and method 'onClick'");
    target.rlClearCache = Utils.castView(view, R.id.rl_clear_cache, "field 'rlClearCache'", RelativeLayout.class);
    rlClearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBindPhone = Utils.findRequiredViewAsType(source, R.id.tv_bind_phone, "field 'tvBindPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_bind_phone, "field 'rlBindPhone' and method 'onClick'");
    target.rlBindPhone = Utils.castView(view, R.id.rl_bind_phone, "field 'rlBindPhone'", RelativeLayout.class);
    rlBindPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvBindWx = Utils.findRequiredViewAsType(source, R.id.tv_bind_wx, "field 'tvBindWx'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_bind_wx, "field 'rlBindWx' and method 'onClick'");
    target.rlBindWx = Utils.castView(view, R.id.rl_bind_wx, "field 'rlBindWx'", RelativeLayout.class);
    rlBindWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear_account, "field 'tvClearAccount' and method 'onClick'");
    target.tvClearAccount = Utils.castView(view, R.id.tv_clear_account, "field 'tvClearAccount'", TextView.class);
    tvClearAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_out, "field 'loginOut' and method 'onClick'");
    target.loginOut = Utils.castView(view, R.id.login_out, "field 'loginOut'", TextView.class);
    loginOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two agreement rows have no field on the activity; their views are held only here so
    // their listeners can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.rl_privacy_agreement, "method 'onClick'");
    rlPrivacyAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_agreement, "method 'onClick'");
    rlUserAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so this instance counts as unbound even if a later
    // step fails.
    this.target = null;

    // Only the nine annotated fields are nulled, because the agreement rows never had fields.
    target.rlLinkUs = null;
    target.tvCache = null;
    target.rlClearCache = null;
    target.tvBindPhone = null;
    target.rlBindPhone = null;
    target.tvBindWx = null;
    target.rlBindWx = null;
    target.tvClearAccount = null;
    target.loginOut = null;

    // Listeners are removed as well as the references dropped, since a view that outlives this
    // binding would otherwise keep calling into the activity.
    rlLinkUsView.setOnClickListener(null);
    rlLinkUsView = null;
    rlClearCacheView.setOnClickListener(null);
    rlClearCacheView = null;
    rlBindPhoneView.setOnClickListener(null);
    rlBindPhoneView = null;
    rlBindWxView.setOnClickListener(null);
    rlBindWxView = null;
    tvClearAccountView.setOnClickListener(null);
    tvClearAccountView = null;
    loginOutView.setOnClickListener(null);
    loginOutView = null;
    rlPrivacyAgreementView.setOnClickListener(null);
    rlPrivacyAgreementView = null;
    rlUserAgreementView.setOnClickListener(null);
    rlUserAgreementView = null;
  }
}
