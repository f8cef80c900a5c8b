package com.ai.addxbase.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
    private static Application sTrackedApp;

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
        trackAppStatus(Utils.getApp());
        sStatusListeners.put(key, listener);
    }

    /**
     * Starts counting the app's started activities (the app's start calls it, so the activities
     * started before the first listener count too). A new Application starts afresh.
     */
    public static synchronized void trackAppStatus(Application app) {
        if (sTrackedApp == app) {
            return;
        }
        sTrackedApp = app;
        sStartedActivities = 0;
        sStatusListeners.clear();
        app.registerActivityLifecycleCallbacks(new StatusTracker());
    }

    public static synchronized void unregisterAppStatusChangedListener(Object key) {
        sStatusListeners.remove(key);
    }

    private static synchronized Utils.OnAppStatusChangedListener[] statusListeners() {
        return sStatusListeners.values().toArray(new Utils.OnAppStatusChangedListener[0]);
    }

    /**
     * Counts started activities. The change is told once the activity's own start is over (posted
     * to the main thread), so a screen that starts first finds its pages ready.
     */
    private static final class StatusTracker implements Application.ActivityLifecycleCallbacks {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void onActivityStarted(Activity activity) {
            if (sStartedActivities++ == 0) {
                main.post(() -> {
                    for (Utils.OnAppStatusChangedListener l : statusListeners()) {
                        l.onForeground();
                    }
                });
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (sStartedActivities > 0 && --sStartedActivities == 0) {
                main.post(() -> {
                    for (Utils.OnAppStatusChangedListener l : statusListeners()) {
                        l.onBackground();
                    }
                });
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
}
