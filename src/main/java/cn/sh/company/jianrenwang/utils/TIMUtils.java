/*
 * Logs the cached user into Tencent IM with a user signature cached under the key imSign, fetching
 * a new one from the server when none is cached or when a login with the cached one fails. The
 * user's id, turned into a string, is used both for the signature request and as the IM user id.
 * getSign stores a signature only when the response code is 0, and then logs in with it.
 * loginOutTim empties the cached signature only after a successful logout, so the next loginTim
 * fetches a fresh one.
 */
package cn.sh.company.jianrenwang.utils;

import android.text.TextUtils;

import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

public class TIMUtils {

    public static void loginTim() {


        V2TIMManager v2TIMManager = V2TIMManager.getInstance();
        // Acts only when IM reports logged-out; any other status is just logged.
        if (V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGOUT) {

            ACacheUtil mACacheUtil = ACacheUtil.getInstance();
            // Without a cached user nothing happens, since both the signature and the login need
            // the user's id.
            if (mACacheUtil.getCacheUser() != null) {

                String imSign = mACacheUtil.getString("imSign");
                User user = mACacheUtil.getCacheUser();

                // A missing or empty signature is fetched first, and getSign then performs the
                // login.
                if (TextUtils.isEmpty(imSign)) {
                    //获取imSign
                    getSign(mACacheUtil, user);

                } else {
                    //登录
                    v2TIMManager.login(user.getId() + "", imSign, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            //已登录
                            LoggerUtils.d("tobi", "登录成功");
                        }

                        @Override
                        public void onError(int code, String desc) {
                            // A login failure with the cached signature goes through getSign once;
                            // that method's own login failure starts no further fetch, so this
                            // path cannot loop.
                            LoggerUtils.d("tobi", "登录失败重新获取签名...");
                            //重新获取，登录
                            getSign(mACacheUtil, user);
                        }
                    });
                }
            }
        } else {
            LoggerUtils.d("tobi", "已登录");
        }
    }

    public static void loginOutTim() {
        // 腾讯im
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Emptying the cached signature makes the next loginTim take the getSign path
                // instead of reusing it.
                ACacheUtil.getInstance().putString("imSign", "");
                LoggerUtils.d("tobi", "退出登录成功，并清除了sign");
            }

            @Override
            public void onError(int code, String desc) {
                LoggerUtils.d("tobi", "退出登录失败" + desc);
            }
        });
    }


    private static void getSign(ACacheUtil mACacheUtil, User user) {
        // Only a response code of 0 leads to storing and login; another code or a request error
        // leaves the cache as it was and attempts no login.
        RxHttpUtils.createApi(JianRenApi.class).getUserSig(user.getId() + "").compose(Transformer.switchSchedulers()).subscribe(new MyDataObserver<BaseBeen<String>>() {
            @Override
            protected void onSuccess(BaseBeen<String> data) {
                if (data.getCode() == 0) {
                    String sig = data.getData();
                    LoggerUtils.d("tobi", "获取签名成功");
                    //获取签名成功，存入本地
                    mACacheUtil.putString("imSign", sig);
                    LoggerUtils.d("tobi", "存入本地");
                    //登录
                    V2TIMManager.getInstance().login(user.getId() + "", sig, new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            LoggerUtils.d("tobi", "登录成功");
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }
                    });
                }
            }

            @Override
            protected void onError(String errorMsg) {
            }
        });
    }

}
