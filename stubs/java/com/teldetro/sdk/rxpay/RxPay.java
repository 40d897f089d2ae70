// Plain stand-in for the RxPay payment SDK (stubs/, not rebuilt for real): no payment is made; every request answers "not paid" unless a test set the answer with setTestAnswer.
package com.teldetro.sdk.rxpay;

import android.app.Activity;

import io.reactivex.Flowable;

public class RxPay {
    private static volatile boolean answer;

    public RxPay(Activity activity) {
    }

    /** For tests only: the answer every later payment request gives (true = paid). */
    public static void setTestAnswer(boolean paid) {
        answer = paid;
    }

    public Flowable<Boolean> requestAlipay(String orderInfo) {
        return Flowable.fromCallable(() -> answer);
    }

    public Flowable<Boolean> requestWXpay(String json) {
        return Flowable.fromCallable(() -> answer);
    }
}
