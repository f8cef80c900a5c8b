package com.belvovia.common.utils;

import android.os.Build;

/** Facts about the phone itself. */
public final class PhoneHardwareUtil {

    private PhoneHardwareUtil() {
    }

    /** The model name, e.g. "MI 9"; never null. */
    public static String getSystemModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
