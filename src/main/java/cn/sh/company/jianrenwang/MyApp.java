package cn.sh.company.jianrenwang;

import android.app.Application;

import com.allen.library.RxHttpUtils;

public class MyApp extends Application {

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The system property points the app at another backend, e.g. the stand-in server.
        RxHttpUtils.getInstance().init(this).config()
                .setBaseUrl(System.getProperty("standin.http.base", BuildConfig.HTTP_BASE));
    }
}
