// Part of the stand-in for the app's backend (see ApiServer): small JSON helpers over Gson's tree.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Json {
    private Json() {}

    static String string(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String k, int def) {
        String v = string(o, k);
        try { return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return def; }
    }

    static double number(JsonObject o, String k) {
        String v = string(o, k);
        try { return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equals(string(o, k));
    }

    static JsonArray array(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array(o, k)) out.add(e.getAsString());
        return out;
    }

    static JsonElement element(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(element(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** object("k1", v1, "k2", v2, ...). */
    static JsonObject object(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) o.add((String) kv[n], element(kv[n + 1]));
        return o;
    }

    static JsonArray page(List<? extends JsonElement> all, int page, int per) {
        JsonArray a = new JsonArray();
        int from = (Math.max(page, 1) - 1) * per;
        for (int n = from; n < Math.min(all.size(), from + per); n++) a.add(all.get(n));
        return a;
    }

    /** Deep copy that also gives each snake_case key its camelCase alias (begin_at -> beginAt). */
    static JsonElement aliased(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(aliased(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject src = e.getAsJsonObject(), o = new JsonObject();
        for (var en : src.entrySet()) o.add(en.getKey(), aliased(en.getValue()));
        for (var en : src.entrySet()) {
            String k = en.getKey();
            if (k.indexOf('_') <= 0) continue;
            StringBuilder c = new StringBuilder();
            boolean up = false;
            for (char ch : k.toCharArray()) {
                if (ch == '_') up = true;
                else { c.append(up ? Character.toUpperCase(ch) : ch); up = false; }
            }
            if (!o.has(c.toString())) o.add(c.toString(), o.get(k));
        }
        return o;
    }
}
