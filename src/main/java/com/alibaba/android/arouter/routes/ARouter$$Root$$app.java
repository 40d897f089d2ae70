/*
 * Maps the group name mainCenter to the ARouter$$Group$$mainCenter class. It is stored as a class
 * rather than an instance, so its route loads only once the class is created.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("mainCenter", ARouter$$Group$$mainCenter.class);
  }
}
