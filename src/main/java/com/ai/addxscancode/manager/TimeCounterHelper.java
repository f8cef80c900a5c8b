package com.ai.addxscancode.manager;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Wait before a verification code may be sent again to the same account in the same flow
 * (sign-up, forgotten password, binding): 60 s from the first send.
 */
public class TimeCounterHelper {
    public static final long RESEND_INTERVAL_MILLIS = 60_000L;
    private static final TimeCounterHelper INSTANCE = new TimeCounterHelper();
    private final Map<String, Long> windowStart = new HashMap<>();

    protected TimeCounterHelper() {
    }

    public static TimeCounterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Milliseconds left in the running wait of this account and flow; when none runs, a new wait
     * starts and its full length is returned.
     */
    public synchronized long getTimer(String account, int type) {
        String key = type + ":" + account;
        long now = SystemClock.elapsedRealtime();
        Long start = windowStart.get(key);
        if (start == null || now - start >= RESEND_INTERVAL_MILLIS) {
            windowStart.put(key, now);
            return RESEND_INTERVAL_MILLIS;
        }
        return RESEND_INTERVAL_MILLIS - (now - start);
    }
}
