// Working replacement of RxEasyHttp's request base (stubs/): collects params, sends the call on Schedulers.io() and unwraps the {code,msg,data} envelope; only the members the app calls.
package com.zhouyou.http.request;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    private static final Gson GSON = new Gson();

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private long writeTimeOut;

    BaseRequest(String url) {
        this.url = url;
    }

    /** Builds the OkHttp request for the resolved URL and the final text params. */
    abstract Request buildRequest(HttpUrl url, Map<String, String> params);

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** A null value leaves the param out. */
    public R params(String key, String value) {
        if (value != null) params.put(key, value);
        return self();
    }

    /** Only CacheMode.DEFAULT exists: a plain network request, which every request already is. */
    public R cacheMode(CacheMode mode) {
        return self();
    }

    public R writeTimeOut(long millis) {
        writeTimeOut = millis;
        return self();
    }

    /**
     * String.class emits the raw body whatever its code; any other type emits the envelope's data
     * parsed into it, or fails with ApiException(msg, code) when code != 0 or data is missing.
     */
    public <T> Observable<T> execute(final Class<T> type) {
        // A failed call is not retried here, unlike RxEasyHttp, whose requests retry three times
        // by default.
        return Observable.<T>create(emitter -> {
            try {
                emitter.onNext(parse(send(), type));
                emitter.onComplete();
            } catch (Exception e) {
                // A request disposed on its way (its screen closed) is interrupted; that failure has no one to go to.
                emitter.tryOnError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private String send() throws IOException, ApiException {
        EasyHttp http = EasyHttp.getInstance();
        Map<String, String> all = new LinkedHashMap<>(params);
        EasyHttp.ParamsInterceptor interceptor = http.getParamsInterceptor();
        if (interceptor != null) interceptor.intercept(all);
        HttpUrl base = http.getBaseUrl();
        HttpUrl full = base != null ? base.resolve(url) : HttpUrl.get(url);
        OkHttpClient client = http.getOkHttpClient();
        if (writeTimeOut > 0) {
            client = client.newBuilder().writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS).build();
        }
        try (Response response = client.newCall(buildRequest(full, all)).execute()) {
            if (!response.isSuccessful()) {
                throw new ApiException("服务器错误 " + response.code(), response.code());
            }
            return response.body().string();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, Class<T> type) throws ApiException {
        if (type == String.class) return (T) body;
        ApiResult<T> result = GSON.fromJson(body, TypeToken.getParameterized(ApiResult.class, type).getType());
        if (result == null) throw new JsonParseException("empty body");
        if (!result.isOk() || result.getData() == null) {
            throw new ApiException(result.getMsg(), result.getCode());
        }
        return result.getData();
    }
}
