/*
 * Robolectric tests of the group screens against the groups and members in Store. They cover group
 * info, joining and quitting, the members page, the group nickname and complaints. The helpers
 * build each screen from the extras its callers send and wait until membership is resolved.
 * Follow-on screens are checked by class on the next started intent and, where needed, started by
 * hand, with results passed back through receiveResult. G1 and G2 are read from the store without
 * being created here; group() adds new groups.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

import cn.sh.company.jianrenwang.standin.ImService;
import cn.sh.company.jianrenwang.standin.Store;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.ui.activity.EditCustomerActivity;
import cn.sh.company.jianrenwang.ui.activity.LoginActivity;
import cn.sh.company.jianrenwang.ui.activity.im.ChangeNameActivity;
import cn.sh.company.jianrenwang.ui.activity.im.ChatGroupActivity;
import cn.sh.company.jianrenwang.ui.activity.im.ComplaintActivity;
import cn.sh.company.jianrenwang.ui.activity.im.GroupInfoActivity;
import cn.sh.company.jianrenwang.ui.activity.im.GroupMemberActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;
import cn.sh.company.jianrenwang.utils.ACacheUtil;
import cn.sh.company.jianrenwang.utils.TIMUtils;

import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    private static final String G1 = "@TGS#group1", G2 = "@TGS#group2";

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @After
    public void logout() {
        logoutIm();
    }

    /** A signed-in user, logged in to IM, a member of the given groups. */
    private static int user(String phone, String... groups) {
        int id = signIn(phone);
        // Membership is added before the IM login, so the session starts as a member.
        for (String g : groups) store().groupMembers.get(g).add(id);
        // Logs in to IM directly instead of through the splash, then waits for the SDK to confirm.
        TIMUtils.loginTim();
        until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        return id;
    }

    /** A new group with n new members and room for max. */
    private static String group(String id, int n, int max) {
        Store.Group g = new Store.Group();
        g.identifier = id;
        // maxMember caps joins: group("full", 1, 1) is full from the start.
        g.maxMember = max;
        store().groups.put(id, g);
        store().groupMembers.put(id, Collections.synchronizedSet(new LinkedHashSet<>()));
        // Members get phones such as 139129full0; the LinkedHashSet keeps them in the order they
        // were added.
        for (int i = 0; i < n; i++) store().groupMembers.get(id).add(store().addUser("139129" + id + i, "成员" + i, 1));
        return id;
    }

    /** The info screen with the extras its callers send; flags are boolean extras set true. */
    private static GroupInfoActivity info(String group, String... flags) {
        Intent i = new Intent().putExtra("identifier", group).putExtra("groupName", store().groupName(group));
        // Each flag becomes a true boolean extra, for example fromSplash.
        for (String f : flags) i.putExtra(f, true);
        GroupInfoActivity a = start(GroupInfoActivity.class, i);
        // The screen is ready once the member count is filled in and either the join button or the
        // quit area shows, that is, once membership is known.
        until(() -> !text(a, R.id.tv_group_num).isEmpty() && (shown(a, R.id.btn_join) || shown(a, R.id.ll_char_quit)));
        return a;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static Intent opened(Activity a, Class<?> cls) {
        // Unlike ChatTest's opened, this asserts on the very next started intent and skips
        // nothing.
        Intent i = next(a);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static RecyclerView list(Activity a) {
        // Runs 50 ms of main-looper time first, so pending list updates apply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return a.findViewById(R.id.recycler_view);
    }

    private static String dialogMessage() {
        return shadowOf(getLatestAlertDialog()).getMessage().toString();
    }

    private static void clickDialog(int which) {
        getLatestAlertDialog().getButton(which).performClick();
        // Runs what the click posted without moving the clock.
        idleFor(0);
    }

    @Test
    public void nonMemberSeesOnlyJoinThenJoinsIntoGroupChat() {
        int id = user("13912010001");
        GroupInfoActivity a = info(G1);
        assertTrue(shown(a, R.id.btn_join));
        // A non-member sees no quit area, group tools or more-members link.
        assertFalse(shown(a, R.id.ll_char_quit) || shown(a, R.id.ll_group_tool) || shown(a, R.id.tv_more_member));
        assertEquals("10001", text(a, R.id.tv_group_no));
        // The count is shown against G1's capacity, as n/200人.
        assertEquals(store().groupMembers.get(G1).size() + "/200人", text(a, R.id.tv_group_num));
        list(a).getChildAt(0).performClick();
        // The first avatar belongs to the first member added, because the set keeps insertion
        // order.
        assertEquals((int) store().groupMembers.get(G1).iterator().next(), opened(a, CustomerInfoActivity.class).getIntExtra("ccid", 0));

        click(a, R.id.btn_join);
        // Joining closes the info screen and opens the group chat for G1.
        until(a::isFinishing);
        assertEquals(G1, opened(a, ChatGroupActivity.class).getStringExtra("peer"));
        assertTrue(store().groupMembers.get(G1).contains(id));
        GroupInfoActivity again = info(G1);
        // Reopened as a member: quit and tools show, and join is gone.
        assertTrue(shown(again, R.id.ll_char_quit) && shown(again, R.id.ll_group_tool));
        assertFalse(shown(again, R.id.btn_join));
        until(() -> text(again, R.id.tv_nickname).equals("用户0001"));
    }

    @Test
    public void joinRefusedOffersVipOrToasts() {
        user("13912020001");
        GroupInfoActivity a = info("@TGS#group3");
        click(a, R.id.btn_join);
        until(() -> getLatestAlertDialog() != null);
        // @TGS#group3 refuses non-VIP joins with a dialog, whose positive button leads to VIP.
        assertEquals("该群仅限会员加入，开通会员即可加入", dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        opened(a, VipActivity.class);

        GroupInfoActivity full = info(group("full", 1, 1));
        click(full, R.id.btn_join);
        // A full group answers with a toast, and the screen stays open.
        until(() -> "群成员已满".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(full.isFinishing());
    }

    @Test
    public void quitDeletesConversationClosesChatAndLeaves() {
        int id = user("13912030001", G2);
        // A message from user id 2 gives this member one unread.
        ImService.send("2", null, G2, "大家好");
        until(() -> ImService.unread(id + "", "group_" + G2) == 1);
        ChatGroupActivity chat = start(ChatGroupActivity.class, new Intent().putExtra("peer", G2).putExtra("groupName", "成都美食群"));
        GroupInfoActivity a = info(G2);
        click(a, R.id.btn_quit);
        // The question names the group taken from the groupName extra.
        assertEquals("是否退出成都美食群?", dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        until(a::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // The app returns to the main screen at index 3.
        assertEquals(3, opened(a, MainActivity.class).getIntExtra("index", 0));
        // The chat that was opened earlier also closes.
        assertTrue(chat.isFinishing());
        assertFalse(store().groupMembers.get(G2).contains(id));
        // Quitting deletes the conversation, so its unread count falls to 0.
        assertEquals(0, ImService.unread(id + "", "group_" + G2));
        assertTrue(shown(info(G2), R.id.btn_join));
    }

    @Test
    public void receiveSwitchIsKeptByIm() {
        user("13912040001", G2);
        Switch sw = info(G2).findViewById(R.id.sw);
        assertFalse(sw.isChecked());
        sw.performClick();
        // Read back on a fresh info screen, so the state comes from IM, not from the old view.
        until(() -> ((Switch) info(G2).findViewById(R.id.sw)).isChecked());
    }

    @Test
    public void fromSplashBackAndArrowRouteByLoginState() {
        signIn("13912050001");
        GroupInfoActivity a = info(G1, "fromSplash");
        // Opened from the splash, back goes to the main screen and closes this one.
        a.onBackPressed();
        opened(a, MainActivity.class);
        assertTrue(a.isFinishing());

        GroupInfoActivity b = info(G1, "fromSplash", "isFirstRegister");
        // With isFirstRegister set, the toolbar arrow leads to profile editing.
        arrow(b).performClick();
        opened(b, EditCustomerActivity.class);

        // Marked logged out, the arrow leads to login and closes the screen.
        ACacheUtil.getInstance().putBoolean("isLogin", false);
        GroupInfoActivity c = info(G1, "fromSplash");
        arrow(c).performClick();
        opened(c, LoginActivity.class);
        assertTrue(c.isFinishing());
    }

    private static View arrow(Activity a) {
        ViewGroup t = a.findViewById(R.id.toolbar);
        // The navigation button is the toolbar's first ImageButton child; the result is null if
        // there is none.
        for (int i = 0; i < t.getChildCount(); i++) if (t.getChildAt(i) instanceof ImageButton) return t.getChildAt(i);
        return null;
    }

    @Test
    public void membersPageBy50AfterMoreLink() {
        signIn("13912060001");
        GroupInfoActivity a = info(group("many", 55, 200));
        // 55 members: the info screen lists 20 and offers the more link.
        until(() -> list(a).getAdapter().getItemCount() == 20);
        assertTrue(shown(a, R.id.tv_more_member));
        click(a, R.id.tv_more_member);
        GroupMemberActivity m = start(GroupMemberActivity.class, next(a));
        // The members page loads 50 per page; pulling past the end adds the last 5.
        until(() -> list(m).getAdapter().getItemCount() == 50);
        list(m).scrollToPosition(49);
        pullUp(m.findViewById(R.id.refreshLayout));
        until(() -> list(m).getAdapter().getItemCount() == 55);
        list(m).getChildAt(0).performClick();
        opened(m, CustomerInfoActivity.class);
    }

    @Test
    public void failedMemberPageFinishesAndIsAskedAgain() {
        signIn("13917170031");
        String g = group("m17", 55, 200);
        GroupMemberActivity m = start(GroupMemberActivity.class, new Intent().putExtra("identifier", g));
        SmartRefreshLayout r = m.findViewById(R.id.refreshLayout);
        until(() -> list(m).getAdapter().getItemCount() == 50);
        list(m).scrollToPosition(49);
        // An offline load must end the refresh (state None) with the page still alive.
        offline();
        pullUp(r);
        until(() -> list(m) != null && r.getState() == RefreshState.None);
        online();
        // With the group gone, the load fails with the "群不存在" toast and again ends the refresh.
        Store.Group gone = store().groups.remove(g);
        pullUp(r);
        until(() -> list(m) != null && r.getState() == RefreshState.None && "群不存在".equals(ShadowToast.getTextOfLatestToast()));
        store().groups.put(g, gone);
        pullUp(r);
        // Once the group is restored, the next pull loads the remaining 5.
        until(() -> list(m).getAdapter().getItemCount() == 55);
    }

    /** A finger dragging the list up past its end. */
    private static void pullUp(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        // 21 events 10 ms apart: down at y 400, moves of 20 px up each, and up at y 0 after 200
        // ms.
        for (int k = 0; k <= 20; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k < 20 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, 100, 400 - k * 20, 0));
        }
        // One second for the load to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void nicknameRulesThenShownOnInfo() {
        user("13912070001", G2);
        GroupInfoActivity a = info(G2);
        click(a, R.id.rl_nickname);
        Intent req = opened(a, ChangeNameActivity.class);
        ChangeNameActivity c = start(ChangeNameActivity.class, req);
        click(c, R.id.toolbar_right_tv);
        // An empty name is refused.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        EditText et = c.findViewById(R.id.et_name);
        et.setText("一二三四五六七八九十一二三四五六");
        click(c, R.id.toolbar_right_tv);
        // 16 characters are one over the limit.
        assertEquals("昵称最多15个字符", ShadowToast.getTextOfLatestToast());
        et.setText("一二三四五六七八九十一二三四五");
        click(c, R.id.toolbar_right_tv);
        until(c::isFinishing);
        // Robolectric does not deliver results between activities, so the finished screen's result
        // is passed to the info screen by hand.
        shadowOf(a).receiveResult(req, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("一二三四五六七八九十一二三四五", text(a, R.id.tv_nickname));
        GroupInfoActivity again = info(G2);
        // A fresh info screen reads the saved nickname back.
        until(() -> text(again, R.id.tv_nickname).equals("一二三四五六七八九十一二三四五"));
    }

    @Test
    public void nonMemberComplainsWithReasonTextAndImage() throws Exception {
        int id = user("13912080001");
        GroupInfoActivity a = info(G1);
        click(a, R.id.tv_report);
        ComplaintActivity c = start(ComplaintActivity.class, opened(a, ComplaintActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Picks a reason before trying empty and short texts.
        c.findViewById(R.id.rb_zp).performClick();
        click(c, R.id.toolbar_right_tv);
        assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());
        EditText et = c.findViewById(R.id.et_content);
        et.setText("太短了");
        click(c, R.id.toolbar_right_tv);
        assertEquals("请输入至少10个字", ShadowToast.getTextOfLatestToast());

        // The first grid item starts the image picker for a result.
        list(c).getChildAt(0).performClick();
        idleFor(0);
        // A small temporary .jpg file serves as the picked image.
        File f = File.createTempFile("report", ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0});
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(f.getPath()));
        // Answers the recorded picker request with RESULT_OK and the file path in
        // extra_result_selection_path.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        // Two items once the picked image is in the grid.
        until(() -> list(c).getAdapter().getItemCount() == 2);
        et.setText("这个群里有人发诈骗广告");
        click(c, R.id.toolbar_right_tv);
        until(c::isFinishing);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        // The newest report holds the user, the group, type 3 for the chosen reason, and a
        // non-empty image path.
        Map<String, Object> r = store().reports.get(store().reports.size() - 1);
        assertEquals(id, r.get("cId"));
        assertEquals(G1, r.get("identifier"));
        assertEquals(3, r.get("type"));
        assertFalse(r.get("imagePath").toString().isEmpty());
    }
}
