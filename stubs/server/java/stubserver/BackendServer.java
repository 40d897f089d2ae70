// Stand-in backend replacement for tests and the start runner: an in-process HTTP server on 127.0.0.1 speaking the app's {code,msg,data} API.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {
    interface H { Object run(Req r) throws Exception; }

    /** A reply with its own message (data may be null: then an empty object is sent). */
    static class Res {
        final String msg; final Object data;
        Res(String msg, Object data) { this.msg = msg; this.data = data; }
    }

    static Res msg(String msg) { return new Res(msg, null); }

    static class Upload {
        final String name; final byte[] data;
        Upload(String name, byte[] data) { this.name = name; this.data = data; }
    }

    /** One request: query + form/multipart fields in p, attached files in f (in order). */
    class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> f = new LinkedHashMap<>();

        String s(String k) { return p.getOrDefault(k, ""); }

        int i(String k) {
            try { return (int) Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return 0; }
        }

        int page() { return Math.max(1, i("page")); }

        /** The caller: the common param user_id, when it names a known user (0 = logged out). */
        int uid() { return db.user(i("user_id")) != null ? i("user_id") : 0; }

        JsonObject me() { return db.user(uid()); }
    }

    final Db db = new Db();
    private final HttpServer http;
    private final Map<String, H> routes = new HashMap<>();
    private final Map<String, Boolean> needLogin = new HashMap<>();

    private BackendServer() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::serve);
        db.base = url();
        UserRoutes.install(this);
        GoodsRoutes.install(this);
        OrderRoutes.install(this);
        FoundRoutes.install(this);
    }

    private static BackendServer shared;

    /** The one server of this JVM for the tests and the start runner, started on first use. */
    public static synchronized BackendServer shared() {
        if (shared == null) shared = start();
        return shared;
    }

    /** Starts a fresh server (seed loaded anew) on a free port of 127.0.0.1. */
    public static BackendServer start() {
        BackendServer s = new BackendServer();
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** Loads the seed anew, as a fresh start would. */
    public void reset() {
        synchronized (db) { db.load(); }
    }

    /** The SMS gateway stand-in: the last code send_code issued for this mobile (null if none). */
    public String smsCode(String tel) { return db.codes.get(tel.replace(" ", "")); }

    /** What a payment provider's notify does: the order goes from 0 (unpaid) to 1 (paid, to ship). */
    public void notifyPaid(String orderCn) {
        synchronized (db) {
            JsonObject o = db.first("orders", x -> Db.s(x, "order_cn").equals(orderCn));
            if (o == null || Db.i(o, "status") != 0) throw new IllegalStateException("no unpaid order " + orderCn);
            o.addProperty("status", 1);
            o.addProperty("pay_time", Db.now());
            if (Db.i(o, "pay_type") == 0) o.addProperty("pay_type", 1);
        }
    }

    void pub(String path, H h) { routes.put(path, h); needLogin.put(path, false); }

    void auth(String path, H h) { routes.put(path, h); needLogin.put(path, true); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/img/")) send(ex, 200, "image/png", Db.file("placeholder.png"));
            else if (path.startsWith("/upload/") && db.uploads.containsKey(path.substring(1)))
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", db.uploads.get(path.substring(1)));
            else if (path.startsWith("/html/")) send(ex, 200, "text/html; charset=utf-8", page(path.substring(6)).getBytes(StandardCharsets.UTF_8));
            else if (routes.containsKey(path)) api(ex, path);
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        Req r = new Req();
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        else form(r, new String(body, StandardCharsets.UTF_8));
        JsonObject out;
        synchronized (db) {
            try {
                if (needLogin.get(path) && r.uid() == 0) throw new Db.Fail("请先登录");
                Object v = routes.get(path).run(r);
                Res res = v instanceof Res ? (Res) v : new Res("success", v);
                out = Db.o("code", 0, "msg", res.msg, "data", res.data == null ? new JsonObject() : Db.el(res.data));
            } catch (Db.Fail f) {
                out = Db.o("code", 1, "msg", f.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=utf-8", Db.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void form(Req r, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(Req r, byte[] b, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = find(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, next = find(b, sep, start);
            if (next < 0) break;
            int head = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(b, head + 4, next - 2);
            String name = attr(h, "name"), file = attr(h, "filename");
            if (file != null) r.f.put(name, new Upload(file, data));
            else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int find(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The tiny HTML pages the app opens (rules, join link, shares, videos): text from config.pages by name prefix. */
    private String page(String name) {
        String key = name.split("[_.?]")[0];
        JsonObject pages = db.cfg.getAsJsonObject("pages");
        String body = pages.has(key) ? Db.s(pages, key) : "<p>" + name + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + body.replace("{base}", url()) + "</body></html>";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }
}
