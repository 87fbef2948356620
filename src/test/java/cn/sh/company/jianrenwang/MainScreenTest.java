/*
 * Robolectric tests of MainActivity's home screen: the trip tab pages, the navigation grid, the
 * toolbar buttons, starring, paging, refresh, location sorting and the kicked-offline path. Each
 * test signs in, seeds users and trips straight into store(), opens the activity through open(),
 * and polls with until() until the pages show what the backend returned. Trip pages are child
 * fragments of MainFragment, told apart by their "type" argument. Rows are read from each page's
 * TourismMultiItemAdapter data, so the asserts check bound data rather than drawn views. settle()
 * and done() advance the main looper's clock, because the refresh layout only leaves its loading
 * states through timed animations.
 */
package cn.sh.company.jianrenwang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.RxHttpUtils;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sh.company.jianrenwang.adapter.TourismMultiItemAdapter;
import cn.sh.company.jianrenwang.module.reponse.JianTourismBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.ui.activity.EditTourismActivity;
import cn.sh.company.jianrenwang.ui.activity.LoginActivity;
import cn.sh.company.jianrenwang.ui.activity.SearchActivity;
import cn.sh.company.jianrenwang.ui.activity.WebActivity;
import cn.sh.company.jianrenwang.ui.fragment.MainFragment;
import cn.sh.company.jianrenwang.utils.ACacheUtil;

import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by open() and destroyed in tearDown(), so a test that opens a second MainActivity must
     * destroy the first one itself, as failedLoadsEndAndRetryTheSamePage does.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    @After
    public void tearDown() {
        if (main != null) main.destroy();
    }

    /** MainActivity as startMainActivity opens it, from a caller screen. */
    private MainActivity open(int tab) {
        // A plain started Activity acts as the caller, so startMainActivity launches from a real
        // screen the way another part of the app would.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startMainActivity(from, tab);
        // next(from) takes the intent that startMainActivity started from the caller, so the
        // activity gets exactly the extras that method sets, including the tab index.
        main = Robolectric.buildActivity(MainActivity.class, next(from)).setup();
        return main.get();
    }

    private MainFragment home() {
        // Only the activity's top-level fragments are searched; the result is null when no
        // MainFragment is attached.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) return (MainFragment) f;
        }
        return null;
    }

    private View page(int type) {
        for (Fragment f : home().getChildFragmentManager().getFragments()) {
            // The pages these tests use have types 0 to 4; a page whose view is not created yet
            // yields a null view.
            if (f.getArguments().getInt("type") == type) return f.getView();
        }
        return null;
    }

    private List<JianTourismBeen> rows(int type) {
        RecyclerView rv = page(type).findViewById(R.id.recycler_view);
        // Reads the adapter's backing list, so rows that are scrolled out of sight are counted
        // too.
        return ((TourismMultiItemAdapter) rv.getAdapter()).getData();
    }

    private List<String> contents(int type) {
        List<String> l = new ArrayList<>();
        for (JianTourismBeen b : rows(type)) l.add(b.getContent());
        return l;
    }

    private int trip(int owner, String content, String start, double lng, double lat) {
        // Every seeded trip shares the end date and destination; only the owner, content, start
        // date and coordinates (longitude first) vary.
        int id = store().addTrip(owner, content, start, "2031-01-01", "东京", lng, lat);
        // Adding the id gives each trip a distinct creation time even when several are stored
        // within one millisecond, so ordering by creation time is fixed.
        store().trips.get(id).createTime += id;
        return id;
    }

    /** Lets the refresh layout's closing animation end (it runs on the looper's clock). */
    static void settle() {
        // Two seconds of looper time lets the closing animation finish, so the next autoRefresh or
        // autoLoadMore starts from an idle layout.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Waits until the layout's refresh or load-more has ended. */
    static void done(SmartRefreshLayout r) {
        // The clock is advanced on every poll, because the state only returns to None after the
        // animation has run on that clock.
        until(() -> {
            settle();
            return r.getState() == RefreshState.None;
        });
    }

    /** Location allowed, and the device's last fix. */
    static void locate(double lat, double lng) {
        // Latitude comes first here, which is the reverse of trip(); both location permissions are
        // granted for the whole application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static void star(int user, int trip) {
        // Blocks until the answer arrives, so the star counts are stored before any page loads.
        RxHttpUtils.createApi(JianRenApi.class).starJian(user, trip, 1).blockingFirst();
    }

    @Test
    public void opensOnAskedTabAlsoWhenRunning() {
        signIn("13905010001");
        // Opens on tab 3, then switches the bottom bar to the mine page, which hides the home
        // fragment.
        MainActivity a = open(3);
        TabLayout tabs = home().getView().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getSelectedTabPosition());
        click(a, R.id.tab_mine);
        assertFalse(home().isVisible());
        // A second start while the activity is running is delivered through newIntent with the
        // recorded intent; the home page must come back with tab 0 selected.
        MainActivity.startMainActivity(a, 0);
        main.newIntent(next(a));
        idleFor(0);
        tabs = home().getView().findViewById(R.id.tab_layout);
        assertTrue(home().isVisible());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void kickedOfflineClearsLoginAndOpensLogin() {
        signIn("13905010002");
        MainActivity a = open(1);
        // The static login(false) must clear the cached login flag and user, finish the running
        // activity and start LoginActivity.
        MainActivity.login(false);
        assertFalse(ACacheUtil.getInstance().getBoolean("isLogin"));
        assertNull(ACacheUtil.getInstance().getCacheUser());
        assertTrue(a.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** Answers the image picker the activity opened with n new files. */
    static void picked(Activity a, int n) throws IOException {
        // The picker must have been started for a result with request code 23 and the
        // ACTION_GET_CONTENT action.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(23, req.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, next(a).getAction());
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("pick", ".jpg");
            // The last byte is i, so every file's content differs from the others.
            Files.write(f.toPath(), new byte[]{1, 2, (byte) i});
            paths.add(f.getPath());
        }
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
    }

    @Test
    public void pickerResultReachesMinePage() throws IOException {
        int id = signIn("13905010003");
        MainActivity a = open(1);
        click(a, R.id.tab_mine);
        // Granted before the tap so that the add button opens the picker rather than a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(a, R.id.ll_add_img);
        picked(a, 1);
        // Success is judged on the store: an image owned by this user, under the cId key, must
        // appear once the upload ends.
        until(() -> store().gallery.stream().anyMatch(g -> g.get("cId").equals(id)));
    }

    @Test
    public void navigationGridAndToolbarTexts() {
        signIn("13905010004");
        MainActivity a = open(1);
        RecyclerView grid = home().getView().findViewById(R.id.recycler_view);
        // Waits for the five entries from the backend, then idles again so the grid lays out the
        // child views that are clicked below.
        until(() -> grid.getAdapter().getItemCount() == 5);
        idleFor(0);
        assertTrue(shows(grid, "攻略") && shows(grid, "保险"));
        // The second entry must open WebActivity with that entry's url and title extras.
        grid.getChildAt(1).performClick();
        Intent web = next(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.site.example/food", web.getStringExtra("url"));
        assertEquals("美食", web.getStringExtra("title"));
        a.findViewById(R.id.toolbar_left_tv).performClick();
        // The left toolbar text starts SearchActivity for a result; the right one starts
        // EditTourismActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        a.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals(EditTourismActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void sortedTabsWithToppedFirst() {
        int u = signIn("13905010005");
        // Trace: the trips are added in the order t1, t3, t2, so t2 is the newest; t3 is topped
        // with type 2 for one more minute; t2 gets two stars and t1 gets one.
        int o1 = store().addUser("13905010051", "甲", 1), o2 = store().addUser("13905010052", "乙", 2);
        int t1 = trip(u, "排序一号旅途内容", "2001-01-02", 0, 0);
        int t3 = trip(u, "排序三号旅途内容", "2001-01-01", 0, 0);
        int t2 = trip(u, "排序二号旅途内容", "2001-01-03", 0, 0);
        store().trips.get(t3).topType = 2;
        store().trips.get(t3).topUntil = System.currentTimeMillis() + 60_000;
        star(o1, t2);
        star(o2, t2);
        star(o1, t1);
        open(3);
        String a = "排序一号旅途内容", b = "排序二号旅途内容", c = "排序三号旅途内容";
        // The three tabs load independently, so the wait covers all of them before any order is
        // checked.
        until(() -> contents(2).contains(a) && contents(3).contains(a) && contents(4).contains(a));
        // Tab 2 puts the earliest start first: t3, then t1, then t2.
        assertOrder(contents(2), c, a, b);
        // Tab 3 is newest first (t2, t3, t1) and does not lift the topped trip.
        assertOrder(contents(3), b, c, a);
        // Tab 4 puts the topped t3 first, then sorts by stars: t2 with two, then t1 with one.
        assertOrder(contents(4), c, b, a);
        // The top mark is set on t3's row in tab 4 but not in tab 3.
        assertEquals(1, rows(4).get(contents(4).indexOf(c)).getIsTop());
        assertEquals(0, rows(3).get(contents(3).indexOf(c)).getIsTop());
    }

    private static void assertOrder(List<String> l, String... in) {
        // Each name must come before the next one; the whole list is printed when this fails.
        for (int i = 1; i < in.length; i++) assertTrue(l.toString(), l.indexOf(in[i - 1]) < l.indexOf(in[i]));
    }

    @Test
    public void locationTabSortsByDistanceFromDevice() {
        int u = signIn("13905010006");
        // Both trips lie on the device's meridian, 0.05 and 0.01 degrees of latitude to the north,
        // so the nearer one must be listed first.
        trip(u, "远一点的旅途内容", "2030-05-01", 100.0, 10.05);
        trip(u, "很近的旅途内容呀", "2030-05-01", 100.0, 10.01);
        locate(10.0, 100.0);
        open(1);
        until(() -> contents(1).contains("远一点的旅途内容"));
        assertOrder(contents(1), "很近的旅途内容呀", "远一点的旅途内容");
        // 0.01 degrees of latitude is about 1.11 km, which is the expected distance text with two
        // decimals.
        assertEquals("1.11", rows(1).get(contents(1).indexOf("很近的旅途内容呀")).getDistance());
        // Loading the location tab also stores the device latitude on the signed-in user in the
        // backend.
        assertEquals(10.0, store().users.get(u).lat, 0);
    }

    @Test
    public void pagingEndsOnShortPageAndRefreshStartsOver() {
        int u = signIn("13905010007");
        // Adds trips until there are at least 11 and the count ends in 5, for example 15 from an
        // empty store, so the last page of 10 is short.
        do {
            trip(u, "分页用的旅途内容", "2030-05-01", 0, 0);
        } while (store().trips.size() < 11 || store().trips.size() % 10 != 5);
        int total = store().trips.size();
        open(3);
        SmartRefreshLayout r = page(3).findViewById(R.id.refreshLayout);
        until(() -> rows(3).size() == 10);
        // Each load-more must be accepted and must add rows; with 15 trips, one load-more brings
        // the last 5.
        while (rows(3).size() < total) {
            int n = rows(3).size();
            assertTrue(r.autoLoadMore());
            until(() -> rows(3).size() > n);
        }
        // After the short page the layout refuses any further load-more.
        assertFalse(r.autoLoadMore());
        assertEquals(total, rows(3).size());
        settle();
        // A refresh starts over with the first 10 rows, and load-more is accepted again
        // afterwards.
        assertTrue(r.autoRefresh());
        until(() -> rows(3).size() == 10);
        settle();
        assertTrue(r.autoLoadMore());
    }

    @Test
    public void failedLoadsEndAndRetryTheSamePage() {
        int u = signIn("13918180021");
        // 11 trips give a full first page of 10 on tab 2 and a single trip on page 2.
        for (int i = 0; i < 11; i++) trip(u, "重试用的旅途内容", "2030-05-01", 0, 0);
        open(1);
        SmartRefreshLayout r0 = page(0).findViewById(R.id.refreshLayout), r = page(2).findViewById(R.id.refreshLayout);
        // Also waits for tab 0 to show its empty view, so both pages are idle before the network
        // goes offline.
        until(() -> rows(2).size() == 10 && ((TourismMultiItemAdapter) ((RecyclerView) page(0).findViewById(R.id.recycler_view)).getAdapter()).hasEmptyView());
        settle();
        offline();
        // Both requests fail while offline; done() checks that each layout ends rather than
        // staying in a loading state.
        assertTrue(r0.autoRefresh() && r.autoLoadMore());
        done(r0);
        done(r);
        online();
        assertTrue(r.autoLoadMore());
        until(() -> rows(2).size() > 10);
        // Back online, the retry must request page 2 again: the first trip of page 2, fetched
        // directly with page size 10, must be row index 10.
        assertEquals(RxHttpUtils.createApi(JianRenApi.class).getJianTourism(u, 0, 0, "startTime", "", "", 10, 2).blockingFirst().getData().get(0).getId(), rows(2).get(10).getId());
        main.destroy();
        // A user removed from the store right after signing in; a refresh must show the
        // unknown-user toast and still end.
        store().users.remove(signIn("13918180022"));
        open(1);
        r0 = page(0).findViewById(R.id.refreshLayout);
        settle();
        assertTrue(r0.autoRefresh());
        until(() -> "用户不存在或已注销".equals(ShadowToast.getTextOfLatestToast()));
        done(r0);
    }

    /** The star of a shown row (the row is rebound after each change). */
    static TextView starOf(RecyclerView rv, int pos) {
        // The view is looked up again on every call, because rebinding the row may replace it.
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.star);
    }

    @Test
    public void starTogglesAndRowOpensAuthor() {
        int u = signIn("13905010008");
        int o = store().addUser("13905010081", "丙", 1);
        trip(o, "点赞用的旅途内容", "2030-05-01", 0, 0);
        MainActivity a = open(3);
        until(() -> contents(3).contains("点赞用的旅途内容"));
        idleFor(0);
        RecyclerView rv = page(3).findViewById(R.id.recycler_view);
        int i = contents(3).indexOf("点赞用的旅途内容");
        // The star count starts at 0; a click must raise it to 1, switch the icon to icon_star and
        // make the backend report the trip as starred by the viewer.
        assertEquals("0", starOf(rv, i).getText().toString());
        starOf(rv, i).performClick();
        until(() -> starOf(rv, i).getText().toString().equals("1"));
        assertEquals(R.drawable.icon_star, shadowOf(starOf(rv, i).getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(1, RxHttpUtils.createApi(JianRenApi.class).getTourismByCId(u, o, 10, 1).blockingFirst().getData().get(0).getIsStar());
        // A second click unstars the trip, and the backend count must go back to 0.
        starOf(rv, i).performClick();
        until(() -> starOf(rv, i).getText().toString().equals("0"));
        assertEquals(0, RxHttpUtils.createApi(JianRenApi.class).getTourismByCId(u, o, 10, 1).blockingFirst().getData().get(0).getStar());
        // Clicking the row itself opens CustomerInfoActivity with the author's id in ccid.
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        Intent info = next(a);
        assertEquals(CustomerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(o, info.getIntExtra("ccid", 0));
    }

    @Test
    public void noSubscriptionLeadsToSearch() {
        signIn("13905010009");
        MainActivity a = open(0);
        // With no subscriptions, tab 0 shows the empty text; clicking the container around it
        // opens SearchActivity.
        until(() -> shows(page(0), "点击前往订阅"));
        ((View) page(0).findViewById(R.id.empty_view_tv).getParent()).performClick();
        assertEquals(SearchActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void locationRefreshAfterPublishScreenAsksHere() {
        signIn("13905010010");
        List<Throwable> errors = new ArrayList<>();
        // Errors that RxJava cannot deliver are collected here; the handler is reset in finally so
        // later tests get the default handler back.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            open(1);
            // The publish screen runs through its whole lifecycle and is destroyed before the
            // location tab refreshes.
            Robolectric.buildActivity(EditTourismActivity.class, new Intent()).setup().pause().stop().destroy();
            assertTrue(((SmartRefreshLayout) page(1).findViewById(R.id.refreshLayout)).autoRefresh());
            settle();
        } finally {
            RxJavaPlugins.reset();
        }
        // Any error collected during the refresh fails the test and shows its text.
        assertEquals("[]", errors.toString());
    }
}
