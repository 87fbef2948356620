/*
 * Robolectric tests for the membership, coin recharge, coin log and reward video ad screens, run
 * against the local server's Store. wxRequests wraps a screen's real WeChat api in a proxy that
 * records every sendReq argument and forwards each call to the real object, so the SDK still runs.
 * orders() reads the Store's order maps for one user. The tests check both what the screens show
 * and the orders, levels and balances the server recorded: starting a payment creates a PENDING
 * order and never changes the level.
 */
package cn.sh.company.jianrenwang;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.ui.activity.RewardVodAdActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.CurrencyDetailActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.RechargeCurrencyActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.VipActivity;

import com.allen.library.RxHttpUtils;

import static cn.sh.company.jianrenwang.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * No extra shadows, so the class shares the default sandbox and server.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Hands the WeChat SDK object of the screen every request, recording it. */
    private static List<Object> wxRequests(Activity a) {
        // The real api is read first; the proxy forwards every call to it with m.invoke and
        // returns its result.
        IWXAPI real = ReflectionHelpers.getField(a, "api");
        List<Object> sent = new ArrayList<>();
        ReflectionHelpers.setField(a, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add(args[0]);
            return m.invoke(real, args);
        }));
        return sent;
    }

    private static List<Map<String, Object>> orders(int id) {
        // Filters under the store's monitor and collects into a new list, so callers get the
        // matching orders as they stood at that moment. Matching uses equals on the boxed int, so
        // cId must be stored as an Integer.
        synchronized (store()) {
            return store().orders.stream().filter(o -> o.get("cId").equals(id)).collect(Collectors.toList());
        }
    }

    private static VipActivity vip() {
        VipActivity a = start(VipActivity.class, null);
        // The plan list is ready once it holds 3 plans; idleFor(50) then lets the binding finish.
        until(() -> ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        idleFor(50);
        return a;
    }

    @Test
    public void nonMemberPicksPlanAndPaysByWechatWhichStaysUnpaid() {
        int id = signIn("13913010001");
        VipActivity a = vip();
        View root = a.getWindow().getDecorView();
        assertTrue(shows(root, "季度会员") && shows(root, "198") && shows(root, "查看微信"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_wx_pay).getVisibility());
        List<Object> sent = wxRequests(a);
        ((RecyclerView) a.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();

        click(a, R.id.btn_wx_pay);
        assertEquals("请同意退款政策", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        // After 300 ms still no order exists, so the refusal happened before any request.
        assertTrue(orders(id).isEmpty());

        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        click(a, R.id.btn_wx_pay);
        until(() -> !sent.isEmpty());
        PayReq req = (PayReq) sent.get(0);
        Map<String, Object> order = orders(id).get(0);
        assertTrue(req.checkArgs());
        assertEquals(order.get("prepayid"), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(2, order.get("planId"));
        assertEquals("PENDING", order.get("status"));
        // The order stays PENDING and the level stays at 1: starting a payment does not grant
        // membership.
        assertEquals(1, store().users.get(id).level);
    }

    @Test
    public void memberSeesExpiryAndNoPayButtons() {
        int id = signIn("13913010002");
        // Level 2 for 30 days, so the tip shows today plus 30 days and the pay buttons and tip_ll
        // are hidden.
        store().setLevel(id, 2, 30);
        VipActivity a = start(VipActivity.class, null);
        until(() -> a.findViewById(R.id.tip).getVisibility() == View.VISIBLE);
        assertEquals("已开通会员，会员有效期截止到" + LocalDate.now().plusDays(30), text(a, R.id.tip));
        for (int v : new int[]{R.id.btn_wx_pay, R.id.btn_ali_pay, R.id.tip_ll}) assertEquals(View.GONE, a.findViewById(v).getVisibility());
    }

    @Test
    public void alipayResultOnlySaysPaidFor9000() {
        int id = signIn("13913010003");
        VipActivity a = vip();
        // The screen's handler is wrapped: each message's result map is recorded and then passed
        // to the original handler, so its reaction is unchanged.
        Handler handler = ReflectionHelpers.getField(a, "mHandler");
        List<Map<String, String>> results = new ArrayList<>();
        ReflectionHelpers.setField(a, "mHandler", new Handler(Looper.getMainLooper(), m -> {
            results.add((Map<String, String>) m.obj);
            handler.handleMessage(m);
            return true;
        }));
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        click(a, R.id.btn_ali_pay);
        until(() -> !results.isEmpty());
        // Under Robolectric's frozen clock the served SDK answers 5000 (its 3-second double-request guard).
        assertNotEquals("9000", results.get(0).get("resultStatus"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The order is recorded with payType 2 even though no success was reported.
        assertEquals(2, orders(id).get(0).get("payType"));

        // Feeds the original handler a what 1 message with 9000: the screen toasts success, yet
        // the Store order stays PENDING and the level stays 1.
        handler.handleMessage(Message.obtain(handler, 1, Collections.singletonMap("resultStatus", "9000")));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("PENDING", orders(id).get(0).get("status"));
        assertEquals(1, store().users.get(id).level);
    }

    @Test
    public void coinRechargeSharesAndLog() {
        int id = signIn("13913010004");
        RechargeCurrencyActivity a = start(RechargeCurrencyActivity.class, null);
        assertEquals("0", text(a, R.id.currency));
        List<Object> sent = wxRequests(a);
        click(a, R.id.submit);
        until(() -> sent.size() == 1);
        a.findViewById(R.id.currency108).performClick();
        click(a, R.id.submit);
        until(() -> sent.size() == 2);
        assertEquals(Arrays.asList("50", "108"), orders(id).stream().map(o -> o.get("amount")).collect(Collectors.toList()));
        assertEquals(orders(id).get(1).get("prepayid"), ((PayReq) sent.get(1)).prepayId);

        click(a, R.id.share_wechat);
        // The chat share is sent synchronously, as request index 2, after the two PayReqs; the
        // timeline share is awaited as index 3.
        SendMessageToWX.Req chat = (SendMessageToWX.Req) sent.get(2);
        assertEquals("pages/index/coin/index?coin_id=" + id, ((WXMiniProgramObject) chat.message.mediaObject).path);
        click(a, R.id.share_timeline);
        until(() -> sent.size() == 4);
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) sent.get(3);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertTrue(((WXImageObject) timeline.message.mediaObject).imageData.length > 0);

        click(a, R.id.toolbar_right_tv);
        assertEquals(CurrencyDetailActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void coinLogPagesAfterPaidTopPlacement() {
        int id = signIn("13913010005");
        for (int i = 0; i < 10; i++) store().addCoins(id, 10);
        int trip = store().addTrip(id, "十一月去大理，找人一起拼车自驾", "2031-11-01", "2031-11-05", "大理", 0, 0);
        assertEquals(0, RxHttpUtils.createApi(JianRenApi.class).editTourismTopping(trip, id, 1, 1).blockingFirst().getCode());
        CurrencyDetailActivity a = start(CurrencyDetailActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        until(() -> rv.getAdapter().getItemCount() == 10);
        idleFor(50);
        View top = rv.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(top, "距离置顶1天") && shows(top, "-50") && shows(top, "50"));
        SmartRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        offline();
        refresh.autoLoadMore();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Advances the looper clock 2 seconds so the failed load-more finishes and the layout
        // returns to RefreshState.None.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RefreshState.None, refresh.getState());
        online();
        refresh.autoLoadMore();
        until(() -> rv.getAdapter().getItemCount() == 11);
    }

    @Test
    public void payBeforePricesLoadedDoesNothing() {
        int id = signIn("13920200001");
        offline();
        VipActivity a = start(VipActivity.class, null);
        // Waits for the second toast, so the failed loads have reported before the test continues.
        until(() -> ShadowToast.shownToastCount() == 2);
        online();
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        click(a, R.id.btn_wx_pay);
        idleFor(300);
        assertTrue(orders(id).isEmpty());
    }

    @Test
    public void rewardVideoAdPlaysThroughOrFailsOnceLeft() {
        start(RewardVodAdActivity.class, null);
        assertEquals("激励视频广告获取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("onAdReceive...", "onVideoCache...", "onAdExpose...", "onVideoComplete...", "onReward...", "onAdClose..."), adLog());

        ShadowLog.clear();
        ShadowToast.reset();
        // Only create() is run before finish(), unlike start(), which sets the activity up fully.
        Robolectric.buildActivity(RewardVodAdActivity.class).create().get().finish();
        idleFor(0);
        assertTrue(adLog().get(0).startsWith("onAdFailed..."));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static List<String> adLog() {
        // Messages logged under the "tobi" tag, in the order they were logged.
        return ShadowLog.getLogsForTag("tobi").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
