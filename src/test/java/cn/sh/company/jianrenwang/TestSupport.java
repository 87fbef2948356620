package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allen.library.http.GlobalRxHttp;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.standin.StandInServer;
import cn.sh.company.jianrenwang.standin.Store;
import cn.sh.company.jianrenwang.utils.ACacheUtil;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, a signed-in user, and waiting on the main looper. */
public final class TestSupport {
    private static StandInServer server;

    /** Starts the stand-in server once per sandbox and points the app and the IM stand-in at it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        // a test class with its own shadows runs in another sandbox, with a server of its own
        System.setProperty("standin.http.base", server.baseUrl());
        System.setProperty("standin.im.base", server.baseUrl());
        return server;
    }

    public static Store store() {
        return server().store();
    }

    /** For @Before: ACacheUtil would keep the first test's cache dir; the app also reads "user" from the current one. */
    public static void fresh() {
        ReflectionHelpers.setStaticField(ACacheUtil.class, "instance", null);
    }

    /** A fresh user with a full profile, cached in the app as logged in; returns its id. */
    public static int signIn(String phone) {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Store.User u = store().users.get(store().addUser(phone, "用户" + phone.substring(7), 1));
        ACacheUtil cache = ACacheUtil.getInstance();
        cache.saveUser(new Gson().fromJson(new Gson().toJson(u), User.class));
        cache.putBoolean("isLogin", true);
        cache.putBoolean("isFirstRegister", false);
        return u.id;
    }

    /** Points the app at a closed loopback port, so its requests fail as with no network; online() undoes it. */
    public static void offline() {
        GlobalRxHttp.getInstance().setBaseUrl("http://127.0.0.1:1/");
    }

    public static void online() {
        GlobalRxHttp.getInstance().setBaseUrl(server().baseUrl());
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            sleep();
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The next activity the given one started, as an intent (null when none). */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void click(Activity activity, int id) {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under the root holds the text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static void logoutIm() {
        V2TIMManager.getInstance().logout(null);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private TestSupport() {
    }
}
