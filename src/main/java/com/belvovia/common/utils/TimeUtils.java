package com.belvovia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeUtils {
    private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*([a-zA-Z]*)");

    /** Now as "yyyy-MM-dd HH:mm:ss.SSS", for log lines. */
    public static String getCurrentDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** Today as "yyyy_MM_dd", the date part of the daily log file names. */
    public static String getCurrentDateFormatDay() {
        return new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date());
    }

    /** Month of the year (1-12) of a time in milliseconds, in the local time zone. */
    public static int getMonth(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /** Local midnight at the start of the day that holds timeMillis. */
    public static long getDayBeginTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Seconds in a duration text such as "10s", "2min" or "1h"; a number without a unit counts as
     * seconds. Text without a number gives 0.
     */
    public static int getTimeByStr(String text) {
        if (text == null) {
            return 0;
        }
        Matcher matcher = DURATION.matcher(text);
        if (!matcher.find()) {
            return 0;
        }
        int value = Integer.parseInt(matcher.group(1));
        String unit = matcher.group(2).toLowerCase(Locale.US);
        if (unit.startsWith("h")) {
            return value * 3600;
        }
        if (unit.startsWith("m")) {
            return value * 60;
        }
        return value;
    }
}
