// Part of the stand-in for the app's backend (see ApiServer): conversations, messages, notifications and
// friend requests.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SocialApi {
    private SocialApi() {}

    static void routes(ApiServer server) {
        State st = server.state();
        server.route("GET", "/api/conversations", r -> {
            String me = Json.string(r.user(), "id");
            Map<String, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : newestFirst(st.messages)) {
                String partner = me.equals(Json.string(m, "sender_id")) ? Json.string(m, "recipient_id") : me.equals(Json.string(m, "recipient_id")) ? Json.string(m, "sender_id") : null;
                if (partner != null && st.userById(partner) != null) last.putIfAbsent(partner, m);
            }
            JsonArray a = new JsonArray();
            for (var en : CatalogApi.pageOf(new ArrayList<>(last.entrySet()), r, 10))
                a.add(Json.object("partner", Views.user(st, st.userById(en.getKey()), me, false),
                        "last_message", Views.message(st, en.getValue(), me)));
            return a;
        });
        server.route("GET", "/api/messages/meta", r -> {
            List<JsonObject> conv = conversation(st, Json.string(r.user(), "id"), r.need("participant_id"));
            for (int n = conv.size() - 1; n >= 0; n--) {
                JsonObject p = st.performance(Json.string(conv.get(n), "performance_id"));
                if (p != null) return Json.object("performance", Views.performance(st, p, r.viewerId()));
            }
            return ApiServer.ok();
        });
        server.route("GET", "/api/messages", r -> {
            String me = Json.string(r.user(), "id");
            List<JsonObject> conv = conversation(st, me, r.need("participant_id"));
            JsonArray a = new JsonArray();
            for (JsonObject m : CatalogApi.pageOf(conv, r, 20)) a.add(Views.message(st, m, me));
            for (JsonObject m : conv) if (me.equals(Json.string(m, "recipient_id"))) m.addProperty("is_read", true);
            return a;
        });
        server.route("POST", "/api/messages", r -> {
            String me = Json.string(r.user(), "id"), to = r.need("recipient_id");
            if (st.userById(to) == null || to.equals(me)) throw new ApiError(404, "用户不存在");
            String content = r.need("content");
            List<JsonObject> conv = conversation(st, me, to);
            if (!"friend".equals(st.relationship(me, to)) && !conv.isEmpty() && me.equals(Json.string(conv.get(0), "sender_id")))
                throw new ApiError(403, "对方回复前不能再发送消息");
            JsonObject m = Json.object("id", st.nextId(), "sender_id", me, "recipient_id", to, "content", content,
                    "performance_id", r.str("performance_id"), "is_read", false, "created_at", State.fmt(st.now()));
            st.messages.add(m);
            return Views.message(st, m, me);
        });
        server.route("GET", "/api/notifications", r -> {
            String me = Json.string(r.user(), "id"), type = r.str("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : newestFirst(st.notices))
                if (me.equals(Json.string(n, "user_id")) && (type == null || type.equals(Json.string(n, "action")))) out.add(n);
            JsonArray a = new JsonArray();
            for (JsonObject n : CatalogApi.pageOf(out, r, 10)) {
                JsonObject actor = st.userById(Json.string(n, "actor_id"));
                a.add(Json.object("id", Integer.parseInt(Json.string(n, "id")), "is_read", Json.bool(n, "is_read"), "action", Json.string(n, "action"),
                        "created_at", Json.string(n, "created_at"), "actor", actor == null ? null : Views.user(st, actor, me, false),
                        "target", n.get("target"), "related_performance_id", Json.integer(n, "related_performance_id", 0)));
                n.addProperty("is_read", true);
            }
            return a;
        });
        server.route("POST", "/api/friendships", r -> {
            String me = Json.string(r.user(), "id"), other = r.str("fan_id") != null ? r.str("fan_id") : r.need("friend_id");
            if (st.userById(other) == null || other.equals(me)) throw new ApiError(404, "用户不存在");
            switch (st.relationship(me, other)) {
                case "friend": throw new ApiError(400, "你们已经是好友");
                case "pending": accept(st, other, me); break;
                case "requesting": break;
                default:
                    st.friendships.add(Json.object("from", me, "to", other, "status", "pending", "performance_id", r.str("performance_id")));
                    st.notices.add(Json.object("id", st.nextId(), "user_id", other, "action", "friendship_request", "actor_id", me,
                            "created_at", State.fmt(st.now()), "is_read", false,
                            "related_performance_id", r.num("performance_id", 0)));
            }
            return ApiServer.ok();
        });
        server.route("PUT", "/api/friendships/:fan_id", r -> {
            String me = Json.string(r.user(), "id");
            String rel = st.relationship(me, r.var(0));
            if (!rel.equals("pending") && !rel.equals("friend")) throw new ApiError(404, "没有这个好友请求");
            accept(st, r.var(0), me);
            return ApiServer.ok();
        });
    }

    private static void accept(State st, String from, String to) {
        for (JsonObject f : st.friendships)
            if (from.equals(Json.string(f, "from")) && to.equals(Json.string(f, "to"))) f.addProperty("status", "friend");
    }

    /** Messages between two users, newest first. */
    private static List<JsonObject> conversation(State st, String a, String b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : newestFirst(st.messages)) {
            String s = Json.string(m, "sender_id"), t = Json.string(m, "recipient_id");
            if (a.equals(s) && b.equals(t) || b.equals(s) && a.equals(t)) out.add(m);
        }
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong((JsonObject m) -> -State.millis(Json.string(m, "created_at"))).thenComparing(m -> -Long.parseLong(Json.string(m, "id"))));
        return out;
    }
}
