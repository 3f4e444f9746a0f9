/*
 * Parses the server's date strings and re-formats them for display, creating a SimpleDateFormat
 * per call. The private parse(date, pattern) is the single parsing point. The public parse tries
 * the full server form and then the date-only form, and the millis, convert and format methods
 * build on it. Most public names are plain aliases of another member with the same behaviour.
 */
package com.norvefen.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers in the Indonesian locale. The server sends dates as "yyyy-MM-dd HH:mm:ss" (birth
 * dates may come as "yyyy-MM-dd" only); every parse and format uses the device time zone.
 */
public class DateUtils2 {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /** Used by formatDate when no pattern is given. */
    private static final String DEFAULT_PATTERN = "dd MMM yyyy, HH:mm";
    /**
     * Java uses "in" as the language code for Indonesian, so month and day names in formatted
     * output are Indonesian.
     */
    private static final Locale LOCALE = new Locale("in", "ID");

    @NonNull
    public static Calendar getCalendar() {
        return Calendar.getInstance(LOCALE);
    }

    @NonNull
    public static SimpleDateFormat getDateFormat(String pattern) {
        // A new instance is made on every call, so no formatter object is shared between callers
        // or threads.
        return new SimpleDateFormat(pattern, LOCALE);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long nowMillis() {
        return now();
    }

    public static String formatNow(String pattern) {
        return getDateFormat(pattern).format(new Date());
    }

    /** The current time of day as "HH:mm". */
    public static String currentTime() {
        return formatNow("HH:mm");
    }

    /** Null when the text is empty or does not start with the pattern. */
    @Nullable
    private static Date parse(@Nullable String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            // SimpleDateFormat.parse only needs the start of the text to match and ignores the
            // rest. It is also lenient by default, so out-of-range fields roll over instead of
            // failing.
            return getDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Parses a server date, with or without the time; null when unparseable. */
    @Nullable
    public static Date parse(@Nullable String date) {
        Date d = parse(date, SERVER_FORMAT);
        // The full pattern is tried first because the date-only pattern would also accept a full
        // timestamp and silently drop its time part.
        return d != null ? d : parse(date, SERVER_DATE_FORMAT);
    }

    @Nullable
    public static Date parseDate(@Nullable String date) {
        return parse(date);
    }

    /** Milliseconds of a server date, or -1 when unparseable. */
    @NonNull
    public static Long toMillis(@Nullable String date) {
        Date d = parse(date);
        // Null and unparseable input both give -1, and the boxed Long returned is never null.
        return d != null ? d.getTime() : -1L;
    }

    @NonNull
    public static Long parseMillis(@Nullable String date) {
        return toMillis(date);
    }

    @NonNull
    public static Long parseTimestamp(@Nullable String date) {
        return toMillis(date);
    }

    /** Milliseconds of a date in the given pattern, or -1 when unparseable. */
    public static long parseDateTime(@Nullable String date, String pattern) {
        Date d = parse(date, pattern);
        return d != null ? d.getTime() : -1L;
    }

    public static long parseToMillis(@Nullable String date, String pattern) {
        return parseDateTime(date, pattern);
    }

    /**
     * Re-formats a date from one pattern to another; a null "from" reads a server date. Null
     * when the date cannot be parsed.
     */
    @Nullable
    public static String convertDate(@Nullable String date, @Nullable String from, String to) {
        // A null "from" uses the two-step server parse. Any other pattern goes straight to the
        // single-pattern parse, with no fallback.
        Date d = from == null ? parse(date) : parse(date, from);
        return d != null ? getDateFormat(to).format(d) : null;
    }

    @Nullable
    public static String convertFormat(@Nullable String date, @Nullable String from, String to) {
        return convertDate(date, from, to);
    }

    /**
     * Formats a server date with the pattern, or with a default one when the pattern is empty. An
     * unparseable date gives null when nullIfInvalid is set, and the date text itself otherwise.
     */
    public static String formatDate(@Nullable String date, @Nullable String pattern, boolean nullIfInvalid) {
        String s = convertDate(date, null, TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern);
        // There are three outcomes. A successful parse gives the formatted string, a failure with
        // nullIfInvalid set gives null, and any other failure gives the original text, which may
        // itself be null.
        return s != null || nullIfInvalid ? s : date;
    }

    public static String formatDate(@Nullable String date, @Nullable String pattern) {
        return formatDate(date, pattern, false);
    }

    public static String format(@Nullable String date, @Nullable String pattern) {
        return formatDate(date, pattern);
    }

    /** True once at least the given number of days has passed since the time in milliseconds. */
    public static boolean isExpired(long since, long days) {
        // Example: days = 1 needs a gap of at least 86,400,000 ms. A since in the future gives a
        // negative gap and so false, and days = 0 is true for any since not after now.
        return now() - since >= TimeUnit.DAYS.toMillis(days);
    }

    public static boolean hasDaysPassed(long since, long days) {
        return isExpired(since, days);
    }
}
