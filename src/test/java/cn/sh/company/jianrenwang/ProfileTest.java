/*
 * Robolectric tests of CustomerInfoActivity, another user's profile, and of the paged lists that
 * share its load-more behaviour. profile() signs in, optionally raises the caller's level both in
 * the store and in the cached user, creates the other user with one trip whose image is also in
 * the gallery, and opens the profile. Tests tap follow, star, WeChat, message and report, read the
 * resulting dialogs and toasts, and check both the started intents and the store.
 * failedLoadMoreThenRetry() is shared by the follow, system message and nearby lists.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zhihu.matisse.Matisse;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cn.sh.company.jianrenwang.module.reponse.NearbyBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.ui.activity.*;
import cn.sh.company.jianrenwang.ui.activity.im.ChatActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;
import cn.sh.company.jianrenwang.utils.*;
import io.reactivex.plugins.RxJavaPlugins;

import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The signed-in user and the profile owner, as set by profile() or by the test itself.
     */
    private int me, other;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void freshCache() {
        TestSupport.fresh();
    }

    /** Signs in at the given level and opens the profile of a new user with one trip, its image in the gallery. */
    private CustomerInfoActivity profile(String phone, int level) {
        me = signIn(phone);
        if (level > 1) {
            // Levels above 1 are stored for 30 units of whatever setLevel counts, and copied into
            // the cached user the way the mine page would.
            store().setLevel(me, level, 30);
            // What the mine page writes back into the cached user.
            User u = ACacheUtil.getInstance().getCacheUser();
            u.setLevel(level);
            ACacheUtil.getInstance().saveUser(u);
        }
        // The other user is derived from the caller's phone, for example 13909000001 gives
        // 13909010001 and the nickname 旅友0001.
        other = store().addUser("1390901" + phone.substring(7), "旅友" + phone.substring(7), 2);
        store().users.get(other).wechatNo = "wx" + other;
        store().trips.get(store().addTrip(other, "五一去西安看兵马俑有人一起吗", "2030-05-01", "2030-05-05", "西安", 0, 0)).imageList = "g.jpg";
        return open();
    }

    private CustomerInfoActivity open() {
        CustomerInfoActivity a = start(CustomerInfoActivity.class, new Intent().putExtra("ccid", other));
        // Ready once the number is shown and both the trip list and the image list hold their one
        // row.
        until(() -> text(a, R.id.jianno_tv).length() > 0 && rows(a, R.id.recycler_view) == 1 && rows(a, R.id.recycler_view_image) == 1);
        frames();
        return a;
    }

    private static int rows(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    private static void frames() {
        // 100 ms of looper time so the lists lay out their child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String message() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Waits for a dialog and returns its message text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted.
        idleFor(0);
    }

    /** The next activity started, once the network answer has started it. */
    private static Intent started(Activity a) {
        // The start happens only after a network answer, so the queue is peeked until it appears
        // and then consumed.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    @Test
    public void profileTripsGalleryStarAndHiddenWechat() {
        CustomerInfoActivity a = profile("13909000001", 1);
        assertEquals("旅友0001", text(a, R.id.nickname));
        assertEquals("还未填写个性签名", text(a, R.id.bio));
        assertEquals(String.valueOf(100000 + other), text(a, R.id.jianno_tv));
        assertTrue(shows(a.findViewById(R.id.recycler_view), "五一去西安"));
        ((RecyclerView) a.findViewById(R.id.recycler_view_image)).getChildAt(0).performClick();
        // The gallery image opens the viewer with that image's path in the dataBean extra.
        assertEquals(Collections.singletonList("g.jpg"), next(a).getSerializableExtra("dataBean"));
        click(a, R.id.headerImage);
        assertTrue(next(a).getBooleanExtra("isHeader", false));
        a.findViewById(R.id.star).performClick();
        until(() -> text(a, R.id.star).equals("1"));
        a.findViewById(R.id.star).performClick();
        until(() -> text(a, R.id.star).equals("0"));
        assertEquals("点击查看", text(a, R.id.wechat_no));
        click(a, R.id.wechat_no);
        // A level-1 user tapping WeChat is offered membership instead of the number, which stays
        // hidden.
        assertEquals("开通会员不限制查看次数", message());
        positive();
        assertEquals(VipActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("点击查看", text(a, R.id.wechat_no));
    }

    /** until(), with the clock going on so that the refresh layout's animations run. */
    private static void waitFor(BooleanSupplier condition) {
        until(() -> {
            // Advances the clock by 20 ms on each poll so the refresh layout can finish its
            // animations while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** A load-more without network ends as failed; back online the next one brings the page that failed. */
    private static RecyclerView failedLoadMoreThenRetry(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Cleared so that the failure toast below is the first one seen.
        ShadowToast.reset();
        offline();
        refresh.autoLoadMore();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the failure toast and 2 more seconds, the layout must be idle again.
        assertEquals(RefreshState.None, refresh.getState());
        online();
        refresh.autoLoadMore();
        // Back online, the next load-more must bring the page that failed, giving at least 11
        // rows.
        waitFor(() -> rv.getAdapter().getItemCount() >= 11);
        return rv;
    }

    @Test
    public void followListRetriesFailedPage() {
        me = signIn("13920200002");
        // 11 follows fill the first page of 10 and leave one for page 2.
        for (int i = 0; i < 11; i++) store().follow(me, store().addUser("1392020" + (1100 + i), "关注" + i, 2));
        failedLoadMoreThenRetry(start(FollowActivity.class, new Intent().putExtra("type", 1).putExtra("title", "我的关注")));
    }

    @Test
    public void systemMessagesRetryFailedPage() {
        me = signIn("13920200003");
        other = store().addUser("13920201003", "来信人", 1);
        synchronized (store()) {
            // 11 unread messages addressed to the signed-in user; the store is locked while its
            // list is changed.
            for (int i = 0; i < 11; i++) store().pushes.add(new HashMap<>(Map.of("id", -1 - i, "toCid", me, "cId", other,
                    "content", "消息" + i, "createTime", System.currentTimeMillis(), "isRead", 0)));
        }
        failedLoadMoreThenRetry(start(SystemMessageActivity.class, new Intent()));
    }

    @Test
    public void memberTapsOnProfileThatFailedToLoad() {
        // Signed in as a member, so only the failed load can stop the WeChat and message actions.
        profile("13920200004", 2);
        offline();
        CustomerInfoActivity a = start(CustomerInfoActivity.class, new Intent().putExtra("ccid", other));
        // Three toasts mark the profile loads that failed while offline.
        until(() -> ShadowToast.shownToastCount() == 3);
        online();
        click(a, R.id.wechat_no);
        assertEquals("点击查看", text(a, R.id.wechat_no));
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            click(a, R.id.message);
            idleFor(300);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals("[]", errors.toString());
        // With no profile loaded, neither tap starts anything or raises an RxJava error.
        assertNull(next(a));
    }

    @Test
    public void profileOfUnknownUserSaysSo() {
        signIn("13920200005");
        // An id with no user behind it must produce the unknown-user toast.
        start(CustomerInfoActivity.class, new Intent().putExtra("ccid", 999999));
        until(() -> "用户不存在或已注销".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followThenUnfollow() {
        CustomerInfoActivity a = profile("13909000002", 1);
        assertEquals("关注", text(a, R.id.follow));
        click(a, R.id.follow);
        until(() -> text(a, R.id.follow).equals("取消关注"));
        // Reopening checks the follow state from the backend, not the state the previous screen
        // kept.
        CustomerInfoActivity again = open();
        assertEquals("取消关注", text(again, R.id.follow));
        click(again, R.id.follow);
        until(() -> text(again, R.id.follow).equals("关注"));
        assertEquals("关注", text(open(), R.id.follow));
    }

    @Test
    public void messageWithQuotaLeftThenGranted() {
        CustomerInfoActivity a = profile("13909000003", 1);
        click(a, R.id.message);
        // The first message asks for confirmation and shows the remaining daily count.
        assertEquals("您今天还剩" + store().dailyMessages + "次私信机会", message());
        positive();
        Intent chat = started(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(other), chat.getStringExtra("peer"));
        // Confirming opens the chat with the owner's id as peer and uses one message.
        assertEquals(1, store().users.get(me).pmUsed);
        ShadowAlertDialog.reset();
        click(a, R.id.message);
        // Messaging the same user again opens the chat without a dialog and uses no more of the
        // quota.
        assertEquals(String.valueOf(other), started(a).getStringExtra("peer"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, store().users.get(me).pmUsed);
    }

    @Test
    public void memberMessagesAtOnceAndSeesWechat() {
        CustomerInfoActivity a = profile("13909000004", 2);
        click(a, R.id.wechat_no);
        assertEquals("wx" + other, text(a, R.id.wechat_no));
        click(a, R.id.message);
        assertEquals(String.valueOf(other), started(a).getStringExtra("peer"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Members get the chat and the WeChat number without a prompt, and use no quota.
        assertEquals(0, store().users.get(me).pmUsed);
    }

    @Test
    public void messageQuotaUsedUpOffersVip() {
        CustomerInfoActivity a = profile("13909000005", 1);
        store().users.get(me).pmDay = LocalDate.now().toEpochDay();
        // Marks today's quota as fully used.
        store().users.get(me).pmUsed = store().dailyMessages;
        click(a, R.id.message);
        assertTrue(message().contains("已用完"));
        positive();
        assertEquals(VipActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void blacklistStopsMessages() {
        CustomerInfoActivity a = profile("13909000006", 1);
        click(a, R.id.tv_report);
        // Item 0 of the report menu blacklists the user after confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("确定拉黑该用户?", message());
        positive();
        until(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowAlertDialog.reset();
        click(a, R.id.message);
        // Once blacklisted, a message attempt shows the refusal dialog instead of the chat.
        assertEquals("对方暂时无法接收你的私信", message());
    }

    private static void submit(Activity a) {
        // NoDoubleClickUtils drops clicks that come too soon after lastClickTime; zeroing it lets
        // the submit through.
        ReflectionHelpers.setStaticField(NoDoubleClickUtils.class, "lastClickTime", 0L);
        click(a, R.id.toolbar_right_tv);
    }

    @Test
    public void reportWithImage() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        CustomerInfoActivity a = profile("13909000007", 1);
        click(a, R.id.tv_report);
        // Item 1 of the report menu opens ReportUserActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ReportUserActivity r = start(ReportUserActivity.class, next(a));
        EditText content = r.findViewById(R.id.et_content);
        content.setText("他骗人");
        submit(r);
        // A 3-character text is refused, because the content must be longer than 10 characters.
        assertEquals("请输入10字以上内容", ShadowToast.getTextOfLatestToast());
        RecyclerView images = r.findViewById(R.id.recycler_view);
        frames();
        ReflectionHelpers.setStaticField(NoDoubleClickUtils.class, "lastClickTime", 0L);
        // The first grid cell opens the picker; the two generated PNGs are then returned as its
        // result.
        images.getChildAt(0).performClick();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File png = File.createTempFile("shot", ".png");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            paths.add(png.getPath());
        }
        shadowOf(r).receiveResult(next(r), Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        // Two images plus the add cell make 3 items.
        until(() -> images.getAdapter().getItemCount() == 3);
        frames();
        ReflectionHelpers.setStaticField(NoDoubleClickUtils.class, "lastClickTime", 0L);
        images.getChildAt(1).performClick();
        PhotoViewActivity v = start(PhotoViewActivity.class, next(r));
        // A picked image opens in the viewer alone, as 1 of 1, with its local path rather than a
        // URL.
        assertEquals("1/1", text(v, R.id.text_view));
        assertFalse(((List<?>) v.getIntent().getSerializableExtra("dataBean")).get(0).toString().startsWith("http"));
        content.setText("此人发布虚假行程骗取路费，请核实处理");
        submit(r);
        until(r::isFinishing);
        until(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> report;
        synchronized (store()) {
            report = store().reports.get(store().reports.size() - 1);
        }
        assertEquals(other, report.get("ccid"));
        // The stored report names the owner and lists 2 comma-separated image paths.
        assertEquals(2, ((String) report.get("imagePath")).split(",").length);
    }

    @Test
    public void nearbyByDistanceWithSexFilter() {
        me = signIn("13909000008");
        int man = store().addUser("13909010008", "近处的他", 1), woman = store().addUser("13909020008", "远处的她", 2);
        // Longitude comes first: the man is 0.01 degrees east of the device and the woman 0.05
        // east and 0.03 north.
        store().setLocation(man, 87.61, 43.80);
        store().setLocation(woman, 87.65, 43.83);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(87.60);
        here.setLatitude(43.80);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Nine more users from 0.10 to 0.18 degrees east make 11 in all, so the last one, 更远8,
        // falls on page 2.
        for (int i = 0; i < 9; i++) store().setLocation(store().addUser("1392020" + (1200 + i), "更远" + i, 1), 87.70 + i / 100.0, 43.80);
        NearbyActivity n = start(NearbyActivity.class, new Intent());
        RecyclerView rv = n.findViewById(R.id.recycler_view);
        until(() -> rv.getAdapter().getItemCount() >= 2);
        frames();
        assertTrue(shows(rv.getChildAt(0), "近处的他"));
        // 0.01 degrees of longitude at latitude 43.8 is about 111.32 × cos 43.8° × 0.01 ≈ 0.80 km.
        assertTrue(shows(rv.getChildAt(0), "0.8千米"));
        assertTrue(shows(rv.getChildAt(1), "远处的她"));
        // Opening the list also stores the device longitude on the signed-in user.
        assertEquals(87.60, store().users.get(me).lng, 1e-9);
        failedLoadMoreThenRetry(n);
        // Row index 10 must be the farthest user.
        assertEquals("更远8", ((NearbyBeen) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().get(10)).getNickname());
        click(n, R.id.toolbar_right_tv);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        until(() -> !shows(rv, "近处的他"));
        frames();
        assertTrue(shows(rv.getChildAt(0), "远处的她"));
        rv.getChildAt(0).performClick();
        // Clicking her row opens her profile by ccid.
        assertEquals(woman, next(n).getIntExtra("ccid", 0));
    }
}
