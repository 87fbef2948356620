/*
 * Signs the user in either by phone number with an SMS code or through WeChat authorization; both
 * require the agreement checkbox to be ticked. The WeChat flow sends an auth request, and the
 * resulting code comes back as a WXLogin event on the EventBus that is registered in init and
 * removed in onDestroy. Both flows post to the server with 3 and treat code 0 as an existing
 * account and 2001 as a new one. In either case the user is cached, login flags are set and IM
 * login runs. An existing user then goes to MainActivity, or to BindPhoneActivity for a WeChat
 * account without a login name, while a new user goes to EditCustomerActivity.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.event.WXLogin;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.utils.MyCountDownTimer;
import cn.sh.company.jianrenwang.utils.PermissionUtil;
import cn.sh.company.jianrenwang.utils.TIMUtils;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.get_code)
    TextView getCode;
    @BindView(R.id.do_login)
    Button doLogin;
    @BindView(R.id.user_agreement)
    TextView userAgreement;
    @BindView(R.id.privacy_agreement)
    TextView privacyAgreement;
    @BindView(R.id.wechat_login)
    ImageView wechatLogin;

    private String phoneStr;
    /**
     * Set from the SMS response, then overwritten in doLogin by the typed code, which is the value
     * actually sent.
     */
    private String codeStr;

    private User mUser;
    private ILoadingView mILoadingView;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    protected void init(Bundle savedInstanceState) {

        // Registration lets the WXLogin handler below receive the authorization code.
        EventBus.getDefault().register(this);

        PermissionUtil.init(this);
    }

    @Override
    protected void initListener() {
        getCode.setOnClickListener(this);
        doLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);

        privacyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("url", "https://app.example/privacyAgreement.html");
                intent.putExtra("isFirstRegister", true);
                startActivity(intent);
            }
        });
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("url", "https://app.example/userAgreement.html");
                intent.putExtra("isFirstRegister", true);

                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {

        mILoadingView = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getCode();
                break;
            case R.id.do_login:
                // Both login paths are blocked with a toast until the checkbox is checked;
                // requesting an SMS code is not.
                if (mCheckBox.isChecked())
                    doLogin();
                else showToast("需要同意隐私政策和用户协议才可以登录");
                break;
            case R.id.wechat_login:
                if (mCheckBox.isChecked())
                    wechatLogin();
                else showToast("需要同意隐私政策和用户协议才可以登录");
                break;
            default:
                break;
        }
    }

    private void wechatLogin() {
        // The API object is created on the first tap and kept for later taps.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",false);
            api.registerApp("YOUR_WX_APP_ID");
        }
        if (isWXAppInstalledAndSupported()) {
            // A wx_from marker set to login is cached before the auth request is sent.
            mACacheUtil.putString("wx_from","login");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "cn.sh.company.jianrenwang";
            api.sendReq(req);
        } else {
            Toast.makeText(this, "用户没有安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    private IWXAPI api;
    private boolean isWXAppInstalledAndSupported() {
        // Uses its own local API instance, separate from the api field.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");

        // True only when WeChat is installed and its supported API level reaches the
        // timeline-support minimum.
        if (api.isWXAppInstalled()
                && api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
            return true;
        } else {
            return false;
        }
    }


    private void getCode() {
        // isMobile also fills phoneStr, which the request below sends.
        if (isMobile()) {
            // The countdown on the get-code label starts before the request, runs 60 seconds in
            // 1-second ticks, and keeps running even if the request fails.
            new MyCountDownTimer(60000, 1000, getCode).start();

            RxHttpUtils.createApi(JianRenApi.class)
                    .sendSMSCode(phoneStr)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new MyDataObserver<BaseBeen>() {
                        @Override
                        protected void onSuccess(BaseBeen data) {

                            if (data.getCode() == 0) {
                                // Appending an empty string converts whatever data holds, null
                                // included, to a string.
                                codeStr = data.getData() + "";
                            } else {
                                showToast(data.getMsg());
                            }
                        }

                        @Override
                        protected void onError(String errorMsg) {

                        }
                    });
        }
    }

    private void doLogin() {

        // The phone number is checked first, which also sets phoneStr, and then the code must be
        // non-empty; either failure stops before any request.
        if (!isMobile()) {
            showToast("请输入正确的手机号");
            return;
        }

        codeStr = code.getText().toString();
        if (TextUtils.isEmpty(codeStr)) {
            showToast("请输入验证码");
            return;
        }

        // Passing the loading view ties the loading dialog to this request, unlike the SMS and
        // WeChat requests.
        RxHttpUtils.createApi(JianRenApi.class)
                .phoneLogin(phoneStr, codeStr, 3)
                .compose(Transformer.switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen<User>>() {
                    @Override
                    protected void onSuccess(BaseBeen<User> data) {

                        // Code 0 is an existing account: isFirstRegister is cleared and
                        // MainActivity opens with 1.
                        if (data.getCode() == 0) {
                            mUser = data.getData();
                            mACacheUtil.saveUser(mUser);
                            mACacheUtil.putBoolean("isLogin", true);
                            mACacheUtil.putBoolean("isFirstRegister", false);
                            // 登录腾讯IM
                            TIMUtils.loginTim();
                            MainActivity.startMainActivity(LoginActivity.this, 1);
                            finish();
                        } else if (data.getCode() == 2001) {
                            mUser = data.getData();
                            mACacheUtil.saveUser(mUser);
                            mACacheUtil.putBoolean("isLogin", true);
                            mACacheUtil.putBoolean("isFirstRegister", true);
                            // 登录腾讯IM
                            TIMUtils.loginTim();
                            Intent intent = new Intent(LoginActivity.this, EditCustomerActivity.class);
                            intent.putExtra("isFirstRegister", true);

                            startActivity(intent);
                            finish();
                        } else {
                            showToast(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                    }
                });
    }

    private boolean isMobile() {

        phoneStr = phone.getText().toString();

        // Only the length is checked: eleven characters of any kind pass, while 10 or 12 fail.
        if (phoneStr.length() != 11) {
            showToast("请输入正确的手机号");
            return false;
        } else
            return true;
    }


    /**
     * Delivered on the main thread; the WeChat authorization code is exchanged for a user by
     * doWXLogin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WXLogin wxLogin) {

        doWXLogin(wxLogin.getCode());

    }

    private void doWXLogin(String code) {

        RxHttpUtils.createApi(JianRenApi.class)
                .appLogin(code,3)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<User>>() {
                    @Override
                    protected void onSuccess(BaseBeen<User> data) {

                        if (data.getCode() == 0) {

                            mUser = data.getData();
                            mACacheUtil.saveUser(mUser);
                            mACacheUtil.putBoolean("isLogin",true);
                            mACacheUtil.putBoolean("isFirstRegister",false);

                            // 登录腾讯IM
                            TIMUtils.loginTim();

                            // Reads back the user just saved; an empty login name sends the user
                            // to BindPhoneActivity instead of MainActivity.
                            if (TextUtils.isEmpty(mACacheUtil.getCacheUser().getLoginName())) {
                                goActivity(BindPhoneActivity.class);
                                finish();

                            } else {
                                goActivity(MainActivity.class);
                                finish();
                            }
                        } else if (data.getCode() == 2001) {

                            mUser = data.getData();
                            mACacheUtil.saveUser(mUser);
                            mACacheUtil.putBoolean("isLogin", true);
                            mACacheUtil.putBoolean("isFirstRegister", true);
                            // 登录腾讯IM
                            TIMUtils.loginTim();

                            Intent intent = new Intent(getApplicationContext(), EditCustomerActivity.class);
                            intent.putExtra("isFirstRegister", true);
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = data.getMsg();
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps onDestroy from failing if registration never took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
