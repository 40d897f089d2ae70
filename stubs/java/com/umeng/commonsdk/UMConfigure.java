// Plain stand-in for Umeng's UMConfigure (stubs/, not rebuilt for real; used only if the served Umeng AAR can't run): init does nothing, no analytics are sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
