// Stand-in backend replacement for tests and the start runner: home, categories, goods list/detail/comments, coupons, collects, flash sale, group-buy, cart.
package stubserver;

import static stubserver.BackendServer.msg;
import static stubserver.Db.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class GoodsRoutes {
    static void install(BackendServer s) {
        Db db = s.db;

        s.pub("/app/index/index", r -> {
            List<JsonObject> cities = db.all("home");
            JsonObject h = db.get("home", r.i("city_id"));
            if (h == null) h = cities.get(0);
            return o("banner", db.banners(arr(h, "banner")),
                    "type", db.all("categories").stream().map(c -> o("id", i(c, "id"), "img_url", db.img(s(c, "img")), "type_name", s(c, "name"))).collect(Collectors.toList()),
                    "notice", db.all("notices").stream().map(n -> o("id", i(n, "id"), "title", s(n, "title"))).collect(Collectors.toList()),
                    "act", db.act(h.getAsJsonObject("act")),
                    "pro_list", ints(h, "hot").stream().map(id -> db.goods(db.get("goods", id))).collect(Collectors.toList()),
                    "prov", cities.stream().map(c -> o("id", i(c, "id"), "name", s(db.region(i(c, "id")), "name"))).collect(Collectors.toList()));
        });

        s.pub("/app/product/type", r -> o("type_list", db.all("categories").stream().map(c -> o("id", i(c, "id"), "type_name", s(c, "name"),
                "sub", objs(c, "sub").stream().map(x -> o("id", i(x, "id"), "type_name", s(x, "name"), "img_url", db.img(s(x, "img")))).collect(Collectors.toList())))
                .collect(Collectors.toList())));
        s.pub("/app/product/pro_list", r -> {
            String title = r.s("title").trim();
            int type = r.p.containsKey("type_id") ? r.i("type_id") : -1;
            Comparator<JsonObject> by;
            switch (r.s("t")) {
                case "xl": by = Comparator.comparingInt(g -> i(g, "order_total")); break;
                case "jg": by = Comparator.comparingDouble(g -> d(g, "pro_money")); break;
                case "pl": by = Comparator.comparingInt(g -> i(g, "comment_total")); break;
                default: by = Comparator.comparingInt(g -> i(g, "id"));
            }
            if (!"asc".equals(r.s("sort"))) by = by.reversed();
            List<JsonObject> l = db.where("goods", g -> i(g, "show") == 1 && s(g, "title").contains(title)
                    && (type == -1 || i(g, "type_id") == type || top(db, i(g, "type_id")) == type))
                    .stream().map(db::goods).sorted(by).collect(Collectors.toList());
            return page(l, r.page(), "list");
        });
        s.pub("/app/product/product_info", r -> {
            JsonObject g = shown(db, r.i("pro_id"));
            int id = i(g, "id");
            JsonObject pro = db.goods(g);
            JsonArray specs = new JsonArray();
            String robStr = "";
            for (JsonElement e : arr(g, "specs")) {
                JsonObject sp = e.getAsJsonObject(), rob = db.rob(id, i(sp, "gg_id"));
                specs.add(o("gg_id", i(sp, "gg_id"), "money", m(db.price(g, sp)), "gg_name", s(sp, "gg_name"), "stock", i(sp, "stock")));
                if (rob != null && robStr.isEmpty()) robStr = "限时抢购 " + s(sp, "gg_name") + " ¥" + s(rob, "rob_money") + "，仅剩" + i(rob, "stock") + "件";
            }
            pro.add("banner_list", db.imgs(g, "imgs"));
            pro.addProperty("desc", s(g, "desc"));
            pro.addProperty("freight", s(g, "freight"));
            pro.addProperty("product_point", s(g, "point"));
            pro.addProperty("rob_str", robStr);
            pro.add("para_list", specs);
            JsonObject col = db.first("collects", c -> i(c, "user_id") == r.uid() && i(c, "pro_id") == id);
            return o("pro", pro, "share", db.share(s(g, "title"), s(g, "img"), s(g, "desc"), "goods_" + id),
                    "pro_is_collect", col != null, "collect_id", col == null ? 0 : i(col, "id"));
        });
        s.pub("/app/product/product_content", r -> o("content", s(shown(db, r.i("pro_id")), "content")));
        s.pub("/app/product/product_comment", r -> page(rev(db.where("pcomments", c -> i(c, "pro_id") == r.i("pro_id"))).stream().map(c -> {
            JsonObject u = db.user(i(c, "user_id"));
            return o("content", s(c, "content"), "comment_time", s(c, "time"), "user_name", s(u, "name"), "img_url", db.img(s(u, "img")),
                    "gg_name", s(c, "gg_name"), "num", i(c, "num"), "comment_img", db.imgs(c, "imgs"));
        }).collect(Collectors.toList()), r.page(), "comment"));

        s.pub("/app/product/get_ticket_list", r -> o("ticket", db.all("tickets").stream().map(tk -> o("id", i(tk, "id"), "title", s(tk, "title"),
                "jian_money", s(tk, "jian_money"), "man_money", s(tk, "man_money"), "is_get", claimed(db, r.uid(), i(tk, "id"))))
                .collect(Collectors.toList())));
        s.auth("/app/user/user_add_ticket", r -> {
            JsonObject tk = db.need("tickets", r.i("ticket_id"), "优惠券不存在");
            if (claimed(db, r.uid(), i(tk, "id"))) throw new Fail("您已领取过该优惠券");
            db.add("user_tickets", o("user_id", r.uid(), "ticket_id", i(tk, "id"), "used", 0, "expire", System.currentTimeMillis() + i(tk, "days") * 24 * HOUR));
            return msg("领取成功");
        });

        s.auth("/app/user/user_add_pro", r -> {
            int pro = i(shown(db, r.i("pro_id")), "id");
            JsonObject c = db.first("collects", x -> i(x, "user_id") == r.uid() && i(x, "pro_id") == pro);
            if (c == null) c = db.add("collects", o("user_id", r.uid(), "pro_id", pro));
            return new BackendServer.Res("收藏成功", o("coll_id", i(c, "id")));
        });
        s.auth("/app/user/user_product_del", r -> {
            if (!db.all("collects").removeIf(x -> i(x, "id") == r.i("id") && i(x, "user_id") == r.uid())) throw new Fail("收藏不存在");
            return msg("已取消收藏");
        });
        s.auth("/app/user/user_product", r -> page(rev(db.where("collects", x -> i(x, "user_id") == r.uid())).stream().map(c -> {
            JsonObject g = db.goods(db.get("goods", i(c, "pro_id")));
            g.addProperty("id", i(c, "id"));
            return g;
        }).collect(Collectors.toList()), r.page(), "list"));

        s.pub("/app/index/rob", r -> {
            long now = System.currentTimeMillis();
            return o("rob", db.where("robs", x -> l(x, "end") > now).stream().sorted(Comparator.comparingLong(x -> l(x, "start")))
                            .map(x -> o("id", i(x, "id"), "title", s(x, "title"), "status", l(x, "start") <= now ? 1 : 0)).collect(Collectors.toList()),
                    "act", db.act(db.cfg.getAsJsonObject("rob_act")), "banner", db.banners(db.cfg.getAsJsonArray("rob_banner")));
        });
        s.pub("/app/index/rob_product", r -> o("list", objs(db.need("robs", r.i("id"), "场次不存在"), "goods").stream().map(x -> {
            JsonObject g = db.get("goods", i(x, "pro_id")), sp = db.spec(g, i(x, "gg_id"));
            return o("id", i(g, "id"), "pro_id", i(g, "id"), "title", s(g, "title"), "img_url", db.img(s(g, "img")), "gg_name", s(sp, "gg_name"),
                    "rob_money", s(x, "rob_money"), "money", s(sp, "money"), "stock", i(x, "stock"));
        }).collect(Collectors.toList()), "totalpage", 1));

        s.pub("/app/index/group", r -> o("group", db.where("groups", x -> l(x, "end_time") * 1000 > System.currentTimeMillis()).stream().map(x -> {
                    JsonObject v = group(db, x);
                    v.addProperty("id", i(x, "id"));
                    v.addProperty("money", s(v, "yuan_money"));
                    return v;
                }).filter(v -> s(v, "title").contains(r.s("title").trim())).collect(Collectors.toList()),
                "act", db.act(db.cfg.getAsJsonObject("group_act")), "banner", db.banners(db.cfg.getAsJsonArray("group_banner")), "totalpage", 1));
        s.pub("/app/product/group_info", r -> {
            JsonObject x = activeGroup(db, r.i("id")), g = db.get("goods", i(x, "pro_id")), v = group(db, x);
            v.add("banner_list", db.imgs(g, "imgs"));
            v.addProperty("content", s(g, "content"));
            v.addProperty("desc", s(g, "desc"));
            return o("group", v, "share", db.share(s(g, "title") + " " + i(x, "group_total") + "人团", s(g, "img"), s(g, "desc"), "group_" + i(x, "id")));
        });

        s.auth("/app/order/cart_add", r -> {
            JsonObject g = shown(db, r.i("pro_id")), sp = db.spec(g, r.i("gg_id"));
            if (sp == null) throw new Fail("请选择规格");
            int num = r.i("num"), pro = i(g, "id"), gg = i(sp, "gg_id");
            if (num < 1) throw new Fail("请选择数量");
            if (r.i("type") == 2) {
                if (num > i(sp, "stock")) throw new Fail("库存不足");
                r.me().add("buy", o("pro_id", pro, "gg_id", gg, "num", num));
                return msg("success");
            }
            JsonObject c = db.first("carts", x -> i(x, "user_id") == r.uid() && i(x, "pro_id") == pro && i(x, "gg_id") == gg);
            if ((c == null ? 0 : i(c, "num")) + num > i(sp, "stock")) throw new Fail("库存不足");
            if (c == null) db.add("carts", o("user_id", r.uid(), "pro_id", pro, "gg_id", gg, "num", num));
            else c.addProperty("num", i(c, "num") + num);
            return msg("已加入购物车");
        });
        s.auth("/app/order/cart", r -> o("list", db.where("carts", x -> i(x, "user_id") == r.uid()).stream().map(c -> {
            JsonObject g = db.get("goods", i(c, "pro_id")), sp = db.spec(g, i(c, "gg_id"));
            return o("id", i(g, "id"), "cart_id", i(c, "id"), "title", s(g, "title"), "money", m(db.price(g, sp)), "img_url", db.img(s(g, "img")),
                    "gg_name", s(sp, "gg_name"), "stock", i(sp, "stock"), "num", i(c, "num"));
        }).collect(Collectors.toList())));
        s.auth("/app/order/order_cart_save", r -> {
            JsonArray sel = new JsonArray();
            for (JsonElement e : new JsonParser().parse(r.s("json").isEmpty() ? "[]" : r.s("json")).getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject(), c = db.first("carts", y -> i(y, "id") == i(x, "id") && i(y, "user_id") == r.uid());
                if (c == null) continue;
                c.addProperty("num", Math.max(1, i(x, "num")));
                sel.add(i(c, "id"));
            }
            if (sel.size() == 0) throw new Fail("请选择要结算的商品");
            r.me().add("checkout", sel);
            return msg("success");
        });
        s.auth("/app/order/cart_del", r -> {
            if (!db.all("carts").removeIf(x -> i(x, "id") == r.i("id") && i(x, "user_id") == r.uid())) throw new Fail("商品不存在");
            return msg("删除成功");
        });
    }

    /** Top category id of a sub-category id (0 if none). */
    static int top(Db db, int sub) {
        for (JsonObject c : db.all("categories")) for (JsonElement e : arr(c, "sub")) if (i(e.getAsJsonObject(), "id") == sub) return i(c, "id");
        return 0;
    }

    static JsonObject shown(Db db, int id) {
        JsonObject g = db.get("goods", id);
        if (g == null || i(g, "show") != 1) throw new Fail("该商品已下架");
        return g;
    }

    static boolean claimed(Db db, int uid, int ticket) {
        return uid != 0 && db.first("user_tickets", x -> i(x, "user_id") == uid && i(x, "ticket_id") == ticket) != null;
    }

    static JsonObject activeGroup(Db db, int id) {
        JsonObject x = db.need("groups", id, "团购不存在");
        if (l(x, "end_time") * 1000 <= System.currentTimeMillis()) throw new Fail("团购已结束");
        return x;
    }

    /** A group-buy in the detail shape (goods.bean.TGGoods). */
    static JsonObject group(Db db, JsonObject x) {
        JsonObject g = db.get("goods", i(x, "pro_id")), sp = db.spec(g, i(x, "gg_id"));
        return o("pro_id", i(g, "id"), "group_money", s(x, "group_money"), "group_total", i(x, "group_total"),
                "group_surplus_total", Math.max(0, i(x, "group_total") - i(x, "joined")), "gg_name", s(sp, "gg_name"), "yuan_money", s(sp, "money"),
                "title", s(g, "title"), "img_url", db.img(s(g, "img")), "end_time", l(x, "end_time"));
    }
}
