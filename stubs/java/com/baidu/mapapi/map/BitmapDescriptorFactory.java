// Plain stand-in for Baidu map's BitmapDescriptorFactory (stubs/, not rebuilt for real): icons from drawable resources.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
