/*
 * Shows the membership purchase screen: a three-column grid of plans loaded from the server, a
 * comparison table built in code, and WeChat and Alipay pay buttons. A level lookup for the cached
 * user id hides the buttons and the refund-policy row and shows an expiry date when the user's
 * level is above 1. Tapping a plan stores its index in selectPosition, which both the adapter's
 * highlight and pay() read. pay() creates an order on the server and hands the returned data to
 * the chosen payment SDK, and Alipay's result comes back to the main thread through mHandler.
 */
package cn.sh.company.jianrenwang.ui.activity.recharge;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.decoration.CardViewItemDecoration;
import cn.sh.company.jianrenwang.module.PayResult;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.LevelInfoBeen;
import cn.sh.company.jianrenwang.module.reponse.MchPayApp;
import cn.sh.company.jianrenwang.module.reponse.ResVipPrice;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.utils.ScreenUtil;
import cn.sh.company.jianrenwang.utils.WXPayUtils;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.alipay.sdk.app.PayTask;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.tip_ll)
    LinearLayout tipll;
    @BindView(R.id.ll_table)
    LinearLayout llTable;
    @BindView(R.id.tip)
    TextView tipTv;

    private Map<String, Object> param = new HashMap<>();
    private VipPriceAdapter vipPriceAdapter;
    /**
     * User id read from the cache in init; it is sent with both the level lookup and every payment
     * order.
     */
    private int cId;
    private ILoadingView mILoadingView;
    @BindView(R.id.btn_wx_pay)
    Button btnWxPay;
    @BindView(R.id.btn_ali_pay)
    Button btnAliPay;
    //微信支付服务
    private IWXAPI api;
    /**
     * Set only when the level lookup returns code 0; otherwise it stays null.
     */
    private LevelInfoBeen mLevelInfoBeen;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("开通会员", true, null);
        cId = mACacheUtil.getCacheUserId();
        //微信支付
        api = WXAPIFactory.createWXAPI(this, null);
        // The WeChat SDK needs the app registered before api is handed to WXPayUtils.doPay in
        // pay().
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        initVipPrice();
    }

    @Override
    protected void initView() {
        mILoadingView = new LoadingDialog(this);
        vipPriceAdapter = new VipPriceAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new CardViewItemDecoration());
        recyclerView.setAdapter(vipPriceAdapter);
        // The first row is the header and the other two compare non-members with members; every
        // row has four entries so the weighted cells line up as columns.
        String[][] arr = new String[][]{{"用户级别", "私信", "发帖", "查看微信"}, {"非会员", "看广告", "3个", "无权"}, {"会员", "不限制", "不限制", "不限制"}};
        for (int j = 0; j < arr.length; j++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < arr[j].length; i++) {
                TextView tv = new TextView(this);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_12));
                tv.setMinHeight(ScreenUtil.dp2px(this, 42));
                // Width 0 with weight 1 splits the row's free width equally, so each of the four
                // cells gets a quarter of what the 1px dividers leave.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                tv.setLayoutParams(param);
                tv.setText(arr[j][i]);
                tv.setGravity(Gravity.CENTER);
                // Only the header row gets the yellow background.
                if (j == 0) {
                    tv.setBackgroundColor(getResources().getColor(R.color.colorVipYellow));
                }
                ll.addView(tv);
                // A 1px black vertical line follows every cell, the last one included, so each row
                // holds eight children: four cells and four dividers.
                TextView tv_Div = new TextView(this);
                tv_Div.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                tv_Div.setBackgroundColor(Color.BLACK);
                ll.addView(tv_Div);
            }
            // A 1px black horizontal line goes under each row, the last one included, so llTable
            // ends up with six children for the three rows.
            TextView tv_Div = new TextView(this);
            tv_Div.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tv_Div.setBackgroundColor(Color.BLACK);

            llTable.addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llTable.addView(tv_Div);
        }
    }


    @Override
    protected void initData() {
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getLevelInf(cId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<LevelInfoBeen>>() {
                    @Override
                    protected void onSuccess(BaseBeen<LevelInfoBeen> data) {
                        // Only code 0 changes the screen; any other code or a network error leaves
                        // the pay buttons visible.
                        if (data.getCode() == 0) {
                            mLevelInfoBeen = data.getData();
                            // A level above 1 counts as an active membership.
                            if (mLevelInfoBeen.getLevel() > 1) {
                                tipTv.setVisibility(View.VISIBLE);
                                // The expiry is computed on the device as today plus validityDay
                                // days; with validityDay 30 it shows the date 30 days from now in
                                // LocalDate's yyyy-MM-dd form.
                                tipTv.setText("已开通会员，会员有效期截止到" + LocalDate.now().plusDays(data.getData().getValidityDay()));
                                btnWxPay.setVisibility(View.GONE);
                                btnAliPay.setVisibility(View.GONE);
                                tipll.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    protected void initListener() {
        btnWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(1); //微信支付
            }
        });
        btnAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(2); //支付宝支付
            }
        });
        vipPriceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> pAdapter, View pView, int pI) {
                // notifyDataSetChanged rebinds every card, so the previously selected card loses
                // its highlight while the tapped one gains it.
                selectPosition = pI;
                vipPriceAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Null until the price request succeeds; pay() checks it before indexing.
     */
    private List<ResVipPrice> resVipPrices;

    private void initVipPrice() {
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getVipPrice()
                .compose(Transformer.switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen<List<ResVipPrice>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<ResVipPrice>> data) {
                        if (data.getCode() == 0) {
                            resVipPrices = data.getData();
                            // selectPosition is not reset here, so on the first load the plan at
                            // index 0 is shown as selected.
                            vipPriceAdapter.setNewInstance(resVipPrices);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * Starts at 0, so the first plan is highlighted and paid for until the user taps another.
     */
    int selectPosition = 0;

    private class VipPriceAdapter extends BaseQuickAdapter<ResVipPrice, BaseViewHolder> {


        public VipPriceAdapter() {
            super(R.layout.item_vip_price);
        }

        @Override
        protected void convert(BaseViewHolder pBaseViewHolder, ResVipPrice pResVipPrice) {
            // The position is looked up from the item itself and compared with selectPosition to
            // choose the selected or normal card shape.
            int position = getItemPosition(pResVipPrice);
            // The price is shown as the raw number from String.valueOf, with no currency
            // formatting.
            pBaseViewHolder.setText(R.id.price_tv, String.valueOf(pResVipPrice.getPrice()))
                    .setText(R.id.title_tv, pResVipPrice.getTitle());
            if (position == selectPosition) {
                pBaseViewHolder.setBackgroundResource(R.id.vip_ll, R.drawable.shape_currency_card_select);
            } else {
                pBaseViewHolder.setBackgroundResource(R.id.vip_ll, R.drawable.shape_currency_card);
            }
        }
    }


    /**
     * payType 1 is WeChat and 2 is Alipay; it is sent to the server, and the same value picks the
     * SDK once the order comes back.
     */
    private void pay(final int payType) {
        // Nothing is sent until the refund-policy checkbox is ticked.
        if (!checkbox.isChecked()) {
            showToast("请同意退款政策");
            return;
        }
        // Until the price list has loaded there is no plan to pay for.
        if (resVipPrices == null || resVipPrices.isEmpty()) {
            return;
        }
        RxHttpUtils
                .createApi(JianRenApi.class)
                .payVip(payType, cId, resVipPrices.get(selectPosition).getId())
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {

                    @Override
                    protected void onSuccess(BaseBeen mBaseBeen) {
                        if (mBaseBeen.getCode() == 0) {
                            if (payType == 1) {
                                // The data arrives as an untyped object, so it goes through a Gson
                                // JSON round trip to become a typed MchPayApp for the WeChat
                                // request.
                                MchPayApp mchPayApp = new Gson().fromJson(new Gson().toJson(mBaseBeen.getData()), MchPayApp.class);
                                WXPayUtils.doPay(api, mchPayApp);
                            } else if (payType == 2) {
                                // The Alipay order string is the data's toString and is passed
                                // unchanged to the SDK.
                                aliPayV2(mBaseBeen.getData().toString());
                            }
                        } else {
                            // A non-zero code shows the server's message, and no payment SDK is
                            // opened.
                            showToast(mBaseBeen.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }


    /**
     * 支付宝支付业务
     */
    public void aliPayV2(final String orderInfo) {
        // payV2 blocks until the user finishes the Alipay flow, and its result map is then passed
        // on to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                showLog(result.toString());
                // The result map is tagged with SDK_PAY_FLAG so handleMessage can recognise it and
                // react on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message tag shared by payRunnable and handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The cast matches the Map<String, String> that payRunnable puts in obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status is compared; any status other than 9000 finishes with no
                    // message to the user.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showToast("支付成功");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
