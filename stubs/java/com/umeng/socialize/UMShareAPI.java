// Plain stand-in for Umeng's UMShareAPI (stubs/, not rebuilt for real): no third-party sign-in; getPlatformInfo answers "not signed in" unless a test set an answer with setTestAnswer.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static volatile Map<String, String> answer;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests only: the user info map later sign-ins complete with (e.g. uid, name, iconurl); null = not signed in. */
    public static void setTestAnswer(Map<String, String> info) {
        answer = info;
    }

    /**
     * Callbacks run before this returns; Umeng calls them later, after the sign-in app returns.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> info = answer;
        if (info != null) listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(info));
        else listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("not signed in"));
    }

    /** Nothing is pending in this stand-in, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
