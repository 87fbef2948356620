/*
 * Shows the screen that follows a submitted tourism post. It reads the post id and a differ count
 * from the launching intent, displays the count, and offers WeChat sharing plus two paid-top
 * options. The count shown comes from the intent only if init runs before initView, and
 * initListener needs initView to have run first because mToolbar is assigned there. Both the
 * toolbar arrow and system back start MainActivity with 3 and finish this screen, rather than
 * returning to the previous one.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.recharge.TourismTopActivity;
import cn.sh.company.jianrenwang.utils.WXShareUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.interfaces.ILoadingView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class EditTourismResultActivity extends BaseActivity {

    /**
     * WeChat API handle created in init and shared by both share buttons.
     */
    private IWXAPI api;
    private int tourismId;
    private Toolbar mToolbar;
    private int differ;
    private TextView differTv;
    private ILoadingView mILoadingView;
    @BindView(R.id.ll_top50)
    LinearLayout llTop50;
    @BindView(R.id.ll_top20)
    LinearLayout llTop20;


    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_tourism_result;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setToolbar("发帖成功", true, null);
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WX_APP_ID");

        Intent intent = getIntent();
        // Both extras default to 0 when absent, so a missing tourismId makes sharing and topping
        // use post 0.
        tourismId = intent.getIntExtra("tourismId", 0);
        differ = intent.getIntExtra("differ", 0);

    }

    @Override
    protected void initListener() {

        findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXShareUtil.speedToWechat(api, EditTourismResultActivity.this, tourismId);
            }
        });

        findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Timeline sharing also receives the loading dialog created in initView; the chat
                // share does not.
                WXShareUtil.speedToTimeLine(api, EditTourismResultActivity.this, tourismId, mILoadingView);
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.startMainActivity(EditTourismResultActivity.this, 3);
                finish();
            }
        });

        llTop20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This row passes type 2 with the hot-top title, and the row below passes type 1
                // with the distance-top title, both for the same post id.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putInt("id", tourismId);
                bundle.putString("title", "热门置顶");
                goActivity(TourismTopActivity.class, bundle);
            }
        });

        llTop50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("id", tourismId);
                bundle.putString("title", "距离置顶");
                goActivity(TourismTopActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initView() {

        mToolbar = findViewById(R.id.toolbar);
        mILoadingView = new LoadingDialog(this);

        differTv = findViewById(R.id.differ);
        // Appending an empty string turns the int into text; passing the int straight to setText
        // would be taken as a string resource id.
        differTv.setText(differ + "");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.startMainActivity(EditTourismResultActivity.this, 3);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started with 3, so the user lands there
        // instead of on the previous screen.
        MainActivity.startMainActivity(this, 3);
        finish();
    }
}
