package com.belvovia.common.utils;

import android.util.Log;

/**
 * Logging with the tag first and any number of values after it; a trailing Throwable is printed
 * with its stack trace. Writes through LogUtils, so its settings apply.
 */
public final class Logger {
    public static void d(String tag, Object... values) {
        LogUtils.d(tag, join(values));
    }

    public static void i(String tag, Object... values) {
        LogUtils.i(tag, join(values));
    }

    public static void w(String tag, Object... values) {
        LogUtils.w(tag, join(values));
    }

    public static void e(String tag, Object... values) {
        LogUtils.e(tag, join(values));
    }

    /** Debug line built with String.format(format, args). */
    public static void df(String tag, String format, Object... args) {
        LogUtils.d(tag, String.format(format, args));
    }

    static String join(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (i > 0) {
                sb.append(i == values.length - 1 && value instanceof Throwable ? '\n' : ' ');
            }
            sb.append(value instanceof Throwable ? Log.getStackTraceString((Throwable) value) : String.valueOf(value));
        }
        return sb.toString();
    }
}
