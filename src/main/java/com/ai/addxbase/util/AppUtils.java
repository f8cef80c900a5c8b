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

    /** The app's name as the launcher shows it. */
    public static String getAppName() {
        return UiThread.getAppName();
    }

    /** listener hears when the app goes to the foreground or the background, until owner unregisters. */
    public static void registerAppStatusChangedListener(Object owner, Utils.OnAppStatusChangedListener listener) {
        UiThread.registerAppStatusChangedListener(owner, listener);
    }

    public static void unregisterAppStatusChangedListener(Object owner) {
        UiThread.unregisterAppStatusChangedListener(owner);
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
