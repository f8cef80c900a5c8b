/*
 * Measures the shared external storage volume with a new StatFs on each call. Byte counts are
 * divided by MB with truncation, so 1.5 MB available gives 1.
 */
package com.belvovia.common.utils;

import android.os.Environment;
import android.os.StatFs;

/** Size of the phone's shared storage, in MB. */
public final class SdcardUtil {
    private static final long MB = 1024L * 1024L;

    public static long getSDFreeSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / MB;
    }

    public static long getSDAllSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes() / MB;
    }
}
