// Stand-in backend replacement for tests and the start runner: login, register, SMS codes, user centre, wallet, points, coupons, messages, team, join.
package stubserver;

import static stubserver.BackendServer.msg;
import static stubserver.Db.*;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

final class UserRoutes {
    private static final Random RND = new Random();

    static void install(BackendServer s) {
        Db db = s.db;

        s.pub("/app/login/login", r -> {
            JsonObject u = byMobile(db, r.s("mobile"));
            if (u == null || !s(u, "pass").equals(r.s("pass").trim())) throw new Fail("手机号或密码错误");
            return new BackendServer.Res("登录成功", login(db, u));
        });
        s.pub("/app/login/wechat_login", r -> {
            String un = r.s("unionid");
            JsonObject u = un.isEmpty() ? null : db.first("users", x -> s(x, "unionid").equals(un));
            return u == null ? o("user_id", 0) : login(db, u);
        });
        s.pub("/app/login/send_code", r -> {
            String tel = r.s("tel").replace(" ", "");
            if (!tel.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            if (r.i("type") == 2 && byMobile(db, tel) == null) throw new Fail("该手机号未注册");
            // the SMS gateway stand-in: the code is recorded (BackendServer.smsCode) instead of sent
            db.codes.put(tel, String.valueOf(100000 + RND.nextInt(900000)));
            return msg("验证码已发送");
        });
        s.pub("/app/login/reg", r -> {
            String mobile = checkNew(db, r);
            JsonObject u = db.add("users", o("mobile", mobile, "pass", r.s("pass").trim(), "name", "用户" + mobile.substring(7), "type", 1, "img", "avatar.png"));
            return new BackendServer.Res("注册成功", login(db, u));
        });
        s.pub("/app/login/mer_reg", r -> {
            if (r.s("user_name").trim().isEmpty()) throw new Fail("请输入公司名称");
            BackendServer.Upload zz = r.f.get("zizhi_img_url");
            if (zz == null) throw new Fail("请选择资质图片!");
            String mobile = checkNew(db, r);
            db.add("users", o("mobile", mobile, "pass", r.s("pass").trim(), "name", r.s("user_name").trim(), "type", 2,
                    "img", "avatar.png", "zizhi", db.saveUpload(zz)));
            return msg("注册成功，请登录");
        });
        s.pub("/app/login/back_pass", r -> {
            String mobile = r.s("mobile").replace(" ", "");
            JsonObject u = byMobile(db, mobile);
            if (u == null) throw new Fail("该手机号未注册");
            checkPass(r);
            checkCode(db, mobile, r.s("code"));
            u.addProperty("pass", r.s("pass").trim());
            return msg("密码设置成功");
        });
        s.pub("/app/login/wechat_reg", r -> {
            String mobile = r.s("mobile").replace(" ", ""), un = r.s("unionid");
            if (un.isEmpty()) throw new Fail("微信授权失败");
            checkCode(db, mobile, r.s("code"));
            JsonObject u = byMobile(db, mobile);
            if (u == null) u = db.add("users", o("mobile", mobile, "pass", "", "name", r.s("user_name"), "type", 1,
                    "img", r.s("user_img").isEmpty() ? "avatar.png" : r.s("user_img")));
            u.addProperty("unionid", un);
            return new BackendServer.Res("绑定成功", login(db, u));
        });

        s.auth("/app/user/user_info", r -> login(db, r.me()));
        s.auth("/app/user/index", r -> {
            int uid = r.uid();
            List<Integer> st = db.where("orders", x -> i(x, "user_id") == uid && !x.has("deleted")).stream().map(x -> i(x, "status")).collect(Collectors.toList());
            boolean unread = db.all("notices").stream().anyMatch(n -> !in(r.me(), "read", i(n, "id")));
            return o("dfk", st.contains(0), "dfh", st.contains(1), "dsh", st.contains(2), "dpj", st.contains(3), "notice", unread,
                    "server_qq", s(db.cfg, "server_qq"), "server_tel_arr", db.cfg.get("server_tel_arr"));
        });
        s.auth("/app/user/upd_user_name", r -> {
            String name = r.s("user_name").trim();
            if (name.length() < 2 || name.length() > 15) throw new Fail("昵称长度为2-15个字");
            r.me().addProperty("name", name);
            return msg("修改成功");
        });
        s.auth("/app/user/upd_user_img", r -> {
            BackendServer.Upload f = r.f.get("upload_file");
            if (f == null) throw new Fail("请选择头像");
            r.me().addProperty("img", db.saveUpload(f));
            return msg("头像修改成功");
        });
        s.auth("/app/user/user_ticket", r -> {
            long now = System.currentTimeMillis();
            int type = r.i("type");
            List<JsonObject> l = rev(db.where("user_tickets", x -> i(x, "user_id") == r.uid())).stream().filter(x -> {
                boolean used = i(x, "used") == 1, expired = l(x, "expire") < now;
                return type == 1 ? used : type == 2 ? !used && expired : !used && !expired;
            }).map(x -> {
                JsonObject tk = db.get("tickets", i(x, "ticket_id"));
                return o("jian_money", s(tk, "jian_money"), "man_money", s(tk, "man_money"),
                        "time_str", "有效期至 " + time(l(x, "expire")).substring(0, 10), "use_type", type);
            }).collect(Collectors.toList());
            return page(l, r.page(), "list");
        });
        s.auth("/app/user/user_point", r -> {
            List<JsonObject> l = rev(db.where("points", x -> i(x, "user_id") == r.uid())).stream()
                    .map(x -> o("id", i(x, "id"), "user_id", r.uid(), "title", s(x, "title"), "add_time", s(x, "time"), "opt", i(x, "opt"), "point", i(x, "point")))
                    .collect(Collectors.toList());
            JsonObject res = page(l, r.page(), "list");
            res.addProperty("point", i(r.me(), "point"));
            res.add("rule", db.cfg.get("point_rule"));
            return res;
        });
        s.auth("/app/user/user_notice", r -> page(rev(db.all("notices")).stream().map(UserRoutes::notice).collect(Collectors.toList()), r.page(), "list"));
        s.pub("/app/index/notice", r -> {
            JsonObject n = db.need("notices", r.i("id"), "消息不存在");
            if (r.uid() != 0) put(r.me(), "read", i(n, "id"));
            return o("notice", notice(n));
        });
        s.auth("/app/user/user_group", r -> page(db.where("users", x -> i(x, "parent") == r.i("uid") && r.i("uid") != 0).stream()
                .map(x -> o("user_name", s(x, "name"), "mobile", s(x, "mobile"), "id", i(x, "id"), "img_url", db.img(s(x, "img"))))
                .collect(Collectors.toList()), r.page(), "list"));

        s.auth("/app/wallet/user_data", r -> o("user", o("sur_money", m(d(r.me(), "sur_money")), "user_total_money", m(d(r.me(), "user_total_money")),
                "withdraw_total_money", m(d(r.me(), "withdraw_total_money"))), "url", db.base + "html/rule"));
        s.auth("/app/wallet/income_list", r -> page(rev(db.where("incomes", x -> i(x, "user_id") == r.uid())).stream().map(x -> {
            JsonObject from = db.user(i(x, "from_id"));
            return o("user_name", s(from, "name"), "img_url", db.img(s(from, "img")), "title", s(x, "title"), "money", s(x, "money"), "add_time", s(x, "time"));
        }).collect(Collectors.toList()), r.page(), "list"));
        s.auth("/app/wallet/withdraw_list", r -> page(rev(db.where("withdraws", x -> i(x, "user_id") == r.uid())).stream()
                .map(x -> o("withdraw_status", s(x, "status"), "title", s(x, "title"), "withdraw_money", s(x, "money"), "add_time", s(x, "time")))
                .collect(Collectors.toList()), r.page(), "list"));
        s.auth("/app/wallet/withdraw", r -> {
            JsonObject me = r.me();
            double sur = d(me, "sur_money");
            if (sur <= 0) throw new Fail("余额不足");
            db.add("withdraws", o("user_id", r.uid(), "status", "提现中", "title", "余额提现", "money", m(sur), "time", now()));
            me.addProperty("withdraw_total_money", m(d(me, "withdraw_total_money") + sur));
            me.addProperty("sur_money", "0.00");
            return msg("提现申请已提交");
        });

        s.auth("/app/user/ruzhi", r -> {
            JsonObject app = db.first("joins", x -> i(x, "user_id") == r.uid());
            return o("status", app == null ? 0 : i(app, "status"), "is_shenqing", app != null,
                    "user", o("url", db.base + "html/join_" + r.uid(), "img", db.img("qrcode_" + r.uid() + ".png")), "rule", db.cfg.get("join_rule"));
        });
        s.auth("/app/user/ruzhi_save", r -> {
            for (String k : new String[]{"name", "address", "card_user_name", "card_number"})
                if (r.s(k).trim().isEmpty()) throw new Fail("请填写完整信息");
            if (db.first("joins", x -> i(x, "user_id") == r.uid()) != null) throw new Fail("您已提交过申请");
            db.add("joins", o("user_id", r.uid(), "name", r.s("name"), "address", r.s("address"), "card_user_name", r.s("card_user_name"),
                    "card_number", r.s("card_number"), "status", 0, "time", now()));
            return msg("申请已提交，请等待审核");
        });
    }

    static JsonObject login(Db db, JsonObject u) { return o("user_id", i(u, "id"), "user", db.userInfo(u)); }

    static JsonObject byMobile(Db db, String mobile) {
        String m = mobile.replace(" ", "");
        return m.isEmpty() ? null : db.first("users", x -> s(x, "mobile").equals(m));
    }

    static JsonObject notice(JsonObject n) {
        return o("id", i(n, "id"), "title", s(n, "title"), "desc", s(n, "desc"), "add_time", s(n, "time"), "content", s(n, "content"));
    }

    static void checkPass(BackendServer.Req r) {
        if (r.s("pass").trim().length() < 6 || r.s("pass2").trim().length() < 6) throw new Fail("密码不能少于6位!");
        if (!r.s("pass").trim().equals(r.s("pass2").trim())) throw new Fail("两次密码输入不一致!");
    }

    /** The code must be the one send_code issued for this mobile; it is used up on success. */
    static void checkCode(Db db, String mobile, String code) {
        if (code.trim().isEmpty() || !code.trim().equals(db.codes.get(mobile))) throw new Fail("验证码错误");
        db.codes.remove(mobile);
    }

    /** Register checks: mobile format and not taken, passwords, SMS code; returns the mobile. */
    static String checkNew(Db db, BackendServer.Req r) {
        String mobile = r.s("mobile").replace(" ", "");
        if (!mobile.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        if (byMobile(db, mobile) != null) throw new Fail("该手机号已注册");
        checkPass(r);
        checkCode(db, mobile, r.s("code"));
        return mobile;
    }
}
