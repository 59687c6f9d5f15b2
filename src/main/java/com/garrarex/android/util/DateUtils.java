package com.garrarex.android.util;

import com.garrarex.android.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server times are ISO-8601 with a zone ("2016-06-01T20:00:00+08:00" or "...Z");
 * texts follow the language the app is set to (Chinese or English).
 */
public class DateUtils {

    /**
     * XXX reads both "+08:00" and "Z". The second pattern is for times with milliseconds.
     */
    private static final String[] ISO_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};

    /**
     * Parses a server time; null when it is empty or not ISO-8601.
     */
    static Date parse(String iso) {
        // Empty text fails both patterns and also gives null.
        if (iso == null) {
            return null;
        }
        for (String pattern : ISO_PATTERNS) {
            try {
                // A fresh format per call, since SimpleDateFormat is not thread-safe. Locale.US
                // keeps digits ASCII. A time with milliseconds fails the first pattern at the "."
                // and is read by the second.
                return new SimpleDateFormat(pattern, Locale.US).parse(iso);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    static Locale locale() {
        AppContext app = AppContext.getInstance();
        // Falls back to the device locale when the app object or its locale is not set.
        return app != null && app.getLocale() != null ? app.getLocale() : Locale.getDefault();
    }

    static boolean isChinese() {
        return locale().getLanguage().startsWith("zh");
    }

    /**
     * The day as yyyy-MM-dd, as the API takes dates.
     */
    public static String getDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * The time as the server writes it (ISO-8601 with the zone).
     */
    public static String getDateTime(Date date) {
        return new SimpleDateFormat(ISO_PATTERNS[0], Locale.US).format(date);
    }

    /**
     * The last day (yyyy-MM-dd) of the month n months after this one.
     */
    public static String getNextNMonthLastDay(int n) {
        Calendar calendar = Calendar.getInstance();
        // Moving from day 1 keeps today's day out of the month change. On 31 Jan 2016 with n = 1
        // this gives 2016-02-29. n = 0 gives the end of this month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, n);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getDate(calendar.getTime());
    }

    /**
     * How long ago a server time was ("3分钟前" / "3 min ago", then the date).
     */
    public static String getFriendlyTime(String iso) {
        return new FriendlyDate(iso).toFriendlyDate(false);
    }

    /**
     * Month and day of a server time, e.g. "06.01"; "" when it can't be read.
     */
    public static String getMonthAndDay(String iso) {
        Date date = parse(iso);
        // The month and day are in the device's time zone.
        return date == null ? "" : new SimpleDateFormat("MM.dd", Locale.US).format(date);
    }

    /**
     * A session day with its weekday: "2016.06.01 周三 20:00" with the time, or the short
     * "06.01 周三" that ends a range.
     */
    public static String friendlyTimeOnWeek(Date date, boolean withTime) {
        String pattern = withTime ? "yyyy.MM.dd EEE HH:mm" : "MM.dd EEE";
        // The weekday name follows the app's language: 周三 or Wed.
        return new SimpleDateFormat(pattern, locale()).format(date);
    }

    /**
     * The first day of a range of sessions: "2016.06.01 周三".
     */
    public static String friendlyTimeOnWeek2(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd EEE", locale()).format(date);
    }

    /**
     * Whether now lies between begin and end.
     */
    public static boolean isBetweenWithToday(Date begin, Date end) {
        long now = System.currentTimeMillis();
        // Both ends count as inside. A null bound gives false.
        return begin != null && end != null && begin.getTime() <= now && now <= end.getTime();
    }

    /**
     * The time between date and now in days, hours and minutes, each followed by its unit from
     * formats ({day, hour, minute}); units that are 0 are left out, so under a minute gives "".
     */
    public static String hasTimeWithNow(Date date, String[] formats) {
        // abs makes past and future dates read alike, and whole minutes are truncated. 1565
        // minutes gives {1, 2, 5}, i.e. 1 day, 2 h, 5 min. formats needs at least three entries.
        long minutes = Math.abs(System.currentTimeMillis() - date.getTime()) / 60000L;
        long[] parts = {minutes / (24 * 60), minutes / 60 % 24, minutes % 60};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] > 0) {
                sb.append(parts[i]).append(formats[i]);
            }
        }
        return sb.toString();
    }
}
