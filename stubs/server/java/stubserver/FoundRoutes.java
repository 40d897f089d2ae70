// Stand-in backend replacement for tests and the start runner: shops (list, near, regions, detail) and the "found" community (posts, likes, collects, follows, comments, dynamics, videos).
package stubserver;

import static stubserver.BackendServer.msg;
import static stubserver.Db.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

final class FoundRoutes {
    static void install(BackendServer s) {
        Db db = s.db;

        s.pub("/app/store/index", r -> {
            int area = r.i("area_id");
            String name = r.s("store_name").trim();
            boolean near = !r.s("lat").trim().isEmpty() && !r.s("lng").trim().isEmpty();
            double lat = near ? Double.parseDouble(r.s("lat")) : 0, lng = near ? Double.parseDouble(r.s("lng")) : 0;
            List<JsonObject> l = db.where("shops", x -> s(x, "store_name").contains(name)
                    && (area <= 1 || i(x, "prov_id") == area || i(x, "city_id") == area || i(x, "area_id") == area));
            if (near) l.sort(Comparator.comparingDouble(x -> km(d(x, "lat"), d(x, "lng"), lat, lng)));
            return page(l.stream().map(x -> shop(x, near ? km(d(x, "lat"), d(x, "lng"), lat, lng) : -1, db)).collect(Collectors.toList()), r.page(), "store");
        });
        s.pub("/app/store/store_info", r -> o("info", shop(db.need("shops", r.i("st_id"), "门店不存在"), -1, db)));
        s.pub("/app/store/store_area", r -> o("area", db.where("regions", x -> i(x, "pid") == r.i("pid")
                && db.first("shops", sh -> i(sh, "prov_id") == i(x, "id") || i(sh, "city_id") == i(x, "id") || i(sh, "area_id") == i(x, "id")) != null)
                .stream().map(x -> o("id", i(x, "id"), "name", s(x, "name"))).collect(Collectors.toList())));

        s.pub("/app/find/forum_type", r -> o("forum", db.all("forum_types").stream().map(x -> o("id", i(x, "id"), "title", s(x, "title"))).collect(Collectors.toList())));
        s.pub("/app/find/forum_index", r -> posts(db, r, p -> (r.i("ft_id") == 0 || i(p, "ft_id") == r.i("ft_id")) && s(p, "title").contains(r.s("title").trim())));
        s.auth("/app/find/my_forum_index", r -> posts(db, r, p -> i(p, "user_id") == r.uid() && s(p, "title").contains(r.s("title").trim())));
        s.auth("/app/find/forum_collect_list", r -> posts(db, r, p -> in(p, "collect", r.uid())));
        s.auth("/app/find/follow_index", r -> page(rev(db.where("posts", p -> in(r.me(), "follow", i(p, "user_id")) && s(p, "title").contains(r.s("title").trim())))
                .stream().map(p -> {
                    JsonObject v = info(db, p, r.uid()), u = db.user(i(p, "user_id"));
                    v.addProperty("content_str", s(p, "content").replaceAll("<[^>]*>", ""));
                    v.addProperty("img_url", db.img(s(u, "img")));
                    v.addProperty("add_time", s(p, "time"));
                    v.addProperty("content_img_total", arr(p, "imgs").size());
                    v.add("content_img", db.imgs(p, "imgs"));
                    return v;
                }).collect(Collectors.toList()), r.page(), "list"));
        s.auth("/app/find/dynamic_index", r -> page(rev(db.where("dynamics", x -> i(x, "to_id") == r.uid())).stream().map(x -> {
            JsonObject u = db.user(i(x, "from_id")), p = db.get("posts", i(x, "forum_id"));
            return o("id", i(x, "id"), "user_name", s(u, "name"), "img_url", db.img(s(u, "img")), "forum_id", i(x, "forum_id"),
                    "forum_img_url", db.img(p == null || arr(p, "imgs").size() == 0 ? "" : arr(p, "imgs").get(0).getAsString()),
                    "content", s(x, "content"), "my_content", s(x, "my_content"), "add_time", s(x, "time"), "comment_id", i(x, "comment_id"), "type", i(x, "type"));
        }).collect(Collectors.toList()), r.page(), "list"));
        s.auth("/app/find/dynamic_del", r -> {
            if (!db.all("dynamics").removeIf(x -> i(x, "id") == r.i("id") && i(x, "to_id") == r.uid())) throw new Fail("动态不存在");
            return msg("删除成功");
        });
        s.pub("/app/find/video_index", r -> page(rev(db.all("videos")).stream().map(x -> o("id", i(x, "id"), "title", s(x, "title"),
                "video_img_url", db.img(s(x, "img")), "url", db.base + "html/video_" + i(x, "id"))).collect(Collectors.toList()), r.page(), "list"));

        s.auth("/app/find/forum_zan", r -> {
            JsonObject p = post(db, r.i("id"));
            if (in(p, "zan", r.uid())) throw new Fail("您已经点过赞了");
            put(p, "zan", r.uid());
            return msg("点赞成功");
        });
        s.auth("/app/find/forum_collect", r -> {
            JsonObject p = post(db, r.i("id"));
            if (in(p, "collect", r.uid())) throw new Fail("您已收藏过了");
            put(p, "collect", r.uid());
            return msg("收藏成功");
        });
        s.auth("/app/find/forum_collect_del", r -> {
            for (int id : ids(r.s("ids"))) { JsonObject p = db.get("posts", id); if (p != null) drop(p, "collect", r.uid()); }
            return msg("已取消收藏");
        });
        s.auth("/app/find/forum_del", r -> {
            List<Integer> ids = ids(r.s("ids"));
            if (!db.all("posts").removeIf(p -> ids.contains(i(p, "id")) && i(p, "user_id") == r.uid())) throw new Fail("没有可删除的文章");
            return msg("删除成功");
        });
        s.auth("/app/find/comment_zan", r -> {
            JsonObject c = db.need("comments", r.i("id"), "评论不存在");
            if (in(c, "zan", r.uid())) throw new Fail("您已经点过赞了");
            put(c, "zan", r.uid());
            return msg("点赞成功");
        });
        s.auth("/app/find/user_follow_add", r -> {
            int who = r.i("follow_user_id");
            if (db.user(who) == null) throw new Fail("用户不存在");
            if (who == r.uid()) throw new Fail("不能关注自己");
            if (r.i("type") == 2) { drop(r.me(), "follow", who); return msg("已取消关注"); }
            put(r.me(), "follow", who);
            return msg("关注成功");
        });
        s.pub("/app/find/forum_comment", r -> page(rev(db.where("comments", c -> i(c, "forum_id") == r.i("forum_id") && i(c, "comment_id") == 0))
                .stream().map(c -> {
                    JsonObject v = comment(db, c, r.uid());
                    v.add("sub", Db.el(db.where("comments", x -> i(x, "comment_id") == i(c, "id")).stream().map(x -> comment(db, x, r.uid())).collect(Collectors.toList())));
                    return v;
                }).collect(Collectors.toList()), r.page(), "list"));
        s.auth("/app/find/forum_comment_save", r -> {
            JsonObject p = post(db, r.i("forum_id"));
            String text = r.s("content").trim();
            if (text.isEmpty()) throw new Fail("评论内容不能为空");
            int parent = r.i("comment_id"), pid = r.i("pid");
            JsonObject top = parent == 0 ? null : db.first("comments", c -> i(c, "id") == parent && i(c, "forum_id") == i(p, "id") && i(c, "comment_id") == 0);
            if (parent != 0 && top == null) throw new Fail("评论不存在");
            JsonObject replied = pid != 0 ? db.get("comments", pid) : top;
            int to = parent == 0 ? i(p, "user_id") : replied == null ? r.i("reply_user_id") : i(replied, "user_id");
            JsonObject c = db.add("comments", o("forum_id", i(p, "id"), "user_id", r.uid(), "content", text, "comment_id", parent,
                    "reply_user_id", parent == 0 ? 0 : to, "pid", pid, "time", now()));
            if (to != r.uid() && to != 0) db.add("dynamics", o("to_id", to, "from_id", r.uid(), "forum_id", i(p, "id"), "comment_id", i(c, "id"),
                    "type", parent == 0 ? 1 : 2, "content", text, "my_content", parent == 0 ? s(p, "title") : s(replied, "content"), "time", now()));
            return msg("评论成功");
        });
        s.pub("/app/find/forum_info", r -> {
            JsonObject p = post(db, r.i("id")), u = db.user(i(p, "user_id"));
            p.addProperty("see", i(p, "see") + 1);
            int id = i(p, "id");
            return o("content_img", db.imgs(p, "imgs"),
                    "forum", o("id", id, "see_total", i(p, "see"), "zan_total", arr(p, "zan").size(), "is_zan", in(p, "zan", r.uid()),
                            "is_collect", in(p, "collect", r.uid()), "comment_total", comments(db, id), "add_time", s(p, "time"),
                            "title", s(p, "title"), "remark", s(p, "remark"), "content_str", s(p, "content")),
                    "user", o("id", i(u, "id"), "user_name", s(u, "name"), "is_follow", r.uid() != 0 && in(r.me(), "follow", i(u, "id")), "img_url", db.img(s(u, "img"))),
                    "pro", ints(p, "pro").stream().map(g -> db.goods(db.get("goods", g))).collect(Collectors.toList()));
        });
        s.auth("/app/find/forum_add", r -> {
            if (db.get("forum_types", r.i("ft_id")) == null) throw new Fail("请选择分类");
            if (r.s("title").trim().isEmpty()) throw new Fail("请输入菜品名称");
            if (r.s("content_str").trim().isEmpty()) throw new Fail("请输入内容");
            JsonArray imgs = new JsonArray();
            r.f.entrySet().stream().filter(e -> e.getKey().startsWith("upload_img["))
                    .sorted(Comparator.comparingInt(e -> Integer.parseInt(e.getKey().replaceAll("\\D", ""))))
                    .forEach(e -> imgs.add(db.saveUpload(e.getValue())));
            String html = Arrays.stream(r.s("content_str").trim().split("\n")).map(x -> "<p>" + x + "</p>").collect(Collectors.joining());
            db.add("posts", o("ft_id", r.i("ft_id"), "user_id", r.uid(), "title", r.s("title").trim(), "remark", r.s("remark").trim(),
                    "content", html, "imgs", imgs, "zan", new JsonArray(), "collect", new JsonArray(), "see", 0, "pro", new JsonArray(), "time", now()));
            return msg("发布成功");
        });
        s.auth("/app/find/my_total", r -> o("follow", arr(r.me(), "follow").size(),
                "collect", db.where("posts", p -> in(p, "collect", r.uid())).size(), "forum", db.where("posts", p -> i(p, "user_id") == r.uid()).size()));
    }

    static JsonObject shop(JsonObject x, double km, Db db) {
        return o("id", i(x, "id"), "store_name", s(x, "store_name"), "store_address", s(x, "store_address"),
                "distance", km < 0 ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km),
                "lng", s(x, "lng"), "lat", s(x, "lat"), "store_logo", db.img(s(x, "store_logo")), "store_content", s(x, "store_content"),
                "store_tel", s(x, "store_tel"));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static List<Integer> ids(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> x.matches("\\d+")).map(Integer::parseInt).collect(Collectors.toList());
    }

    static JsonObject post(Db db, int id) { return db.need("posts", id, "文章不存在或已删除"); }

    static int comments(Db db, int forum) { return db.where("comments", c -> i(c, "forum_id") == forum).size(); }

    /** A post in the grid shape (FoundListInfo). */
    static JsonObject info(Db db, JsonObject p, int uid) {
        JsonObject u = db.user(i(p, "user_id"));
        JsonArray imgs = arr(p, "imgs");
        return o("id", i(p, "id"), "img_url", db.img(s(u, "img")), "user_name", s(u, "name"),
                "forum_img_url", db.img(imgs.size() == 0 ? "" : imgs.get(0).getAsString()), "zan_total", arr(p, "zan").size(),
                "comment_total", comments(db, i(p, "id")), "collect_total", arr(p, "collect").size(), "is_collect", in(p, "collect", uid),
                "content_str", s(p, "title"), "is_zan", in(p, "zan", uid));
    }

    static JsonObject posts(Db db, BackendServer.Req r, java.util.function.Predicate<JsonObject> f) {
        return page(rev(db.where("posts", f)).stream().map(p -> info(db, p, r.uid())).collect(Collectors.toList()), r.page(), "list");
    }

    static JsonObject comment(Db db, JsonObject c, int uid) {
        JsonObject u = db.user(i(c, "user_id"));
        return o("id", i(c, "id"), "content", s(c, "content"), "img_url", db.img(s(u, "img")), "comment_time", s(c, "time"),
                "zan_total", arr(c, "zan").size(), "is_zan", in(c, "zan", uid), "comment_user_id", i(c, "user_id"), "user_name", s(u, "name"),
                "reply_user_name", i(c, "pid") != 0 ? s(db.user(i(c, "reply_user_id")), "name") : null);
    }
}
