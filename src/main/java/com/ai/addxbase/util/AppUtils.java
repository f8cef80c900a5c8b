package com.ai.addxbase.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;

import com.belvovia.common.utils.Utils;

/** Facts about the phone the app runs on. */
public final class AppUtils {

    private AppUtils() {
    }

    /** True when location services (GPS or network) are switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled();
    }

    // ---- bind area: the app's name and its foreground/background changes ----

    /** The app's label as the launcher shows it. */
    public static String getAppName() {
        Context context = Utils.getApp();
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * Tells listener when the app comes to the foreground (its first activity starts) or goes to
     * the background (its last started activity stops); key removes it again. UiThread keeps the
     * listeners.
     */
    public static void registerAppStatusChangedListener(Object key, Utils.OnAppStatusChangedListener listener) {
        UiThread.registerAppStatusChangedListener(key, listener);
    }

    public static void unregisterAppStatusChangedListener(Object key) {
        UiThread.unregisterAppStatusChangedListener(key);
    }

    /** The battery level a device reports, as a percentage (0..100). */
    public static int calculateBatteryLevel(com.ai.addx.model.DeviceBean device) {
        return Math.max(0, Math.min(100, device.getBatteryLevel()));
    }

    // ---- help area ----

    /** True for a debuggable build of the app. */
    public static boolean isAppDebug() {
        return (Utils.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
