/*
 * Splash screen that decides where the app goes after launch, based on two cached flags, isLogin
 * and isFirstRegister. A one-shot Timer task fires 1500 ms after init. Users not logged in go to
 * the login screen, and logged-in users who still need to fill in their profile go to the edit
 * screen. The remaining users see a splash ad fetched from the server. For that last group a 4000
 * ms CountDownTimer, started in init and again when the ad request answers, calls
 * gotoLoginOrMainActivity unless a tap on the ad leaves first.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.SplashBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.MainActivity;
import cn.sh.company.jianrenwang.ui.activity.im.GroupInfoActivity;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

    /**
     * Both flags are read from the cache in init before the Timer task or the countdown uses them;
     * left at false, the routing sends the user to login.
     */
    private boolean isLogin = false;

    private boolean isFirstRegister = false;

    private ImageView splashImage;

    /**
     * Set only when the ad response has code 0, and the click listener that reads it is attached
     * only in that same case.
     */
    private SplashBeen mSplashBeen;

    private Timer timer;

    /**
     * Counts 4000 ms in 1000 ms ticks; the ticks do nothing, and only onFinish acts.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            gotoLoginOrMainActivity();
        }
    };

    private void startClock() {
        countDownTimer.start();
    }

    //跳转
    private void gotoLoginOrMainActivity() {
        countDownTimer.cancel();
        // Routing mirrors the Timer task: isLogin true with isFirstRegister false lands on
        // MainActivity, while isLogin false lands on LoginActivity whatever the other flag is;
        // finish() then takes the splash off the back stack.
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
    protected void init(Bundle savedInstanceState) {
        setStatusBarFullTransparent();

        //是否登录
        isLogin = mACacheUtil.getBoolean("isLogin");
        //是否第一次登录
        isFirstRegister = mACacheUtil.getBoolean("isFirstRegister");

        splashImage = findViewById(R.id.splash_image);
        //显示欢迎页
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //如果登录过
                if (isLogin) {
                    //是否完善信息
                    if (isFirstRegister) {
                        //如果没有完善信息，进入完善信息页面
                        gotoEditCustomerActivity();
                        finish();
                    } else {
                        //进入主页
                        initSplash();
                    }

                } else {
                    //否则进入登录页
                    gotoLoginActivity();
                    finish();
                }
            }
        };
        timer = new Timer();
        // Runs once after 1500 ms on the Timer's own thread rather than the main thread; onDestroy
        // cancels it if the screen closes sooner.
        timer.schedule(task, 1500);

        // Only the flag combination that shows the ad needs the countdown, so only it starts here;
        // the other two routes leave directly from the Timer task.
        if (isLogin && !isFirstRegister) {
            startClock();
        }
    }

    private void initSplash() {
        RxHttpUtils.createApi(JianRenApi.class)
                .getAdSplash()
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<SplashBeen>>() {
                    @Override
                    protected void onSuccess(BaseBeen<SplashBeen> data) {
                        // Started on success whatever the response code, so a non-zero code still
                        // ends in routing after the countdown, just with no image or click target.
                        startClock();
                        if (data.getCode() == 0) {
                            mSplashBeen = data.getData();
                            // The image path from the response is appended to a fixed host prefix.
                            ImageLoaderManager.loadImage(WelcomeActivity.this, "https://media.example/" + mSplashBeen.getImagePath(), splashImage);
                            splashImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Type 1 opens a group's info page, using the ad's param as
                                    // the group identifier and its title as the name; any other
                                    // type opens the ad URL in WebActivity. Both routes pass
                                    // fromSplash and isFirstRegister on.
                                    if (mSplashBeen.getType() != 1) {
                                        //type不等于1为普通链接跳转
                                        Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
                                        intent.putExtra("url", "https://portal.example" + mSplashBeen.getUrl());
                                        intent.putExtra("fromSplash", true);
                                        intent.putExtra("isFirstRegister", isFirstRegister);
                                        startActivity(intent);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        //type等于1为跳转到群组页面
                                        bundle.putString("identifier", mSplashBeen.getParam());
                                        bundle.putString("groupName", mSplashBeen.getTitle());
                                        bundle.putBoolean("fromSplash", true);
                                        bundle.putBoolean("isFirstRegister", isFirstRegister);
                                        goActivity(GroupInfoActivity.class, bundle);
                                    }
                                    // Leaving via the ad ends this screen. The countdown is
                                    // cancelled so it cannot route a second time.
                                    countDownTimer.cancel();
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // A failed ad request still starts the countdown, so the user reaches the
                        // routing step after 4000 ms instead of staying on this screen.
                        startClock();
                    }

                    @Override
                    protected String setTag() {
                        return "getAdSplashTag";
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here so a countdown or welcome task still pending cannot start another
        // activity after this one is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timer.cancel();
        // Image requests tied to this activity are paused as it is destroyed.
        ImageLoaderManager.pauseRequests(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

}
