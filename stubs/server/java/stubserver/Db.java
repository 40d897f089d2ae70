// Stand-in backend replacement for tests and the start runner: the in-memory tables seeded from seed.json, JSON helpers and shared views.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Db {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE = 10;
    static final long HOUR = 3600_000L;

    /** A client-side failure: answered as code 1 with this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    final Map<String, List<JsonObject>> t = new HashMap<>();
    JsonObject cfg;
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> codes = new java.util.concurrent.ConcurrentHashMap<>();
    int seq = 1000;
    String base;

    Db() {
        load();
    }

    /** Empties the tables and loads the seed anew. */
    void load() {
        t.clear();
        uploads.clear();
        codes.clear();
        seq = 1000;
        JsonObject seed = new JsonParser().parse(new String(file("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) l.add(x.getAsJsonObject());
            t.put(e.getKey(), l);
        }
        cfg = seed.getAsJsonObject("config");
        long now = System.currentTimeMillis();
        // times in the seed are relative to now (hours / days), so sessions and coupons stay current
        for (JsonObject g : all("groups")) g.addProperty("end_time", now / 1000 + i(g, "end_h") * 3600L);
        for (JsonObject r : all("robs")) {
            r.addProperty("start", now + i(r, "start_h") * HOUR);
            r.addProperty("end", now + i(r, "end_h") * HOUR);
        }
        for (JsonObject u : all("user_tickets")) u.addProperty("expire", now + i(u, "days") * 24 * HOUR);
    }

    /** Reads a file of stubs/server/ (searched upwards from the working dir), else from the classpath root. */
    static byte[] file(String name) {
        try {
            for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/" + name);
                if (f.isFile()) return Files.readAllBytes(f.toPath());
            }
            try (InputStream in = Db.class.getResourceAsStream("/" + name)) {
                if (in == null) throw new IllegalStateException("stubs/server/" + name + " not found");
                return in.readAllBytes();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- tables ----
    List<JsonObject> all(String tb) { return t.computeIfAbsent(tb, k -> new ArrayList<>()); }

    List<JsonObject> where(String tb, Predicate<JsonObject> p) { return all(tb).stream().filter(p).collect(Collectors.toList()); }

    JsonObject first(String tb, Predicate<JsonObject> p) { return all(tb).stream().filter(p).findFirst().orElse(null); }

    JsonObject get(String tb, int id) { return first(tb, o -> i(o, "id") == id); }

    JsonObject need(String tb, int id, String msg) {
        JsonObject o = get(tb, id);
        if (o == null) throw new Fail(msg);
        return o;
    }

    JsonObject add(String tb, JsonObject o) {
        int max = 0;
        for (JsonObject x : all(tb)) max = Math.max(max, i(x, "id"));
        o.addProperty("id", max + 1);
        all(tb).add(o);
        return o;
    }

    // ---- JSON helpers ----
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], el(kv[k + 1]));
        return o;
    }

    static JsonElement el(Object v) { return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) { return (int) d(o, k); }

    static long l(JsonObject o, String k) { return (long) d(o, k); }

    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
        return l;
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsInt());
        return l;
    }

    static boolean in(JsonObject o, String k, int v) { return ints(o, k).contains(v); }

    static void put(JsonObject o, String k, int v) { if (!in(o, k, v)) arr(o, k).add(v); }

    static void drop(JsonObject o, String k, int v) {
        JsonArray a = arr(o, k);
        for (int n = a.size() - 1; n >= 0; n--) if (a.get(n).getAsInt() == v) a.remove(n);
    }

    static String m(double v) { return String.format(Locale.US, "%.2f", v); }

    static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(ms)); }

    static String now() { return time(System.currentTimeMillis()); }

    static <T> List<T> rev(List<T> l) {
        List<T> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }

    /** One page of l under key, with totalpage = number of pages (>= 1). */
    static JsonObject page(List<?> l, int page, String key) {
        int from = Math.min(l.size(), (page - 1) * PAGE);
        return o(key, l.subList(from, Math.min(l.size(), from + PAGE)), "totalpage", Math.max(1, (l.size() + PAGE - 1) / PAGE));
    }

    // ---- shared views ----
    /** Absolute URL of an image: seed names live under img/, uploads under upload/. */
    String img(String s) {
        if (s.startsWith("http")) return s;
        return base + (s.contains("/") ? s : "img/" + (s.isEmpty() ? "default.png" : s));
    }

    JsonArray imgs(JsonObject o, String k) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(o, k)) a.add(img(e.getAsString()));
        return a;
    }

    /** A copy of an "act" block with its *img_url values made absolute. */
    JsonObject act(JsonObject a) {
        JsonObject r = a.deepCopy();
        for (String k : a.keySet()) if (k.endsWith("img_url")) r.addProperty(k, img(s(a, k)));
        return r;
    }

    JsonArray banners(JsonArray a) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) r.add(o("img_url", img(s(e.getAsJsonObject(), "img")), "link_id", i(e.getAsJsonObject(), "link_id")));
        return r;
    }

    String saveUpload(BackendServer.Upload u) {
        String path = "upload/" + (++seq) + "_" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, u.data);
        return path;
    }

    JsonObject user(int id) { return get("users", id); }

    JsonObject userInfo(JsonObject u) {
        return o("user_name", s(u, "name"), "mobile", s(u, "mobile"), "user_type", i(u, "type"),
                "show_img_url", img(s(u, "img")), "show_zizhi_img_url", s(u, "zizhi").isEmpty() ? "" : img(s(u, "zizhi")));
    }

    JsonObject spec(JsonObject g, int ggId) {
        for (JsonElement e : arr(g, "specs")) {
            JsonObject sp = e.getAsJsonObject();
            if (ggId == 0 || i(sp, "gg_id") == ggId) return sp;
        }
        return null;
    }

    /** The flash-sale entry running now for this goods spec (with stock left), or null. */
    JsonObject rob(int proId, int ggId) {
        long now = System.currentTimeMillis();
        for (JsonObject r : all("robs")) {
            if (l(r, "start") > now || l(r, "end") <= now) continue;
            for (JsonElement e : arr(r, "goods")) {
                JsonObject x = e.getAsJsonObject();
                if (i(x, "pro_id") == proId && i(x, "gg_id") == ggId && i(x, "stock") > 0) return x;
            }
        }
        return null;
    }

    /** Unit price of a goods spec: the flash-sale price while a session runs, else the spec price. */
    double price(JsonObject g, JsonObject sp) {
        JsonObject r = rob(i(g, "id"), i(sp, "gg_id"));
        return r != null ? d(r, "rob_money") : d(sp, "money");
    }

    int stock(JsonObject g) {
        int n = 0;
        for (JsonElement e : arr(g, "specs")) n += i(e.getAsJsonObject(), "stock");
        return n;
    }

    /** Goods in the list shape (goods.bean.Goods). */
    JsonObject goods(JsonObject g) {
        int id = i(g, "id");
        return o("id", id, "pro_id", id, "title", s(g, "title"), "pro_money", m(price(g, spec(g, 0))), "yuan_money", s(g, "yuan"),
                "img_url", img(s(g, "img")), "order_total", i(g, "sales"), "comment_total", where("pcomments", c -> i(c, "pro_id") == id).size(),
                "is_show", i(g, "show"), "stock", stock(g));
    }

    JsonObject share(String title, String img, String content, String page) {
        return o("title", title, "img", img(img), "content", content, "url", base + "html/" + page);
    }

    JsonObject region(int id) { return get("regions", id); }

    JsonObject defaultAddress(int uid) {
        List<JsonObject> l = where("addresses", a -> i(a, "user_id") == uid);
        return l.stream().filter(a -> i(a, "is_default") == 1).findFirst().orElse(l.isEmpty() ? null : l.get(0));
    }

    JsonObject addressJson(JsonObject a) {
        if (a == null) return null;
        String p = s(region(i(a, "prov_id")), "name"), c = s(region(i(a, "city_id")), "name"), r = s(region(i(a, "area_id")), "name");
        return o("id", i(a, "id"), "consignee", s(a, "consignee"), "link_tel", s(a, "link_tel"),
                "address", p + " " + c + " " + r + " " + s(a, "street"), "is_default", i(a, "is_default"),
                "prov_id", i(a, "prov_id"), "prov_name", p, "city_id", i(a, "city_id"), "city_name", c,
                "area_id", i(a, "area_id"), "area_name", r, "street", s(a, "street"));
    }
}
