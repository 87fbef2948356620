/*
 * Robolectric tests of the messaging screens against ImService and Store, using the TestSupport
 * helpers. A typical test signs users in, seeds messages with ImService.send, and runs splash() so
 * the app logs in to IM. It then starts screens from the intents the app records and waits with
 * until for list contents, unread counts, the tab badge, dialogs and toasts. Robolectric records
 * started activities without creating them, so each follow-on screen is started by hand from its
 * recorded intent. The @After logout means no test starts with an IM session.
 */
package cn.sh.company.jianrenwang;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.net.URL;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.TimeUnit;

import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.standin.ImService;
import cn.sh.company.jianrenwang.standin.Store;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.*;
import cn.sh.company.jianrenwang.ui.activity.im.*;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;
import cn.sh.company.jianrenwang.ui.fragment.MessageFragment;
import cn.sh.company.jianrenwang.utils.ACacheUtil;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The messages page, one-to-one and group chat, the background notification, system messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Set by messages(); the badge checks read from it, so they need messages() to have run first.
     */
    private MainActivity main;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @After
    public void out() {
        // Ending every test logged out makes the next login wait for a fresh LOGINED status.
        logoutIm();
    }

    /** The app's start for the cached user (consent given): the splash's initTIM signs into IM. */
    private static void splash() {
        ACacheUtil.getInstance().putBoolean("AGREE_PRIVACY_POLICY", true);
        start(SplashAdActivity.class, null);
        // Returns only once the IM SDK reports logged in, so the following steps run with a live
        // IM login.
        until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
    }

    /** The main screen's messages page (location granted, so the home page asks nothing). */
    private View messages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        main = start(MainActivity.class, null);
        click(main, R.id.tab_message);
        // The page is whichever attached fragment is a MessageFragment; the result is null if the
        // tab added none.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return f.getView();
        }
        return null;
    }

    @Test
    public void twoUsersChat() {
        // a signs in last and is the one chatting in the first half; B's turn comes at the Gson
        // step below.
        int b = signIn("13911010001"), a = signIn("13911010002");
        // i runs from 0 to 20: 21 messages from b to a, with 旧20 the newest.
        for (int i = 0; i <= 20; i++) c2c(b, a, "旧" + i);
        splash();
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("peer", b + "").putExtra("userName", "B"));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Opening the chat marks it read, so a's unread count for c2c_<b> drops to 0.
        until(() -> shows(list, "旧20") && ImService.unread(a + "", "c2c_" + b) == 0);
        list.scrollToPosition(0);
        // At the top, 21 rows prove every old message loaded, and the newest is now out of view.
        count(list, 21);
        assertFalse(shows(list, "旧20"));
        // The friend's avatar on the first row opens b's profile, with b passed as ccid.
        list.getChildAt(0).findViewById(R.id.iv_user_icon_friend).performClick();
        assertEquals(b, opened(CustomerInfoActivity.class).getIntExtra("ccid", 0));
        click(chat, R.id.send_btn);
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.message)).setText("你好B");
        click(chat, R.id.send_btn);
        // 21 old messages plus the one just sent; the new one counts as one unread for B.
        count(list, 22);
        assertEquals(1, ImService.unread(b + "", "c2c_" + a));

        // B opens the app.
        logoutIm();
        // Round-trips the store's user record through JSON into the app's User type and caches it,
        // so the next splash signs in as B.
        ACacheUtil.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(store().users.get(b)), User.class));
        splash();
        View page = messages();
        // B's list shows the conversation with a, its last text and its recency label.
        until(() -> shows(page, "你好B") && shows(page, "用户0002") && shows(page, "刚刚"));
        // One unread: the message a sent.
        assertEquals("1", text(main, R.id.tv_badge));
        // The list keeps one extra item before the conversations (21 conversations make 22 items
        // below), so the first conversation sits at position 1.
        row(page, 1).performClick();
        // A private chat opened from the list first asks for confirmation, showing the remaining
        // daily count.
        dialog("您今天还剩3次私信机会").getButton(BUTTON_POSITIVE).performClick();
        // Started by hand from the intent the row recorded.
        ChatActivity chatB = start(ChatActivity.class, opened(ChatActivity.class));
        until(() -> shows(chatB.findViewById(R.id.recycler_view), "你好B"));
        // Reading the chat hides the badge.
        until(() -> main.findViewById(R.id.tv_badge).getVisibility() == View.GONE);
        c2c(a, b, "在吗");
        // a's reply appears both in the open chat and in the list row.
        until(() -> shows(chatB.findViewById(R.id.recycler_view), "在吗") && shows(page, "在吗"));
        until(() -> ImService.unread(b + "", "c2c_" + a) == 0);
    }

    @Test
    public void groupChat() {
        // Both users go straight into the group's member set; synchronizedSet over a LinkedHashSet
        // keeps insertion order under concurrent access.
        int me = signIn("13911020001"), other = store().addUser("13911020002", "群友", 2);
        String g = "@TGS#chat11";
        Store.Group group = new Store.Group();
        group.identifier = g;
        group.name = "聊天测试群";
        // The groups map is changed under the store's lock.
        synchronized (store()) {
            store().groups.put(g, group);
        }
        store().groupMembers.put(g, Collections.synchronizedSet(new LinkedHashSet<>(Arrays.asList(me, other))));
        // A null receiver with the group id sends to the group: 21 messages, with 群20 the newest.
        for (int i = 0; i <= 20; i++) ImService.send(other + "", null, g, "群" + i);
        splash();
        View page = messages();
        until(() -> shows(page, "聊天测试群") && shows(page, "群20"));
        // Badge 21 is the group's 21 unread messages.
        assertEquals("21", text(main, R.id.tv_badge));
        row(page, 1).performClick();
        ChatGroupActivity chat = start(ChatGroupActivity.class, opened(ChatGroupActivity.class));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Opening the group chat marks group_<g> read.
        until(() -> shows(list, "群20") && ImService.unread(me + "", "group_" + g) == 0);
        list.scrollToPosition(0);
        count(list, 21);
        assertFalse(shows(list, "群20"));
        // Back at the bottom, with half a second for the scroll to settle, before sending.
        list.scrollToPosition(20);
        idleFor(500);
        click(chat, R.id.send_btn);
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_message)).setText("大家好");
        click(chat, R.id.send_btn);
        count(list, 22);
        // My message is one unread for the other member.
        assertEquals(1, ImService.unread(other + "", "group_" + g));
        ImService.send(other + "", null, g, "欢迎");
        until(() -> shows(list, "欢迎"));

        click(chat, R.id.iv_menu);
        GroupInfoActivity info = start(GroupInfoActivity.class, opened(GroupInfoActivity.class));
        // The quit button appears once membership is known.
        until(() -> info.findViewById(R.id.btn_quit).isShown());
        click(info, R.id.btn_quit);
        dialog("是否退出").getButton(BUTTON_POSITIVE).performClick();
        // Confirming the quit closes the open chat and removes me from the store's member set.
        until(chat::isFinishing);
        assertFalse(store().groupMembers.get(g).contains(me));
    }

    @Test
    public void conversationPagesAndDelete() {
        int me = signIn("13911030001");
        int[] u = new int[21];
        for (int i = 0; i < 21; i++) {
            // Phones run from 13911031000 to 13911031020; each friend sends one greeting, with
            // 问候20 the newest.
            u[i] = store().addUser("1391103" + (1000 + i), "友" + i, 1);
            c2c(u[i], me, "问候" + i);
        }
        splash();
        View page = messages();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        until(() -> shows(page, "问候20"));
        // One unread per conversation.
        assertEquals("21", text(main, R.id.tv_badge));
        ((RefreshLayout) page.findViewById(R.id.refreshLayout)).autoLoadMore();
        count(list, 22);
        // The oldest conversation, from the second page, gets a new message and moves to the top
        // (message times are in seconds: the new one must be a second later).
        idleFor(1100);
        c2c(u[0], me, "新消息");
        // The message lifts u[0]'s row to the top and adds one unread, making 22.
        until(() -> shows(row(page, 1), "新消息") && "22".equals(text(main, R.id.tv_badge)));

        // A long press asks to delete and opens nothing on release.
        View r = row(page, 1);
        // A manual long press: down, one second of looper time, then up at event time 1000.
        r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        r.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        AlertDialog d = dialog("确定删除该会话吗?");
        idleFor(1000);
        // The release adds no newer dialog.
        assertSame(d, ShadowDialog.getLatestDialog());
        d.getButton(BUTTON_POSITIVE).performClick();
        count(list, 21);
        assertFalse(shows(page, "新消息"));
        assertEquals(0, ImService.unread(me + "", "c2c_" + u[0]));
        // The deleted conversation held 2 unread (问候0 and 新消息), so the badge falls from 22 to 20.
        until(() -> "20".equals(text(main, R.id.tv_badge)));

        // Out of private messages for today: the server's reason and the way to VIP.
        store().users.get(me).pmDay = LocalDate.now().toEpochDay();
        store().users.get(me).pmUsed = store().dailyMessages;
        row(page, 1).performClick();
        dialog("今天的私信次数已用完").getButton(BUTTON_POSITIVE).performClick();
        // Confirming the refusal leads to the VIP screen.
        opened(VipActivity.class);

        page.findViewById(R.id.rl_nearby).performClick();
        opened(NearbyActivity.class);
        page.findViewById(R.id.rl_sys_message).performClick();
        opened(SystemMessageActivity.class);
    }

    @Test
    public void chatOpensAtNewestMessage() {
        int b = signIn("13917170041"), a = signIn("13917170042");
        for (int i = 0; i < 20; i++) c2c(b, a, "第" + i);
        splash();
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("peer", b + "").putExtra("userName", "B"));
        // 20 messages, with 第19 the newest, must show without any scrolling.
        until(() -> shows(chat.findViewById(R.id.recycler_view), "第19"));
    }

    @Test
    public void adminChatMenuOpensNoProfile() {
        signIn("13917170001");
        // The peer id is a fixed account name rather than a user number.
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("peer", "jianrenwang").putExtra("userName", "捡人网"));
        click(chat, R.id.iv_menu);
        assertTrue(ShadowToast.showedToast("此账号为系统管理员"));
        // Only a toast appears; no activity is started.
        assertNull(next(chat));
    }

    @Test
    public void reusedConversationRowShowsOnlyItsOwnProfile() {
        // Three users; the user added with 2 gets an end drawable in these checks, and the user
        // added with 0 gets none.
        int me = signIn("13917170011"), girl = store().addUser("13917170012", "女友", 2), none = store().addUser("13917170013", "无", 0);
        String g = "@TGS#chat17";
        Store.Group group = new Store.Group();
        group.identifier = g;
        synchronized (store()) {
            store().groups.put(g, group);
        }
        store().groupMembers.put(g, Collections.synchronizedSet(new LinkedHashSet<>(Arrays.asList(me, girl))));
        c2c(girl, me, "私聊");
        c2c(none, me, "无性别");
        ImService.send(girl + "", null, g, "群聊");
        splash();
        View page = messages();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        // 4 items: the extra item plus the group, 无 and 女友 conversations, newest first.
        until(() -> shows(row(page, 1), "群聊") && a.getItemCount() == 4);
        // The group's row is bound again to the one-to-one rows (3: 女友, 2: 无), as a scroll reuses it.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(1);
        android.widget.TextView name = h.itemView.findViewById(R.id.nickname);
        a.bindViewHolder(h, 3);
        // Index 2 is the end (right) compound drawable, set once the profile answer for that user
        // arrives.
        until(() -> name.getCompoundDrawables()[2] != null);
        a.bindViewHolder(h, 1);
        // Binding the group row clears the drawable at once.
        assertNull(name.getCompoundDrawables()[2]);
        a.bindViewHolder(h, 3);
        until(() -> name.getCompoundDrawables()[2] != null);
        a.bindViewHolder(h, 2);
        idleFor(1000);
        assertNull(name.getCompoundDrawables()[2]);
        // Bound again before the profile answer arrives: the late answer stays off the row.
        a.bindViewHolder(h, 3);
        a.bindViewHolder(h, 1);
        idleFor(1000);
        assertNull(name.getCompoundDrawables()[2]);
    }

    @Test
    public void deleteTakesTheLongPressedConversation() {
        int me = signIn("13917170021"), a = store().addUser("13917170022", "甲", 1), b = store().addUser("13917170023", "乙", 1);
        c2c(a, me, "甲说");
        c2c(b, me, "乙说");
        splash();
        View page = messages();
        until(() -> shows(row(page, 1), "乙说") && shows(row(page, 2), "甲说"));
        // Long press on 乙's row, the newer one, at the top.
        row(page, 1).performLongClick();
        AlertDialog d = dialog("确定删除该会话吗?");
        // A message moves the other conversation to the top while the dialog is open.
        idleFor(1100);
        c2c(a, me, "甲又说");
        until(() -> shows(row(page, 1), "甲又说"));
        // Confirming must delete 乙, the conversation that was pressed, even though 甲 now holds row
        // 1.
        d.getButton(BUTTON_POSITIVE).performClick();
        until(() -> !shows(page, "乙说"));
        assertTrue(shows(page, "甲又说"));
    }

    @Test
    public void backgroundNotification() {
        int me = signIn("13911040001"), other = store().addUser("13911040002", "来信人", 1);
        splash();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("peer", other + "").putExtra("userName", "来信人"));
        c2c(other, me, "前台消息");
        until(() -> shows(chat.findViewById(R.id.recycler_view), "前台消息"));
        // No notification with id 100 while the chat is in the foreground.
        assertNull(shadowOf(nm).getNotification(100));

        // The app goes to the background.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        c2c(other, me, "后台消息");
        until(() -> shadowOf(nm).getNotification(100) != null);
        Notification n = shadowOf(nm).getNotification(100);
        // The title is the sender's name and the text is the message.
        assertEquals("来信人", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("后台消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void systemMessagesRead() throws Exception {
        int me = signIn("13911050001");
        int[] f = new int[11];
        for (int i = 0; i < 11; i++) {
            f[i] = store().addUser("1391105" + (1000 + i), "粉丝" + i, 2);
            // Each GET makes one user follow me; opening and closing the stream fires the request
            // without reading the body.
            new URL(TestSupport.server().baseUrl() + "customer/follow?cId=" + f[i] + "&ccid=" + me).openStream().close();
        }
        SystemMessageActivity sys = start(SystemMessageActivity.class, new Intent());
        RecyclerView list = sys.findViewById(R.id.recycler_view);
        // The first page shows the newest follower.
        until(() -> shows(list, "粉丝10") && shows(list, "关注了你"));
        ((RefreshLayout) sys.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more brings all 11 follow notices.
        count(list, 11);
        View top = row(list, 0);
        assertEquals(View.VISIBLE, top.findViewById(R.id.tv_point).getVisibility());
        top.performClick();
        // Tapping marks the notice read, hides its dot and opens the follower's profile.
        until(() -> row(list, 0).findViewById(R.id.tv_point).getVisibility() != View.VISIBLE);
        assertEquals(f[10], opened(CustomerInfoActivity.class).getIntExtra("ccid", 0));
        // Exactly one push to me is stored as read.
        assertEquals(1, store().pushes.stream().filter(x -> x.get("toCid").equals(me) && x.get("isRead").equals(1)).count());
    }

    /** The row at a position of the list (or of the page's list), once laid out. */
    private static View row(View list, int position) {
        // Takes either a RecyclerView or a page holding one.
        RecyclerView rv = list instanceof RecyclerView ? (RecyclerView) list : list.findViewById(R.id.recycler_view);
        until(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper, time going on, until the list holds n rows and still does 2 s later. */
    private static void count(RecyclerView list, int n) {
        until(() -> {
            // Each poll advances the looper by 20 ms, so delayed work can run while waiting.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return list.getAdapter().getItemCount() == n;
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(n, list.getAdapter().getItemCount());
    }

    private static void c2c(int from, int to, String text) {
        // A null group makes this a one-to-one message.
        ImService.send(from + "", to + "", null, text);
    }

    private static AlertDialog dialog(String text) {
        until(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        // Assumes the matched dialog is an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next started activity of that class (others, like the splash's next screen, are passed over). */
    private static Intent opened(Class<?> cls) {
        // A one-element array, so the lambda can set the found intent.
        Intent[] found = new Intent[1];
        until(() -> {
            // Drains the started-activity queue, dropping intents of other classes, until a match
            // turns up.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
