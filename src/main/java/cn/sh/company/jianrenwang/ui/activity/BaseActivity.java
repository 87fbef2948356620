package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.utils.ACacheUtil;
import cn.sh.company.jianrenwang.utils.ActivityStackManager;
import cn.sh.company.jianrenwang.utils.LoggerUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected ACacheUtil mACacheUtil;
    private Unbinder mUnbinder;
    private OnRightClickListener mOnRightClickListener;

    public interface OnRightClickListener {
        void onRightClick(View v);
    }

    public abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mACacheUtil = ACacheUtil.getInstance();
        ActivityStackManager.getInstance().addActivity(this);
        // 0 means the screen has no layout of its own.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        mUnbinder = ButterKnife.bind(this);
        init(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    /**
     * Uses the included common_toolbar. The right text is shown only when given and its taps go to
     * the OnRightClickListener.
     */
    protected Toolbar setToolbar(String title, boolean showBack, String rightText) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Through the action bar, so the activity's label does not replace it after onCreate.
        getSupportActionBar().setTitle(title);
        if (showBack) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> finish());
        }
        if (rightText != null) {
            TextView rightTv = findViewById(R.id.toolbar_right_tv);
            rightTv.setText(rightText);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setOnClickListener(v -> {
                if (mOnRightClickListener != null) {
                    mOnRightClickListener.onRightClick(v);
                }
            });
        }
        return toolbar;
    }

    protected void setOnRightClickListener(OnRightClickListener listener) {
        mOnRightClickListener = listener;
    }

    protected void setStatusBarFullTransparent() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    protected void goActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void goActivity(Class<?> cls, Bundle extras) {
        startActivity(new Intent(this, cls).putExtras(extras));
    }

    protected void goActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        startActivityForResult(new Intent(this, cls).putExtras(extras), requestCode);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only logs, so it may be called from any thread.
     */
    protected void showLog(String msg) {
        LoggerUtils.d(getClass().getSimpleName(), msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnbinder.unbind();
        ActivityStackManager.getInstance().removeActivity(this);
    }
}
