/*
 * Robolectric tests that drive the trip screens against the local server's Store: publishing a
 * trip, the result screen, the paged list of the user's own trips, editing a trip and paid top
 * placement. Each test signs in a fresh phone number, seeds or reads the Store directly, starts an
 * activity and pumps the main looper with until or idleFor, because network replies are delivered
 * there. The Geo shadow replaces Geocoder, so locate() decides whether a location fix resolves to
 * an address. capture() swaps a screen's WeChat api field for a proxy that records requests in
 * sent. Location, image picking, date picking and list settling come from MainScreenTest and
 * SearchTest.
 */
package cn.sh.company.jianrenwang;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allen.library.RxHttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.sh.company.jianrenwang.adapter.TourismAdapter;
import cn.sh.company.jianrenwang.module.reponse.JianTourismBeen;
import cn.sh.company.jianrenwang.module.reponse.TourismMineBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.standin.Store;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerTourismActivity;
import cn.sh.company.jianrenwang.ui.activity.EditTourismActivity;
import cn.sh.company.jianrenwang.ui.activity.EditTourismResultActivity;
import cn.sh.company.jianrenwang.ui.activity.PhotoViewActivity;
import cn.sh.company.jianrenwang.ui.activity.SearchActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.RechargeCurrencyActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.TourismTopActivity;
import cn.sh.company.jianrenwang.utils.NoDoubleClickUtils;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static cn.sh.company.jianrenwang.MainScreenTest.settle;
import static cn.sh.company.jianrenwang.SearchTest.pick;
import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets the shared timeline bitmap be decoded and measured for real. Because the
 * class registers its own shadow, TestSupport's note applies: it runs in its own sandbox with its
 * own server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TripTest.Geo.class)
public class TripTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list of
     * captured WeChat requests.
     */
    private final List<BaseReq> sent = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Starts the server, and sets the properties that point the app at it, before any activity
        // is built.
        TestSupport.server();
    }

    @Before
    public void fresh() {
        // Drops the cached ACacheUtil singleton, so signIn writes the user into the current test's
        // cache directory.
        TestSupport.fresh();
    }

    /** One answer for every Geocoder the app makes (ShadowGeocoder keeps one per instance). */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static, so every Geocoder the app creates returns the same list; locate() replaces it
         * before a screen looks up an address.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available, so lookups are not skipped for lack of one.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the limit and returns whatever locate() last set.
            return addresses;
        }
    }

    /** A fix in Shanghai whose address the geocoder knows or not; camera and storage allowed. */
    private static void locate(boolean known) {
        MainScreenTest.locate(31.23, 121.47);
        // Camera and storage permissions are granted up front, so image picking does not stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Address a = new Address(Locale.CHINA);
        a.setLocality("上海市");
        a.setSubLocality("黄浦区");
        a.setThoroughfare("南京东路");
        // An unknown address is an empty list rather than null; the screen then shows its
        // location-failure text, as the first test asserts.
        Geo.addresses = known ? Collections.singletonList(a) : new ArrayList<>();
    }

    private static EditTourismActivity edit(Intent intent) {
        EditTourismActivity a = start(EditTourismActivity.class, intent);
        // The location line starts with "正在" while the lookup runs; waiting it out means later
        // submits see the final location state, known or failed.
        until(() -> !text(a, R.id.tv_location).startsWith("正在"));
        return a;
    }

    /** A fresh tap, past the screen's 500 ms double-tap guard. */
    private static void rearm() {
        // With lastClickTime at 0, the current time is always past the 500 ms window, so the next
        // tap is never swallowed.
        ReflectionHelpers.setStaticField(NoDoubleClickUtils.class, "lastClickTime", 0L);
    }

    private static void submit(Activity a) {
        rearm();
        // toolbar_right_tv is the screen's publish action; every validation step in the tests goes
        // through it.
        click(a, R.id.toolbar_right_tv);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the add cell, picks n images and waits for their upload. */
    private static void images(Activity a, int n) throws IOException {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Counts the cells before picking. The grid holds the images plus an add cell, which is
        // the last child, so an empty grid starts at 1.
        int before = rv.getAdapter().getItemCount();
        rearm();
        rv.getChildAt(rv.getChildCount() - 1).performClick();
        MainScreenTest.picked(a, n);
        // Upload finishes asynchronously; the count must grow by exactly n (for example 1 + 3 = 4)
        // before the test goes on.
        until(() -> rv.getAdapter().getItemCount() == before + n);
        // idleFor(0) runs the looper once more so anything the upload reply posted is handled.
        idleFor(0);
    }

    private static void destination(Activity a, String names, String ids) {
        click(a, R.id.destination_tv);
        // The destination picker must be started for result with request code 1000 and the
        // isEditTourism flag; then it is answered as if cities had been chosen.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, req.requestCode);
        assertTrue(req.intent.getBooleanExtra("isEditTourism", false));
        assertEquals(SearchActivity.class.getName(), next(a).getComponent().getClassName());
        // Delivers the picked city names and ids, comma separated, as the result of that request
        // with code 1000.
        shadowOf(a).receiveResult(req.intent, 1000, new Intent().putExtra("selectCityStr", names).putExtra("selectCityIdStr", ids));
    }

    private static Intent nextAfterReply(Activity a) {
        // Peeks without consuming, then pops with next(), so the intent is still returned once the
        // server's reply makes the screen navigate.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** The screen's WeChat requests land here instead of in the (absent) WeChat app. */
    private void capture(Activity a) {
        // The proxy replaces the screen's api field and adds every sendReq argument to sent.
        // Methods that return boolean answer TRUE, so checks such as whether WeChat is installed
        // pass; every other method returns null.
        ReflectionHelpers.setField(a, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (p, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
    }

    @Test
    public void publishRejectsEachMissingFieldThenPosts() throws IOException {
        int u = signIn("13907010001");
        locate(false);
        EditTourismActivity a = edit(new Intent());
        assertEquals("获取位置信息失败，请重新获取", text(a, R.id.tv_location));
        submit(a);
        assertEquals("请输入内容", toast());
        type(a, R.id.et_content, "一起去玩吧");
        submit(a);
        // "一起去玩吧" is 5 characters, below the 10-character minimum.
        assertEquals("请输入不少于10字内容", toast());
        type(a, R.id.et_content, "十月一起去成都和丽江自驾，有人吗");
        submit(a);
        assertEquals("请至少上传一张图片", toast());
        images(a, 3);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        rearm();
        // Taps the second image of three; the viewer's counter reads "2/3".
        rv.getChildAt(1).performClick();
        assertEquals("2/3", text(start(PhotoViewActivity.class, next(a)), R.id.text_view));
        // Removes the first image, leaving 2 images plus the add cell, so 3 cells; the stored trip
        // therefore ends with 2 image paths.
        rv.getChildAt(0).findViewById(R.id.close).performClick();
        idleFor(0);
        assertEquals(3, rv.getAdapter().getItemCount());
        submit(a);
        assertEquals("请重新获取定位", toast());
        locate(true);
        click(a, R.id.tv_refresh_location);
        // With a known address, the shown location is locality, sub-locality and thoroughfare
        // joined with no separator.
        until(() -> text(a, R.id.tv_location).equals("上海市黄浦区南京东路"));
        submit(a);
        assertEquals("请输入您的微信号", toast());
        type(a, R.id.wechat_et, "wx_trip_01");
        submit(a);
        assertEquals("请选择开始时间", toast());
        // Months are zero-based here: pick(..., 2030, 9, 5) is stored as 2030-10-05, as the final
        // assertion shows.
        pick(a, R.id.start_time_tv, 2030, 9, 5);
        submit(a);
        assertEquals("请选择结束时间", toast());
        // 2030-10-01 is before the 2030-10-05 start, so the ordering check fires.
        pick(a, R.id.end_time_tv, 2030, 9, 1);
        submit(a);
        assertEquals("结束时间不能小于开始时间", toast());
        pick(a, R.id.end_time_tv, 2030, 9, 9);
        submit(a);
        assertEquals("请选择目的地", toast());
        destination(a, "成都,丽江", "4,5");
        assertEquals("成都,丽江", text(a, R.id.destination_tv));
        submit(a);
        Intent result = nextAfterReply(a);
        assertEquals(EditTourismResultActivity.class.getName(), result.getComponent().getClassName());
        Store.Trip t = store().trips.get(result.getIntExtra("tourismId", 0));
        assertEquals(u, t.cId);
        assertEquals("十月一起去成都和丽江自驾，有人吗", t.content);
        assertEquals(2, t.imageList.split(",").length);
        assertEquals("2030-10-05/2030-10-09 成都,丽江 4,5 上海市黄浦区南京东路",
                t.startTime + "/" + t.endTime + " " + t.destination + " " + t.destinationId + " " + t.location);
        // Publishing also saves the typed WeChat id on the user's record.
        assertEquals("wx_trip_01", store().users.get(u).wechatNo);
        assertTrue(a.isFinishing());
    }

    @Test
    public void publishBeyondFreeQuotaNeedsCoins() throws IOException {
        int u = signIn("13907010002");
        // posted equal to freePosts means the free quota is used up before the screen opens.
        store().users.get(u).posted = store().freePosts;
        locate(true);
        EditTourismActivity a = edit(new Intent());
        type(a, R.id.et_content, "五月去东京看看有人一起吗");
        type(a, R.id.wechat_et, "wx_trip");
        images(a, 1);
        pick(a, R.id.start_time_tv, 2030, 4, 1);
        pick(a, R.id.end_time_tv, 2030, 4, 6);
        destination(a, "东京", "9");
        submit(a);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog quotes a price of 10 coins against the user's balance of 0.
        assertEquals("免费发帖次数已用完，发帖需要10个捡人币，您还有0个", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(RechargeCurrencyActivity.class.getName(), next(a).getComponent().getClassName());
        store().addCoins(u, 15);
        // After adding 15 coins the same submit goes straight to the result screen.
        submit(a);
        assertEquals(EditTourismResultActivity.class.getName(), nextAfterReply(a).getComponent().getClassName());
        // 15 - 10 = 5 coins remain, and the newest coin log entry records the post.
        assertEquals(5, store().users.get(u).jianCurrency);
        assertEquals("发帖", store().coinLogs.get(store().coinLogs.size() - 1).get("memo"));
    }

    @Test
    public void resultScreenTopsSharesAndGoesHome() {
        int u = signIn("13907010003");
        int t = store().addTrip(u, "结果页用的旅途内容", "2030-05-01", "2030-05-03", "东京", 0, 0);
        EditTourismResultActivity a = start(EditTourismResultActivity.class, new Intent().putExtra("tourismId", t).putExtra("differ", 4));
        assertEquals("4", text(a, R.id.differ));
        a.findViewById(R.id.ll_top20).performClick();
        Intent top = next(a);
        assertEquals(TourismTopActivity.class.getName(), top.getComponent().getClassName());
        // ll_top20 opens top placement with type 2 for this trip; ll_top50 opens it with type 1.
        assertEquals(2 + "/" + t, top.getIntExtra("type", 0) + "/" + top.getIntExtra("id", 0));
        a.findViewById(R.id.ll_top50).performClick();
        assertEquals(1, next(a).getIntExtra("type", 0));
        capture(a);
        a.findViewById(R.id.share_wechat).performClick();
        // The chat share is sent synchronously, so sent.get(0) is there right after the click; the
        // timeline share is awaited because its image is built first.
        SendMessageToWX.Req chat = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals("pages/index/speed/index?id=" + t, ((WXMiniProgramObject) chat.message.mediaObject).path);
        a.findViewById(R.id.share_timeline).performClick();
        until(() -> sent.size() == 2);
        SendMessageToWX.Req line = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, line.scene);
        byte[] img = ((WXImageObject) line.message.mediaObject).imageData;
        Bitmap shared = BitmapFactory.decodeByteArray(img, 0, img.length);
        // The shared image keeps the width of the mini_share_timeline_bg drawable.
        assertEquals(BitmapFactory.decodeResource(a.getResources(), R.drawable.mini_share_timeline_bg).getWidth(), shared.getWidth());
        assertNotNull(line.message.thumbData);
        a.onBackPressed();
        Intent home = next(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Back opens MainActivity on tab index 3 rather than just closing the screen.
        assertEquals(3, home.getIntExtra("index", 0));
    }

    private static List<TourismMineBeen> mine(Activity a) {
        // The adapter's data list; a refresh replaces the list object, which is how the image test
        // detects a finished refresh.
        return ((TourismAdapter) ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter()).getData();
    }

    private static CustomerTourismActivity myTrips(int rows) {
        CustomerTourismActivity a = start(CustomerTourismActivity.class, new Intent());
        // Settles before and after waiting for the expected row count, so the rows are laid out
        // when callers look for view holders.
        settle();
        until(() -> mine(a).size() == rows);
        settle();
        return a;
    }

    /** Opens a row's menu and chooses an entry. */
    private static void menu(Activity a, int row, int which) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Menu entries, as the tests use them: 0 and 1 open top placement with types 1 and 2, 2
        // shares to chat, 3 shares to the timeline, 4 edits and 5 deletes.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idleFor(0);
    }

    @Test
    public void myTripsPageStarTopAndDelete() {
        int u = signIn("13907010004");
        for (int i = 0; i < 11; i++) store().addTrip(u, "我的第" + i + "条旅途内容", "2030-06-01", "2030-06-05", "首尔", 0, 0);
        CustomerTourismActivity a = myTrips(10);
        assertTrue(((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore());
        until(() -> mine(a).size() == 11);
        settle();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        MainScreenTest.starOf(rv, 0).performClick();
        // Starring row 0 increases its shown count from 0 to 1 once the server answers.
        until(() -> MainScreenTest.starOf(rv, 0).getText().toString().equals("1"));
        int first = mine(a).get(0).getId();
        menu(a, 0, 0);
        Intent top = next(a);
        assertEquals(TourismTopActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(1 + "/" + first, top.getIntExtra("type", 0) + "/" + top.getIntExtra("id", 0));
        menu(a, 0, 1);
        assertEquals(2, next(a).getIntExtra("type", 0));
        capture(a);
        menu(a, 0, 2);
        assertEquals("pages/index/speed/index?id=" + first, ((WXMiniProgramObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).path);
        menu(a, 0, 3);
        until(() -> sent.size() == 2);
        // Delete: the list shrinks back to 10 rows, the trip leaves the Store, and a different
        // trip becomes row 0.
        menu(a, 0, 5);
        until(() -> mine(a).size() == 10);
        assertEquals("删除成功", toast());
        assertNull(store().trips.get(first));
        assertNotEquals(first, mine(a).get(0).getId());
    }

    @Test
    public void myTripsRowLosesImagesAndEmptyRefreshClears() {
        int u = signIn("13918180001");
        int t = store().addTrip(u, "带两张图的旅途内容", "2030-06-01", "2030-06-05", "首尔", 0, 0);
        store().trips.get(t).imageList = "a.jpg,b.jpg";
        CustomerTourismActivity a = myTrips(1);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        SmartRefreshLayout r = a.findViewById(R.id.refreshLayout);
        // Two image names give a page counter of "1/2" for the first image.
        assertEquals("1/2", ((TextView) rv.getChildAt(0).findViewById(R.id.index)).getText().toString());
        List<TourismMineBeen> before = mine(a);
        assertTrue(r.autoRefresh());
        until(() -> mine(a) != before);
        settle();
        ViewPager pager = rv.getChildAt(0).findViewById(R.id.view_pager);
        // After a refresh rebinds the row, its pager holds exactly one page-change listener, so
        // rebinding does not stack listeners.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(pager, "mOnPageChangeListeners")).size());
        store().trips.get(t).imageList = "";
        assertTrue(r.autoRefresh());
        until(() -> mine(a).get(0).getImage_list().isEmpty());
        settle();
        // With no images the pager has no adapter and the counter text is empty.
        assertNull(((ViewPager) rv.getChildAt(0).findViewById(R.id.view_pager)).getAdapter());
        assertEquals("", ((TextView) rv.getChildAt(0).findViewById(R.id.index)).getText().toString());
        store().trips.remove(t);
        assertTrue(r.autoRefresh());
        until(() -> mine(a).isEmpty());
    }

    @Test
    public void myTripsFailedLoadsEndAndRetryTheSamePage() {
        int u = signIn("13918180002");
        for (int i = 0; i < 11; i++) store().addTrip(u, "重试第" + i + "条旅途内容", "2030-06-01", "2030-06-05", "首尔", 0, 0);
        CustomerTourismActivity a = myTrips(10);
        SmartRefreshLayout r = a.findViewById(R.id.refreshLayout);
        offline();
        assertTrue(r.autoLoadMore());
        MainScreenTest.done(r);
        online();
        assertTrue(r.autoLoadMore());
        until(() -> mine(a).size() == 11);
        // The user stays cached in the app as logged in but is gone from the server, so the list
        // request is refused and its message is toasted.
        store().users.remove(signIn("13918180003"));
        CustomerTourismActivity b = start(CustomerTourismActivity.class, new Intent());
        MainScreenTest.done(b.findViewById(R.id.refreshLayout));
        assertEquals("用户不存在或已注销", toast());
    }

    /** A trip with one uploaded image, posted through the server's API. */
    private static int post(int u, String content) {
        // Calls the API directly from the test thread with blockingFirst, bypassing the screens.
        JianRenApi api = RxHttpUtils.createApi(JianRenApi.class);
        RequestBody img = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3});
        Map<String, Object> m = new HashMap<>();
        m.put("cId", u);
        m.put("content", content);
        // Uploads a 3-byte JPEG part and uses the first returned path as the trip's single image.
        m.put("imageList", api.imageFileUpload(Collections.singletonList(MultipartBody.Part.createFormData("file", "a.jpg", img)))
                .blockingFirst().getData().get(0));
        m.put("startTime", "2030-06-01");
        m.put("endTime", "2030-06-05");
        m.put("destination", "首尔");
        // The create reply's data is a map whose "id" is read as a Number, so any numeric type the
        // JSON parser produces works.
        return ((Number) ((Map<?, ?>) api.editTourismWidthCurrency(m, "wx").blockingFirst().getData()).get("id")).intValue();
    }

    @Test
    public void editingMyTripUpdatesItInPlace() {
        int u = signIn("13907010005");
        int t = post(u, "原来的旅途内容写满十个字");
        int count = store().trips.size();
        locate(true);
        CustomerTourismActivity a = myTrips(1);
        menu(a, 0, 4);
        EditTourismActivity e = edit(next(a));
        assertEquals("原来的旅途内容写满十个字", text(e, R.id.et_content));
        assertEquals("2030-06-01", text(e, R.id.start_time_tv));
        assertEquals("首尔", text(e, R.id.destination_tv));
        // One image plus the add cell gives 2 cells.
        assertEquals(2, ((RecyclerView) e.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        type(e, R.id.et_content, "改过以后的旅途内容也满十个字");
        type(e, R.id.wechat_et, "wx" + u);
        submit(e);
        assertEquals(t, nextAfterReply(e).getIntExtra("tourismId", 0));
        assertEquals("改过以后的旅途内容也满十个字", store().trips.get(t).content);
        assertEquals("2030-06-05", store().trips.get(t).endTime);
        // The same tourismId comes back, the unchanged end date is kept, and the trip count does
        // not grow: the save updates in place.
        assertEquals(count, store().trips.size());
    }

    @Test
    public void topPlacementSharedRefusedThenPaid() {
        int u = signIn("13907010006");
        int t = store().addTrip(u, "置顶用的旅途内容", "2030-06-01", "2030-06-05", "首尔", 0, 0);
        TourismTopActivity a = start(TourismTopActivity.class, new Intent().putExtra("type", 1).putExtra("id", t).putExtra("title", "距离置顶"));
        assertEquals("50个捡人币", text(a, R.id.tv_one_day));
        assertEquals("300个捡人币", text(a, R.id.tv_five_day));
        capture(a);
        click(a, R.id.share_wechat);
        // The coin share path carries the user's id, not the trip's.
        assertEquals("pages/index/coin/index?coin_id=" + u, ((WXMiniProgramObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).path);
        click(a, R.id.share_timeline);
        until(() -> sent.size() == 2);
        assertTrue(((WXImageObject) ((SendMessageToWX.Req) sent.get(1)).message.mediaObject).imageData.length > 0);
        click(a, R.id.rb_five_day);
        click(a, R.id.btn_submit);
        // The shortfall toast comes after the server replies, so it is polled for.
        until(() -> "捡人币不足，需要300个".equals(toast()));
        // This dialog is the framework AlertDialog, unlike the androidx dialog on the publish
        // screen.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(d.getWindow().getDecorView(), "捡人币不足,前往充值?"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(RechargeCurrencyActivity.class.getName(), next(a).getComponent().getClassName());
        store().addCoins(u, 350);
        click(a, R.id.btn_submit);
        until(a::isFinishing);
        assertEquals("置顶成功", toast());
        // The five-day option costs 300 coins: 350 - 300 = 50 remain.
        assertEquals(50, store().users.get(u).jianCurrency);
        assertEquals("距离置顶10天", store().coinLogs.get(store().coinLogs.size() - 1).get("memo"));
        // topUntil is about 10 days ahead: the milliseconds left divided by 86,400,000 round to
        // 10, matching the log memo.
        assertEquals(10, Math.round((store().trips.get(t).topUntil - System.currentTimeMillis()) / 86_400_000.0));
        // The distance-ordered list returns the topped trip first, flagged with isTop 1.
        JianTourismBeen first = RxHttpUtils.createApi(JianRenApi.class).getJianTourism(u, 0, 0, "distance", "", "", 10, 1).blockingFirst().getData().get(0);
        assertEquals(t + "/1", first.getId() + "/" + first.getIsTop());
    }
}
