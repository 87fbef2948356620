/*
 * Runs the launch screen. It requests a splash ad from the server, asks for privacy-policy consent
 * unless consent is already cached, then starts a five-second countdown that routes the user
 * onward. Consent is cached under AGREE_PRIVACY_POLICY. Only once consent is given does the
 * activity start Tencent IM, whose listeners forward new messages, conversation changes and
 * unread-count changes over EventBus and post a status-bar notification when the app is not in the
 * foreground. Routing goes through gotoLoginOrMainActivity, either from a countdown tap or when
 * the countdown reaches 100. The ad button goes straight to the ad target. After a tap, isClick
 * stops the end of the countdown from routing again.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import cn.sh.company.jianrenwang.BuildConfig;
import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BadgeCount;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.SplashBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.im.GroupInfoActivity;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.LoggerUtils;
import cn.sh.company.jianrenwang.utils.TIMUtils;
import cn.sh.company.jianrenwang.widget.CountDownText;
import cn.sh.company.jianrenwang.widget.PrivacyPolicyDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SplashAdActivity extends BaseActivity implements CountDownText.OnCountdownProgressListener {

    /**
     * Every notification is posted with this one ID, so a newer message notification replaces the
     * one already shown instead of adding another.
     */
    private static final int NOTIFY_ID = 100;
    /**
     * Cache key of the consent flag; once it is stored as true, later launches skip the dialog and
     * start IM and the countdown directly.
     */
    private static final String AGREE_PRIVACY_POLICY = "AGREE_PRIVACY_POLICY";
    // Tencent IM SDKAppID
    private static final int SDK_APP_ID = BuildConfig.IM_SKD_APP_ID;
    private ImageView splashImage;
    private Button btnAd;
    /**
     * Set only when the ad request returns code 0, at the same moment the ad button gets its click
     * listener. Before that, or after a failed request, tapping the button does not navigate.
     */
    private SplashBeen mSplashBeen;
    /**
     * Cached login flag read in init; false routes to the login screen.
     */
    private boolean isLogin = false;
    /**
     * Cached flag read in init. When logged in, it chooses the profile-editing screen over the
     * main screen, and it is passed on to either ad target.
     */
    private boolean isFirstRegister = false;

    private CountDownText mDownText;
    /**
     * Set when the countdown or the ad button is tapped, so that reaching 100 afterwards does not
     * navigate and finish a second time.
     */
    private boolean isClick = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        isLogin = mACacheUtil.getBoolean("isLogin");
        isFirstRegister = mACacheUtil.getBoolean("isFirstRegister");
        splashImage = findViewById(R.id.image_view);
        btnAd = findViewById(R.id.btn_ad);
        mDownText = findViewById(R.id.tv_count_down);
        // The ad request starts here, before the consent check, so the image can load while the
        // privacy dialog is still open.
        initSplash();

        mDownText.setOutLineColor(Color.TRANSPARENT);
        mDownText.setInCircleColor(Color.parseColor("#505559"));
        mDownText.setProgressColor(Color.parseColor("#1BB079"));
        mDownText.setProgressLineWidth(5);
        mDownText.setProgressType(CountDownText.ProgressType.COUNT);
        // Five-second countdown; it only starts later through reStart, after consent.
        mDownText.setTimeMillis(5000);
        // Progress callbacks are tagged with 1, which is the value onProgress checks before
        // routing.
        mDownText.setCountdownProgressListener(1, this);
        mDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before routing so the later progress-100 callback skips its own call to
                // gotoLoginOrMainActivity.
                isClick = true;
                gotoLoginOrMainActivity();
            }
        });

        // 检查用户是否同意隐私协议
        checkPrivacyPolicy();
    }

    /**
     * Without cached consent, neither IM nor the countdown starts here. The dialog's confirm
     * callback does both, and its cancel callback closes the screen.
     */
    private void checkPrivacyPolicy() {
        if (mACacheUtil.getBoolean(AGREE_PRIVACY_POLICY)) {
            // 用户同意，初始化IM
            initTIM();
            // 开始倒计时
            mDownText.reStart();
        } else {
            // 用户尚未同意，弹出隐私协议弹窗
            showPrivacyPolicyDialog();
        }
    }

    private void showPrivacyPolicyDialog() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        dialog.setOnResultCallback(new PrivacyPolicyDialog.OnResultCallback() {
            @Override
            public void onConfirm() {
                // 用户点击同意，缓存同意的标志进行初始化IM
                mACacheUtil.putBoolean(AGREE_PRIVACY_POLICY, true);
                initTIM();
                // 开始倒计时
                mDownText.reStart();
            }

            @Override
            public void onCancel() {
                // 关闭页面
                finish();
            }
        });
        // Back presses and outside taps cannot close the dialog, so the screen moves on only
        // through the confirm or cancel callback; the countdown has not been started yet at this
        // point.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Initializes the IM SDK with debug-level logging, registers message and conversation
     * listeners, and then logs in through TIMUtils. The listeners call this activity's
     * isAppOnForeground and showNotification, so they refer to this instance.
     */
    private void initTIM() {
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_DEBUG);
        V2TIMManager.getInstance().initSDK(getApplicationContext(), SDK_APP_ID, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                LoggerUtils.d("tobi", "正在连接到腾讯云服务器");
            }

            @Override
            public void onConnectSuccess() {
                LoggerUtils.d("tobi", "已经成功连接到腾讯云服务器");
            }

            @Override
            public void onConnectFailed(int code, String error) {
                LoggerUtils.d("tobi", "连接腾讯云服务器失败");
            }

            @Override
            public void onKickedOffline() {
                showToast("您的账号已在其它终端登录");
                MainActivity.login(false);
            }

            @Override
            public void onUserSigExpired() {
                LoggerUtils.d("tobi", "在线时票据过期");
                mACacheUtil.putString("imSign", "");
                TIMUtils.loginTim();

            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo v2TIMUserFullInfo) {

            }
        });

        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                // Every incoming message goes to EventBus subscribers; a notification is added
                // only when the app is in the background. A message without a text element
                // produces a notification with a null body.
                EventBus.getDefault().post(msg);
                if (!isAppOnForeground()) {
                    showNotification(msg.getNickName(), msg.getTextElem() == null ? null : msg.getTextElem().getText());
                }
            }
        });

        // New and changed conversation lists are both posted as the same List type, so subscribers
        // cannot tell the two events apart by type.
        V2TIMManager.getConversationManager().setConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                EventBus.getDefault().post(conversationList);
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                EventBus.getDefault().post(conversationList);
            }

            @Override
            public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
                // Only a marker event is posted; totalUnreadCount itself is not carried in the
                // event.
                EventBus.getDefault().post(new BadgeCount());
            }
        });

        // Login runs after all listeners are registered, so they are in place before the session
        // starts.
        TIMUtils.loginTim();
    }

    /**
     * 判断APP是否在前台
     */
    private boolean isAppOnForeground() {
        // True only when a running process with this app's package name has foreground importance.
        // A null process list counts as background, so a notification will be shown.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both fields are reassigned on each showNotification call, so only the latest notification is
     * kept.
     */
    private NotificationManager manager;
    private Notification notification;

    /**
     * 显示通知栏的消息通知
     */
    private void showNotification(String title, String content) {
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed request code 1001 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Channel ID "1" must match the channel created below for the notification to appear on
        // Android 8.0 and later.
        notification = new NotificationCompat.Builder(this, "1")
                .setContentTitle(title) // 标题
                .setContentText(content) // 内容
                .setSmallIcon(R.mipmap.icon) // 状态栏小图标
                .setPriority(NotificationCompat.PRIORITY_MAX) // 重要等级
                .setContentIntent(pendingIntent) // 点击通知后需要跳转的界面
                .setAutoCancel(true) // 点击通知后自动消失
                .build();
        // From API 26 the channel must exist before notify, and its low importance governs there;
        // setPriority only applies below API 26. Creating the same channel ID again does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "jianrennotifi", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        manager.notify(NOTIFY_ID, notification);
    }

    /**
     * On code 0, loads the ad image from a fixed host plus imagePath and arms the ad button. A
     * non-zero code or an error leaves the image and button untouched, and the countdown still
     * routes normally.
     */
    private void initSplash() {
        RxHttpUtils.createApi(JianRenApi.class).
                getAdSplash().
                compose(Transformer.switchSchedulers()).
                subscribe(new MyDataObserver<BaseBeen<SplashBeen>>() {
                    @Override
                    protected void onSuccess(BaseBeen<SplashBeen> data) {
                        if (data.getCode() == 0) {
                            mSplashBeen = data.getData();
                            ImageLoaderManager.loadImage(SplashAdActivity.this, "https://images.example/" + mSplashBeen.getImagePath(), splashImage);
                            btnAd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Type 1 opens the group page with param as its identifier;
                                    // any other type opens the web page at a fixed host plus url.
                                    // Both carry fromSplash and isFirstRegister to the target
                                    // screen.
                                    if (mSplashBeen.getType() == 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("identifier", mSplashBeen.getParam());
                                        bundle.putString("groupName", mSplashBeen.getTitle());
                                        bundle.putBoolean("fromSplash", true);
                                        bundle.putBoolean("isFirstRegister", isFirstRegister);
                                        goActivity(GroupInfoActivity.class, bundle);
                                    } else {
                                        Intent intent = new Intent(SplashAdActivity.this, WebActivity.class);
                                        intent.putExtra("url", "https://www.site.example" + mSplashBeen.getUrl());
                                        intent.putExtra("fromSplash", true);
                                        intent.putExtra("isFirstRegister", isFirstRegister);
                                        startActivity(intent);
                                    }
                                    // Marks the tap so the countdown, which may still reach 100
                                    // before the activity is gone, does not route a second time.
                                    isClick = true;
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                    }

                    @Override
                    protected String setTag() {
                        return "getAdSplashTag";
                    }
                });
    }

    /**
     * Logged in on first registration opens profile editing, logged in otherwise opens main, and
     * not logged in opens login; finish then removes the splash from the back stack. For example,
     * isLogin true with isFirstRegister false goes to MainActivity.
     */
    private void gotoLoginOrMainActivity() {
        if (isLogin) {
            if (isFirstRegister) {
                gotoEditCustomerActivity();
            } else {
                gotoMainActivity();
            }
        } else {
            gotoLoginActivity();
        }
        finish();
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void gotoEditCustomerActivity() {
        Intent intent = new Intent(this, EditCustomerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onProgress(int what, int progress) {
        // Routes only for listener 1 at full progress, and only if no tap has already routed.
        if (what == 1 && progress == 100) {
            if (!isClick) {
                gotoLoginOrMainActivity();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_ad;
    }
}
