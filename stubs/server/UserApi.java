// Part of the stand-in for the app's backend (see ApiServer): accounts, login, codes, profile, SNS bindings,
// profile photos and the upload token (UserModule's paths).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UserApi {
    private UserApi() {}

    static void routes(ApiServer server) {
        State st = server.state();
        server.route("POST", "/api/fans/login", r -> {
            JsonObject u = known(st, r.need("cellphone"));
            String pw = Json.string(u, "password");
            if (pw == null || !pw.equals(r.need("password").trim())) throw new ApiError(400, "密码错误");
            return login(st, u);
        });
        server.route("POST", "/api/fans/weibo_login", r -> {
            String uid = r.need("uid");
            JsonObject u = State.byKey(st.users, "weibo_uid", uid);
            if (u == null) {
                u = newUser(st, "", r.str("name"));
                u.addProperty("weibo_uid", uid);
                u.addProperty("weibo_name", r.str("name"));
                u.addProperty("avatar", localize(r.str("avatar")));
                u.addProperty("gender", r.str("gender"));
                u.addProperty("city", r.str("location"));
                u.addProperty("biography", r.str("description"));
            }
            return login(st, u);
        });
        server.route("POST", "/api/fans/wechat_login", r -> {
            String code = r.need("code");
            JsonObject u = State.byKey(st.users, "wechat_code", code);
            if (u == null) {
                u = newUser(st, "", "微信用户");
                u.addProperty("wechat_code", code);
                u.addProperty("wechat_name", "微信用户");
            }
            return login(st, u);
        });
        server.route("POST", "/api/fans/login_token", r -> sendCode(st, known(st, r.need("cellphone"))));
        server.route("POST", "/api/fans/sms_login", r -> {
            JsonObject u = known(st, r.need("cellphone"));
            checkCode(st, Json.string(u, "cellphone"), r.str("code"));
            return login(st, u);
        });
        server.route("POST", "/api/fans/register_token", r -> {
            String phone = r.need("cellphone");
            if (st.user(phone) != null) throw new ApiError(400, "该手机号已注册");
            st.newCode(phone);
            return Json.object("expires_in", 60);
        });
        server.route("POST", "/api/fans", r -> {
            String phone = r.str("cellphone");
            if (phone == null) throw new ApiError(400, "请先获取验证码");
            if (st.user(phone) != null) throw new ApiError(400, "该手机号已注册");
            String pw = password(r);
            checkCode(st, phone, r.str("code"));
            JsonObject u = newUser(st, phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.addProperty("password", pw);
            return login(st, u);
        });
        server.route("GET", "/api/fans/check", r -> {
            if (st.user(r.need("cellphone")) == null) throw new ApiError(404, "账号不存在");
            return ApiServer.ok();
        });
        server.route("POST", "/api/fans/password_token", r -> sendCode(st, known(st, r.need("cellphone"))));
        server.route("PUT", "/api/fans/password", r -> {
            String phone = r.str("cellphone");
            if (phone == null) throw new ApiError(400, "请先获取验证码");
            JsonObject u = known(st, phone);
            String pw = password(r);
            checkCode(st, phone, r.str("code"));
            u.addProperty("password", pw);
            u.addProperty("auth_token", st.newToken("auth"));
            return Json.object("auth_token", Json.string(u, "auth_token"));
        });
        server.route("GET", "/api/fans/:id", r -> {
            JsonObject u = st.userById(r.var(0));
            if (u == null) throw new ApiError(404, "用户不存在");
            return Views.user(st, u, r.viewerId(), false);
        });
        server.route("GET", "/api/fan", r -> Views.user(st, r.user(), r.viewerId(), true));
        server.route("PUT", "/api/fan", r -> {
            JsonObject u = r.user();
            for (String k : new String[]{"name", "gender", "biography", "city", "birth_date", "province"})
                if (r.last(k) != null) u.addProperty(k, r.last(k));
            if (r.str("avatar") != null) u.addProperty("avatar", localize(r.str("avatar")));
            return Views.user(st, u, r.viewerId(), true);
        });
        server.route("DELETE", "/api/fan/session", r -> {
            r.user().addProperty("auth_token", st.newToken("auth"));
            return ApiServer.ok();
        });
        server.route("POST", "/api/fan/merge", r -> {
            JsonObject me = r.user(), u = known(st, r.need("cellphone"));
            if (Json.string(u, "password") == null || !Json.string(u, "password").equals(r.need("password").trim())) throw new ApiError(400, "密码错误");
            if (u != me) {
                for (String k : new String[]{"weibo_uid", "weibo_name", "wechat_code", "wechat_name"})
                    if (Json.string(me, k) != null) u.addProperty(k, Json.string(me, k));
                st.followsOf(Json.string(u, "id")).addAll(st.followsOf(Json.string(me, "id")));
                if (Json.string(me, "cellphone") == null || Json.string(me, "cellphone").isEmpty()) st.users.remove(me);
            }
            return login(st, u);
        });
        server.route("POST", "/api/fan/binding_token", r -> {
            JsonObject me = r.user(), other = st.user(r.need("cellphone"));
            if (other != null && other != me) throw new ApiError(400, "该手机号已注册");
            st.pendingPhones.put(Json.string(me, "id"), r.need("cellphone"));
            st.newCode(r.need("cellphone"));
            return Json.object("expires_in", 60);
        });
        server.route("POST", "/api/fan/cellphone", r -> {
            JsonObject me = r.user();
            String phone = st.pendingPhones.get(Json.string(me, "id"));
            if (phone == null) throw new ApiError(400, "请先获取验证码");
            String pw = r.str("password") == null ? null : password(r);
            checkCode(st, phone, r.str("code"));
            st.pendingPhones.remove(Json.string(me, "id"));
            me.addProperty("cellphone", phone);
            if (pw != null) me.addProperty("password", pw);
            return Views.user(st, me, r.viewerId(), true);
        });
        server.route("GET", "/api/fan/sns", r -> {
            JsonObject me = r.user(), o = new JsonObject();
            if (Json.string(me, "weibo_uid") != null) o.add("weibo", Json.object("name", Json.string(me, "weibo_name")));
            if (Json.string(me, "wechat_code") != null) o.add("wechat", Json.object("name", Json.string(me, "wechat_name")));
            return o;
        });
        server.route("DELETE", "/api/fan/sns/:provider", r -> {
            JsonObject me = r.user();
            String p = r.var(0);
            if (!p.equals("weibo") && !p.equals("wechat")) throw new ApiError(404, "未知账号类型");
            me.remove(p.equals("weibo") ? "weibo_uid" : "wechat_code");
            me.remove(p + "_name");
            return ApiServer.ok();
        });
        server.route("POST", "/api/fan/sns/weibo", r -> {
            JsonObject me = r.user(), other = State.byKey(st.users, "weibo_uid", r.need("uid"));
            if (other != null && other != me) throw new ApiError(400, "该微博已绑定其他账号");
            me.addProperty("weibo_uid", r.need("uid"));
            me.addProperty("weibo_name", r.str("name") == null ? "微博用户" : r.str("name"));
            return ApiServer.ok();
        });
        server.route("POST", "/api/fan/sns/wechat", r -> {
            JsonObject me = r.user(), other = State.byKey(st.users, "wechat_code", r.need("code"));
            if (other != null && other != me) throw new ApiError(400, "该微信已绑定其他账号");
            me.addProperty("wechat_code", r.need("code"));
            me.addProperty("wechat_name", "微信用户");
            return ApiServer.ok();
        });
        server.route("POST", "/api/fan/cities", r -> {
            r.user().add("cities", Json.element(r.list("cities")));
            return ApiServer.ok();
        });
        server.route("GET", "/api/fan/profile_photos", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.ownedBy(st.photos, r.user().get("id").getAsString())) out.add(photo(p));
            return Json.element(out);
        });
        server.route("POST", "/api/fan/profile_photos", r -> {
            JsonObject p = Json.object("id", st.nextId(), "user_id", Json.string(r.user(), "id"), "url", localize(r.need("url")),
                    "desc", r.str("desc") == null ? "" : r.str("desc"));
            st.photos.add(p);
            return photo(p);
        });
        server.route("DELETE", "/api/fan/profile_photos/:id", r -> {
            JsonObject p = State.byKey(st.ownedBy(st.photos, Json.string(r.user(), "id")), "id", r.var(0));
            if (p == null) throw new ApiError(404, "照片不存在");
            st.photos.remove(p);
            return ApiServer.ok();
        });
        server.route("GET", "/api/upload_token", r -> {
            r.user();
            String token = st.newToken("upload-" + (r.str("type") == null ? "file" : r.str("type")));
            st.uploadTokens.add(token);
            return Json.object("token", token);
        });
    }

    private static JsonObject photo(JsonObject p) {
        return Json.object("id", Integer.parseInt(Json.string(p, "id")), "url", Json.string(p, "url"), "desc", Json.string(p, "desc"));
    }

    private static JsonObject known(State st, String phone) {
        JsonObject u = st.user(phone.trim());
        if (u == null) throw new ApiError(400, "账号不存在");
        return u;
    }

    private static JsonObject sendCode(State st, JsonObject u) {
        st.newCode(Json.string(u, "cellphone"));
        return Json.object("expires_in", 60);
    }

    private static void checkCode(State st, String phone, String code) {
        String want = st.codes.get(phone);
        if (code == null || want == null || !want.equals(code.trim())) throw new ApiError(400, "验证码错误");
        st.codes.remove(phone);
    }

    private static String password(Req r) {
        String pw = r.need("password").trim();
        if (pw.length() < 6) throw new ApiError(400, "密码至少6位");
        return pw;
    }

    private static JsonObject newUser(State st, String phone, String name) {
        String id = st.nextId();
        JsonObject u = Json.object("id", id, "name", name, "cellphone", phone, "avatar", "{base}/images/avatar-" + id + ".png",
                "auth_token", st.newToken("auth"), "log_token", st.newToken("log"));
        st.users.add(u);
        st.followsOf(id);
        return u;
    }

    /** Login answer: the user with its tokens; a user without a token gets one. */
    private static JsonObject login(State st, JsonObject u) {
        if (Json.string(u, "auth_token") == null) u.addProperty("auth_token", st.newToken("auth"));
        if (Json.string(u, "log_token") == null) u.addProperty("log_token", st.newToken("log"));
        return Views.user(st, u, Json.string(u, "id"), true);
    }

    private static final Pattern EXAMPLE = Pattern.compile("https?://[^/]*\\.example(/.*)?");

    /** A URL on an example host (an uploaded file, say) is kept as a URL on this server. */
    static String localize(String url) {
        if (url == null) return null;
        Matcher m = EXAMPLE.matcher(url);
        return m.matches() ? "{base}" + (m.group(1) == null ? "/" : m.group(1)) : url;
    }
}
