/*
 * Wraps one private SharedPreferences file, named by SP_NAME, behind a lazily built shared
 * instance. getInstance caches one instance and rebuilds it when asked with a different
 * application context, so callers passing any activity of the same application share one object.
 * Each write opens its own editor and calls apply, which updates the in-memory values at once and
 * writes to disk in the background. The one-argument int and long getters fall back to -1, and
 * getBoolean falls back to false.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's general key-value preferences (one SharedPreferences file). getString(key) returns
 * null for a missing key; the other getters return the given default.
 */
public final class SPUtils {
    private static final String SP_NAME = "spUtils";
    /**
     * The field is volatile so that a thread reading it outside the lock sees a fully built
     * instance.
     */
    private static volatile SPUtils sInstance;
    private final Context appContext;
    private final SharedPreferences sp;

    private SPUtils(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application context (a new process, or a new Application, gets its own). */
    public static SPUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        SPUtils instance = sInstance;
        // This first check runs without the lock. The check repeated inside the lock means that
        // two threads racing with the same context build only one instance. Contexts are compared
        // by identity.
        if (instance == null || instance.appContext != appContext) {
            synchronized (SPUtils.class) {
                instance = sInstance;
                if (instance == null || instance.appContext != appContext) {
                    // A different application context replaces the cached instance. Instances
                    // handed out earlier keep their own context and file handle.
                    instance = new SPUtils(appContext);
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /**
     * A stored -1 cannot be told apart from a missing key here; use contains to tell the two cases
     * apart.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * SharedPreferences does not allow the returned set to be modified, so copy it before changing
     * it.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sp.getStringSet(key, defaultValue);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * This removes every key in the file, including keys written by other code that opens the same
     * file name.
     */
    public void clear() {
        sp.edit().clear().apply();
    }
}
