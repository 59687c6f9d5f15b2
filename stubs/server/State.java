// Part of the stand-in for the app's backend (see ApiServer): the in-memory state, seeded from data.json.
// Tests read and change it through ApiServer.state(); the lists hold Gson objects with the data file's keys.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class State {
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    public final List<JsonObject> users, performances, scenes, musicians, organizers, articles, banners, coupons,
            orders, addresses, messages, friendships, notices, features, surroundings, photos,
            feedbacks = new ArrayList<>(), needTicketFeedBacks = new ArrayList<>();
    public final JsonObject landingPage, cities, citiesGrouped, usage;
    public final JsonArray quotaDescriptions, purchaseInformation;
    /** Follow sets per user id: "musician:1", "organizer:2", "scene:3", "interest:101", "want:101". */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** The last SMS / verify code sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();
    /** Per user id: the phone a binding code was sent to (POST /api/fan/binding_token). */
    public final Map<String, String> pendingPhones = new HashMap<>();
    public final Set<String> uploadTokens = new HashSet<>();
    /** Uploaded files by key, served at /files/<key>. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Query strings of the GET /log calls received. */
    public final List<String> logs = new ArrayList<>();
    /** Added to the system clock (the /time answer, sale windows, order expiry). */
    public volatile long clockOffsetMillis;
    private final Random random = new Random();
    private int seq = 20000;

    State(JsonObject root) {
        resolveDates(root, System.currentTimeMillis());
        users = list(root, "users");
        performances = list(root, "performances");
        scenes = list(root, "scenes");
        musicians = list(root, "musicians");
        organizers = list(root, "organizers");
        articles = list(root, "articles");
        banners = list(root, "banners");
        coupons = list(root, "coupons");
        orders = list(root, "orders");
        addresses = list(root, "addresses");
        messages = list(root, "messages");
        friendships = list(root, "friendships");
        notices = list(root, "notices");
        features = list(root, "features");
        surroundings = list(root, "surrounding_recommendations");
        photos = list(root, "photos");
        landingPage = root.getAsJsonObject("landing_page");
        cities = root.getAsJsonObject("cities");
        citiesGrouped = root.getAsJsonObject("cities_grouped");
        usage = root.getAsJsonObject("usage");
        quotaDescriptions = root.getAsJsonArray("quota_descriptions");
        purchaseInformation = root.getAsJsonArray("purchase_information");
        for (JsonObject u : users) {
            follows.put(Json.string(u, "id"), new HashSet<>(Json.strings(u, "follows")));
            u.remove("follows");
        }
        for (JsonObject o : orders) if ("paid".equals(Json.string(o, "status")) && Json.array(o, "tickets").size() == 0) issueTickets(o);
    }

    static State load(Path file) {
        try {
            return new State(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** stubs/server/data.json: the system property stubs.server.data, else searched upwards from the working folder. */
    static Path findData() {
        String p = System.getProperty("stubs.server.data");
        if (p != null) return Path.of(p);
        for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path c = d.resolve("stubs/server/data.json");
            if (Files.exists(c)) return c;
        }
        throw new IllegalStateException("stubs/server/data.json not found (set -Dstubs.server.data)");
    }

    private static List<JsonObject> list(JsonObject root, String k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Json.array(root, k)) out.add(e.getAsJsonObject());
        return out;
    }

    // ---- dates: the data file writes "@+5d 19:30" (today + 5 days at 19:30, GMT+8) or "@+15m" (now + 15 minutes)

    private static final Pattern DAYS = Pattern.compile("@([+-]?\\d+)d(?: (\\d\\d:\\d\\d))?"), MINS = Pattern.compile("@([+-]?\\d+)m");

    private static void resolveDates(JsonElement e, long now) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int n = 0; n < a.size(); n++) {
                String r = relative(a.get(n), now);
                if (r != null) a.set(n, new JsonPrimitive(r)); else resolveDates(a.get(n), now);
            }
        } else if (e.isJsonObject()) {
            for (var en : e.getAsJsonObject().entrySet()) {
                String r = relative(en.getValue(), now);
                if (r != null) en.setValue(new JsonPrimitive(r)); else resolveDates(en.getValue(), now);
            }
        }
    }

    private static String relative(JsonElement e, long now) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
        String s = e.getAsString();
        Matcher m = DAYS.matcher(s);
        if (m.matches()) {
            LocalDate day = Instant.ofEpochMilli(now).atOffset(ZONE).toLocalDate().plusDays(Long.parseLong(m.group(1)));
            LocalTime t = m.group(2) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(2));
            return day.atTime(t).atOffset(ZONE).format(FMT);
        }
        m = MINS.matcher(s);
        return m.matches() ? fmt(now + Long.parseLong(m.group(1)) * 60000L) : null;
    }

    public long now() { return System.currentTimeMillis() + clockOffsetMillis; }

    static String fmt(long ms) { return Instant.ofEpochMilli(ms).atOffset(ZONE).format(FMT); }

    /** Millis of a date string (yyyy-MM-ddTHH:mm:ss+08:00, Z, or a bare yyyy-MM-dd); Long.MAX_VALUE for none. */
    static long millis(String s) {
        if (s == null || s.isEmpty()) return Long.MAX_VALUE;
        if (s.length() == 10) return LocalDate.parse(s).atStartOfDay().atOffset(ZONE).toInstant().toEpochMilli();
        return OffsetDateTime.parse(s).toInstant().toEpochMilli();
    }

    /** The yyyy-MM-dd (GMT+8) of a date string. */
    static String day(String s) { return s == null ? "" : Instant.ofEpochMilli(millis(s)).atOffset(ZONE).toLocalDate().toString(); }

    String nextId() { return String.valueOf(++seq); }

    String newCode(String phone) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, c);
        return c;
    }

    String newToken(String prefix) { return prefix + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE); }

    // ---- lookups

    static JsonObject byKey(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list) if (value.equals(Json.string(o, key))) return o;
        return null;
    }

    JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : byKey(users, "auth_token", token);
    }

    public JsonObject user(String cellphone) { return cellphone == null || cellphone.isEmpty() ? null : byKey(users, "cellphone", cellphone); }

    public JsonObject userById(String id) { return byKey(users, "id", id); }

    public String lastCode(String phone) { return codes.get(phone); }

    public Set<String> followsOf(String userId) { return follows.computeIfAbsent(userId, k -> new HashSet<>()); }

    public List<JsonObject> ownedBy(List<JsonObject> list, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (userId != null && userId.equals(Json.string(o, "user_id"))) out.add(o);
        return out;
    }

    List<JsonObject> targets(String type) {
        switch (type) {
            case "musician": return musicians;
            case "organizer": return organizers;
            case "scene": return scenes;
            default: throw new ApiError(404, "未知类型 " + type);
        }
    }

    JsonObject performance(String id) { return byKey(performances, "id", id); }

    /** The performance holding a ticket setting, or null. */
    JsonObject performanceOfTicket(String tsId) {
        for (JsonObject p : performances) if (byKey(ticketSettings(p), "id", tsId) != null) return p;
        return null;
    }

    static List<JsonObject> ticketSettings(JsonObject p) { return list(p, "ticket_settings"); }

    /** stranger | requesting (viewer asked) | pending (the other asked) | friend. */
    String relationship(String viewerId, String otherId) {
        if (viewerId == null || otherId == null) return "stranger";
        for (JsonObject f : friendships) {
            String from = Json.string(f, "from"), to = Json.string(f, "to"), status = Json.string(f, "status");
            boolean fwd = viewerId.equals(from) && otherId.equals(to), back = viewerId.equals(to) && otherId.equals(from);
            if ((fwd || back) && "friend".equals(status)) return "friend";
            if (fwd) return "requesting";
            if (back) return "pending";
        }
        return "stranger";
    }

    /** Unpaid orders past expired_at become expired, giving back their coupons and quota. */
    void expireOrders() {
        for (JsonObject o : orders)
            if ("unpaid".equals(Json.string(o, "status")) && millis(Json.string(o, "expired_at")) < now()) closeOrder(o);
    }

    void closeOrder(JsonObject o) {
        o.addProperty("status", "expired");
        for (String cid : Json.strings(o, "coupon_ids")) {
            JsonObject c = byKey(coupons, "id", cid);
            if (c != null && "locked".equals(Json.string(c, "status"))) c.addProperty("status", "available");
        }
        JsonObject p = performanceOfTicket(Json.string(o, "ticket_setting_id"));
        JsonObject ts = p == null ? null : byKey(ticketSettings(p), "id", Json.string(o, "ticket_setting_id"));
        if (ts != null && ts.has("quota") && !ts.get("quota").isJsonNull())
            ts.addProperty("quota", Json.integer(ts, "quota", 0) + Json.integer(o, "quantity", 0));
    }

    void issueTickets(JsonObject o) {
        JsonArray t = new JsonArray();
        for (int n = 1; n <= Json.integer(o, "quantity", 1); n++)
            t.add(Json.object("id", Json.string(o, "id") + "-" + n, "cellphone", Json.string(o, "cellphone"),
                    "number", Integer.toHexString((Json.string(o, "id") + "-" + n).hashCode()).toUpperCase(),
                    "seat_number", null, "ticket_custom_info", new JsonArray()));
        o.add("tickets", t);
    }

    /** available | locked | used | expired, with expiry applied. */
    String couponStatus(JsonObject c) {
        String s = Json.string(c, "status");
        if ("available".equals(s) && millis(Json.string(c, "expires_on")) < now()) c.addProperty("status", s = "expired");
        return s;
    }

    static boolean couponFits(JsonObject c, String performanceId) {
        List<String> only = Json.strings(c, "performance_ids");
        return performanceId == null || only.isEmpty() || only.contains(performanceId);
    }
}
