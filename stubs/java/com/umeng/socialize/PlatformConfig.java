// Plain stand-in for Umeng's PlatformConfig (stubs/, not rebuilt for real): no platform is reached here, so the keys are not kept.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }
}
