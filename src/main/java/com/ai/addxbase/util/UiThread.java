package com.ai.addxbase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belvovia.common.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main-thread facts about the app as a whole: whether it is in the foreground (some screen of it
 * is started) and who wants to know when that changes, keyed by an owner (a screen) that
 * unregisters on its way out.
 */
public final class UiThread {
    private static final Map<Object, Utils.OnAppStatusChangedListener> LISTENERS = new LinkedHashMap<>();
    private static int startedActivities;
    private static boolean tracking;

    private UiThread() {
    }

    /** listener is told onForeground/onBackground until owner unregisters. */
    public static void registerAppStatusChangedListener(Object owner, Utils.OnAppStatusChangedListener listener) {
        startTracking();
        LISTENERS.put(owner, listener);
    }

    public static void unregisterAppStatusChangedListener(Object owner) {
        LISTENERS.remove(owner);
    }

    /** The app's name as the launcher shows it. */
    public static String getAppName() {
        Application app = Utils.getApp();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    private static void startTracking() {
        if (tracking || Utils.getApp() == null) {
            return;
        }
        tracking = true;
        Utils.getApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                if (startedActivities == 1) {
                    for (Utils.OnAppStatusChangedListener l : LISTENERS.values().toArray(new Utils.OnAppStatusChangedListener[0])) {
                        l.onForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities == 0) {
                    return;
                }
                startedActivities--;
                if (startedActivities == 0) {
                    for (Utils.OnAppStatusChangedListener l : LISTENERS.values().toArray(new Utils.OnAppStatusChangedListener[0])) {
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
        });
    }
}
