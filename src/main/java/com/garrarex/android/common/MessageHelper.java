package com.garrarex.android.common;

import android.content.SharedPreferences;

import com.garrarex.android.Config;

import java.util.Map;

/**
 * Unread counters of pushes, kept in the user config so the receiver and the screens share them:
 * unread private messages per sender, and named counters ("friendship_request_count",
 * "like_count").
 */
public class MessageHelper {

    /**
     * Per-sender key, e.g. msg_count_42 for sender 42.
     */
    private static final String MSG_PREFIX = "msg_count_";

    public static void appendMsgCount(String userId) {
        appendCountByKey(MSG_PREFIX + userId);
    }

    public static void clearMsgCount(String userId) {
        clearCountByKey(MSG_PREFIX + userId);
    }

    /**
     * Clears the unread messages of every sender.
     */
    public static void clearMsgCount() {
        SharedPreferences prefs = Config.getUserConfig();
        // The map from getAll() must not be changed, so removals go through one editor and one
        // commit.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(MSG_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * Unread private messages of all senders.
     */
    public static int getUnreadCount() {
        int count = 0;
        for (Map.Entry<String, ?> entry : Config.getUserConfig().getAll().entrySet()) {
            // Non-integer values under the prefix are skipped.
            if (entry.getKey().startsWith(MSG_PREFIX) && entry.getValue() instanceof Integer) {
                count += (Integer) entry.getValue();
            }
        }
        return count;
    }

    public static void appendCountByKey(String key) {
        SharedPreferences prefs = Config.getUserConfig();
        // A missing key counts as 0, so the first append stores 1.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    /**
     * One fewer, never below 0.
     */
    public static void removeCountByKey(String key) {
        SharedPreferences prefs = Config.getUserConfig();
        // A missing key, or one at 0, is stored as 0.
        prefs.edit().putInt(key, Math.max(0, prefs.getInt(key, 0) - 1)).commit();
    }

    public static void clearCountByKey(String key) {
        // Removed rather than set to 0; reads then fall back to the default.
        Config.getUserConfig().edit().remove(key).commit();
    }
}
