// Working replacement of RxEasyHttp's BaseSubscriber (stubs/): an Observer whose errors arrive as ApiException; only the members the app calls.
package com.zhouyou.http.subsciber;

import android.content.Context;

import com.zhouyou.http.exception.ApiException;

import io.reactivex.observers.DisposableObserver;

public abstract class BaseSubscriber<T> extends DisposableObserver<T> {
    public BaseSubscriber() {
    }

    /** The context is not needed by this replacement. */
    public BaseSubscriber(Context context) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public final void onError(Throwable e) {
        onError(ApiException.handleException(e));
    }

    public abstract void onError(ApiException e);

    @Override
    public void onComplete() {
    }
}
