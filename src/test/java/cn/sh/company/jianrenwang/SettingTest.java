/*
 * Exercises the settings screen: cache size and clearing, contact and agreement links, phone and
 * WeChat binding, sign-out and account deletion. settings() records each controller in opened, and
 * close destroys every one after the test and then logs out of IM. WeChat replies are faked by
 * storing wx_from and handing a SendAuth.Resp to WXEntryActivity. confirm presses the positive
 * button of the latest AlertDialog. Checks cover screen text, toasts, the next started intent and
 * the shared store's user fields.
 */
package cn.sh.company.jianrenwang;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.ui.activity.BindPhoneActivity;
import cn.sh.company.jianrenwang.ui.activity.EditCustomerActivity;
import cn.sh.company.jianrenwang.ui.activity.LoginActivity;
import cn.sh.company.jianrenwang.ui.activity.SettingActivity;
import cn.sh.company.jianrenwang.ui.activity.WebActivity;
import cn.sh.company.jianrenwang.utils.ACacheUtil;
import cn.sh.company.jianrenwang.utils.TIMUtils;
import cn.sh.company.jianrenwang.wxapi.WXEntryActivity;

import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @After
    public void close() {
        // Settings activities are destroyed before the IM logout.
        opened.forEach(ActivityController::destroy);
        logoutIm();
    }

    private SettingActivity settings() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        opened.add(c);
        idleFor(0);
        return c.get();
    }

    /** WeChat's answer to the auth request the settings screen sends (it stores wx_from first). */
    private static void wechatAnswers(String code) {
        ACacheUtil.getInstance().putString("wx_from", "setting");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // onResp is called directly with the given code; an empty code is the failure case one
        // test uses.
        start(WXEntryActivity.class, new Intent()).onResp(resp);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    @Test
    public void cacheSizeBeforeAndAfterClearing() throws IOException {
        Glide.tearDown();
        File dir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        // Writes 2048 zero bytes into Glide's photo cache dir. The screen shows this as 2.0KB and,
        // after clearing, as 0.0Byte.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.0"))) {
            out.write(new byte[2048]);
        }
        signIn("13910000101");
        SettingActivity s = settings();
        assertEquals("2.0KB", text(s, R.id.tv_cache));
        click(s, R.id.rl_clear_cache);
        assertEquals("0.0Byte", text(s, R.id.tv_cache));
    }

    @Test
    public void contactCopiesMailAndAgreementsOpenWeb() {
        signIn("13910000201");
        SettingActivity s = settings();
        // The contact row copies the mail address to the clipboard and toasts.
        click(s, R.id.rl_link_us);
        ClipboardManager cb = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contact@mail.example", cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱已复制到剪切板", ShadowToast.getTextOfLatestToast());
        // The privacy intent is kept and later opened in WebActivity to check which URL the web
        // view loads.
        click(s, R.id.rl_privacy_agreement);
        Intent privacy = next(s);
        click(s, R.id.rl_user_agreement);
        assertEquals("https://app-site.example/userAgreement.html", next(s).getStringExtra("url"));
        WebActivity web = start(WebActivity.class, privacy);
        assertEquals("https://app-site.example/privacyAgreement.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void phoneRowBindsOnlyWithoutLoginName() {
        signIn("13910000301");
        SettingActivity bound = settings();
        // A number sign-in leaves a login name, so the row reads as bound and tapping starts
        // nothing.
        assertEquals("已绑定", text(bound, R.id.tv_bind_phone));
        click(bound, R.id.rl_bind_phone);
        assertNull(next(bound));

        User u = ACacheUtil.getInstance().getCacheUser();
        // Blanking the cached login name makes a new settings screen offer binding, which opens
        // BindPhoneActivity.
        u.setLoginName("");
        ACacheUtil.getInstance().saveUser(u);
        SettingActivity s = settings();
        assertEquals("去绑定", text(s, R.id.tv_bind_phone));
        click(s, R.id.rl_bind_phone);
        assertEquals(BindPhoneActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void wechatBindsFreeIdentity() {
        int id = signIn("13910000401");
        SettingActivity s = settings();
        assertEquals("去绑定", text(s, R.id.tv_bind_wx));
        // No WeChat app is present under test, so the button only toasts; the reply is faked next.
        click(s, R.id.rl_bind_wx);
        assertEquals("用户没有安装微信", ShadowToast.getTextOfLatestToast());
        wechatAnswers("wx-free-401");
        until(() -> text(s, R.id.tv_bind_wx).equals("已绑定"));
        // The stored unionid equals the code the fake reply carried.
        assertEquals("wx-free-401", store().users.get(id).unionid);
    }

    @Test
    public void wechatTakenIdentityIsForcedOver() {
        // Another user already holds the identity the reply will carry.
        int other = store().addUser("13910000502", "他人", 2);
        store().users.get(other).unionid = "wx-taken-501";
        int id = signIn("13910000501");
        SettingActivity s = settings();
        // An empty code produces the authorisation-failure toast.
        wechatAnswers("");
        until(() -> "微信授权失败".equals(ShadowToast.getTextOfLatestToast()));
        wechatAnswers("wx-taken-501");
        until(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog warns that the identity belongs to another account, and nothing changes until
        // it is confirmed.
        assertEquals("该微信已绑定其他账号", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals("", store().users.get(id).unionid);
        // Confirming moves the identity: the current user gains it and the other user's is
        // cleared.
        confirm();
        until(() -> text(s, R.id.tv_bind_wx).equals("已绑定"));
        assertEquals("wx-taken-501", store().users.get(id).unionid);
        assertEquals("", store().users.get(other).unionid);
    }

    @Test
    public void signOutClearsSessionAndClosesEverything() {
        signIn("13910000601");
        // Logs in to IM first so the sign-out can be seen to log it out.
        TIMUtils.loginTim();
        until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        // An unrelated WebActivity is open to show that sign-out finishes other activities as
        // well.
        WebActivity web = start(WebActivity.class, new Intent().putExtra("url", "about:blank"));
        SettingActivity s = settings();
        click(s, R.id.login_out);
        confirm();
        ACacheUtil cache = ACacheUtil.getInstance();
        assertFalse(cache.getBoolean("isLogin"));
        assertNull(cache.getCacheUser());
        assertTrue(web.isFinishing() && s.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
        // imSign is cleared later than the rest, hence the wait.
        until(() -> "".equals(cache.getString("imSign")));
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGOUT, V2TIMManager.getInstance().getLoginStatus());
    }

    @Test
    public void deletedAccountRegistersAnew() {
        String phone = "13910000701";
        int id = signIn(phone);
        SettingActivity s = settings();
        // Confirming deletion finishes the screen, opens login and removes the user from the
        // store.
        click(s, R.id.tv_clear_account);
        confirm();
        until(s::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
        assertNull(ACacheUtil.getInstance().getCacheUser());
        assertFalse(store().users.containsKey(id));

        // Registers the same phone again with the SMS code the store issued. The new account goes
        // to EditCustomerActivity as a first registration and gets a different id.
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        click(login, R.id.get_code);
        until(() -> store().smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.code)).setText(store().smsCode(phone));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(login, R.id.do_login);
        until(login::isFinishing);
        Intent edit = next(login);
        assertEquals(EditCustomerActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isFirstRegister", false));
        assertNotEquals(id, ACacheUtil.getInstance().getCacheUserId());
    }
}
