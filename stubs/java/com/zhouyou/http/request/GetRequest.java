// Working replacement of RxEasyHttp's GetRequest (stubs/): a GET with the params in the query string; only the members the app calls.
package com.zhouyou.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    Request buildRequest(HttpUrl url, Map<String, String> params) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
        return new Request.Builder().url(builder.build()).get().build();
    }
}
