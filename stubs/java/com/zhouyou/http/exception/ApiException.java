// Working replacement of RxEasyHttp's ApiException (stubs/): a request failure with a message to show and a code; only the members the app calls.
package com.zhouyou.http.exception;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;

public class ApiException extends Exception {
    private static final int UNKNOWN = 1000;
    private static final int PARSE_ERROR = 1001;
    private static final int NETWORK_ERROR = 1002;

    private final int code;

    /** A null message becomes "" (Kotlin callers pass it on as a non-null String). */
    public ApiException(String msg, int code) {
        super(msg == null ? "" : msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Maps any error of a request to an ApiException. */
    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) return (ApiException) e;
        if (e instanceof JsonParseException || e instanceof JSONException) {
            return new ApiException("数据解析错误", PARSE_ERROR);
        }
        if (e instanceof IOException) return new ApiException("网络连接失败，请检查网络", NETWORK_ERROR);
        return new ApiException(e.getMessage() != null ? e.getMessage() : e.toString(), UNKNOWN);
    }
}
