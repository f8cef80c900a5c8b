/*
 * One process-wide HashMap behind synchronized methods. A null put removes the key, so get
 * returning null always means the key is absent.
 */
package com.ai.addxbase.cache;

import java.util.HashMap;
import java.util.Map;

/** Values kept in memory for the life of the process, under a key. */
public final class CacheMemoryUtils {
    private static final CacheMemoryUtils INSTANCE = new CacheMemoryUtils();

    private final Map<String, Object> values = new HashMap<>();

    private CacheMemoryUtils() {
    }

    public static CacheMemoryUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        // The cast is unchecked: a wrong T fails only where the caller uses the value, as a
        // ClassCastException.
        return (T) values.get(key);
    }

    public synchronized Object remove(String key) {
        return values.remove(key);
    }
}
