/*
 * Robolectric tests of the mine page inside MainActivity and the screens it leads to: profile
 * editing, gallery upload and delete, the photo viewer, and the follow and fan lists. mine()
 * builds MainActivity, switches to the mine tab and waits until the header shows the signed-in
 * user's number. Tests seed the store, tap views, pass the intents those taps start to the
 * matching screens, answer picker and crop requests with generated PNG files, and then check both
 * the views and the store. Before each test the cache is reset and camera and storage permissions
 * are granted, so the picker flows run without a prompt unless a test denies one.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.imsdk.v2.*;
import com.zhihu.matisse.Matisse;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import butterknife.internal.DebouncingOnClickListener;
import cn.sh.company.jianrenwang.standin.Store;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.*;
import cn.sh.company.jianrenwang.ui.activity.recharge.*;
import cn.sh.company.jianrenwang.ui.fragment.MineFragment;
import cn.sh.company.jianrenwang.utils.*;

import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Set by mine() and destroyed in tearDown(); a test that calls mine() twice destroys the first
     * activity itself.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void freshCache() {
        TestSupport.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        if (main != null) main.destroy();
    }

    /** MainActivity's mine page, its header loaded. */
    private View mine(int id) {
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        click(main.get(), R.id.tab_mine);
        View v = main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
        // The number shown is 100000 plus the user id, for example 100005 for id 5; it only
        // appears once the header has loaded.
        until(() -> shows(v, "捡人号:" + (100000 + id)));
        return v;
    }

    /** Clicks a view of the page; returns the activity it started. */
    private static Intent tap(View v, int id) {
        // butterknife clears this static flag after each click and sets it again only on a later
        // main-loop pass, so setting it here lets taps that follow one another register.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        v.findViewById(id).performClick();
        // Runs posted work so that the activity started by the click is recorded before next()
        // reads it.
        idleFor(0);
        return next((Activity) v.getContext());
    }

    /** Answers the picker request with new image files. */
    private static void pick(Activity a, Intent request, int count) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File f = File.createTempFile("pick", ".png");
            // A real 60 by 40 PNG, so the app has a decodable image to upload.
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
    }

    private static long gallery(int id) {
        // Reads the gallery under the store's lock, the same lock the tests take whenever they
        // touch store lists.
        synchronized (store()) {
            return store().gallery.stream().filter(m -> m.get("cId").equals(id)).count();
        }
    }

    private static RecyclerView list(View v, int n) {
        RecyclerView rv = v.findViewById(R.id.recycler_view);
        until(() -> rv.getAdapter().getItemCount() == n);
        // The extra 100 ms lets the list lay out its child views before the tests click them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void headerAndRows() {
        int id = signIn("13908000001");
        // Trace: 7 coins, one user followed and two followers must show as the counts 1, 2 and 7
        // in the header.
        store().addCoins(id, 7);
        store().follow(id, 1);
        store().follow(2, id);
        store().follow(3, id);
        View a = mine(id);
        for (String s : new String[]{"用户0001", "还未填写个性签名", "未填写微信号", "普通用户", "关注 1", "粉丝 2", "捡人币 7"}) {
            assertTrue(s, shows(a, s));
        }
        // Loading the header also writes the coin count into the cached user.
        assertEquals(7, ACacheUtil.getInstance().getCacheUser().getJianCurrency());
        assertEquals(id, tap(a, R.id.customer_info).getIntExtra("ccid", 0));
        int[] rows = {R.id.set_customer, R.id.jianren, R.id.open_vip_tv, R.id.currency, R.id.tv_setting};
        Class<?>[] to = {EditCustomerActivity.class, CustomerTourismActivity.class, VipActivity.class, RechargeCurrencyActivity.class, SettingActivity.class};
        // Each row must open its screen; the rows and target classes are matched by index.
        for (int i = 0; i < rows.length; i++) assertEquals(to[i].getName(), tap(a, rows[i]).getComponent().getClassName());
    }

    @Test
    public void addImagesRefreshAndDelete() throws IOException {
        int before = signIn("13908000002");
        // A first account's page is opened and closed, so the test can check that later uploads do
        // not land on that account.
        mine(before);
        main.destroy();
        int id = signIn("13908000003");
        View a = mine(id);
        pick(main.get(), tap(a, R.id.ll_add_img), 2);
        list(a, 2);
        // Both picked images are stored under the current user and none under the earlier one.
        assertEquals(2, gallery(id));
        assertEquals(0, gallery(before));
        // A trip carrying one image; after the refresh the list holds 3 items, the two uploads
        // plus the trip's image.
        store().trips.get(store().addTrip(id, "十月去成都玩一周有人一起吗", "2030-10-01", "2030-10-07", "成都", 0, 0)).imageList = "t.jpg";
        ((RefreshLayout) a.findViewById(R.id.refreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView rv = list(a, 3);
        // Item 0 must be the trip's image: a long press only shows the refusal toast and opens no
        // dialog.
        assertTrue(rv.getChildAt(0).performLongClick());
        assertEquals("帖子图片不能删除", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(rv.getChildAt(1).performLongClick());
        confirm();
        // Deleting item 1 leaves one gallery image in the store and 2 items in the list.
        until(() -> gallery(id) == 1);
        list(a, 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAfterEditAsksPermissionOnThisPage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        View a = mine(signIn("13908000004"));
        // The edit screen is opened from the mine page and destroyed, so the permission request is
        // checked after returning from it.
        Robolectric.buildActivity(EditCustomerActivity.class, tap(a, R.id.set_customer)).setup().destroy();
        tap(a, R.id.ll_add_img);
        // With camera denied, the add button must ask for CAMERA from MainActivity itself.
        assertEquals("android.permission.CAMERA", shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The edit screen for a user with the required places, and an avatar unless noAvatar. */
    private EditCustomerActivity edit(int id, boolean noAvatar) {
        Store.User u = store().users.get(id);
        // Residential city and native place are set because the edit screen requires them on save.
        u.residentialCity = "上海";
        u.nativePlace = "南京";
        u.headerImage = noAvatar ? "" : "https://media.example/normal/a.jpg";
        EditCustomerActivity e = start(EditCustomerActivity.class, new Intent());
        // A non-empty nickname shows that the loaded profile has been bound to the form.
        until(() -> text(e, R.id.nickname_et).length() > 0);
        return e;
    }

    private static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void submit(Activity a) {
        // NoDoubleClickUtils drops clicks that come too soon after lastClickTime; zeroing it lets
        // every submit through.
        ReflectionHelpers.setStaticField(NoDoubleClickUtils.class, "lastClickTime", 0L);
        click(a, R.id.toolbar_right_tv);
    }

    @Test
    public void editWithMissingFieldThenSave() {
        int id = signIn("13908000005");
        TIMUtils.loginTim();
        // IM login must finish first, because saving also updates the IM profile, as checked at
        // the end.
        until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        EditCustomerActivity e = edit(id, false);
        set(e, R.id.residential_city_et, "");
        // An empty residential city must block the save with its toast.
        submit(e);
        assertEquals("请填写居住城市", ShadowToast.getTextOfLatestToast());
        click(e, R.id.age_tv);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        click(e, R.id.sex_girl);
        set(e, R.id.residential_city_et, "北京");
        set(e, R.id.nickname_et, "小新");
        set(e, R.id.wechat_no_et, "wx123");
        submit(e);
        until(e::isFinishing);
        assertEquals("小新", store().users.get(id).nickname);
        assertEquals("北京", store().users.get(id).residentialCity);
        assertEquals("18", store().users.get(id).age);
        assertEquals(2, store().users.get(id).sex);
        assertEquals("wx123", ACacheUtil.getInstance().getCacheUser().getWechatNo());
        // A normal save finishes the screen without starting any other activity.
        assertNull(next(e));
        // The IM profile keeps what setSelfInfo sent over the backend's nickname.
        idleFor(300);
        // The backend nickname is changed so that the IM answer below can only come from the
        // profile set on save.
        store().users.get(id).nickname = "旧名";
        String[] nick = {null};
        V2TIMManager.getFriendshipManager().getFriendsInfo(Collections.singletonList(id + ""), new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            public void onSuccess(List<V2TIMFriendInfoResult> r) {
                nick[0] = ReflectionHelpers.getField(r.get(0).getFriendInfo().getUserProfile(), "nickName");
            }

            public void onError(int code, String desc) {
                nick[0] = desc;
            }
        });
        until(() -> nick[0] != null);
        assertEquals("小新", nick[0]);
        // Logs out of IM so that later tests start signed out.
        logoutIm();
    }

    @Test
    public void firstRegisterSaveOpensMain() {
        int id = signIn("13908000006");
        // As LoginActivity leaves it; the splash screens then open the edit screen without the extra.
        ACacheUtil.getInstance().putBoolean("isFirstRegister", true);
        // A verified first registration hides the sex choice and shows a fixed value instead.
        store().users.get(id).isVerified = 1;
        EditCustomerActivity e = edit(id, false);
        assertEquals(View.GONE, e.findViewById(R.id.sex_radio).getVisibility());
        assertEquals("男", text(e, R.id.tv_sex));
        set(e, R.id.residential_city_et, "杭州");
        submit(e);
        until(e::isFinishing);
        Intent main = next(e);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The save must open MainActivity with index 1 and clear the first-register flag.
        assertEquals(1, main.getIntExtra("index", 0));
        assertFalse(ACacheUtil.getInstance().getBoolean("isFirstRegister"));
        assertEquals("杭州", store().users.get(id).residentialCity);
    }

    @Test
    public void avatarCropAndUpload() throws IOException {
        int id = signIn("13908000007");
        EditCustomerActivity e = edit(id, true);
        submit(e);
        // With no avatar the save is refused before anything is sent.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        // Tapping the avatar opens the picker; the picked file then goes to ClipImageActivity for
        // cropping.
        pick(e, tap(e.findViewById(android.R.id.content), R.id.headerImage), 1);
        Intent crop = next(e);
        ClipImageActivity clip = start(ClipImageActivity.class, crop);
        click(clip, R.id.btn_clip);
        assertTrue(clip.isFinishing());
        // The crop result is handed back to the edit screen by hand, with the clip screen's result
        // code and intent.
        shadowOf(e).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        submit(e);
        until(e::isFinishing);
        String head = store().users.get(id).headerImage;
        // The uploaded avatar URL must sit under the normal media path and end in .jpg.
        assertTrue(head, head.startsWith("https://media.example/normal/") && head.endsWith(".jpg"));
    }

    @Test
    public void unchangedOrRevertedProfileIsNotSent() {
        int id = signIn("13919190001");
        EditCustomerActivity e = edit(id, false);
        submit(e);
        // Submitting the form as it loaded sends nothing and shows the no-change toast.
        assertEquals("未修改任何信息", ShadowToast.getTextOfLatestToast());
        String name = text(e, R.id.nickname_et);
        set(e, R.id.nickname_et, "小新");
        set(e, R.id.residential_city_et, "");
        // An edited name with an empty city is refused; restoring both values below must count as
        // no change again.
        submit(e);
        set(e, R.id.nickname_et, name);
        set(e, R.id.residential_city_et, "上海");
        submit(e);
        assertEquals("未修改任何信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitAfterTheProfileFailedToLoad() throws IOException {
        signIn("13919190002");
        // Offline while opening, so the profile load fails and shows a toast.
        offline();
        EditCustomerActivity e = start(EditCustomerActivity.class, new Intent());
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        online();
        pick(e, tap(e.findViewById(android.R.id.content), R.id.headerImage), 1);
        Intent crop = next(e);
        ClipImageActivity clip = start(ClipImageActivity.class, crop);
        click(clip, R.id.btn_clip);
        shadowOf(e).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        set(e, R.id.nickname_et, "小新");
        submit(e);
        // Even with a new avatar and nickname, the save is refused because the profile never
        // loaded.
        assertEquals("个人资料未加载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerDeletesOwnImage() throws IOException {
        int id = signIn("13908000008");
        View a = mine(id);
        pick(main.get(), tap(a, R.id.ll_add_img), 2);
        list(a, 2).getChildAt(1).performClick();
        PhotoViewActivity v = start(PhotoViewActivity.class, next(main.get()));
        // Opening the second image shows the viewer at 2 of 2.
        assertEquals("2/2", text(v, R.id.text_view));
        ((androidx.viewpager.widget.ViewPager) v.findViewById(R.id.view_pager)).setCurrentItem(0);
        // On the first image the delete button is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.iv_delete).getVisibility());
        ((androidx.viewpager.widget.ViewPager) v.findViewById(R.id.view_pager)).setCurrentItem(1);
        click(v, R.id.iv_delete);
        confirm();
        // Deleting the second image leaves 1 of 1 and one stored image, with the delete button
        // hidden again.
        until(() -> text(v, R.id.text_view).equals("1/1"));
        assertEquals(1, gallery(id));
        assertEquals(View.GONE, v.findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void followAndFanLists() {
        int id = signIn("13908000009");
        // 11 followed users with phones 13908011000 to 13908011010 and names 关注0 to 关注10.
        for (int i = 0; i < 11; i++) store().follow(id, store().addUser("1390801" + (1000 + i), "关注" + i, 2));
        store().follow(2, id);
        View a = mine(id);
        FollowActivity f = start(FollowActivity.class, tap(a, R.id.following));
        // The first page holds 10 rows and must include 关注10, the one followed last.
        assertTrue(shows(list(f.findViewById(android.R.id.content), 10), "关注10"));
        ((RefreshLayout) f.findViewById(R.id.refreshLayout)).autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Load-more adds the eleventh row.
        list(f.findViewById(android.R.id.content), 11);
        FollowActivity fans = start(FollowActivity.class, tap(a, R.id.followers));
        // The followers tap opens the same activity, titled as the fan list.
        assertEquals("我的粉丝", ((Toolbar) fans.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView one = list(fans.findViewById(android.R.id.content), 1);
        assertTrue(shows(one, "小红"));
        one.getChildAt(0).performClick();
        Intent info = next(fans);
        assertEquals(CustomerInfoActivity.class.getName(), info.getComponent().getClassName());
        // The only fan is user 2; clicking the row opens that user's profile.
        assertEquals(2, info.getIntExtra("ccid", 0));
    }
}
