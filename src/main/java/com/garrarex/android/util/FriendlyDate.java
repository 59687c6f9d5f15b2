package com.garrarex.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A server time told relative to now: "刚刚", "5分钟前", "3小时前", "昨天" (English in the English
 * app), then the date.
 */
public class FriendlyDate {

    private final Date date;

    public FriendlyDate(String iso) {
        date = DateUtils.parse(iso);
    }

    /**
     * withTime adds the clock time to "yesterday" and to dates.
     */
    public String toFriendlyDate(boolean withTime) {
        // Unreadable or missing times give "".
        if (date == null) {
            return "";
        }
        boolean cn = DateUtils.isChinese();
        String time = withTime ? new SimpleDateFormat(" HH:mm", Locale.US).format(date) : "";
        // Whole minutes, truncated. A time in the future is negative and reads as "just now".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000L;
        if (minutes < 1) {
            return cn ? "刚刚" : "just now";
        } else if (minutes < 60) {
            return minutes + (cn ? "分钟前" : " min ago");
        } else if (minutes < 24 * 60) {
            // Hours are truncated: 150 minutes gives "2小时前".
            return minutes / 60 + (cn ? "小时前" : " h ago");
        } else if (minutes < 2 * 24 * 60) {
            // "Yesterday" means 24 to 48 hours ago, not the previous calendar day.
            return (cn ? "昨天" : "yesterday") + time;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date) + time;
    }
}
