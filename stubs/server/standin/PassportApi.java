/*
 * Stand-in for the site's servers (forum API, passport, app-info); not the real service.
 * The passport (https://passport.community.example/main/api/...): SMS codes (written to the
 * server log), register, login, password reset, phone lookup and profile update; and the app-info
 * server (http://app.community.example/app/{site}/...): statement and release check.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import standin.StandInServer.ApiError;
import standin.StandInServer.Req;
import standin.Store.User;

final class PassportApi {

    private final Store st;
    private final Req r;

    PassportApi(Store st, Req r) {
        this.st = st;
        this.r = r;
    }

    JsonElement handle() {
        if (r.path.startsWith("/app/")) return appInfo(r.path.substring(5).split("/"));
        switch (r.method + " " + r.path.substring("/main/api/".length())) {
            case "GET users": return users();
            case "POST sms": return sms();
            case "POST app/register": return register();
            case "POST app/login": return login();
            case "POST app/pwd_reset": return resetPassword();
            case "POST app/users/me": return updateMe();
            default: throw new ApiError(404, 40400, "not found");
        }
    }

    private static JsonObject data(JsonElement inner) {
        JsonObject o = new JsonObject();
        o.add("data", inner);
        return o;
    }

    private JsonObject token(User u) {
        JsonObject t = new JsonObject();
        t.addProperty("access_token", st.newToken(u));
        return data(t);
    }

    private static String mobile(String m) {
        if (m == null || !m.matches("\\d{11}")) throw new ApiError(400, 20100, "手机号格式错误");
        return m;
    }

    // 验证码用过一次就作废
    private void checkSms(String mobile, String code) {
        String expected = st.smsCodes.get(mobile);
        if (expected == null || !expected.equals(code)) throw new ApiError(400, 20203, "验证码错误");
        st.smsCodes.remove(mobile);
    }

    private static String password(String p) {
        if (p == null || p.isEmpty()) throw new ApiError(400, 20206, "请输入密码");
        return p;
    }

    private JsonElement users() {
        User u = st.userByMobile(mobile(r.param("mobile")));
        JsonObject o = new JsonObject();
        o.addProperty("registered", u != null);
        o.addProperty("has_password", u != null && u.password != null);
        return data(o);
    }

    private JsonElement sms() {
        String mobile = mobile(r.param("mobile"));
        String code = String.format("%06d", st.random.nextInt(1000000));
        st.smsCodes.put(mobile, code);
        StandInServer.log("SMS code for " + mobile + ": " + code);
        return data(new JsonObject());
    }

    private JsonElement register() {
        String mobile = mobile(r.param("identity"));
        if (st.userByMobile(mobile) != null) throw new ApiError(400, 20201, "该手机号已注册");
        checkSms(mobile, r.param("sms_code"));
        User u = st.newUser(mobile);
        u.password = password(r.param("password"));
        return token(u);
    }

    private JsonElement login() {
        User u = st.userByMobile(mobile(r.param("identity")));
        if (u == null) throw new ApiError(400, 20204, "该手机号尚未注册");
        if (u.password == null) throw new ApiError(400, 20205, "该账号尚未设置密码");
        if (!u.password.equals(r.param("password"))) throw new ApiError(400, 20202, "密码错误");
        return token(u);
    }

    private JsonElement resetPassword() {
        String mobile = mobile(r.param("mobile"));
        User u = st.userByMobile(mobile);
        if (u == null) throw new ApiError(400, 20204, "该手机号尚未注册");
        String pw = password(r.param("password"));
        checkSms(mobile, r.param("veri_code"));
        u.password = pw;
        u.utime = System.currentTimeMillis();
        return token(u);
    }

    private JsonElement updateMe() {
        String token = r.cookies.get("access_token");
        User u = st.userByToken(token);
        if (u == null) throw new ApiError(401, 20300, "登录已过期");
        String sex = r.param("sex");
        // 性别只收 "男"/"女"
        if (sex != null && !sex.equals("男") && !sex.equals("女")) throw new ApiError(400, 20208, "性别错误");
        if (r.param("nick") != null) u.nick = r.param("nick");
        if (r.param("avatar_tiny") != null) u.avatarTiny = r.param("avatar_tiny");
        if (r.param("avatar_mid") != null) u.avatarMid = r.param("avatar_mid");
        if (r.param("avatar_large") != null) u.avatarLarge = r.param("avatar_large");
        if (r.param("signature") != null) u.signature = r.param("signature");
        if (sex != null) u.sex = sex.equals("男") ? "M" : "F";
        String birthday = r.param("birthday");
        if (birthday != null) {
            // "yyyy-MM-dd" 或不补零的 "yyyy-M-d"
            SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d");
            df.setLenient(false);
            try {
                u.birthday = df.parse(birthday).getTime();
            } catch (ParseException e) {
                throw new ApiError(400, 20207, "生日格式错误");
            }
        }
        u.utime = System.currentTimeMillis();
        return data(st.account(u, token));
    }

    ///////////////////////////////////////////////////////////////////////////
    // app-info
    ///////////////////////////////////////////////////////////////////////////

    private JsonElement appInfo(String[] seg) {
        if (seg.length != 2 || !r.method.equals("GET") || !seg[0].equals(String.valueOf(st.siteId))) {
            throw new ApiError(404, 40400, "not found");
        }
        JsonObject o = new JsonObject();
        if (seg[1].equals("statement")) {
            o.addProperty("statement", st.statement);
        } else if (seg[1].equals("checkrelease")) {
            long client;
            try {
                client = Long.parseLong(r.param("client_release"));
            } catch (NumberFormatException e) {
                throw new ApiError(400, 20001, "参数错误: client_release");
            }
            o.addProperty("new_release_found", st.release > client);
            o.addProperty("new_release_url", st.releaseUrl);
        } else {
            throw new ApiError(404, 40400, "not found");
        }
        return o;
    }
}
