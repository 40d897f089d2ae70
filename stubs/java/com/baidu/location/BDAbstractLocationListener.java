// Plain stand-in for Baidu location's listener base (stubs/, not rebuilt for real): receives each BDLocation.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
