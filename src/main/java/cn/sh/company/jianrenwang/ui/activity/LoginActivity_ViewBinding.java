/*
 * Wires the eight login-screen views from the activity's view tree into its ButterKnife-annotated
 * fields and clears them on unbind. The one-argument constructor searches the window's decor view,
 * so the content view must already be set before binding. After unbind every bound field is null,
 * and calling unbind a second time throws IllegalStateException.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view has a different type, so
    // the layout must contain all eight ids with matching view classes.
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.getCode = Utils.findRequiredViewAsType(source, R.id.get_code, "field 'getCode'", TextView.class);
    target.doLogin = Utils.findRequiredViewAsType(source, R.id.do_login, "field 'doLogin'", Button.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.privacyAgreement = Utils.findRequiredViewAsType(source, R.id.privacy_agreement, "field 'privacyAgreement'", TextView.class);
    target.userAgreement = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'userAgreement'", TextView.class);
    target.wechatLogin = Utils.findRequiredViewAsType(source, R.id.wechat_login, "field 'wechatLogin'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, and that is what makes the null check above reject
    // a repeated unbind.
    this.target = null;

    target.phone = null;
    target.code = null;
    target.getCode = null;
    target.doLogin = null;
    target.mCheckBox = null;
    target.privacyAgreement = null;
    target.userAgreement = null;
    target.wechatLogin = null;
  }
}
