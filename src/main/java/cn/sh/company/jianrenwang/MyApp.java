package cn.sh.company.jianrenwang;

import android.app.Application;
import android.widget.ProgressBar;

import com.allen.library.RxHttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;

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
        // SmartRefreshLayout 1.x had a default footer; the 3.x kernel has none and without one never loads more.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new RefreshFooterWrapper(new ProgressBar(context)) {
            @Override
            public boolean setNoMoreData(boolean noMoreData) {
                return true;
            }
        });
    }
}
