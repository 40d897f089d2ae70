// Working replacement of RxEasyHttp's ApiResult (stubs/): the server envelope {code,msg,data}, read with Gson; only the members the app calls.
package com.zhouyou.http.model;

public class ApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isOk() {
        return code == 0;
    }
}
