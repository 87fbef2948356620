/*
 * Lets the user spend currency to pin an item at the top for a chosen number of days, and offers
 * WeChat share actions. init reads type, id and title from the intent extras, sets the toolbar and
 * fills the five price labels for that type. The radio group maps each option to a day count kept
 * in day. Submitting sends the item id, the user id, day and type to the server. A success closes
 * the screen, while code 50001 opens a dialog that leads to the recharge screen.
 */
package cn.sh.company.jianrenwang.ui.activity.recharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.utils.WXShareUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.shihao.library.XRadioGroup;

public class TourismTopActivity extends BaseActivity {

    @BindView(R.id.x_radio_group)
    XRadioGroup xRadioGroup;
    @BindView(R.id.share_wechat)
    LinearLayout shareWechat;
    @BindView(R.id.share_timeline)
    LinearLayout shareTimeline;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.tv_one_day)
    TextView tvOneDay;
    @BindView(R.id.tv_two_day)
    TextView tvTwoDay;
    @BindView(R.id.tv_three_day)
    TextView tvThreeDay;
    @BindView(R.id.tv_four_day)
    TextView tvFourDay;
    @BindView(R.id.tv_five_day)
    TextView tvFiveDay;

    /**
     * Pricing type from the extras; values 1 and 2 choose the label set, and the type is also sent
     * with the order.
     */
    private int type;
    /**
     * Id of the item to pin, read from the extras under "id".
     */
    private int jianId;
    private String title;
    /**
     * This default matches the rb_two_day option, so an order placed without touching the group is
     * for 3 days.
     */
    private int day = 3;   //默认3天
    private IWXAPI api;
    private ILoadingView mILoadingView;

    /**
     * Kept as fields, but notCurrency rebuilds both each time it runs.
     */
    private AlertDialog.Builder builder;
    private AlertDialog mAlertDialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // getExtras is used without a check, so this screen must be started with extras holding
        // type, id and title.
        Bundle extras = getIntent().getExtras();
        type = extras.getInt("type");
        jianId = extras.getInt("id");
        title = extras.getString("title");
        setToolbar(title, true, null);

        mILoadingView = new LoadingDialog(this);

        // Writes to the bound day labels, so those views must already be bound when init runs.
        initCurrencyOrder();
    }

    /**
     * Sets the labels for the five options; for example, type 2 shows 20, 54, 80, 98 and 120. Any
     * other type leaves the layout's own labels in place.
     */
    private void initCurrencyOrder() {
        if (type == 1) {
            tvOneDay.setText("50个捡人币");
            tvTwoDay.setText("136个捡人币");
            tvThreeDay.setText("200个捡人币");
            tvFourDay.setText("245个捡人币");
            tvFiveDay.setText("300个捡人币");
        } else if (type == 2) {
            tvOneDay.setText("20个捡人币");
            tvTwoDay.setText("54个捡人币");
            tvThreeDay.setText("80个捡人币");
            tvFourDay.setText("98个捡人币");
            tvFiveDay.setText("120个捡人币");
        }
    }

    @Override
    protected void initListener() {
        xRadioGroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, int checkedId) {
                // The option ids map to 1, 3, 5, 7 and 10 days; any other id leaves day unchanged.
                switch (checkedId) {
                    case R.id.rb_one_day:
                        day = 1;
                        break;
                    case R.id.rb_two_day:
                        day = 3;
                        break;
                    case R.id.rb_three_day:
                        day = 5;
                        break;
                    case R.id.rb_four_day:
                        day = 7;
                        break;
                    case R.id.rb_five_day:
                        day = 10;
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tourism_top;
    }

    @OnClick({R.id.share_wechat, R.id.share_timeline, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_wechat:     //分享给朋友
                // Both shares read the user id from the cache at click time rather than from a
                // field.
                WXShareUtil.currencyToWechat(api, TourismTopActivity.this, mACacheUtil.getCacheUserId());
                break;
            case R.id.share_timeline:   //分享到朋友圈
                WXShareUtil.currencyToTimeLine(api, TourismTopActivity.this, mACacheUtil.getCacheUserId(), mILoadingView);
                break;
            case R.id.btn_submit:
                tourismTop();
                break;
        }
    }

    private void tourismTop() {
        RxHttpUtils
                .createApi(JianRenApi.class)
                .editTourismTopping(jianId, mACacheUtil.getCacheUserId(), day, type)
                .compose(Transformer.switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        // The server message is toasted for every answer, success included.
                        showToast(data.getMsg());
                        if (data.getCode() == 0) {
                            finish();
                        } else if (data.getCode() == 50001) {
                            notCurrency();
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * Builds a new dialog on each call. Its positive button opens the recharge screen without
     * closing this one, and its negative button only dismisses.
     */
    private void notCurrency() {
        builder = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("捡人币不足,前往充值?")
                .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goActivity(RechargeCurrencyActivity.class);
                    }
                })
                .setNegativeButton("取消", null);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
}
