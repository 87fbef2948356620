/*
 * Settings screen that shows the image cache size and the phone and WeChat binding state, and
 * handles logout, account deletion, copying a contact address and opening two agreement pages. A
 * cached User copy loaded in init drives both the binding labels in initData and the click guards
 * in onClick. WeChat binding takes two steps: bindWechat sends an auth request through the WeChat
 * SDK, and the result comes back as a WXBind event on the default EventBus. Event sends that code
 * with the cached user id to the server, and a 20003 reply leads to reBindWechat after the user
 * confirms. Registration in init and unregistration in onDestroy set the window in which those
 * events reach the activity.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.event.WXBind;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.utils.ActivityStackManager;
import cn.sh.company.jianrenwang.utils.GlideCacheUtil;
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

public class SettingActivity extends BaseActivity {


    @BindView(R.id.rl_link_us)
    RelativeLayout rlLinkUs;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.rl_clear_cache)
    RelativeLayout rlClearCache;
    @BindView(R.id.tv_bind_phone)
    TextView tvBindPhone;
    @BindView(R.id.rl_bind_phone)
    RelativeLayout rlBindPhone;
    @BindView(R.id.tv_bind_wx)
    TextView tvBindWx;
    @BindView(R.id.rl_bind_wx)
    RelativeLayout rlBindWx;
    @BindView(R.id.tv_clear_account)
    TextView tvClearAccount;
    @BindView(R.id.login_out)
    TextView loginOut;
    /**
     * Shared cache helper that both reads the size shown in tvCache and clears the disk cache; it
     * is assigned in init before initCache first reads it.
     */
    private GlideCacheUtil glideCacheUtil;
    /**
     * Passed only to the account-deletion request, so only that call shows a LoadingDialog while
     * it runs; the binding requests call switchSchedulers without it.
     */
    private ILoadingView mILoadingView;
    private User mUser;
    /**
     * Created on the first bind attempt and reused after that for sending auth requests.
     */
    private IWXAPI api;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("设置", true, null);
        // While registered, any WXBind posted after bindWechat hands its auth code to Event;
        // onDestroy removes the registration.
        EventBus.getDefault().register(this);
        // mUser is read once from the cache. Later binding results update this copy and save it
        // back, so the labels and click guards below follow it now and on a later visit.
        mUser = mACacheUtil.getCacheUser();
        mILoadingView = new LoadingDialog(this);
        glideCacheUtil = GlideCacheUtil.getInstance();
        // Fills tvCache at once, which is why glideCacheUtil must be assigned on the line before.
        initCache();
    }

    @Override
    protected void initData() {
        // An empty or null login name counts as unbound. onClick uses the same test to decide
        // whether tapping the row opens BindPhoneActivity, so the label and the behavior stay in
        // step.
        if (TextUtils.isEmpty(mUser.getLoginName())) {
            tvBindPhone.setText("去绑定");
        } else {
            tvBindPhone.setText("已绑定");
        }
        if (TextUtils.isEmpty(mUser.getUnionid())) {
            tvBindWx.setText("去绑定");
        } else {
            tvBindWx.setText("已绑定");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * One handler serves all eight rows, each wired through a debounced listener by the binding
     * class.
     */
    @OnClick({R.id.rl_link_us, R.id.rl_clear_cache, R.id.rl_bind_phone, R.id.rl_bind_wx, R.id.tv_clear_account, R.id.login_out, R.id.rl_privacy_agreement, R.id.rl_user_agreement})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_link_us:
                copyLink();
                break;
            case R.id.login_out:
                loginOut();
                break;
            case R.id.rl_clear_cache:
                clearCache();
                break;
            case R.id.rl_bind_phone: {
                // A row already shown as bound does nothing when tapped.
                if (TextUtils.isEmpty(mUser.getLoginName())) {
                    goActivity(BindPhoneActivity.class);
                }
            }
            break;
            case R.id.rl_bind_wx: {
                // Starts WeChat auth only when no unionid is cached; after a successful bind Event
                // stores a non-empty unionid, so later taps are ignored.
                if (TextUtils.isEmpty(mUser.getUnionid())) {
                    bindWechat();
                }
            }
            break;
            case R.id.tv_clear_account:
                clearAccount();
                break;
            case R.id.rl_privacy_agreement:
                // Both agreement rows open WebActivity with a url extra and isFirstRegister set to
                // false; only the page differs.
                Intent intentPrivacy = new Intent(this, WebActivity.class);
                intentPrivacy.putExtra("url", "https://app-site.example/privacyAgreement.html");
                intentPrivacy.putExtra("isFirstRegister", false);
                startActivity(intentPrivacy);
                break;
            case R.id.rl_user_agreement:
                Intent intentUser = new Intent(this, WebActivity.class);
                intentUser.putExtra("url", "https://app-site.example/userAgreement.html");
                intentUser.putExtra("isFirstRegister", false);
                startActivity(intentUser);
                break;
        }
    }

    /**
     * 绑定微信
     */
    private void bindWechat() {
        // The app id is registered once, together with the lazy creation, and a second tap reuses
        // the same api object.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
            api.registerApp("WX_APP_ID_PLACEHOLDER");
        }
        boolean wxAppInstalledAndSupported = isWXAppInstalledAndSupported();
        if (wxAppInstalledAndSupported) {
            // Written to the cache before sendReq, so any reader of this entry during the auth
            // round trip already sees setting as the source.
            mACacheUtil.putString("wx_from", "setting");
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope; the WeChat SDK returns req.state with the auth
            // response.
            req.scope = "snsapi_userinfo";
            req.state = "cn.sh.company.jianrenwang.SettingActivity";
            api.sendReq(req);
        } else {
            Toast.makeText(this, "用户没有安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断是否安装了微信app，且支持所需的API版本
     */
    private boolean isWXAppInstalledAndSupported() {
        // A separate api object is used here, so the check does not depend on the field being set
        // up.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        // Both conditions must hold. A supported API value below TIMELINE_SUPPORTED_SDK_INT is treated the same as
        // not installed.
        return iwxapi.isWXAppInstalled() && iwxapi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    private void clearAccount() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定注销账号?")
                .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the account for mUser's id; this runs only after the user
                        // confirms in the dialog.
                        RxHttpUtils.createApi(JianRenApi.class)
                                .clearAccount(mUser.getId())
                                .compose(Transformer.switchSchedulers(mILoadingView))
                                .subscribe(new MyDataObserver<BaseBeen>() {
                                    @Override
                                    protected void onSuccess(BaseBeen data) {
                                        if (data.getCode() == 0) {
                                            // On success the whole cache is cleared, the IM
                                            // session is logged out, every activity is finished,
                                            // and only the login screen remains. A non-zero code
                                            // leaves all state untouched.
                                            mACacheUtil.clear();
                                            TIMUtils.loginOutTim();
                                            ActivityStackManager.getInstance().finishAllActivity();
                                            goActivity(LoginActivity.class);
                                        } else {
                                            showToast(data.getMsg());
                                        }
                                    }

                                    @Override
                                    protected void onError(String errorMsg) {

                                    }
                                });
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * Clears the Glide disk cache, then reads the size again into tvCache.
     */
    private void clearCache() {
        glideCacheUtil.clearImageDiskCache(this);
        initCache();
    }

    private void initCache() {
        String cacheSize = glideCacheUtil.getCacheSize(this);
        tvCache.setText(cacheSize);
    }

    /**
     * Copies a fixed contact address as plain text with no label, then confirms with a toast.
     */
    private void copyLink() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, "contact@mail.example");
        cmb.setPrimaryClip(clip);
        showToast("邮箱已复制到剪切板");
    }

    /**
     * Unlike account deletion, logout makes no server call and removes only the isLogin flag and
     * the user entry instead of clearing the whole cache.
     */
    private void loginOut() {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定退出吗?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local login state is dropped first, then the IM session is logged out
                        // and all activities are finished, and the login screen is started last.
                        mACacheUtil.putBoolean("isLogin", false);
                        mACacheUtil.remove("user");
                        TIMUtils.loginOutTim();
                        ActivityStackManager.getInstance().finishAllActivity();
                        goActivity(LoginActivity.class);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WXBind wxBind) {
        String code = wxBind.getCode();
        RxHttpUtils.createApi(JianRenApi.class)
                .bindWechat(mACacheUtil.getCacheUserId(), code)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        // On code 0 the label switches to bound and the stored unionid becomes the
                        // non-empty value "abc". That is enough for the emptiness checks in
                        // initData and onClick to treat WeChat as bound, both on this visit and on
                        // later ones.
                        if (data.getCode() == 0) {
                            tvBindWx.setText("已绑定");
                            mUser.setUnionid("abc");
                            mACacheUtil.saveUser(mUser);
                        } else if (data.getCode() == 20003) {
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setTitle(data.getMsg())
                                    .setMessage("如果强行绑定或导致微信号注册的账号资料丢失")
                                    .setPositiveButton("强行绑定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //重新绑定微信
                                            reBindWechat();
                                        }
                                    }).setNegativeButton("取消", null).create().show();
                        } else {
                            showToast(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * The forced rebind sends only the user id and no auth code. On success it updates the label
     * and the cache in the same way as Event.
     */
    private void reBindWechat() {
        RxHttpUtils.createApi(JianRenApi.class)
                .reBindWechat(mUser.getId())
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            tvBindWx.setText("已绑定");
                            mUser.setUnionid("abc");
                            mACacheUtil.saveUser(mUser);
                        } else {
                            showToast(data.getMsg());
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
        // Unregistering only when registered; after this, no WXBind reaches the finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
