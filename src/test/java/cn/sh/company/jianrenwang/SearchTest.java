/*
 * Drives the city search screen, its results list and the subscription history under Robolectric,
 * against the shared server and store that TestSupport sets up. Each test signs in its own phone
 * number so records from other tests don't get in the way. It then starts an activity, waits for
 * the network-filled lists and taps rows by their visible text. Finally it checks the toasts,
 * started intents, result codes or store fields that follow. search and results hold the
 * wait-for-load steps, while tap and pick stand in for a user choosing a row or a date.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allen.library.RxHttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sh.company.jianrenwang.adapter.TourismMultiItemAdapter;
import cn.sh.company.jianrenwang.module.reponse.JianTourismBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.ui.activity.SearchActivity;
import cn.sh.company.jianrenwang.ui.activity.SearchResultActivity;
import cn.sh.company.jianrenwang.ui.activity.SubscribeHistoryActivity;

import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs once for the class; fresh then runs before each test, and the sign-in and store helpers
     * rely on both.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    /**
     * Opens the search screen with isEditTourism set to edit. It returns only once the left-hand
     * group list reports two items, so callers can tap cities at once.
     */
    private static SearchActivity search(boolean edit) {
        SearchActivity a = start(SearchActivity.class, new Intent().putExtra("isEditTourism", edit));
        until(() -> list(a, R.id.recycler_view_left).getAdapter().getItemCount() == 2);
        idleFor(0);
        return a;
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Taps the row of the list that shows the text. */
    private static void tap(RecyclerView rv, String text) {
        // Only rows currently attached as children are searched, so a row that isn't laid out
        // counts as missing and the test fails rather than tapping the wrong row.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) {
                rv.getChildAt(i).performClick();
                idleFor(0);
                return;
            }
        }
        fail("no row " + text);
    }

    @Test
    public void citiesChosenAcrossGroupsOpenResults() {
        signIn("13906010001");
        SearchActivity a = search(false);
        RecyclerView grid = list(a, R.id.recycler_view_right);
        assertTrue(shows(grid, "华东") && shows(grid, "拉萨"));
        // Tapping 上海 twice deselects it again, so of the domestic picks only 成都 reaches the result
        // string.
        tap(grid, "上海");
        tap(grid, "上海");
        tap(grid, "成都");
        // Switching to the abroad group replaces the grid contents but keeps earlier picks, as the
        // joined extra below shows.
        tap(list(a, R.id.recycler_view_left), "国外");
        assertTrue(shows(grid, "东南亚") && !shows(grid, "华东"));
        tap(grid, "曼谷");
        click(a, R.id.submit);
        Intent next = next(a);
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        // Picked names are joined with commas in the order chosen: 成都, then 曼谷.
        assertEquals("成都,曼谷", next.getStringExtra("selectCityStr"));
        // The toolbar's right-hand text opens the subscription history.
        click(a, R.id.toolbar_right_tv);
        assertEquals(SubscribeHistoryActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void noCityOrSixthCityRefusedUntilRefreshClears() {
        signIn("13906010002");
        SearchActivity a = search(false);
        // With nothing selected, submit shows the at-least-one-city toast and starts no screen.
        click(a, R.id.submit);
        assertEquals("请至少选择一个城市", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        RecyclerView grid = list(a, R.id.recycler_view_right);
        for (String c : new String[]{"上海", "杭州", "南京", "成都", "丽江"}) tap(grid, c);
        // A sixth tap is refused with the at-most-five toast, and the selection keeps the first
        // five.
        tap(grid, "拉萨");
        assertEquals("最多选择5个标签", ShadowToast.getTextOfLatestToast());
        click(a, R.id.submit);
        assertEquals("上海,杭州,南京,成都,丽江", next(a).getStringExtra("selectCityStr"));
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoRefresh();
        MainScreenTest.settle();
        // Waits for the reloaded grid before tapping, since tap only finds rows that are already
        // attached.
        until(() -> grid.getAdapter().getItemCount() > 0);
        idleFor(0);
        tap(grid, "拉萨");
        click(a, R.id.submit);
        assertEquals("拉萨", next(a).getStringExtra("selectCityStr"));
    }

    @Test
    public void editModeReturnsNamesAndIds() {
        signIn("13906010003");
        SearchActivity a = search(true);
        tap(list(a, R.id.recycler_view_right), "杭州");
        tap(list(a, R.id.recycler_view_left), "国外");
        tap(list(a, R.id.recycler_view_right), "首尔");
        click(a, R.id.submit);
        // In edit mode, submit returns result code 1000 with the names and their ids in the same
        // order. It then finishes instead of opening the results screen.
        assertEquals(1000, shadowOf(a).getResultCode());
        assertEquals("杭州,首尔", shadowOf(a).getResultIntent().getStringExtra("selectCityStr"));
        assertEquals("2,10", shadowOf(a).getResultIntent().getStringExtra("selectCityIdStr"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void submitBeforeCitiesLoadAsksForACity() {
        signIn("13918180011");
        // With the network off the city load fails and a toast appears. Submitting then hits the
        // same empty-selection check as an empty grid.
        offline();
        SearchActivity a = start(SearchActivity.class, new Intent());
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        click(a, R.id.submit);
        assertEquals("请至少选择一个城市", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens results for a comma-joined city string and returns once the adapter holds at least one
     * row.
     */
    private static SearchResultActivity results(String cities) {
        SearchResultActivity a = start(SearchResultActivity.class, new Intent().putExtra("selectCityStr", cities));
        MainScreenTest.settle();
        until(() -> rows(a).size() > 0);
        idleFor(0);
        return a;
    }

    /**
     * Reads the adapter's backing list rather than the visible rows, so items that aren't laid out
     * count too.
     */
    private static List<JianTourismBeen> rows(Activity a) {
        return ((TourismMultiItemAdapter) list(a, R.id.recycler_view).getAdapter()).getData();
    }

    @Test
    public void resultsForTwoDestinationsWithStar() {
        int u = signIn("13906010004");
        // Another user owns both trips, one for each searched city. t2 lists 南京 among two
        // destinations and must still match.
        int o = store().addUser("13906010041", "丁", 2);
        int t1 = store().addTrip(o, "六月去首尔玩一周", "2030-06-01", "2030-06-07", "首尔", 0, 0);
        int t2 = store().addTrip(o, "七月去南京看看", "2030-07-01", "2030-07-03", "南京,杭州", 0, 0);
        SearchResultActivity a = results("首尔,南京");
        List<Integer> ids = new ArrayList<>();
        for (JianTourismBeen b : rows(a)) {
            ids.add(b.getId());
            // Every returned row must name one of the searched cities; the destination doubles as
            // the failure message.
            assertTrue(b.getDestination(), b.getDestination().contains("首尔") || b.getDestination().contains("南京"));
        }
        assertTrue(ids.contains(t1) && ids.contains(t2));
        RecyclerView rv = list(a, R.id.recycler_view);
        int pos = ids.indexOf(t2);
        // The view holder for a position exists only once it is bound, so the row is scrolled into
        // view before its star is tapped.
        rv.scrollToPosition(pos);
        idleFor(0);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.star).performClick();
        // The star tap sets the row's own flag and its count to 1.
        until(() -> rows(a).get(pos).getIsStar() == 1);
        assertEquals(1, rows(a).get(pos).getStar());
        // Reads the owner's trips through the same API the app uses, to confirm the star reached
        // the store.
        assertEquals(1, RxHttpUtils.createApi(JianRenApi.class).getTourismByCId(u, o, 10, 1).blockingFirst().getData().get(0).getStar());
        // Tapping the row body opens the owner's profile, with ccid set to the owner's id.
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent info = next(a);
        assertEquals(CustomerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(o, info.getIntExtra("ccid", 0));
    }

    /**
     * Reads the image position label of the first attached row, for example 1/2 for the first of
     * two images.
     */
    private static String index(RecyclerView rv) {
        return ((TextView) rv.getChildAt(0).findViewById(R.id.index)).getText().toString();
    }

    @Test
    public void resultRowLosesImagesAndFailedLoadsRetry() {
        int u = signIn("13918180012");
        int o = store().addUser("13918180013", "己", 1), t = 0;
        // Creates eleven trips to one place. Load-more must fetch the rest before the list reaches
        // 11.
        for (int i = 0; i < 11; i++) t = store().addTrip(o, "冰岛第" + i + "条旅途内容", "2030-06-01", "2030-06-07", "冰岛", 0, 0);
        // Making the last trip the newest and giving it two images puts it in the first row, which
        // is why the label reads 1/2.
        store().trips.get(t).createTime += 60_000;
        store().trips.get(t).imageList = "a.jpg,b.jpg";
        SearchResultActivity a = results("冰岛");
        RecyclerView rv = list(a, R.id.recycler_view);
        SmartRefreshLayout r = a.findViewById(R.id.refreshLayout);
        assertEquals("1/2", index(rv));
        List<JianTourismBeen> before = rows(a);
        MainScreenTest.done(r);
        // autoRefresh returns true only when the layout starts a new refresh, so the previous one
        // must have finished.
        assertTrue(r.autoRefresh());
        // A refresh swaps in a new list object, so reference inequality shows the reply has
        // arrived.
        until(() -> rows(a) != before);
        MainScreenTest.done(r);
        ViewPager pager = rv.getChildAt(0).findViewById(R.id.view_pager);
        // After a rebind, the row's pager must still carry one page-change listener, not one per
        // bind.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(pager, "mOnPageChangeListeners")).size());
        // With the images cleared in the store, the next refresh must leave the row with no pager
        // adapter and an empty label.
        store().trips.get(t).imageList = "";
        assertTrue(r.autoRefresh());
        until(() -> rows(a).get(0).getImageList().isEmpty());
        MainScreenTest.done(r);
        assertNull(((ViewPager) rv.getChildAt(0).findViewById(R.id.view_pager)).getAdapter());
        assertEquals("", index(rv));
        // An offline load-more must still end, which the next accepted autoLoadMore shows. Back
        // online, the retry brings in the eleventh trip.
        offline();
        assertTrue(r.autoLoadMore());
        MainScreenTest.done(r);
        online();
        assertTrue(r.autoLoadMore());
        until(() -> rows(a).size() == 11);
        // Signs in a new user and deletes it from the store, so the session names a missing
        // account and the server's error appears as a toast.
        store().users.remove(signIn("13918180014"));
        SearchResultActivity b = start(SearchResultActivity.class, new Intent().putExtra("selectCityStr", "冰岛"));
        MainScreenTest.done(b.findViewById(R.id.refreshLayout));
        assertEquals("用户不存在或已注销", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the field, sets the dialog date and confirms. month is zero-based, as in
     * DatePickerDialog, so 7 gives 2030-08-10 in the field.
     */
    static void pick(Activity a, int id, int year, int month, int day) {
        click(a, id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    @Test
    public void subscribeNeedsGoodDatesThenFillsHomeTab() {
        int u = signIn("13906010005");
        int o = store().addUser("13906010051", "戊", 1);
        store().addTrip(o, "八月想去丽江找旅伴", "2030-08-03", "2030-08-09", "丽江", 0, 0);
        store().addTrip(o, "九月去丽江不在日期内", "2030-09-03", "2030-09-09", "丽江", 0, 0);
        SearchResultActivity a = results("丽江");
        // Subscribe checks the start date, the end date and then their order, toasting for the
        // first check that fails.
        click(a, R.id.subscribe);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.start_time_tv, 2030, 7, 10);
        assertEquals("2030-08-10", text(a, R.id.start_time_tv));
        click(a, R.id.subscribe);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        // An end of 1 August against a start of 10 August is rejected.
        pick(a, R.id.end_time_tv, 2030, 7, 1);
        click(a, R.id.subscribe);
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // The range 1 to 31 August covers the first trip (3 to 9 August) but not the September
        // one.
        pick(a, R.id.start_time_tv, 2030, 7, 1);
        pick(a, R.id.end_time_tv, 2030, 7, 31);
        click(a, R.id.subscribe);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The newest stored subscription holds the signed-in id, the chosen start and the searched
        // city.
        Map<String, Object> sub = store().subscriptions.get(store().subscriptions.size() - 1);
        assertEquals(u, sub.get("cId"));
        assertEquals("2030-08-01", sub.get("startTime"));
        assertEquals("丽江", sub.get("destination"));
        // Builds MainActivity from the intent that subscribe started. Among the first fragment's
        // children, the one whose type argument is 0 holds the list being checked.
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, main).setup();
        View page = null;
        for (Fragment f : m.get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 0) page = f.getView();
        }
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        until(() -> rv.getAdapter().getItemCount() > 0);
        idleFor(0);
        // Only the trip whose dates fall in the subscribed range appears.
        assertTrue(shows(rv, "八月想去丽江找旅伴"));
        assertFalse(shows(rv, "九月去丽江不在日期内"));
        // Built outside start, this controller is destroyed here by hand.
        m.destroy();
    }

    @Test
    public void historyFailedRefreshEnds() {
        signIn("13918180015");
        offline();
        // Offline, the first refresh fails and must still finish. After that, a deleted account
        // gets the missing-user toast.
        SubscribeHistoryActivity a = start(SubscribeHistoryActivity.class, new Intent());
        MainScreenTest.done(a.findViewById(R.id.refreshLayout));
        online();
        store().users.remove(signIn("13918180016"));
        SubscribeHistoryActivity b = start(SubscribeHistoryActivity.class, new Intent());
        MainScreenTest.done(b.findViewById(R.id.refreshLayout));
        assertEquals("用户不存在或已注销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsAndDeletesSubscription() {
        int u = signIn("13906010006");
        Map<String, Object> p = new HashMap<>();
        p.put("cId", u);
        p.put("startTime", "2030-10-01");
        p.put("endTime", "2030-10-05");
        p.put("destination", "东京");
        // Creates the subscription through the API and blocks until it is answered, so history has
        // exactly one entry.
        RxHttpUtils.createApi(JianRenApi.class).subscribeTourism(p).blockingFirst();
        SubscribeHistoryActivity a = start(SubscribeHistoryActivity.class, new Intent());
        MainScreenTest.settle();
        RecyclerView rv = list(a, R.id.recycler_view);
        until(() -> rv.getAdapter().getItemCount() == 1);
        idleFor(0);
        // The start and end dates are shown joined by an em dash.
        assertTrue(shows(rv, "目的地：东京") && shows(rv, "2030-10-01—2030-10-05"));
        // Deleting removes the entry from the store and then from the list, and both are awaited.
        rv.getChildAt(0).findViewById(R.id.delete).performClick();
        until(() -> store().subscriptions.stream().noneMatch(s -> s.get("cId").equals(u)));
        until(() -> !shows(rv, "目的地：东京"));
    }
}
