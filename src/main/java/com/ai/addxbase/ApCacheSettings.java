package com.ai.addxbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.addxbase.contentprovider.MyApp;

/**
 * What the phone remembers about hotspot cameras: which hotspot name each hotspot (BSSID) the
 * phone joined has, and whether the kept camera list is in its ordered form.
 */
public final class ApCacheSettings {
    private static final ApCacheSettings INSTANCE = new ApCacheSettings();
    private static final String KEY_LINKED_HASH_MODE = "ap_cache_linked_hash_mode";
    private static final String KEY_SSID_OF_BSSID = "ap_ssid_of_";

    private ApCacheSettings() {
    }

    public static ApCacheSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return MyApp.getInstance().getSharedPreferences("a4x_ap_cache", Context.MODE_PRIVATE);
    }

    public boolean getApCacheLinkedHashMode() {
        return preferences().getBoolean(KEY_LINKED_HASH_MODE, false);
    }

    public void setApCacheLinkedHashMode() {
        preferences().edit().putBoolean(KEY_LINKED_HASH_MODE, true).apply();
    }

    /** The hotspot name the phone saw with this BSSID, "" when none. */
    public String getApDeviceSsidByBssid(String bssid) {
        return preferences().getString(KEY_SSID_OF_BSSID + bssid, "");
    }

    public void setApDeviceSsidByBssid(String bssid, String ssid) {
        preferences().edit().putString(KEY_SSID_OF_BSSID + bssid, ssid).apply();
    }
}
