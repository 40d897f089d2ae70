// Plain stand-in for Baidu location's LocationClient (stubs/, not rebuilt for real): start() reports, on the main thread, Android's last known fix (GPS when the option opens it, then network) or a failure (62) when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable report = this::report;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        main.post(report);
    }

    public void stop() {
        main.removeCallbacks(report);
    }

    private void report() {
        BDLocation location = new BDLocation(62, 0, 0);
        Location gps = option.openGps ? lastKnown(LocationManager.GPS_PROVIDER) : null;
        Location fix = gps != null ? gps : lastKnown(LocationManager.NETWORK_PROVIDER);
        if (fix != null) {
            location = new BDLocation(gps != null ? 61 : 161, fix.getLatitude(), fix.getLongitude());
        }
        for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
    }

    /** No permission counts as no fix, as the real client reports a failure then. */
    private Location lastKnown(String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
