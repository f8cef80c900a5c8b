/*
 * Reads and writes boolean values in a private SharedPreferences file whose name the caller
 * chooses. Each instance keeps its own file handle, and writes use apply, so they reach disk
 * asynchronously.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** A named preference file. */
public class SharePrefsUtils {
    private final SharedPreferences preferences;

    public SharePrefsUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
