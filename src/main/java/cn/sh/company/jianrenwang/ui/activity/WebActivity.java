package cn.sh.company.jianrenwang.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.ui.MainActivity;

public class WebActivity extends BaseActivity {

    private boolean mFromSplash;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mFromSplash = getIntent().getBooleanExtra("fromSplash", false);
        setToolbar(getIntent().getStringExtra("title"), true, null).setNavigationOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Opened from the splash (which finished itself), closing routes like the splash would: login,
     * profile editing after a first registration, or main.
     */
    @Override
    public void onBackPressed() {
        if (mFromSplash) {
            if (!mACacheUtil.getBoolean("isLogin")) {
                goActivity(LoginActivity.class);
            } else if (getIntent().getBooleanExtra("isFirstRegister", false)) {
                goActivity(EditCustomerActivity.class);
            } else {
                goActivity(MainActivity.class);
            }
        }
        finish();
    }
}
