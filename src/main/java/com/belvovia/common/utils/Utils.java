package com.belvovia.common.utils;

import android.annotation.SuppressLint;
import android.app.Application;

/** Access to the Application from code that has no Context at hand. */
public final class Utils {
    @SuppressLint("StaticFieldLeak")
    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        if (app != null) {
            sApp = app;
        }
    }

    /** The Application given to init, else the process's current Application. */
    public static Application getApp() {
        Application current = currentApplication();
        if (current != null) {
            return current;
        }
        return sApp;
    }

    private static Application currentApplication() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    /** Told when the app as a whole moves to the foreground or the background. */
    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }
}
