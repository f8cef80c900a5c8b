package com.ai.addxbase.cache;

import java.util.HashMap;
import java.util.Map;

/** Values kept in memory for the life of the process, by key. */
public final class CacheMemoryUtils {
    private static final CacheMemoryUtils INSTANCE = new CacheMemoryUtils();
    private final Map<String, Object> cache = new HashMap<>();

    private CacheMemoryUtils() {
    }

    public static CacheMemoryUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    /** The value put under key, or null. */
    public synchronized Object get(String key) {
        return cache.get(key);
    }
}
