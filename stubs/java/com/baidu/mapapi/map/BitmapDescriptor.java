// Plain stand-in for Baidu map's BitmapDescriptor (stubs/, not rebuilt for real): a marker icon, by drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
