/*
 * Shares one default-configured Gson. Both fromJson overloads return null for null, empty or
 * whitespace-only text, and the Type overload covers generic targets such as lists.
 */
package com.garrarex.android.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One Gson for the app; fromJson gives null for null or empty text.
 */
public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        // For example, "  " gives null. Malformed text that is not blank still goes to Gson, and
        // Gson's exception reaches the caller.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
