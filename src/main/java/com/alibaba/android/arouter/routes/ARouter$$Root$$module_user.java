/*
 * Points the group name userCenter at ARouter$$Group$$userCenter, the class whose loadInto adds
 * the login and message-list routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_user implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("userCenter", ARouter$$Group$$userCenter.class);
  }
}
