// Part of the stand-in for the app's backend (see ApiServer): performances, search, ticket settings, musicians,
// organizers, scenes, follows, articles, banners, features, landing page, cities, feedback (SceneModule, TargetModule
// and TicketSettingModule paths as those modules build them).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class CatalogApi {
    private CatalogApi() {}

    static void routes(ApiServer server) {
        State st = server.state();
        server.route("GET", "/api/performances/kinds", r -> Json.element(distinct(st, "kind")));
        server.route("GET", "/api/performances/genres", r -> Json.element(distinct(st, "genre")));
        server.route("GET", "/api/performances/statistics", r -> {
            String from = State.day(r.need("from")), to = State.day(r.need("to"));
            Map<String, Integer> count = new TreeMap<>();
            for (JsonObject p : st.performances) {
                if (!inDistrict(p, r.list("district"))) continue;
                Set<String> days = new LinkedHashSet<>();
                for (var t : Json.array(p, "timetables")) days.add(State.day(Json.string(t.getAsJsonObject(), "begin_at")));
                for (String d : days) if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) count.merge(d, 1, Integer::sum);
            }
            JsonArray a = new JsonArray();
            count.forEach((d, n) -> a.add(Json.object("date", d, "count", n)));
            return a;
        });
        server.route("GET", "/api/performances/:id/similar", r -> {
            JsonObject p = perf(st, r.var(0));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject q : st.performances)
                if (q != p && inDistrict(q, r.list("district"))
                        && (Json.string(q, "kind").equals(Json.string(p, "kind")) || Json.string(q, "genre").equals(Json.string(p, "genre")))) out.add(q);
            out.sort(Comparator.comparingInt(q -> -Json.integer(q, "popularity", 0)));
            return Views.performances(st, out.subList(0, Math.min(4, out.size())), r.viewerId());
        });
        server.route("GET", "/api/performances/:id", r -> Views.performance(st, perf(st, r.var(0)), r.viewerId()));
        server.route("GET", "/api/performances", r -> {
            List<String> district = r.list("district"), dates = new ArrayList<>();
            for (String d : r.list("dates")) dates.add(d.length() > 10 ? d.substring(0, 10) : d);
            String kind = r.str("kind"), genre = r.str("genre");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.performances) {
                if (!inDistrict(p, district) || kind != null && !kind.equals(Json.string(p, "kind"))
                        || genre != null && !genre.equals(Json.string(p, "genre"))) continue;
                boolean onDate = dates.isEmpty();
                for (var t : Json.array(p, "timetables")) onDate |= dates.contains(State.day(Json.string(t.getAsJsonObject(), "begin_at")));
                if (onDate) out.add(p);
            }
            String order = r.str("order_by") == null ? "begin_at" : r.str("order_by");
            if (order.equals("popularity")) out.sort(Comparator.comparingInt(p -> -Json.integer(p, "popularity", 0)));
            else if (order.equals("published_at")) out.sort(Comparator.comparingLong(p -> -State.millis(Json.string(p, "published_at"))));
            else out.sort(Comparator.comparingLong(p -> State.millis(Views.firstBegin(p))));
            return Views.performances(st, pageOf(out, r, 10), r.viewerId());
        });
        server.route("POST", "/api/need_ticket_feed_backs", r -> {
            perf(st, r.need("performance_id"));
            JsonObject f = new JsonObject();
            for (String k : new String[]{"performance_id", "ticket_setting_id", "quantity", "area", "price", "cellphone", "content"})
                f.addProperty(k, r.str(k));
            f.addProperty("user_id", r.viewerId());
            st.needTicketFeedBacks.add(f);
            return ApiServer.ok();
        });
        server.route("GET", "/api/surrounding_recommendations", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject o : st.surroundings)
                if (Json.string(o, "scene_id").equals(r.str("scene_id"))) {
                    JsonObject v = o.deepCopy();
                    v.remove("scene_id");
                    a.add(v);
                }
            return a;
        });
        server.route("GET", "/api/search", r -> {
            List<String> types = r.list("types");
            if (types.isEmpty()) types = List.of("performance");
            String q = r.str("q") == null ? "" : r.str("q").toLowerCase();
            JsonArray all = new JsonArray();
            for (String type : types) {
                if (type.equals("performance")) {
                    for (JsonObject p : st.performances)
                        if (Json.string(p, "title").toLowerCase().contains(q)) all.add(Views.performance(st, p, r.viewerId()));
                } else {
                    for (JsonObject t : st.targets(type))
                        if (Json.string(t, "name").toLowerCase().contains(q)) all.add(Views.target(st, type, t, r.viewerId()));
                }
            }
            List<com.google.gson.JsonElement> list = all.asList();
            return Json.page(list, r.page(), r.per(10));
        });
        server.route("GET", "/api/ticket_settings/:id/purchase_information", r -> {
            JsonObject p = st.performanceOfTicket(r.var(0));
            if (p == null) throw new ApiError(404, "票种不存在");
            JsonObject ts = State.byKey(State.ticketSettings(p), "id", r.var(0));
            return Json.object("items", ts.has("purchase_information") ? ts.get("purchase_information") : st.purchaseInformation);
        });
        for (String type : new String[]{"musician", "organizer", "scene"}) targets(server, st, type);
        server.route("GET", "/api/follows", r -> {
            Set<String> mine = st.followsOf(Json.string(r.user(), "id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.performances)
                if (mine.contains("interest:" + Json.string(p, "id")) || mine.contains("want:" + Json.string(p, "id"))) out.add(p);
            out.sort(Comparator.comparingLong(p -> State.millis(Views.firstBegin(p))));
            return Views.performances(st, pageOf(out, r, 10), r.viewerId());
        });
        server.route("POST", "/api/follows/want", r -> follow(st, r, "want", true));
        server.route("POST", "/api/follows/interest", r -> follow(st, r, "interest", true));
        server.route("DELETE", "/api/follows/interest", r -> follow(st, r, "interest", false));
        server.route("GET", "/api/news/:id", r -> article(news(st, r.var(0))));
        server.route("POST", "/api/news/:id/like", r -> {
            JsonObject a = news(st, r.var(0));
            a.addProperty("like", Json.integer(a, "like", 0) + 1);
            return article(a);
        });
        server.route("GET", "/api/news", r -> {
            List<JsonObject> out = new ArrayList<>(st.articles);
            out.sort(Comparator.comparingLong(a -> -State.millis(Json.string(a, "created_at"))));
            JsonArray a = new JsonArray();
            for (JsonObject x : pageOf(out, r, 10)) a.add(article(x));
            return a;
        });
        server.route("GET", "/api/banners", r -> {
            String city = r.str("cities");
            JsonArray a = new JsonArray();
            for (JsonObject b : st.banners) {
                List<String> only = Json.strings(b, "cities");
                if (city != null && !only.isEmpty() && !only.contains(city)) continue;
                JsonObject v = b.deepCopy();
                v.remove("cities");
                a.add(v);
            }
            return a;
        });
        server.route("GET", "/api/features/:id", r -> {
            JsonObject f = State.byKey(st.features, "id", r.var(0));
            if (f == null) throw new ApiError(404, "专题不存在");
            JsonObject v = f.deepCopy();
            v.remove("performance_ids");
            v.remove("introductions");
            v.add("banners", Views.avatars(Json.string(f, "banner")));
            JsonArray ps = new JsonArray();
            for (String pid : Json.strings(f, "performance_ids")) {
                JsonObject p = st.performance(pid);
                if (p == null) continue;
                JsonObject pv = Views.performance(st, p, r.viewerId());
                pv.addProperty("feature_introduction", Json.string(f.getAsJsonObject("introductions"), pid));
                ps.add(pv);
            }
            v.add("performances", ps);
            return v;
        });
        server.route("GET", "/api/landing_page", r -> st.landingPage);
        server.route("GET", "/api/cities/grouped", r -> st.citiesGrouped);
        server.route("GET", "/api/cities", r -> {
            int per = r.per(Integer.MAX_VALUE);
            List<String> c = Json.strings(st.cities, "cities"), t = Json.strings(st.cities, "cities_translation");
            return Json.object("cities", c.subList(0, Math.min(per, c.size())), "cities_translation", t.subList(0, Math.min(per, t.size())));
        });
        server.route("POST", "/api/feedback", r -> {
            JsonObject f = Json.object("content", r.need("content"), "device", r.str("device"), "device_version", r.str("device_version"),
                    "app_version", r.str("app_version"), "user_id", r.viewerId(), "created_at", State.fmt(st.now()));
            st.feedbacks.add(f);
            return ApiServer.ok();
        });
    }

    /** recommended, following, :id/performances, :id/follow (POST/DELETE), :id for musicians, organizers, scenes. */
    private static void targets(ApiServer server, State st, String type) {
        String base = "/api/" + type + "s";
        server.route("GET", base + "/recommended", r -> {
            Set<String> mine = r.viewer == null ? Set.of() : st.followsOf(r.viewerId());
            boolean unfollowing = "unfollowing".equals(r.str("type"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.targets(type)) if (!unfollowing || !mine.contains(type + ":" + Json.string(t, "id"))) out.add(t);
            return targetList(st, type, pageOf(out, r, 10), r.viewerId());
        });
        server.route("GET", base + "/following", r -> {
            Set<String> mine = st.followsOf(Json.string(r.user(), "id"));
            List<String> first = r.list("ids");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.targets(type)) if (mine.contains(type + ":" + Json.string(t, "id"))) out.add(t);
            out.sort(Comparator.comparingInt(t -> first.contains(Json.string(t, "id")) ? 0 : 1));
            return targetList(st, type, pageOf(out, r, 10), r.viewerId());
        });
        server.route("GET", base + "/:id/performances", r ->
                Views.performances(st, pageOf(Views.performancesOf(st, type, target(st, type, r.var(0)).get("id").getAsString()), r, 10), r.viewerId()));
        server.route("POST", base + "/:id/follow", r -> {
            target(st, type, r.var(0));
            st.followsOf(Json.string(r.user(), "id")).add(type + ":" + r.var(0));
            return ApiServer.ok();
        });
        server.route("DELETE", base + "/:id/follow", r -> {
            target(st, type, r.var(0));
            st.followsOf(Json.string(r.user(), "id")).remove(type + ":" + r.var(0));
            return ApiServer.ok();
        });
        server.route("GET", base + "/:id", r -> Views.target(st, type, target(st, type, r.var(0)), r.viewerId()));
    }

    private static JsonArray targetList(State st, String type, List<JsonObject> ts, String viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject t : ts) a.add(Views.target(st, type, t, viewerId));
        return a;
    }

    private static JsonObject target(State st, String type, String id) {
        JsonObject t = State.byKey(st.targets(type), "id", id);
        if (t == null) throw new ApiError(404, "找不到 " + type + " " + id);
        return t;
    }

    private static JsonObject follow(State st, Req r, String what, boolean on) {
        String pid = perf(st, r.need("performance_id")).get("id").getAsString();
        Set<String> mine = st.followsOf(Json.string(r.user(), "id"));
        if (on) mine.add(what + ":" + pid); else mine.remove(what + ":" + pid);
        return ApiServer.ok();
    }

    static JsonObject perf(State st, String id) {
        JsonObject p = st.performance(id);
        if (p == null) throw new ApiError(404, "演出不存在");
        return p;
    }

    private static JsonObject news(State st, String id) {
        JsonObject a = State.byKey(st.articles, "id", id);
        if (a == null) throw new ApiError(404, "文章不存在");
        return a;
    }

    private static JsonObject article(JsonObject a) {
        return Json.object("id", Json.string(a, "id"), "title", Json.string(a, "title"), "url", Json.string(a, "url"), "cover", Json.string(a, "cover"),
                "like", Json.integer(a, "like", 0), "created_at", Json.string(a, "created_at"));
    }

    /** district absent, empty or holding 全国 = everywhere; else the performance's city must be listed. */
    static boolean inDistrict(JsonObject p, List<String> district) {
        return district.isEmpty() || district.contains("全国") || district.contains(Json.string(p, "city"));
    }

    static <T> List<T> pageOf(List<T> all, Req r, int defPer) {
        int per = r.per(defPer), from = (r.page() - 1) * per;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + per));
    }

    private static List<String> distinct(State st, String key) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject p : st.performances) out.add(Json.string(p, key));
        return new ArrayList<>(out);
    }
}
