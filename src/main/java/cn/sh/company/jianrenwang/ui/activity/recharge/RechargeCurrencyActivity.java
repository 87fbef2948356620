/*
 * Lets the user buy in-app currency through a WeChat payment, choose one of three amounts, and
 * share invites through WeChat. init loads the cached user, registers the WeChat API handle and
 * creates a loading dialog, and initView shows the balance and finds the three amount cards.
 * Tapping a card stores its price and restyles the cards through selectCurrencyCard. The submit
 * button sends the current price with the user id to the server and passes the returned payment
 * data to WXPayUtils. The toolbar's right action opens the ledger screen.
 */
package cn.sh.company.jianrenwang.ui.activity.recharge;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.MchPayApp;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.utils.WXPayUtils;
import cn.sh.company.jianrenwang.utils.WXShareUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

public class RechargeCurrencyActivity extends BaseActivity {


    /**
     * Shows the cached balance; initView sets it once, and the shown code does not update it after
     * a payment.
     */
    private TextView currencyTv;
    private LinearLayout currency30;
    private LinearLayout currency50;
    private LinearLayout currency108;
    private TextView currency30_title;
    private TextView currency50_title;
    private TextView currency108_title;
    private TextView currency30_sub;
    private TextView currency50_sub;
    private TextView currency108_sub;
    /**
     * Loading dialog passed to the timeline share helper; the payment request does not use it.
     */
    private ILoadingView mILoadingView;

    /**
     * Amount sent on submit. It is 50 until a card is tapped, then 30, 50 or 108 according to the
     * card.
     */
    private BigDecimal price = BigDecimal.valueOf(50);
    /**
     * WeChat API handle shared by the payment and both share actions; it is created and registered
     * in init, so init has to run before any of those clicks.
     */
    private IWXAPI api;
    private int cId;
    /**
     * Cached user read in init; it supplies both cId and the balance on screen.
     */
    private User mUser;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("捡人币", true, "收支明细");
        // getId is called on the cached user directly, so this screen needs a cached user to
        // exist.
        mUser = mACacheUtil.getCacheUser();
        cId = mUser.getId();

        // Registering the app id on the handle lets the later pay and share calls reach WeChat.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        mILoadingView = new LoadingDialog(this);
    }

    @Override
    protected void initView() {
        currencyTv = (TextView) findViewById(R.id.currency);
        // Appending an empty string gives setText a CharSequence whatever type the balance has.
        currencyTv.setText(mUser.getJianCurrency() + "");

        currency30 = (LinearLayout) findViewById(R.id.currency30);
        currency50 = (LinearLayout) findViewById(R.id.currency50);
        currency108 = (LinearLayout) findViewById(R.id.currency108);
        currency30_title = (TextView) findViewById(R.id.currency30_title);
        currency50_title = (TextView) findViewById(R.id.currency50_title);
        currency108_title = (TextView) findViewById(R.id.currency108_title);
        currency30_sub = (TextView) findViewById(R.id.currency30_sub);
        currency50_sub = (TextView) findViewById(R.id.currency50_sub);
        currency108_sub = (TextView) findViewById(R.id.currency108_sub);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        setOnRightClickListener(new OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // The right toolbar action, labelled in init, opens the ledger list.
                goActivity(CurrencyDetailActivity.class);
            }
        });

        findViewById(R.id.submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap sends a new order using whatever price was last chosen.
                        RxHttpUtils
                                .createApi(JianRenApi.class)
                                .appPayJianCurrency(cId, price)
                                .compose(Transformer.switchSchedulers())
                                .subscribe(new MyDataObserver<BaseBeen<MchPayApp>>() {
                                    @Override
                                    protected void onSuccess(BaseBeen<MchPayApp> data) {
                                        // Only code 0 carries payment data, which goes straight to
                                        // WXPayUtils with the registered handle; any other code
                                        // shows the server message.
                                        if (data.getCode() == 0) {
                                            MchPayApp app = data.getData();
                                            WXPayUtils.doPay(api, app);
                                        } else {
                                            showToast(data.getMsg());
                                        }
                                    }

                                    @Override
                                    protected void onError(String errorMsg) {

                                    }
                                });
                    }
                });

        // Both share buttons pass the same handle and user id; only the timeline share also
        // receives the loading dialog.
        findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享给朋友
                WXShareUtil.currencyToWechat(api, RechargeCurrencyActivity.this, cId);
            }
        });

        findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享到朋友圈
                WXShareUtil.currencyToTimeLine(api, RechargeCurrencyActivity.this, cId, mILoadingView);
            }
        });

        // Each card sets price first and then restyles; the index it passes (0, 1 or 2) must match
        // the branch for that card in selectCurrencyCard.
        currency30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = BigDecimal.valueOf(30);
                selectCurrencyCard(0);
            }
        });

        currency50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = BigDecimal.valueOf(50);
                selectCurrencyCard(1);
            }
        });

        currency108.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price = BigDecimal.valueOf(108);
                selectCurrencyCard(2);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_currency;
    }

    /**
     * Restyles the three cards so that only the chosen one has the selected background and
     * primary-coloured title and subtitle. The other two get the plain card background with
     * primary_text title and secondary_text subtitle. Index 0 is the 30 card, 1 is the 50 card,
     * and any other value is the 108 card; for example, selectCurrencyCard(2) highlights the 108
     * card and resets the 30 and 50 cards.
     */
    private void selectCurrencyCard(int index) {
        if (index == 0) {
            currency30.setBackgroundResource(R.drawable.shape_currency_card_select);
            currency30_title.setTextColor(getResources().getColor(R.color.primary));
            currency30_sub.setTextColor(getResources().getColor(R.color.primary));
            currency50.setBackgroundResource(R.drawable.shape_currency_card);
            currency50_title.setTextColor(getResources().getColor(R.color.primary_text));
            currency50_sub.setTextColor(getResources().getColor(R.color.secondary_text));
            currency108.setBackgroundResource(R.drawable.shape_currency_card);
            currency108_title.setTextColor(getResources().getColor(R.color.primary_text));
            currency108_sub.setTextColor(getResources().getColor(R.color.secondary_text));
        } else if (index == 1) {
            currency50.setBackgroundResource(R.drawable.shape_currency_card_select);
            currency50_title.setTextColor(getResources().getColor(R.color.primary));
            currency50_sub.setTextColor(getResources().getColor(R.color.primary));
            currency30.setBackgroundResource(R.drawable.shape_currency_card);
            currency30_title.setTextColor(getResources().getColor(R.color.primary_text));
            currency30_sub.setTextColor(getResources().getColor(R.color.secondary_text));
            currency108.setBackgroundResource(R.drawable.shape_currency_card);
            currency108_title.setTextColor(getResources().getColor(R.color.primary_text));
            currency108_sub.setTextColor(getResources().getColor(R.color.secondary_text));
        } else {
            currency108.setBackgroundResource(R.drawable.shape_currency_card_select);
            currency108_title.setTextColor(getResources().getColor(R.color.primary));
            currency108_sub.setTextColor(getResources().getColor(R.color.primary));
            currency30.setBackgroundResource(R.drawable.shape_currency_card);
            currency30_title.setTextColor(getResources().getColor(R.color.primary_text));
            currency30_sub.setTextColor(getResources().getColor(R.color.secondary_text));
            currency50.setBackgroundResource(R.drawable.shape_currency_card);
            currency50_title.setTextColor(getResources().getColor(R.color.primary_text));
            currency50_sub.setTextColor(getResources().getColor(R.color.secondary_text));
        }
    }
}
