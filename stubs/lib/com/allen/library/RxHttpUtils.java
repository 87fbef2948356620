// Stand-in for RxHttpUtils (com.allen.library), not served by any registry: called members only, over Retrofit + OkHttp + RxJava2 + Gson.
package com.allen.library;

import android.app.Application;
import android.content.Context;

import com.allen.library.http.GlobalRxHttp;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RxHttpUtils {
    private static final RxHttpUtils INSTANCE = new RxHttpUtils();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();
    private static Application context;

    public static RxHttpUtils getInstance() {
        return INSTANCE;
    }

    public RxHttpUtils init(Application app) {
        context = app;
        return this;
    }

    public GlobalRxHttp config() {
        return GlobalRxHttp.getInstance();
    }

    public static Context getContext() {
        return context;
    }

    public static <K> K createApi(Class<K> cls) {
        String base = GlobalRxHttp.getInstance().getBaseUrl();
        Retrofit retrofit;
        synchronized (RETROFITS) {
            retrofit = RETROFITS.get(base);
            if (retrofit == null) {
                // Only the base URL from the global config reaches this Retrofit, which always
                // uses a plain OkHttpClient; the timeouts, interceptors and cache that
                // RxHttpUtils' config can set never apply here.
                retrofit = new Retrofit.Builder().baseUrl(base).client(CLIENT)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
                RETROFITS.put(base, retrofit);
            }
        }
        return retrofit.create(cls);
    }
}
