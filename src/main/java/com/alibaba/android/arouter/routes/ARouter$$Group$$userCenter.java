/*
 * Registers the login and message-list activity routes of the userCenter group into the given path
 * map; ARouter$$Root$$module_user points the group name userCenter at this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.torberex.user.ui.activity.LoginActivity;
import net.torberex.user.ui.activity.MsgListActivity;

public class ARouter$$Group$$userCenter implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/userCenter/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/usercenter/login", "usercenter", null, -1, Integer.MIN_VALUE));
    // The key /userCenter/msglist differs from the stored path /usercenter/msglist only in letter
    // case.
    atlas.put("/userCenter/msglist", RouteMeta.build(RouteType.ACTIVITY, MsgListActivity.class, "/usercenter/msglist", "usercenter", null, -1, Integer.MIN_VALUE));
  }
}
