// Stand-in for RxHttpUtils' global config (com.allen.library.http), not served by any registry: called members only.
package com.allen.library.http;

public class GlobalRxHttp {
    private static final GlobalRxHttp INSTANCE = new GlobalRxHttp();
    private volatile String baseUrl;

    public static GlobalRxHttp getInstance() {
        return INSTANCE;
    }

    public GlobalRxHttp setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
