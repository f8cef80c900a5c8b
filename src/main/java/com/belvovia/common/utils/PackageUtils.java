/*
 * Reads the app's own package name and version. Both version getters go through packageInfo, which
 * asks the PackageManager for this app's own package with no extra flags. If the name is reported
 * as not found, packageInfo returns null, and the getters then fall back to "" for the name and -1
 * for the code.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public final class PackageUtils {
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** The application id, which at run time is the package name the app is installed under. */
    public static String getApplicationid(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // PackageInfoCompat returns the full long version code on newer platforms and the int
        // versionCode on older ones, so callers get one long value everywhere.
        return info != null ? PackageInfoCompat.getLongVersionCode(info) : -1;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
