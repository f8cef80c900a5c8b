package com.ai.guard.vicohome.utils;

import android.annotation.SuppressLint;

import com.ai.guard.vicohome.MyApp;

/** Looks up resources by name. */
public final class ResUtils {

    private ResUtils() {
    }

    /** The flag image of a region code ("US" gives mipmap flag_us); 0 when there is none. */
    @SuppressLint("DiscouragedApi")
    public static int getFlagResId(String regionCode) {
        if (regionCode == null || regionCode.isEmpty()) {
            return 0;
        }
        return MyApp.getInstance().getResources().getIdentifier("flag_" + regionCode.toLowerCase(java.util.Locale.ROOT),
                "mipmap", MyApp.getInstance().getPackageName());
    }
}
