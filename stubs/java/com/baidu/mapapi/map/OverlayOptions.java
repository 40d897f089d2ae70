// Plain stand-in for Baidu map's OverlayOptions (stubs/, not rebuilt for real): base of what can be added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
