package cn.sh.company.jianrenwang.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.sh.company.jianrenwang.MyApp;
import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.event.MineActivityResult;
import cn.sh.company.jianrenwang.module.reponse.BadgeCount;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.ui.activity.LoginActivity;
import cn.sh.company.jianrenwang.ui.fragment.MainFragment;
import cn.sh.company.jianrenwang.ui.fragment.MessageFragment;
import cn.sh.company.jianrenwang.ui.fragment.MineFragment;
import cn.sh.company.jianrenwang.utils.ACacheUtil;
import cn.sh.company.jianrenwang.utils.ActivityStackManager;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the home, messages and mine pages. The "index" extra is the home page's tab to select, for
 * startMainActivity and for GroupInfoActivity alike; the activity is singleTask, so a later start
 * with "index" comes through onNewIntent.
 */
public class MainActivity extends BaseActivity {

    private static final int REQUEST_CODE_CHOOSE = 23;

    private Fragment[] mFragments;
    private TextView[] mTabs;
    private TextView mBadge;

    public static void startMainActivity(Context context, int n) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("index", n);
        context.startActivity(intent);
    }

    /**
     * With false (kicked offline by IM) the login state and the cached user are cleared and only
     * the login screen remains.
     */
    public static void login(boolean isLogin) {
        ACacheUtil.getInstance().putBoolean("isLogin", isLogin);
        if (!isLogin) {
            ACacheUtil.getInstance().remove("user");
            ActivityStackManager.getInstance().finishAllActivity();
            Intent intent = new Intent(MyApp.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getInstance().startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        mFragments = new Fragment[]{newMainFragment(getIntent()), new MessageFragment(), new MineFragment()};
    }

    @Override
    protected void initView() {
        mTabs = new TextView[]{findViewById(R.id.tab_main), findViewById(R.id.tab_message), findViewById(R.id.tab_mine)};
        mBadge = findViewById(R.id.tv_badge);
        showPage(0);
    }

    @Override
    protected void initData() {
        onBadgeCount(null);
    }

    @Override
    protected void initListener() {
        for (int i = 0; i < mTabs.length; i++) {
            final int page = i;
            mTabs[i].setOnClickListener(v -> showPage(page));
        }
    }

    private Fragment newMainFragment(Intent intent) {
        Bundle bundle = new Bundle();
        // Tab 1 (推荐) when no tab is asked for.
        bundle.putInt("tabAtWidthMain", intent.getIntExtra("index", 1));
        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A page is added the first time it is shown and hidden afterwards, so it keeps its state.
     */
    private void showPage(int page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == page) {
                if (mFragments[i].isAdded()) {
                    transaction.show(mFragments[i]);
                } else {
                    transaction.add(R.id.fl_container, mFragments[i]);
                }
            } else if (mFragments[i].isAdded()) {
                transaction.hide(mFragments[i]);
            }
            mTabs[i].setTextColor(getColor(i == page ? R.color.primary : R.color.secondary_text));
        }
        transaction.commitNow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("index")) {
            // A new home page selects the asked tab.
            getSupportFragmentManager().beginTransaction().remove(mFragments[0]).commitNow();
            mFragments[0] = newMainFragment(intent);
            showPage(0);
        }
    }

    /**
     * MineFragment's picker result arrives here, because Matisse starts from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new MineActivityResult(data));
        }
    }

    /**
     * The messages tab shows the IM total unread count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeCount(BadgeCount badgeCount) {
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                int count = 0;
                for (V2TIMConversation conversation : result.getConversationList()) {
                    count += conversation.getUnreadCount();
                }
                mBadge.setText(count + "");
                mBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
