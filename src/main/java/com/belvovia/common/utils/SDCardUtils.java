package com.belvovia.common.utils;

import android.os.Environment;

/** External storage state. */
public final class SDCardUtils {

    private SDCardUtils() {
    }

    /** True when shared external storage is mounted read-write. */
    public static boolean isSDCardEnableByEnvironment() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
