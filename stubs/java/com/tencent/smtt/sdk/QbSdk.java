// Plain stand-in for Tencent X5's QbSdk (stubs/, not rebuilt for real): the X5 core is not present, so init reports the view as not loaded and the system WebView is used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean x5Loaded);

        void onCoreInitFinished();
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        // Both callbacks run before this returns, where X5 calls them later, after its background
        // init.
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
