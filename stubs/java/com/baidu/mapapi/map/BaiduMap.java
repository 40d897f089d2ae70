// Plain stand-in for Baidu map's BaiduMap (stubs/, not rebuilt for real): no map is drawn; it records the centre, zoom and overlays so a test can read them, and shows them on the MapView's placeholder.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private LatLng center;
    private float zoom;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) center = update.target;
        if (update.zoom != null) zoom = update.zoom;
        view.showStatus(center, overlays.size());
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.showStatus(center, overlays.size());
    }

    public LatLng getCenter() {
        return center;
    }

    public float getZoom() {
        return zoom;
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
