/*
 * Robolectric tests that drive the splash screen through its privacy-consent dialog, its
 * countdown, its ad and the IM login it triggers, against the shared test server set up by
 * TestSupport. Each test starts SplashAdActivity, moves the main looper's virtual clock with tick,
 * and reads which activity was started next. Login state, consent and the IM signature all live in
 * the ACacheUtil cache, which reset wipes together with the IM session before and after every
 * test. The server's store is not touched here, and each test signs in with a phone number of its
 * own.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.EditCustomerActivity;
import cn.sh.company.jianrenwang.ui.activity.LoginActivity;
import cn.sh.company.jianrenwang.ui.activity.SplashAdActivity;
import cn.sh.company.jianrenwang.ui.activity.WebActivity;
import cn.sh.company.jianrenwang.ui.activity.im.GroupInfoActivity;
import cn.sh.company.jianrenwang.utils.ACacheUtil;
import cn.sh.company.jianrenwang.utils.TIMUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static cn.sh.company.jianrenwang.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String AGREE = "AGREE_PRIVACY_POLICY";

    /**
     * Starts the shared test server once for the whole class.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /**
     * Runs both before and after each test, so no cached flag, user or IM session leaks between
     * tests.
     */
    @Before
    @After
    public void reset() {
        TestSupport.logoutIm();
        ACacheUtil.getInstance().clear();
    }

    @Test
    public void firstLaunchWaitsForConsentThenLogsInImAndOpensMain() {
        // signIn returns the new user's id; the store keys IM signatures by that id as a string,
        // hence the id + "" lookups below.
        int id = TestSupport.signIn("13903010001");
        SplashAdActivity a = launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), "欢迎使用捡人网"));
        // Six virtual seconds pass while the dialog is open and nothing is started, so the
        // countdown has not begun before consent.
        tick(6);
        assertNull(TestSupport.next(a));

        d.findViewById(R.id.btnAgree).performClick();
        assertFalse(d.isShowing());
        assertTrue(ACacheUtil.getInstance().getBoolean(AGREE));
        // Agreeing starts the IM login; until polls until the SDK reports logged in, and the
        // cached signature must match the one the server issued.
        TestSupport.until(LaunchTest::imOnline);
        assertEquals(store().userSigs.get(id + ""), ACacheUtil.getInstance().getString("imSign"));
        // The countdown starts only after consent: four seconds later nothing has opened, and the
        // fifth second opens MainActivity.
        tick(4);
        assertNull(TestSupport.next(a));
        tick(1);
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusingConsentFinishesAndTheLinksOpenTheAgreements() {
        SplashAdActivity a = launch();
        Dialog d = ShadowDialog.getLatestDialog();
        // Both links open WebActivity with the agreement page in the "url" extra.
        d.findViewById(R.id.user_agreement).performClick();
        assertEquals("https://company.example/userAgreement.html", TestSupport.next(a).getStringExtra("url"));
        d.findViewById(R.id.privacy_agreement).performClick();
        Intent web = TestSupport.next(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://company.example/privacyAgreement.html", web.getStringExtra("url"));

        // Refusing finishes the splash and leaves the consent flag unset, and no delayed route
        // fires afterwards.
        d.findViewById(R.id.btnDisagree).performClick();
        assertTrue(a.isFinishing());
        assertFalse(ACacheUtil.getInstance().getBoolean(AGREE));
        tick(6);
        assertNull(TestSupport.next(a));
    }

    @Test
    public void laterLaunchesStartAtOnceAndRouteByLoginState() {
        // With consent already cached no dialog appears, and after five seconds a user who is not
        // signed in goes to LoginActivity.
        ACacheUtil.getInstance().putBoolean(AGREE, true);
        SplashAdActivity a = launch();
        assertNull(ShadowDialog.getLatestDialog());
        tick(5);
        assertEquals(LoginActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());

        TestSupport.signIn("13903010002");
        // A signed-in user with isFirstRegister set goes to profile editing; tapping the countdown
        // skips the wait, and the timer must not start a second activity later.
        ACacheUtil.getInstance().putBoolean("isFirstRegister", true);
        SplashAdActivity b = launch();
        TestSupport.click(b, R.id.tv_count_down);
        assertEquals(EditCustomerActivity.class.getName(), next(b));
        tick(5);
        assertNull(TestSupport.next(b));
    }

    @Test
    public void splashAdOpensItsGroupOrPage() {
        ACacheUtil.getInstance().putBoolean(AGREE, true);
        SplashAdActivity a = launch();
        TestSupport.until(() -> adShown(a));
        TestSupport.click(a, R.id.btn_ad);
        Intent group = TestSupport.next(a);
        assertEquals(GroupInfoActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("@TGS#group1", group.getStringExtra("identifier"));
        assertEquals("上海旅友群", group.getStringExtra("groupName"));
        assertTrue(group.getBooleanExtra("fromSplash", false));
        assertTrue(a.isFinishing());
        tick(6);
        assertNull(TestSupport.next(a));

        // The seed is kept and put back in finally, so later tests still see the default ad.
        JsonElement seed = store().splash;
        try {
            // A type 2 entry with the relative url "/ad/2" opens WebActivity at that path joined
            // to the site base.
            store().splash = JsonParser.parseString("{\"imagePath\":\"splash/ad2.jpg\",\"type\":2,\"url\":\"/ad/2\"}");
            SplashAdActivity b = launch();
            TestSupport.until(() -> adShown(b));
            TestSupport.click(b, R.id.btn_ad);
            Intent web = TestSupport.next(b);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("https://www.site.example/ad/2", web.getStringExtra("url"));

            // With no ad from the server, clicking the ad button starts nothing and leaves the
            // splash running.
            store().splash = null;
            SplashAdActivity c = launch();
            TestSupport.idleFor(1000);
            TestSupport.click(c, R.id.btn_ad);
            assertNull(TestSupport.next(c));
            assertFalse(c.isFinishing());
        } finally {
            store().splash = seed;
        }
    }

    @Test
    public void loginTimFetchesASigReusesItAndReplacesARejectedOne() {
        int id = TestSupport.signIn("13903010003");
        TIMUtils.loginTim();
        TestSupport.until(LaunchTest::imOnline);
        String sig = store().userSigs.get(id + "");
        assertEquals(sig, ACacheUtil.getInstance().getString("imSign"));

        TestSupport.logoutIm();
        TIMUtils.loginTim();
        TestSupport.until(LaunchTest::imOnline);
        assertEquals(sig, store().userSigs.get(id + ""));

        TestSupport.logoutIm();
        // A rejected cached signature makes loginTim fetch a fresh one; the wait ends only once
        // the store holds a different signature and IM is online.
        ACacheUtil.getInstance().putString("imSign", "bad");
        TIMUtils.loginTim();
        TestSupport.until(() -> imOnline() && !sig.equals(store().userSigs.get(id + "")));
        assertEquals(store().userSigs.get(id + ""), ACacheUtil.getInstance().getString("imSign"));
    }

    @Test
    public void imSessionEndsOnAnExpiredSigOrALoginElsewhere() throws Exception {
        int id = TestSupport.signIn("13903010004");
        ACacheUtil.getInstance().putBoolean(AGREE, true);
        launch();
        TestSupport.until(LaunchTest::imOnline);
        // Removing the signature from the store makes the running session fail, and the app
        // fetches a new one and logs back in.
        String old = store().userSigs.remove(id + "");
        TestSupport.until(() -> store().userSigs.containsKey(id + "") && imOnline());
        assertNotEquals(old, ACacheUtil.getInstance().getString("imSign"));

        // Posting the same user id and signature to the server's imsdk/login acts as a login from
        // another device.
        String json = "{\"me\":\"" + id + "\",\"sig\":\"" + store().userSigs.get(id + "") + "\"}";
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().baseUrl() + "imsdk/login")
                .post(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().close();
        // The app answers by clearing the login flag and cached user, showing the "logged in
        // elsewhere" toast and starting LoginActivity from the application, which is why the
        // application's shadow is asked here.
        TestSupport.until(() -> !ACacheUtil.getInstance().getBoolean("isLogin"));
        assertEquals("您的账号已在其它终端登录", ShadowToast.getTextOfLatestToast());
        assertNull(ACacheUtil.getInstance().getCacheUser());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private static SplashAdActivity launch() {
        return TestSupport.start(SplashAdActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Advances the main looper's virtual clock, running every delayed task due in that span.
     */
    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Class name of the next activity the given activity started; use it only where one is
     * expected, since next returns null when there is none.
     */
    private static String next(Activity a) {
        return TestSupport.next(a).getComponent().getClassName();
    }

    private static boolean imOnline() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    /**
     * The ad counts as shown once Glide has set its target tag on the image and the ad button has
     * a click listener.
     */
    private static boolean adShown(Activity a) {
        return a.findViewById(R.id.image_view).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null
                && shadowOf((View) a.findViewById(R.id.btn_ad)).getOnClickListener() != null;
    }
}
