package com.ai.addxbase.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.os.Bundle;

import com.belvovia.common.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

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

    private static final Map<Object, Utils.OnAppStatusChangedListener> sStatusListeners = new LinkedHashMap<>();
    private static int sStartedActivities;
    private static boolean sStatusTracked;

    /** The app's label as the launcher shows it. */
    public static String getAppName() {
        Context context = Utils.getApp();
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * Tells listener when the app comes to the foreground (its first activity starts) or goes to
     * the background (its last started activity stops); key removes it again.
     */
    public static synchronized void registerAppStatusChangedListener(Object key, Utils.OnAppStatusChangedListener listener) {
        if (!sStatusTracked) {
            sStatusTracked = true;
            Utils.getApp().registerActivityLifecycleCallbacks(new StatusTracker());
        }
        sStatusListeners.put(key, listener);
    }

    public static synchronized void unregisterAppStatusChangedListener(Object key) {
        sStatusListeners.remove(key);
    }

    private static synchronized Utils.OnAppStatusChangedListener[] statusListeners() {
        return sStatusListeners.values().toArray(new Utils.OnAppStatusChangedListener[0]);
    }

    private static final class StatusTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (sStartedActivities++ == 0) {
                for (Utils.OnAppStatusChangedListener l : statusListeners()) {
                    l.onForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (sStartedActivities > 0 && --sStartedActivities == 0) {
                for (Utils.OnAppStatusChangedListener l : statusListeners()) {
                    l.onBackground();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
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
