package com.garrarex.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers and the date texts of the app. Server times are ISO-8601 with a zone,
 * e.g. 2016-06-01T20:00:00+08:00; they are shown in the device's time zone.
 */
public final class StringUtils {

    /**
     * Exactly 11 digits with a leading 1. Spaces or a country prefix are rejected.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /** Server date-time with zone. */
    public static final ThreadLocal<SimpleDateFormat> dateFormater = formater("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** A day: 2016-06-01. */
    public static final ThreadLocal<SimpleDateFormat> dateFormater2 = formater("yyyy-MM-dd");
    /** Parses server date-times (with zone). */
    public static final ThreadLocal<SimpleDateFormat> dateFormater3 = formater("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** A day and time: 2016-06-01 20:00. */
    public static final ThreadLocal<SimpleDateFormat> dateFormater5 = formater("yyyy-MM-dd HH:mm");
    /** A day in Chinese: 2016年06月01日. */
    public static final ThreadLocal<SimpleDateFormat> dateFormater_cn_date = formater("yyyy年MM月dd日");

    /**
     * Times without a zone are read in the device's time zone.
     */
    private static final ThreadLocal<SimpleDateFormat> localFormater = formater("yyyy-MM-dd'T'HH:mm:ss");
    private static final ThreadLocal<SimpleDateFormat> timeFormater = formater("HH:mm");
    private static final ThreadLocal<SimpleDateFormat> dayTimeFormater = formater("MM-dd HH:mm");
    private static final ThreadLocal<SimpleDateFormat> cnDateTimeFormater = formater("yyyy年MM月dd日 HH:mm");

    private StringUtils() {
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. Locale.US keeps
     * digits ASCII and names English.
     */
    private static ThreadLocal<SimpleDateFormat> formater(final String pattern) {
        return new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, Locale.US);
            }
        };
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when both are null or both hold the same text. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean notEquals(String a, String b) {
        return !equals(a, b);
    }

    /** 0 for null. */
    public static int length(String s) {
        return s == null ? 0 : s.length();
    }

    /** The parts' texts joined. */
    public static String appendString(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // null parts are appended as "null".
            sb.append(part);
        }
        return sb.toString();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /** At least 6 characters. */
    public static boolean isPswdValid(String s) {
        return s != null && s.length() >= 6;
    }

    /** Two decimals at most, without trailing zeros: 12.5, 12.35, 12. */
    public static String formatDouble(double d) {
        // Rounds to two places first: 12.50 becomes "12.5", 12.00 becomes "12", and 0 becomes "0".
        String s = String.format(Locale.US, "%.2f", d);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    /** The anonymous token sent as Basic authorization when nobody is logged in. */
    public static String getDefaultLogToken() {
        return "anonymous";
    }

    /** A server date-time (with or without zone, or a plain day) as a Date; null if unreadable. */
    public static Date toDate(String s) {
        if (isEmpty(s)) {
            return null;
        }
        // The order matters, because parse accepts a prefix. Read with the zone-less form first, a
        // zoned time would lose its zone. Read with the plain day first, any date-time would lose
        // its time.
        for (ThreadLocal<SimpleDateFormat> f : new ThreadLocal[]{dateFormater, localFormater, dateFormater2}) {
            try {
                return f.get().parse(s);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static Date toDateTime2(String s) {
        // Same as toDate: all three forms are read.
        return toDate(s);
    }

    public static Date toDateTimeWithZone(String s) {
        return toDate(s);
    }

    private static String format(String s, ThreadLocal<SimpleDateFormat> f) {
        Date date = toDate(s);
        // Unreadable text gives "".
        return date == null ? "" : f.get().format(date);
    }

    /** 2016-06-01 */
    public static String dateFormat(String s) {
        return format(s, dateFormater2);
    }

    /** The day and time for the locale: 2016年06月01日 20:00 or Jun 1, 2016 20:00. */
    public static String dateFormat2(String s, Locale locale) {
        Date date = toDate(s);
        if (date == null) {
            return "";
        }
        // Only the "zh" language gets the Chinese form. A null locale gets the English pattern.
        if (locale != null && "zh".equals(locale.getLanguage())) {
            return cnDateTimeFormater.get().format(date);
        }
        return new SimpleDateFormat("MMM d, yyyy HH:mm", locale == null ? Locale.ENGLISH : locale).format(date);
    }

    /** 2016-06-01 20:00 */
    public static String dateMinuteFormat(String s) {
        return format(s, dateFormater5);
    }

    /** 2016-06-01 20:00 */
    public static String getDateTimeFromTZ(String s) {
        return format(s, dateFormater5);
    }

    /** 20:00 */
    public static String getTimeFromTZ(String s) {
        return format(s, timeFormater);
    }

    /** 2016年06月01日 20:00 */
    public static String getCnDateTimeFromTZ(String s) {
        return format(s, cnDateTimeFormater);
    }

    /** A message time: 20:00 today, 06-01 20:00 this year, else 2016-06-01 20:00. */
    public static String getChatTime(String s) {
        Date date = toDate(s);
        if (date == null) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Year and day are compared in the device's time zone. Yesterday shows as MM-dd HH:mm.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return dateFormater5.get().format(date);
        }
        if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            return dayTimeFormater.get().format(date);
        }
        return timeFormater.get().format(date);
    }

    /** True when two messages are more than five minutes apart, so a time goes between them. */
    public static boolean isShowMessageTime(String first, String second) {
        Date a = toDate(first);
        Date b = toDate(second);
        if (a == null || b == null) {
            // When either time can't be read, the time is shown.
            return true;
        }
        // A gap of exactly five minutes shows no time.
        return Math.abs(a.getTime() - b.getTime()) > 5 * 60 * 1000;
    }

    /** True when the time has passed; false for null. */
    public static boolean isEarlier(String s) {
        Date date = toDate(s);
        // Unreadable text gives false.
        return date != null && date.before(new Date());
    }
}
