package com.a4x.player.internal;

import com.belvovia.common.utils.LogUtils;

/**
 * The SDK's log, written through the app's LogUtils.
 */
public class PlayerLog {
    /** A formatter for trace lines (kept by renderers that trace). */
    public interface LogFormatter {
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtils.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }
}
