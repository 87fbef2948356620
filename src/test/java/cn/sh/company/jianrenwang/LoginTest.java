/*
 * Robolectric tests for phone and WeChat login, phone binding, the web page screen and the welcome
 * screen, each checked by the toast shown, what the server's store holds and which activity is
 * started next. LoginActivity instances come through login(), which keeps one ActivityController
 * in a field and destroys the previous one before building the next. tearDown destroys that
 * controller and ends the IM session. WeChat results are fed straight into WXEntryActivity.onResp,
 * and in settings mode the test itself subscribes on EventBus to catch the WXBind event in the
 * bound field.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sh.company.jianrenwang.module.event.WXBind;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.BindPhoneActivity;
import cn.sh.company.jianrenwang.ui.activity.EditCustomerActivity;
import cn.sh.company.jianrenwang.ui.activity.LoginActivity;
import cn.sh.company.jianrenwang.ui.activity.WebActivity;
import cn.sh.company.jianrenwang.ui.activity.WelcomeActivity;
import cn.sh.company.jianrenwang.ui.activity.im.GroupInfoActivity;
import cn.sh.company.jianrenwang.utils.ACacheUtil;
import cn.sh.company.jianrenwang.wxapi.WXEntryActivity;

import static cn.sh.company.jianrenwang.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Controller of the LoginActivity built last, so it can be destroyed before the next one and
     * after the test.
     */
    private ActivityController<LoginActivity> login;
    /**
     * Code carried by the last WXBind event received in onBind.
     */
    private String bound;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * Only runs before each test; tearDown handles the controller and IM session afterwards.
     */
    @Before
    public void reset() {
        TestSupport.logoutIm();
        ACacheUtil.getInstance().clear();
    }

    @After
    public void tearDown() {
        if (login != null) login.destroy();
        TestSupport.logoutIm();
    }

    @Test
    public void phoneLoginRules() {
        LoginActivity a = login();
        // A ten-digit number is rejected by the code button, which keeps its label.
        type(a, R.id.phone, "1390400001");
        TestSupport.click(a, R.id.get_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", TestSupport.text(a, R.id.get_code));
        // Consent is checked before the phone: with the box unticked the consent toast wins even
        // though the number is also invalid.
        TestSupport.click(a, R.id.do_login);
        assertEquals("需要同意隐私政策和用户协议才可以登录", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        TestSupport.click(a, R.id.do_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(a, R.id.phone, "13904000001");
        TestSupport.click(a, R.id.do_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // After a code is requested the button shows the 60 second countdown and is disabled.
        String code = sms(a, "13904000001");
        assertEquals("60s", TestSupport.text(a, R.id.get_code));
        assertFalse(a.findViewById(R.id.get_code).isEnabled());
        // Types whichever of two six-digit values differs from the real code, e.g. "111111" when
        // the code is "000000".
        type(a, R.id.code, code.equals("000000") ? "111111" : "000000");
        TestSupport.click(a, R.id.do_login);
        TestSupport.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // After sixty virtual seconds the countdown ends and the button is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", TestSupport.text(a, R.id.get_code));
        assertTrue(a.findViewById(R.id.get_code).isEnabled());
    }

    @Test
    public void phoneLoginOfAKnownUserOpensMain() {
        // addUser returns the id of a user the store already knows, so the login takes the
        // existing-user route.
        int id = store().addUser("13904000002", "老用户", 1);
        LoginActivity a = login();
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        sms(a, "13904000002");
        TestSupport.click(a, R.id.do_login);
        TestSupport.until(a::isFinishing);
        Intent main = TestSupport.next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is opened on index 1, and the cache holds the user id and login flag before
        // the IM login completes.
        assertEquals(1, main.getIntExtra("index", 0));
        assertEquals(id, ACacheUtil.getInstance().getCacheUserId());
        assertTrue(ACacheUtil.getInstance().getBoolean("isLogin"));
        TestSupport.until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
    }

    /**
     * An unknown phone makes the server create a user with that login name, and the app opens
     * profile editing flagged as first registration in both the intent and the cache.
     */
    @Test
    public void phoneLoginOfANewPhoneOpensProfileEditing() {
        LoginActivity a = login();
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        sms(a, "13904000003");
        TestSupport.click(a, R.id.do_login);
        TestSupport.until(a::isFinishing);
        Intent edit = TestSupport.next(a);
        assertEquals(EditCustomerActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isFirstRegister", false));
        assertTrue(ACacheUtil.getInstance().getBoolean("isFirstRegister"));
        assertEquals("13904000003", store().users.get(ACacheUtil.getInstance().getCacheUserId()).loginName);
    }

    @Test
    public void wechatLoginRoutesByAccount() {
        LoginActivity a = login();
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        // Under Robolectric WeChat is not installed, so the button only shows a toast; the login
        // is then driven through WXEntryActivity.
        TestSupport.click(a, R.id.wechat_login);
        assertEquals("用户没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(EditCustomerActivity.class.getName(), wechat(a, "wx-13904-new"));

        // A WeChat-only account with an empty phone goes to phone binding, while one with a phone
        // goes straight to MainActivity.
        store().users.get(store().addUser("", "微信用户", 1)).unionid = "wx-13904-a";
        assertEquals(BindPhoneActivity.class.getName(), wechat(login(), "wx-13904-a"));
        store().users.get(store().addUser("13904000004", "有手机", 1)).unionid = "wx-13904-b";
        assertEquals(MainActivity.class.getName(), wechat(login(), "wx-13904-b"));

        // With wx_from set to "setting" the WeChat result is posted as a WXBind event; this test
        // stays registered on EventBus while wx runs, and onBind records the code.
        ACacheUtil.getInstance().putString("wx_from", "setting");
        EventBus.getDefault().register(this);
        wx("wx-13904-c");
        EventBus.getDefault().unregister(this);
        assertEquals("wx-13904-c", bound);
    }

    @Subscribe
    public void onBind(WXBind bind) {
        bound = bind.getCode();
    }

    @Test
    public void bindPhoneAfterWechatLoginContinuesToMainAndFromSettingsFinishes() {
        // Blanking the login name makes the signed-in user look like a WeChat account with no
        // phone.
        int id = TestSupport.signIn("13904000005");
        store().users.get(id).loginName = "";
        BindPhoneActivity a = TestSupport.start(BindPhoneActivity.class, new Intent());
        sms(a, "13904000006");
        TestSupport.click(a, R.id.do_bind);
        TestSupport.until(a::isFinishing);
        assertEquals(MainActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
        assertEquals("13904000006", store().users.get(id).loginName);
        assertEquals("13904000006", ACacheUtil.getInstance().getCacheUser().getLoginName());

        // From the settings, with a phone another account holds: forced binding, then back.
        int other = store().addUser("13904000007", "别人", 1);
        BindPhoneActivity b = TestSupport.start(BindPhoneActivity.class, new Intent());
        // No longer the task root, the activity behaves as opened from the settings, so it
        // finishes without starting anything.
        shadowOf(b).setIsTaskRoot(false);
        sms(b, "13904000007");
        TestSupport.click(b, R.id.do_bind);
        // The phone belongs to another account, so a confirm dialog appears; its positive button
        // moves the number over, leaving the other account's login name empty.
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(b::isFinishing);
        assertNull(TestSupport.next(b));
        assertEquals("13904000007", store().users.get(id).loginName);
        assertEquals("", store().users.get(other).loginName);
    }

    @Test
    public void webPageShowsItsUrlAndFromTheSplashRoutesOnBack() {
        Intent intent = new Intent().putExtra("url", "https://www.site.example/guide").putExtra("title", "攻略");
        WebActivity w = TestSupport.start(WebActivity.class, intent);
        assertEquals("https://www.site.example/guide", shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(TestSupport.shows(w.getWindow().getDecorView(), "攻略"));
        // Without fromSplash, back just finishes the page and starts nothing.
        w.onBackPressed();
        assertTrue(w.isFinishing());
        assertNull(TestSupport.next(w));

        // Opened from the splash, back routes by state: LoginActivity when signed out,
        // EditCustomerActivity when the isFirstRegister extra is true, MainActivity otherwise.
        assertEquals(LoginActivity.class.getName(), backFromSplashPage(false));
        TestSupport.signIn("13904000008");
        assertEquals(EditCustomerActivity.class.getName(), backFromSplashPage(true));
        assertEquals(MainActivity.class.getName(), backFromSplashPage(false));
    }

    @Test
    public void welcomeRoutesByCachedState() {
        assertEquals(LoginActivity.class.getName(), welcome());
        TestSupport.signIn("13904000009");
        ACacheUtil.getInstance().putBoolean("isFirstRegister", true);
        assertEquals(EditCustomerActivity.class.getName(), welcome());
    }

    @Test
    public void welcomeShowsTheSplashAdToLoggedInUsers() {
        TestSupport.signIn("13904000010");
        WelcomeActivity a = TestSupport.start(WelcomeActivity.class, new Intent());
        // The ad is ready once the splash image has a click listener; four virtual seconds later
        // the screen moves on to MainActivity.
        TestSupport.until(() -> shadowOf((View) a.findViewById(R.id.splash_image)).getOnClickListener() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());

        WelcomeActivity b = TestSupport.start(WelcomeActivity.class, new Intent());
        TestSupport.until(() -> shadowOf((View) b.findViewById(R.id.splash_image)).getOnClickListener() != null);
        // Clicking the ad opens its group and finishes the screen, and the pending timer must not
        // start another activity within six seconds.
        b.findViewById(R.id.splash_image).performClick();
        Intent group = TestSupport.next(b);
        assertEquals(GroupInfoActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("@TGS#group1", group.getStringExtra("identifier"));
        assertTrue(b.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(TestSupport.next(b));
    }

    @Test
    public void welcomeLeftAtOnceRoutesNowhere() {
        // Destroying the screen right after setup must cancel its pending route, so two seconds
        // later nothing has started.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        c.destroy();
        TestSupport.idleFor(2000);
        assertNull(TestSupport.next(c.get()));
    }

    /**
     * Destroys the previous controller first so only one LoginActivity is alive at a time.
     */
    private LoginActivity login() {
        if (login != null) login.destroy();
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        return login.get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a code for the phone and types it in. */
    private static String sms(Activity a, String phone) {
        type(a, R.id.phone, phone);
        TestSupport.click(a, R.id.get_code);
        // The code is sent by the server, so this polls the store until it has recorded one for
        // the phone.
        TestSupport.until(() -> store().smsCode(phone) != null);
        String code = store().smsCode(phone);
        type(a, R.id.code, code);
        return code;
    }

    /**
     * Builds a successful SendAuth response with the given code and hands it straight to onResp,
     * as the WeChat SDK would; the entry activity must finish itself afterwards.
     */
    private static void wx(String code) {
        WXEntryActivity e = TestSupport.start(WXEntryActivity.class, new Intent());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        e.onResp(resp);
        assertTrue(e.isFinishing());
    }

    /**
     * Feeds a WeChat result and waits for the login screen to finish, returning the class of the
     * activity it opened.
     */
    private static String wechat(LoginActivity a, String code) {
        wx(code);
        TestSupport.until(a::isFinishing);
        return TestSupport.next(a).getComponent().getClassName();
    }

    private static String backFromSplashPage(boolean firstRegister) {
        // Only the fromSplash and isFirstRegister extras and the login state decide where back
        // goes.
        Intent intent = new Intent().putExtra("url", "https://www.site.example/ad/1").putExtra("fromSplash", true)
                .putExtra("isFirstRegister", firstRegister);
        WebActivity w = TestSupport.start(WebActivity.class, intent);
        w.onBackPressed();
        assertTrue(w.isFinishing());
        return TestSupport.next(w).getComponent().getClassName();
    }

    /**
     * Waits for the welcome screen to finish on its own and returns the class it routed to.
     */
    private static String welcome() {
        WelcomeActivity a = TestSupport.start(WelcomeActivity.class, new Intent());
        TestSupport.until(a::isFinishing);
        return TestSupport.next(a).getComponent().getClassName();
    }
}
