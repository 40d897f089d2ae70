// Plain stand-in for Baidu map's MapView (stubs/, not rebuilt for real): a grey placeholder that names the map centre and marker count instead of drawing map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final TextView label;
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText("地图");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** There are no zoom buttons on the placeholder. */
    public void showZoomControls(boolean show) {
    }

    void showStatus(LatLng center, int markers) {
        label.setText("地图 " + (center != null ? center : "") + (markers > 0 ? " · " + markers + " 个标记" : ""));
    }
}
