package com.ai.guard.vicohome.utils;

import android.os.SystemClock;

/** Guards against repeated taps. */
public final class CheckUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    private CheckUtils() {
    }

    /** True when the previous call was less than 500 ms ago (that tap is then ignored). */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
