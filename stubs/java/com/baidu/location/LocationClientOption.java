// Plain stand-in for Baidu location's LocationClientOption (stubs/, not rebuilt for real): only setOpenGps changes what the stand-in does; the other settings are accepted and have no effect.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int millis) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public void setIsNeedAddress(boolean need) {
    }
}
