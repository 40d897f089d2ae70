// Plain stand-in for Umeng's MobclickAgent (stubs/, not rebuilt for real; used only if the served Umeng AAR can't run): page and session stats are not recorded.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
