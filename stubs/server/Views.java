// Part of the stand-in for the app's backend (see ApiServer): the answer shapes the app reads,
// built from the state for one viewer. ApiServer adds the camelCase aliases and makes "{base}" URLs absolute.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class Views {
    private Views() {}

    static JsonObject avatars(String url) { return Json.object("origin", url); }

    /** A user as the viewer sees it; login = true adds the cellphone and the tokens (auth_token, log_token). */
    static JsonObject user(State st, JsonObject u, String viewerId, boolean login) {
        String id = Json.string(u, "id"), avatar = Json.string(u, "avatar");
        String rel = st.relationship(viewerId, id);
        JsonObject o = Json.object("id", Integer.parseInt(id), "name", Json.string(u, "name"), "gender", Json.string(u, "gender"),
                "birth_date", Json.string(u, "birth_date"), "province", Json.string(u, "province"), "city", Json.string(u, "city"),
                "biography", Json.string(u, "biography"), "avatar", avatar, "avatar_origin", avatar, "avatars", avatars(avatar),
                "email", Json.string(u, "email"), "relationship", rel, "is_friend", "friend".equals(rel));
        if (login || id.equals(viewerId)) o.addProperty("cellphone", Json.string(u, "cellphone") == null ? "" : Json.string(u, "cellphone"));
        if (login) {
            o.addProperty("auth_token", Json.string(u, "auth_token"));
            o.addProperty("log_token", Json.string(u, "log_token"));
        }
        return o;
    }

    /** A musician, organizer or scene (Target). */
    static JsonObject target(State st, String type, JsonObject t, String viewerId) {
        String id = Json.string(t, "id"), avatar = Json.string(t, "avatar"), key = type + ":" + id;
        int fans = Json.integer(t, "followed", 0);
        for (var e : st.follows.entrySet()) if (e.getValue().contains(key)) fans++;
        boolean following = viewerId != null && st.followsOf(viewerId).contains(key);
        JsonObject o = Json.object("id", id, "type", type, "_type", type, "name", Json.string(t, "name"), "avatar", avatar,
                "avatar_origin", avatar, "avatars", avatars(avatar), "is_following", following, "following", following,
                "followed", fans, "performances_count", performancesOf(st, type, id).size(),
                "description", Json.string(t, "description"), "website_url", Json.string(t, "website_url"));
        if ("scene".equals(type)) {
            o.addProperty("address", Json.string(t, "address"));
            o.add("latitude", t.get("latitude"));
            o.add("longitude", t.get("longitude"));
        }
        return o;
    }

    static List<JsonObject> performancesOf(State st, String type, String id) {
        List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject p : st.performances) {
            boolean hit = "musician".equals(type) ? Json.strings(p, "musician_ids").contains(id)
                    : id.equals(Json.string(p, type + "_id"));
            if (hit) out.add(p);
        }
        out.sort(java.util.Comparator.comparing(p -> State.millis(firstBegin(p))));
        return out;
    }

    static String firstBegin(JsonObject p) {
        JsonArray t = Json.array(p, "timetables");
        return t.size() == 0 ? null : Json.string(t.get(0).getAsJsonObject(), "begin_at");
    }

    /** quota null = unlimited; 0 = sold out. Names match data.json's quota_descriptions. */
    static String quotaKind(JsonObject ts) {
        if (!ts.has("quota") || ts.get("quota").isJsonNull()) return "plenty";
        int q = Json.integer(ts, "quota", 0);
        return q <= 0 ? "soldout" : q <= 20 ? "few" : "plenty";
    }

    static JsonObject ticketSetting(JsonObject ts, JsonObject p) {
        JsonObject o = ts.deepCopy();
        o.remove("purchase_information");
        o.remove("usage");
        if (!o.has("available_at")) o.addProperty("available_at", firstBegin(p));
        o.addProperty("quota_description_kind", quotaKind(ts));
        o.addProperty("is_bundle", Json.bool(ts, "bundle"));
        o.addProperty("is_limited_version", Json.bool(ts, "limited_version"));
        if (!o.has("payable")) o.addProperty("payable", true);
        return o;
    }

    /** The full Performance (list rows read a subset of it). */
    static JsonObject performance(State st, JsonObject p, String viewerId) {
        JsonObject o = p.deepCopy();
        String id = Json.string(p, "id"), poster = Json.string(p, "poster");
        for (String k : new String[]{"musician_ids", "scene_id", "organizer_id", "popularity"}) o.remove(k);
        JsonObject scene = State.byKey(st.scenes, "id", Json.string(p, "scene_id"));
        JsonObject org = State.byKey(st.organizers, "id", Json.string(p, "organizer_id"));
        o.add("scene", scene == null ? null : target(st, "scene", scene, viewerId));
        o.add("organizer", org == null ? null : target(st, "organizer", org, viewerId));
        JsonArray ms = new JsonArray();
        for (String mid : Json.strings(p, "musician_ids")) {
            JsonObject m = State.byKey(st.musicians, "id", mid);
            if (m != null) ms.add(target(st, "musician", m, viewerId));
        }
        o.add("musicians", ms);
        o.addProperty("poster_thumb", poster);
        o.add("posters", avatars(poster));
        o.addProperty("begin_at", firstBegin(p));
        o.addProperty("refresh_at", Json.string(p, "published_at"));
        if (scene != null) {
            o.addProperty("location", Json.string(scene, "name"));
            o.addProperty("address", Json.string(scene, "address"));
        }
        JsonArray tss = new JsonArray(), prices = new JsonArray();
        double min = Double.MAX_VALUE, max = 0;
        for (JsonObject ts : State.ticketSettings(p)) {
            tss.add(ticketSetting(ts, p));
            double pr = Json.number(ts, "price");
            min = Math.min(min, pr);
            max = Math.max(max, pr);
            prices.add(pr);
        }
        o.add("ticket_settings", tss);
        o.add("price", prices);
        o.addProperty("min_price", tss.size() == 0 ? 0 : min);
        o.addProperty("max_price", max);
        o.add("quota_descriptions", st.quotaDescriptions.deepCopy());
        int interests = 0, wants = 0;
        for (var e : st.follows.values()) {
            if (e.contains("interest:" + id)) interests++;
            if (e.contains("want:" + id)) wants++;
        }
        boolean interested = viewerId != null && st.followsOf(viewerId).contains("interest:" + id);
        boolean wanted = viewerId != null && st.followsOf(viewerId).contains("want:" + id);
        o.add("interested", Json.element(interested));
        o.add("is_interested", Json.element(interested));
        o.add("wanted", Json.element(wanted));
        o.add("is_wanted", Json.element(wanted));
        o.addProperty("interests_count", interests);
        o.addProperty("wants_count", wants);
        for (String k : new String[]{"photos_count", "comments_count"}) if (!o.has(k)) o.addProperty(k, 0);
        boolean web = Json.bool(p, "webview_support");
        o.addProperty("webview_support", web);
        o.addProperty("web_view_support", web);
        o.addProperty("webViewSupport", web);
        if (!o.has("coupon_settings")) o.add("coupon_settings", new JsonArray());
        for (String k : new String[]{"app_cover", "seats_image", "circle_begin_at", "circle_end_at", "feature_introduction"})
            if (!o.has(k)) o.add(k, null);
        return o;
    }

    static JsonArray performances(State st, List<JsonObject> ps, String viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject p : ps) a.add(performance(st, p, viewerId));
        return a;
    }

    static JsonObject coupon(State st, JsonObject c) {
        String status = st.couponStatus(c);
        long left = State.millis(Json.string(c, "expires_on")) - st.now();
        return Json.object("id", Integer.parseInt(Json.string(c, "id")), "name", Json.string(c, "name"), "value", Json.string(c, "value"),
                "status", status, "expires_on", Json.string(c, "expires_on"),
                "to_be_expired", "available".equals(status) && left < 3 * 86400000L,
                "sponsor", Json.object("logo", Json.string(c, "sponsor_logo")), "url", Json.string(c, "url"));
    }

    static JsonObject address(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("user_id");
        return o;
    }

    static JsonObject order(State st, JsonObject o, String viewerId) {
        JsonObject p = st.performanceOfTicket(Json.string(o, "ticket_setting_id"));
        JsonObject ts = State.byKey(State.ticketSettings(p), "id", Json.string(o, "ticket_setting_id"));
        JsonArray cs = new JsonArray();
        for (String cid : Json.strings(o, "coupon_ids")) {
            JsonObject c = State.byKey(st.coupons, "id", cid);
            if (c != null) cs.add(coupon(st, c));
        }
        JsonObject addr = State.byKey(st.addresses, "id", Json.string(o, "address_id"));
        boolean share = Json.bool(o, "share_coupon");
        return Json.object("id", Json.string(o, "id"), "status", Json.string(o, "status"), "price", Json.string(ts, "price"),
                "quantity", Json.integer(o, "quantity", 1), "total", String.format("%.2f", Json.number(o, "total")),
                "grand_total", Json.number(o, "grand_total"), "coupons_total", Json.number(o, "coupons_total"),
                "shipping_fee", Json.string(o, "shipping_fee"), "coupons", cs, "cellphone", Json.string(o, "cellphone"),
                "created_at", Json.string(o, "created_at"), "expired_at", Json.string(o, "expired_at"),
                "share_coupon", share, "is_share_coupon", share, "webview_supported", false, "readed", false,
                "performance", performance(st, p, viewerId), "ticket_setting", ticketSetting(ts, p),
                "tickets", Json.array(o, "tickets").deepCopy(), "booked_seats", Json.array(o, "booked_seats").deepCopy(),
                "address", addr == null ? null : address(addr), "order_custom_info", o.get("order_custom_info"));
    }

    static JsonObject message(State st, JsonObject m, String viewerId) {
        JsonObject sender = st.userById(Json.string(m, "sender_id"));
        return Json.object("id", Integer.parseInt(Json.string(m, "id")), "content", Json.string(m, "content"),
                "is_owned", Json.string(m, "sender_id").equals(viewerId), "is_read", Json.bool(m, "is_read"),
                "created_at", Json.string(m, "created_at"), "performance_id", Json.string(m, "performance_id"),
                "sender", user(st, sender, viewerId, false));
    }
}
