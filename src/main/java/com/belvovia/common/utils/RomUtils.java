package com.belvovia.common.utils;

import android.os.Build;

public final class RomUtils {
    /** Whether the phone is a Huawei or Honor device. */
    public static boolean isHW() {
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(java.util.Locale.US);
        return brand.contains("huawei") || brand.contains("honor");
    }
}
