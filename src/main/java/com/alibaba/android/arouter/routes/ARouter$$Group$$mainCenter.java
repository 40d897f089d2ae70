/*
 * Adds the single route /mainCenter/main, which opens MainActivity, to the path table passed in;
 * ARouter$$Root$$app registers this class under the group name mainCenter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.torberex.saltmall.MainActivity;

public class ARouter$$Group$$mainCenter implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/mainCenter/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/maincenter/main", "maincenter", null, -1, Integer.MIN_VALUE));
  }
}
