// Plain stand-in for Baidu map's BaiduMapRoutePlan (stubs/, not rebuilt for real): as on a phone without the map app, a driving route opens as a web page through an ACTION_VIEW intent.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {
    public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        String url = "https://api.map.baidu.com/direction?origin=latlng:" + option.start.latitude + ","
                + option.start.longitude + "|name:起点&destination=latlng:" + option.end.latitude + ","
                + option.end.longitude + "|name:终点&mode=driving&coord_type=bd09ll&output=html&src="
                + context.getPackageName();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Nothing is held between calls. */
    public static void finish(Context context) {
    }
}
