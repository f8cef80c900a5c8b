/*
 * Two instances stand in front of the clearable and the kept disk caches, each with its own
 * HashMap. Every method is synchronized on the instance, so a read cannot fall between the memory
 * and disk steps of a write or remove.
 */
package com.ai.addxbase.cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable values under a key, kept in memory and on disk (CacheDiskUtils): reads come from
 * memory when they can, writes go to both.
 */
public final class CacheDoubleUtils {
    private static final CacheDoubleUtils CLEARABLE = new CacheDoubleUtils(CacheDiskUtils.getInstance(true));
    private static final CacheDoubleUtils KEPT = new CacheDoubleUtils(CacheDiskUtils.getInstance(false));

    private final CacheDiskUtils disk;
    /**
     * Grows for the life of the process; only remove or a null put takes entries out.
     */
    private final Map<String, Serializable> memory = new HashMap<>();

    private CacheDoubleUtils(CacheDiskUtils disk) {
        this.disk = disk;
    }

    public static CacheDoubleUtils getInstance(boolean clearable) {
        return clearable ? CLEARABLE : KEPT;
    }

    public synchronized void put(String key, Serializable value) {
        // A null value deletes the key from both layers instead of being stored.
        if (value == null) {
            remove(key);
            return;
        }
        memory.put(key, value);
        disk.put(key, value);
    }

    public synchronized Serializable getSerializable(String key) {
        Serializable value = memory.get(key);
        // A memory miss reads the file, and a value found there is kept in memory so later reads
        // skip the disk.
        if (value == null) {
            value = disk.getSerializable(key);
            if (value != null) memory.put(key, value);
        }
        return value;
    }

    public synchronized boolean remove(String key) {
        memory.remove(key);
        // Returns the disk's answer: true when the file is gone or was never there.
        return disk.remove(key);
    }
}
