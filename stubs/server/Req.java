// Part of the stand-in for the app's backend (see ApiServer): one request, with the params of the query,
// a form body and a JSON body merged, and the user its X-AUTH-TOKEN names.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final String method, path;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final byte[] body;
    final String contentType;
    JsonObject json = new JsonObject();
    List<String> vars = new ArrayList<>();
    final JsonObject viewer;
    final State state;

    Req(HttpExchange ex, State state) throws IOException {
        this.state = state;
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct.toLowerCase();
        form(ex.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (contentType.contains("json") || text.startsWith("{")) {
            if (!text.isEmpty()) {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (var en : json.entrySet()) {
                    JsonElement v = en.getValue();
                    if (v.isJsonPrimitive()) add(en.getKey(), v.getAsString());
                    else if (v.isJsonArray()) for (JsonElement x : v.getAsJsonArray()) if (x.isJsonPrimitive()) add(en.getKey(), x.getAsString());
                }
            }
        } else if (!contentType.startsWith("multipart/")) {
            form(text);
        }
        String token = ex.getRequestHeaders().getFirst("X-AUTH-TOKEN");
        viewer = state.userByToken(token);
    }

    private void form(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            add(k, v);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void add(String k, String v) {
        if (k.endsWith("[]")) k = k.substring(0, k.length() - 2);
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    /** Last non-empty value of a param (a URL may repeat a key with an empty value first), or null. */
    String str(String k) {
        String out = null;
        for (String v : params.getOrDefault(k, List.of())) if (v != null && !v.isEmpty()) out = v;
        return out;
    }

    /** The last value as sent (maybe empty), or null when the param is absent. */
    String last(String k) {
        List<String> v = params.get(k);
        return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
    }

    String need(String k) {
        String v = str(k);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "缺少参数 " + k);
        return v.trim();
    }

    /** Array param: name[]=a&name[]=b, repeated name=, or comma-separated. */
    List<String> list(String k) {
        List<String> out = new ArrayList<>();
        for (String v : params.getOrDefault(k, List.of()))
            for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    int num(String k, int def) {
        try { String v = str(k); return v == null ? def : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return def; }
    }

    int page() { return Math.max(1, num("page", 1)); }

    int per(int def) { int p = num("per", def); return p <= 0 ? def : p; }

    String var(int n) { return vars.get(n); }

    String viewerId() { return viewer == null ? null : Json.string(viewer, "id"); }

    /** The logged-in user; 401 for an empty, missing or unknown token. */
    JsonObject user() {
        if (viewer == null) throw new ApiError(401, "请先登录");
        return viewer;
    }
}
