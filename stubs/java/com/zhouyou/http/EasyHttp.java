// Working replacement of RxEasyHttp's EasyHttp (stubs/): entry point holding the base URL, the OkHttp client and the params hooks; only the members the app calls.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;

import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class EasyHttp {
    /** Runs on the text params of every request when it is sent (e.g. to add common params read at that moment). */
    public interface ParamsInterceptor {
        void intercept(Map<String, String> params);
    }

    private static final EasyHttp INSTANCE = new EasyHttp();

    private final OkHttpClient client = new OkHttpClient();
    private final List<ParamsInterceptor> paramsInterceptors = new CopyOnWriteArrayList<>();
    private Application context;
    private HttpUrl baseUrl;

    public static void init(Application app) {
        INSTANCE.context = app;
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return INSTANCE.context;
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

    public EasyHttp addParamsInterceptor(ParamsInterceptor interceptor) {
        paramsInterceptors.add(interceptor);
        return this;
    }

    public List<ParamsInterceptor> getParamsInterceptors() {
        return paramsInterceptors;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
