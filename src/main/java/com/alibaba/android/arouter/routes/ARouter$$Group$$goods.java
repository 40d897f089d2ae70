/*
 * Registers six activity destinations for the goods group by filling a caller-supplied map that
 * links each route path to its RouteMeta. ARouter$$Root$$module_goods maps the group name goods to
 * this class, and calling loadInto is what populates the path table.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.torberex.goods.ui.activity.CollectListActivity;
import net.torberex.goods.ui.activity.GoodsDetailActivity;
import net.torberex.goods.ui.activity.GoodsListActivity;
import net.torberex.goods.ui.activity.RobActivity;
import net.torberex.goods.ui.activity.SearchGoodsActivity;
import net.torberex.goods.ui.activity.TGActivity;

public class ARouter$$Group$$goods implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each key keeps its mixed-case spelling, while the path stored inside RouteMeta is
    // lower-cased; for example, /goods/collectList is stored as /goods/collectlist.
    atlas.put("/goods/collectList", RouteMeta.build(RouteType.ACTIVITY, CollectListActivity.class, "/goods/collectlist", "goods", null, -1, Integer.MIN_VALUE));
    atlas.put("/goods/goodsDetial", RouteMeta.build(RouteType.ACTIVITY, GoodsDetailActivity.class, "/goods/goodsdetial", "goods", null, -1, Integer.MIN_VALUE));
    atlas.put("/goods/goodslist", RouteMeta.build(RouteType.ACTIVITY, GoodsListActivity.class, "/goods/goodslist", "goods", null, -1, Integer.MIN_VALUE));
    atlas.put("/goods/rob", RouteMeta.build(RouteType.ACTIVITY, RobActivity.class, "/goods/rob", "goods", null, -1, Integer.MIN_VALUE));
    atlas.put("/goods/search", RouteMeta.build(RouteType.ACTIVITY, SearchGoodsActivity.class, "/goods/search", "goods", null, -1, Integer.MIN_VALUE));
    // Map.put replaces any earlier entry with the same key, so a path registered twice keeps only
    // the last class written.
    atlas.put("/goods/tg", RouteMeta.build(RouteType.ACTIVITY, TGActivity.class, "/goods/tg", "goods", null, -1, Integer.MIN_VALUE));
  }
}
