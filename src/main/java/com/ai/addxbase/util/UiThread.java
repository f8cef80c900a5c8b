package com.ai.addxbase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvovia.common.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main-thread facts about the app as a whole: whether it is in the foreground (some screen of it
 * is started) and who wants to know when that changes, keyed by an owner (a screen) that
 * unregisters on its way out.
 */
public final class UiThread {
    /** Runs what it is handed on the main thread. */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Object, Utils.OnAppStatusChangedListener> LISTENERS = new LinkedHashMap<>();
    private static int startedActivities;
    private static Application trackedApp;

    private UiThread() {
    }

    /** listener is told onForeground/onBackground until owner unregisters. */
    public static void registerAppStatusChangedListener(Object owner, Utils.OnAppStatusChangedListener listener) {
        trackAppStatus(Utils.getApp());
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

    /**
     * Starts counting the app's started activities (the app's start calls it, so the activities
     * started before the first listener count too). A new Application starts afresh. A change is
     * told once the activity's own start is over (posted to the main thread), so a screen that
     * starts first finds its pages ready.
     */
    public static void trackAppStatus(Application app) {
        if (app == null || trackedApp == app) {
            return;
        }
        trackedApp = app;
        startedActivities = 0;
        LISTENERS.clear();
        Handler main = new Handler(Looper.getMainLooper());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                if (startedActivities == 1) {
                    main.post(() -> {
                        for (Utils.OnAppStatusChangedListener l : LISTENERS.values().toArray(new Utils.OnAppStatusChangedListener[0])) {
                            l.onForeground();
                        }
                    });
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities == 0) {
                    return;
                }
                startedActivities--;
                if (startedActivities == 0) {
                    main.post(() -> {
                        for (Utils.OnAppStatusChangedListener l : LISTENERS.values().toArray(new Utils.OnAppStatusChangedListener[0])) {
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
        });
    }
}
