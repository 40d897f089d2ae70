// Working replacement of RxEasyHttp's EasyHttp (stubs/): entry point holding the base URL, the OkHttp client and the params hook; only the members the app calls.
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class EasyHttp {
    /** Runs on the text params of every request when it is sent (e.g. to add common params read at that moment). */
    public interface ParamsInterceptor {
        void intercept(Map<String, String> params);
    }

    private static final EasyHttp INSTANCE = new EasyHttp();

    /**
     * OkHttp's own 10-second connect, read and write timeouts apply here; RxEasyHttp's EasyHttp
     * sets 60 seconds on its client.
     */
    private final OkHttpClient client = new OkHttpClient();
    private volatile ParamsInterceptor paramsInterceptor;
    private volatile HttpUrl baseUrl;

    /** Nothing to set up: the replacement keeps no cache or cookies of its own. */
    public static void init(Application app) {
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public EasyHttp setBaseUrl(String url) {
        baseUrl = HttpUrl.get(url);
        return this;
    }

    public HttpUrl getBaseUrl() {
        return baseUrl;
    }

    /** One hook at a time: a later call replaces the earlier one (the app may be created more than once in a test run). */
    public EasyHttp setParamsInterceptor(ParamsInterceptor interceptor) {
        paramsInterceptor = interceptor;
        return this;
    }

    public ParamsInterceptor getParamsInterceptor() {
        return paramsInterceptor;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
