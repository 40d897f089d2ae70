/*
 * Registers six order-related activity routes into the caller's path-to-RouteMeta map: address
 * list, order confirmation, a separate TG confirmation, order detail, order list and shouhou
 * management. ARouter$$Root$$module_order maps the group name orderCenter to this class, so these
 * routes are loaded when that group is needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.torberex.order.ui.address.AddressListActivity;
import net.torberex.order.ui.order.OrderConfirmActivity;
import net.torberex.order.ui.order.OrderDetailActivity;
import net.torberex.order.ui.order.OrderListActivity;
import net.torberex.order.ui.order.TGOrderConfirmActivity;
import net.torberex.order.ui.shouhou.OrderShouhouMgrActivity;

public class ARouter$$Group$$orderCenter implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The RouteMeta path and group are lower-cased forms of the key and its first segment; for
    // example, the key /orderCenter/addressList stores the path /ordercenter/addresslist with the
    // group ordercenter.
    atlas.put("/orderCenter/addressList", RouteMeta.build(RouteType.ACTIVITY, AddressListActivity.class, "/ordercenter/addresslist", "ordercenter", null, -1, Integer.MIN_VALUE));
    atlas.put("/orderCenter/confirm", RouteMeta.build(RouteType.ACTIVITY, OrderConfirmActivity.class, "/ordercenter/confirm", "ordercenter", null, -1, Integer.MIN_VALUE));
    atlas.put("/orderCenter/confirmTG", RouteMeta.build(RouteType.ACTIVITY, TGOrderConfirmActivity.class, "/ordercenter/confirmtg", "ordercenter", null, -1, Integer.MIN_VALUE));
    atlas.put("/orderCenter/detail", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/ordercenter/detail", "ordercenter", null, -1, Integer.MIN_VALUE));
    atlas.put("/orderCenter/orderList", RouteMeta.build(RouteType.ACTIVITY, OrderListActivity.class, "/ordercenter/orderlist", "ordercenter", null, -1, Integer.MIN_VALUE));
    atlas.put("/orderCenter/shouhou", RouteMeta.build(RouteType.ACTIVITY, OrderShouhouMgrActivity.class, "/ordercenter/shouhou", "ordercenter", null, -1, Integer.MIN_VALUE));
  }
}
