package com.belvovia.common.utils;

import android.content.Context;

/** Paths of the app's private storage. */
public final class PathUtils {

    private PathUtils() {
    }

    /** /data/data/<package> (the parent of the files dir). */
    public static String getInternalAppDataPath(Context context) {
        return context.getApplicationContext().getApplicationInfo().dataDir;
    }

    /** /data/data/<package>/cache */
    public static String getInternalAppCachePath(Context context) {
        return context.getApplicationContext().getCacheDir().getAbsolutePath();
    }
}
