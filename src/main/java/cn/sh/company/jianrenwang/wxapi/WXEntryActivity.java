/*
 * Receives WeChat SDK callbacks after a WeChat authorization and turns a successful auth code into
 * an EventBus event. onCreate reads "wx_from" from the cache, creates and registers the API, and
 * hands the launching intent to it. onNewIntent does the same for later intents, and the SDK then
 * calls onReq or onResp. onResp posts WXLogin for "login" or WXBind for "setting", and both
 * callbacks finish the activity.
 */
package cn.sh.company.jianrenwang.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sh.company.jianrenwang.module.event.WXBind;
import cn.sh.company.jianrenwang.module.event.WXLogin;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.utils.ACacheUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Both createWXAPI and registerApp use this id, so it must be the app id registered with
     * WeChat.
     */
    private static final String WE_CHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Chooses which event a code becomes; stays "login" unless the cache holds a non-empty
     * "wx_from".
     */
    private String from = "login";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mACacheUtil = ACacheUtil.getInstance();
        if (!TextUtils.isEmpty(mACacheUtil.getString("wx_from"))) {
            from = mACacheUtil.getString("wx_from");
        }
        // api is null on every new instance, so this branch runs on each onCreate.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WE_CHAT_APP_ID, false);
            api.registerApp(WE_CHAT_APP_ID);
        }
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Uses the api created in onCreate, which has run before a new intent reaches this
        // instance.
        api.handleIntent(intent, this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    public void onReq(BaseReq baseReq) {
        // The request type is read but not used; requests are only closed.
        baseReq.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // only successful WeChat login (auth) responses are handled
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String code = ((SendAuth.Resp) baseResp).code;
            // Any other "wx_from" value posts nothing, but the activity still finishes below.
            if (from.equals("login")) {
                WXLogin login = new WXLogin();
                login.setCode(code);
                EventBus.getDefault().post(login);
            } else if (from.equals("setting")) {
                WXBind bind = new WXBind();
                bind.setCode(code);
                EventBus.getDefault().post(bind);
            }
        }
        finish();
    }


    @Override
    public int getLayoutId() {
        // Returns 0 as the layout id; this screen only relays the SDK result.
        return 0;
    }
}
