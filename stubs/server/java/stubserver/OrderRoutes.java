// Stand-in backend replacement for tests and the start runner: order confirm and pricing, orders and their status actions, pay info, comments, refunds, addresses, regions.
package stubserver;

import static stubserver.BackendServer.msg;
import static stubserver.Db.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class OrderRoutes {
    static final Map<Integer, String> STATUS = Map.of(0, "待支付", 1, "待发货", 2, "待收货", 3, "待评价", 4, "已完成", 8, "已取消", 9, "退款中");

    static void install(BackendServer s) {
        Db db = s.db;

        s.auth("/app/order/order_cart_info", r -> {
            List<JsonObject> lines = lines(db, r.me(), r.i("type"));
            double pro = price(db, r.me(), lines, 0, 0)[0];
            return o("list", lines.stream().map(x -> goodsLine(db, x, i(x, "cart_id"))).collect(Collectors.toList()),
                    "address", db.addressJson(db.defaultAddress(r.uid())),
                    "ticket", usable(db, r.uid(), pro).stream().map(ut -> {
                        JsonObject tk = db.get("tickets", i(ut, "ticket_id"));
                        return o("title", s(tk, "title"), "id", i(ut, "id"));
                    }).collect(Collectors.toList()),
                    "point", points(db, r.me(), pro), "point_str", pointStr(db, r.me()));
        });
        s.auth("/app/order/order_result", r -> {
            double[] p = price(db, r.me(), lines(db, r.me(), r.i("type")), r.i("ticket_id"), r.i("point"));
            return o("order", o("total_order", m(p[4]), "order_pro", m(p[0]), "total_num", (int) p[5], "freight", m(p[1]), "ticket_money", m(p[2])));
        });
        s.auth("/app/order/order", r -> {
            int type = r.i("type");
            List<JsonObject> lines = lines(db, r.me(), type);
            double[] p = price(db, r.me(), lines, r.i("ticket_id"), r.i("point"));
            JsonObject order = create(db, r, lines, p, r.s("order_money"), 0);
            if (type == 1) {
                List<Integer> ids = ints(r.me(), "checkout");
                db.all("carts").removeIf(c -> ids.contains(i(c, "id")) && i(c, "user_id") == r.uid());
                r.me().remove("checkout");
            } else r.me().remove("buy");
            return new BackendServer.Res("下单成功", o("order_cn", s(order, "order_cn"), "id", i(order, "id")));
        });

        s.auth("/app/order/order_group_info", r -> {
            List<JsonObject> lines = groupLines(db, r.i("id"));
            JsonObject v = GoodsRoutes.group(db, activeGroup(db, r.i("id"))), x = lines.get(0);
            return o("list", List.of(o("group_money", s(v, "group_money"), "group_total", i(v, "group_total"), "group_surplus_total", i(v, "group_surplus_total"),
                            "gg_name", s(v, "gg_name"), "title", s(v, "title"), "img_url", s(v, "img_url"), "freight", m(d(x, "freight")), "num", 1)),
                    "address", db.addressJson(db.defaultAddress(r.uid())), "point", points(db, r.me(), d(x, "money")), "point_str", pointStr(db, r.me()));
        });
        s.auth("/app/order/order_group_result", r -> {
            double[] p = price(db, r.me(), groupLines(db, r.i("id")), 0, r.i("point"));
            return o("order", o("total_order", m(p[4]), "order_pro", m(p[0]), "total_num", 1, "freight", m(p[1]), "scale", m(p[3])));
        });
        s.auth("/app/order/group_order", r -> {
            List<JsonObject> lines = groupLines(db, r.i("id"));
            JsonObject order = create(db, r, lines, price(db, r.me(), lines, 0, r.i("point")), r.s("order_total"), r.i("id"));
            JsonObject grp = db.get("groups", r.i("id"));
            grp.addProperty("joined", i(grp, "joined") + 1);
            return new BackendServer.Res("下单成功", o("order_cn", s(order, "order_cn"), "id", i(order, "id")));
        });

        s.auth("/app/order/order_pay", r -> {
            JsonObject o = db.first("orders", x -> s(x, "order_cn").equals(r.s("order_cn")) && i(x, "user_id") == r.uid());
            if (o == null || i(o, "status") != 0) throw new Fail("订单状态已变化");
            int type = r.i("pay_type");
            if (type != 1 && type != 2) throw new Fail("请选择支付方式");
            o.addProperty("pay_type", type);
            // The order string and payment object returned below carry fixed app, partner and sign
            // values, so they hold no merchant signature, while the real payment services issue
            // signed parameters and check them before paying.
            String cn = s(o, "order_cn"), total = s(o, "total");
            // payment itself is the host's payment stand-in; this only hands out the request parameters
            return o("order_total_money", total,
                    "alipay", type == 1 ? "app_id=stub&out_trade_no=" + cn + "&total_amount=" + total + "&subject=" + cn : null,
                    "wechat", type == 2 ? o("noncestr", Long.toHexString(System.nanoTime()), "partnerid", "stub", "sign", "stub",
                            "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "prepayid", "wx" + cn, "packageValue", "Sign=WXPay") : null);
        });
        s.auth("/app/user/order_list", r -> {
            int t = r.i("t");
            return page(rev(db.where("orders", x -> i(x, "user_id") == r.uid() && !x.has("deleted") && (t == -1 || i(x, "status") == t)))
                    .stream().map(x -> {
                        JsonObject v = o("order_cn", s(x, "order_cn"), "id", i(x, "id"), "order_status", i(x, "status"), "order_product_num", count(x),
                                "order_time", s(x, "order_time"), "order_total_money", s(x, "total"), "order_status_str", STATUS.get(i(x, "status")),
                                "product", products(db, x), "pay_type", i(x, "pay_type"), "order_top_str", topStr(x));
                        return v;
                    }).collect(Collectors.toList()), r.page(), "order");
        });
        s.auth("/app/user/order_info", r -> {
            JsonObject x = mine(db, r);
            int pt = i(x, "pay_type");
            return o("product", products(db, x), "order", o("id", i(x, "id"), "order_cn", s(x, "order_cn"), "order_total_money", s(x, "total"),
                    "order_pro_money", s(x, "pro_money"), "order_freight", s(x, "freight"), "ticket_money", s(x, "ticket_money"),
                    "point_scale_money", s(x, "point_money"), "order_status", i(x, "status"), "order_status_str", STATUS.get(i(x, "status")),
                    "pay_type_str", pt == 1 ? "支付宝" : pt == 2 ? "微信" : "未支付", "pay_type", pt, "pay_time", s(x, "pay_time"),
                    "order_time", s(x, "order_time"), "order_top_str", topStr(x), "address_name", s(x, "addr_name"), "address_str", s(x, "addr_str"),
                    "express_info", s(x, "express"), "address_tel", s(x, "addr_tel")));
        });
        s.auth("/app/order/submit_get", r -> {
            move(mine(db, r), 2, 3, "当前订单不能确认收货");
            return msg("已确认收货");
        });
        s.auth("/app/order/order_close", r -> {
            JsonObject x = mine(db, r);
            move(x, 0, 8, "当前订单不能取消");
            JsonObject ut = db.get("user_tickets", i(x, "ticket_id"));
            if (ut != null) ut.addProperty("used", 0);
            if (i(x, "point") > 0) addPoints(db, r.me(), "取消订单退还", i(x, "point"));
            for (JsonObject it : objs(x, "items")) {
                JsonObject sp = db.spec(db.get("goods", i(it, "pro_id")), i(it, "gg_id"));
                sp.addProperty("stock", i(sp, "stock") + i(it, "num"));
            }
            return msg("订单已取消");
        });
        s.auth("/app/order/order_del", r -> {
            JsonObject x = mine(db, r);
            if (!List.of(3, 4, 8, 9).contains(i(x, "status"))) throw new Fail("当前订单不能删除");
            x.addProperty("deleted", true);
            return msg("订单已删除");
        });
        s.auth("/app/order/order_refund_save", r -> {
            JsonObject x = mine(db, r);
            move(x, 1, 9, "当前订单不能申请退货");
            x.addProperty("refund_time", now());
            return msg("申请已提交，请等待审核");
        });
        s.auth("/app/order/add_comment_save", r -> {
            JsonObject x = mine(db, r);
            if (i(x, "status") != 3) throw new Fail("该订单不能评价");
            for (JsonElement e : new JsonParser().parse(r.s("json").isEmpty() ? "[]" : r.s("json")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject(), it = objs(x, "items").stream().filter(y -> i(y, "id") == i(c, "id")).findFirst().orElse(null);
                if (it == null) continue;
                JsonArray imgs = new JsonArray();
                r.f.forEach((k, u) -> { if (k.startsWith(i(it, "id") + "[")) imgs.add(db.saveUpload(u)); });
                if (s(c, "msg").trim().isEmpty() && imgs.size() == 0) continue;
                db.add("pcomments", o("pro_id", i(it, "pro_id"), "user_id", r.uid(), "gg_name", s(it, "gg_name"), "num", i(it, "num"),
                        "content", s(c, "msg").trim(), "imgs", imgs, "time", now()));
            }
            x.addProperty("status", 4);
            return msg("评论成功");
        });
        s.auth("/app/order/order_product_refund", r -> {
            JsonObject x = null, it = null;
            for (JsonObject o : db.where("orders", y -> i(y, "user_id") == r.uid() && !y.has("deleted")))
                for (JsonObject y : objs(o, "items")) if (i(y, "id") == r.i("id")) { x = o; it = y; }
            if (it == null) throw new Fail("订单商品不存在");
            if (i(x, "status") < 1 || i(x, "status") > 3) throw new Fail("当前订单不能申请退款");
            if (i(it, "refund") != 0) throw new Fail("已申请过退款");
            int type = r.i("type"), num = r.i("num");
            if (type != 1 && type != 2) throw new Fail("请选择退款类型");
            if (num < 1 || num > i(it, "num")) throw new Fail("您最多可提交数量为" + i(it, "num"));
            JsonArray imgs = new JsonArray();
            r.f.forEach((k, u) -> { if (k.startsWith("file[")) imgs.add(db.saveUpload(u)); });
            it.addProperty("refund", type);
            db.add("refunds", o("user_id", r.uid(), "order_cn", s(x, "order_cn"), "item_id", i(it, "id"), "type", type, "num", num,
                    "remark", r.s("remark"), "imgs", imgs, "time", now()));
            return msg("申请成功");
        });
        s.auth("/app/refund/order_refund_list", r -> page(rev(db.where("orders", x -> i(x, "user_id") == r.uid() && !x.has("deleted") && i(x, "status") == 9))
                .stream().map(x -> o("order_cn", s(x, "order_cn"), "id", i(x, "id"), "order_product_num", count(x), "refund_time", s(x, "refund_time"),
                        "order_total_money", s(x, "total"), "refund_status_str", "退款审核中", "product", products(db, x)))
                .collect(Collectors.toList()), r.page(), "list"));
        s.auth("/app/refund/order_refund_product_list", r -> page(rev(db.where("refunds", x -> i(x, "user_id") == r.uid())).stream().map(x -> {
            JsonObject order = db.first("orders", y -> s(y, "order_cn").equals(s(x, "order_cn")));
            JsonObject it = objs(order, "items").stream().filter(y -> i(y, "id") == i(x, "item_id")).findFirst().get();
            return o("order_cn", s(x, "order_cn"), "img_url", db.img(s(it, "img")), "pro_name", s(it, "title"), "refund_time", s(x, "time"),
                    "gg_name", s(it, "gg_name"), "money", s(it, "money"), "refund_status_str", i(x, "type") == 1 ? "退款审核中" : "退货审核中",
                    "refund_num", String.valueOf(i(x, "num")), "shihfu_money", m(d(it, "money") * i(it, "num")), "shitui_money", m(d(it, "money") * i(x, "num")));
        }).collect(Collectors.toList()), r.page(), "list"));

        s.auth("/app/user/user_address", r -> {
            List<JsonObject> l = db.where("addresses", a -> i(a, "user_id") == r.uid());
            l.sort((a, b) -> i(b, "is_default") - i(a, "is_default"));
            return o("address", l.stream().map(db::addressJson).collect(Collectors.toList()));
        });
        s.auth("/app/user/address_save", r -> {
            JsonObject p = db.region(r.i("prov_id")), c = db.region(r.i("city_id")), a = db.region(r.i("area_id"));
            if (r.s("consignee").trim().isEmpty()) throw new Fail("请输入收货人");
            if (!r.s("link_tel").replace(" ", "").matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
            if (p == null || c == null || a == null || i(p, "pid") != 1 || i(c, "pid") != i(p, "id") || i(a, "pid") != i(c, "id")) throw new Fail("请选择所在地区");
            if (r.s("street").trim().isEmpty()) throw new Fail("请输入详细地址");
            JsonObject addr = r.i("id") == 0 ? db.add("addresses", o("user_id", r.uid()))
                    : db.first("addresses", x -> i(x, "id") == r.i("id") && i(x, "user_id") == r.uid());
            if (addr == null) throw new Fail("地址不存在");
            boolean def = "1".equals(r.s("is_default")) || db.where("addresses", x -> i(x, "user_id") == r.uid() && x != addr && i(x, "is_default") == 1).isEmpty();
            if (def) db.where("addresses", x -> i(x, "user_id") == r.uid()).forEach(x -> x.addProperty("is_default", 0));
            for (String k : new String[]{"prov_id", "city_id", "area_id"}) addr.addProperty(k, r.i(k));
            addr.addProperty("consignee", r.s("consignee").trim());
            addr.addProperty("link_tel", r.s("link_tel").replace(" ", ""));
            addr.addProperty("street", r.s("street").trim());
            addr.addProperty("is_default", def ? 1 : 0);
            return msg("保存成功");
        });
        s.auth("/app/user/address_del", r -> {
            JsonObject a = db.first("addresses", x -> i(x, "id") == r.i("id") && i(x, "user_id") == r.uid());
            if (a == null) throw new Fail("地址不存在");
            db.all("addresses").remove(a);
            JsonObject next = db.defaultAddress(r.uid());
            if (next != null) next.addProperty("is_default", 1);
            return msg("删除成功");
        });
        s.pub("/app/index/area", r -> o("area", db.where("regions", x -> i(x, "pid") == r.i("pid")).stream()
                .map(x -> o("id", i(x, "id"), "name", s(x, "name"))).collect(Collectors.toList())));
    }

    /** The goods being checked out: type 1 = the saved cart selection, 2 = the buy-now item. */
    static List<JsonObject> lines(Db db, JsonObject me, int type) {
        List<JsonObject> src = new ArrayList<>();
        if (type == 1) for (int id : ints(me, "checkout")) {
            JsonObject c = db.first("carts", x -> i(x, "id") == id && i(x, "user_id") == i(me, "id"));
            if (c != null) src.add(c);
        }
        else if (type == 2 && me.has("buy")) src.add(me.getAsJsonObject("buy"));
        if (src.isEmpty()) throw new Fail("没有要结算的商品");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : src) {
            JsonObject g = db.get("goods", i(c, "pro_id")), sp = db.spec(g, i(c, "gg_id"));
            out.add(line(db, g, sp, i(c, "num"), db.price(g, sp), type == 1 ? i(c, "id") : 0));
        }
        return out;
    }

    static List<JsonObject> groupLines(Db db, int id) {
        JsonObject x = activeGroup(db, id), g = db.get("goods", i(x, "pro_id"));
        if (i(x, "group_total") - i(x, "joined") <= 0) throw new Fail("该团已满");
        return List.of(line(db, g, db.spec(g, i(x, "gg_id")), 1, d(x, "group_money"), 0));
    }

    static JsonObject activeGroup(Db db, int id) { return GoodsRoutes.activeGroup(db, id); }

    static JsonObject line(Db db, JsonObject g, JsonObject sp, int num, double money, int cartId) {
        return o("pro_id", i(g, "id"), "gg_id", i(sp, "gg_id"), "num", num, "cart_id", cartId, "money", m(money), "title", s(g, "title"),
                "gg_name", s(sp, "gg_name"), "img", s(g, "img"), "freight", d(g, "freight"));
    }

    static JsonObject goodsLine(Db db, JsonObject x, int id) {
        return o("pro_id", i(x, "pro_id"), "id", id, "img_url", db.img(s(x, "img")), "title", s(x, "title"), "gg_name", s(x, "gg_name"),
                "money", s(x, "money"), "num", i(x, "num"), "apply_refund_status", i(x, "refund"));
    }

    static List<JsonObject> products(Db db, JsonObject order) {
        return objs(order, "items").stream().map(x -> goodsLine(db, x, i(x, "id"))).collect(Collectors.toList());
    }

    static int count(JsonObject order) { return objs(order, "items").stream().mapToInt(x -> i(x, "num")).sum(); }

    static String topStr(JsonObject order) { return i(order, "status") == 0 ? "请在下单后30分钟内完成支付" : ""; }

    /** The user's coupons that are unused, not expired and whose threshold the goods total reaches. */
    static List<JsonObject> usable(Db db, int uid, double pro) {
        long now = System.currentTimeMillis();
        return db.where("user_tickets", x -> i(x, "user_id") == uid && i(x, "used") == 0 && l(x, "expire") > now
                && d(db.get("tickets", i(x, "ticket_id")), "man_money") <= pro);
    }

    static List<JsonObject> points(Db db, JsonObject me, double pro) {
        int rate = i(db.cfg, "point_rate");
        return ints(db.cfg, "point_options").stream().filter(p -> p <= i(me, "point") && (double) p / rate <= pro)
                .map(p -> o("title", "使用" + p + "积分抵扣" + m((double) p / rate) + "元", "point", p, "money", m((double) p / rate)))
                .collect(Collectors.toList());
    }

    static String pointStr(Db db, JsonObject me) { return "共" + i(me, "point") + "积分，" + i(db.cfg, "point_rate") + "积分抵1元"; }

    /** {goods total, freight, coupon, points money, total to pay, goods count}: total = goods + freight - coupon - points. */
    static double[] price(Db db, JsonObject me, List<JsonObject> lines, int ticket, int point) {
        double pro = 0, freight = 0, tm = 0;
        int n = 0;
        for (JsonObject x : lines) {
            pro += d(x, "money") * i(x, "num");
            freight = Math.max(freight, d(x, "freight"));
            n += i(x, "num");
        }
        if (ticket != 0) {
            JsonObject ut = usable(db, i(me, "id"), pro).stream().filter(x -> i(x, "id") == ticket).findFirst().orElseThrow(() -> new Fail("优惠券不可用"));
            tm = d(db.get("tickets", i(ut, "ticket_id")), "jian_money");
        }
        if (point < 0 || point > i(me, "point")) throw new Fail("积分不足");
        double pm = (double) point / i(db.cfg, "point_rate");
        if (pm > pro + freight - tm) throw new Fail("积分抵扣超出订单金额");
        return new double[]{pro, freight, tm, pm, pro + freight - tm - pm, n};
    }

    /** Creates an unpaid order: checks the address, amount and stock, takes stock, the coupon and points. */
    static JsonObject create(Db db, BackendServer.Req r, List<JsonObject> lines, double[] p, String money, int groupId) {
        JsonObject me = r.me(), addr = db.first("addresses", a -> i(a, "id") == r.i("address_id") && i(a, "user_id") == r.uid());
        if (addr == null) throw new Fail("请选择收货地址");
        try {
            if (!m(Double.parseDouble(money)).equals(m(p[4]))) throw new Fail("订单金额已变化，请重新确认");
        } catch (NumberFormatException e) {
            throw new Fail("订单金额有误");
        }
        for (JsonObject x : lines)
            if (i(db.spec(db.get("goods", i(x, "pro_id")), i(x, "gg_id")), "stock") < i(x, "num")) throw new Fail(s(x, "title") + " 库存不足");
        JsonArray items = new JsonArray();
        for (JsonObject x : lines) {
            JsonObject g = db.get("goods", i(x, "pro_id")), sp = db.spec(g, i(x, "gg_id")), rob = db.rob(i(g, "id"), i(sp, "gg_id"));
            sp.addProperty("stock", i(sp, "stock") - i(x, "num"));
            g.addProperty("sales", i(g, "sales") + i(x, "num"));
            if (rob != null && groupId == 0) rob.addProperty("stock", Math.max(0, i(rob, "stock") - i(x, "num")));
            items.add(o("id", ++db.seq, "pro_id", i(g, "id"), "gg_id", i(sp, "gg_id"), "title", s(x, "title"), "gg_name", s(x, "gg_name"),
                    "img", s(x, "img"), "money", s(x, "money"), "num", i(x, "num"), "refund", 0));
        }
        int ticket = r.i("ticket_id"), point = r.i("point");
        if (ticket != 0) db.get("user_tickets", ticket).addProperty("used", 1);
        if (point > 0) addPoints(db, me, "订单抵扣", -point);
        JsonObject ad = db.addressJson(addr);
        JsonObject order = db.add("orders", o("user_id", r.uid(), "status", 0, "items", items, "pro_money", m(p[0]), "freight", m(p[1]),
                "ticket_money", m(p[2]), "point_money", m(p[3]), "total", m(p[4]), "ticket_id", ticket, "point", point, "pay_type", 0,
                "order_time", now(), "pay_time", "", "addr_name", s(ad, "consignee"), "addr_tel", s(ad, "link_tel"), "addr_str", s(ad, "address"),
                "express", "", "group_id", groupId));
        order.addProperty("order_cn", "SM" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + i(order, "id"));
        return order;
    }

    static void addPoints(Db db, JsonObject me, String title, int delta) {
        me.addProperty("point", i(me, "point") + delta);
        db.add("points", o("user_id", i(me, "id"), "title", title, "opt", delta < 0 ? 2 : 1, "point", Math.abs(delta), "time", now()));
    }

    static JsonObject mine(Db db, BackendServer.Req r) {
        JsonObject x = db.first("orders", y -> i(y, "id") == r.i("id") && i(y, "user_id") == r.uid() && !y.has("deleted"));
        if (x == null) throw new Fail("订单不存在");
        return x;
    }

    static void move(JsonObject order, int from, int to, String err) {
        if (i(order, "status") != from) throw new Fail(err);
        order.addProperty("status", to);
    }
}
