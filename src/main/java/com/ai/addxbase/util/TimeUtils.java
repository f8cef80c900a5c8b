package com.ai.addxbase.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times (milliseconds) as the library shows them, in the phone's time zone. */
public final class TimeUtils {
    private TimeUtils() {
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** "HH:mm", e.g. "09:05". */
    public static String formatHourMinuteFriendly(long millis) {
        return format("HH:mm", millis);
    }

    /** "HH:mm:ss", e.g. "09:05:30". */
    public static String formatHourMinuteSecondFriendly(long millis) {
        return format("HH:mm:ss", millis);
    }

    /** "MM-dd", e.g. "05-01". */
    public static String formatMonthDay(long millis) {
        return format("MM-dd", millis);
    }

    /** "yyyy-MM-dd HH:mm:ss", e.g. "2024-05-01 09:05:30". */
    public static String formatYearSecondFriendly(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** The full date and time, as formatYearSecondFriendly: the event player joins it to a time of day. */
    public static String formatYearSecondMinuteFriendly(long millis) {
        return formatYearSecondFriendly(millis);
    }

    /** "yyyy-MM-dd", e.g. "2024-05-01" (pay: a plan's end date). */
    public static String formatYearDay(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** formatYearDay of a time in seconds, as the cloud gives plan times. */
    public static String formatYearDaySecond(long seconds) {
        return formatYearDay(seconds * 1000);
    }
}
