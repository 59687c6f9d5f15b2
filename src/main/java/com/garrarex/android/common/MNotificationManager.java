package com.garrarex.android.common;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the push notifications shown under a key (a sender id, "like", "friendship_request",
 * "config_push_new_musician" ...) so a screen can take them down when it shows their content.
 */
public class MNotificationManager {

    /**
     * Ids are kept per key in the order shown, only in memory, so they are lost when the process
     * ends.
     */
    private static final Map<String, List<Integer>> notifications = new HashMap<>();

    public static synchronized void addNotification(String key, int notificationId) {
        List<Integer> ids = notifications.get(key);
        if (ids == null) {
            ids = new ArrayList<>();
            notifications.put(key, ids);
        }
        ids.add(notificationId);
    }

    /**
     * Cancels the notifications shown under key.
     */
    public static synchronized void clearNotifaction(Context context, String key) {
        // Removed first, so a second call for the key, or an unknown key, cancels nothing.
        List<Integer> ids = notifications.remove(key);
        if (ids == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : ids) {
            nm.cancel(id);
        }
    }
}
