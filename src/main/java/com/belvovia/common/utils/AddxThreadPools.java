package com.belvovia.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Shared background threads. */
public final class AddxThreadPools {
    /** Cached pool for short background jobs. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private AddxThreadPools() {
    }

    /** A new single-thread scheduler; the caller shuts it down. */
    public static ScheduledExecutorService newScheduledExecutorService() {
        return Executors.newSingleThreadScheduledExecutor();
    }
}
