package com.ai.guard.vicohome.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ai.addxbase.helper.SharePreManager;
import com.ai.guard.vicohome.modules.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens (registered in init) so others can find the top one, close some
 * of them, or go back to a single main screen.
 */
public final class Utils {
    static final String AUTHORIZATION_ACTIVITY = "com.ai.addxavlinkage.ui.AuthorizationActivity";

    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    private static Application sApp;
    private static int sStarted;

    private Utils() {
    }

    public static void init(Application app) {
        if (sApp == app) {
            return;
        }
        sApp = app;
        sStarted = 0;
        synchronized (ACTIVITIES) {
            ACTIVITIES.clear();
        }
        com.ai.addxbase.util.UiThread.trackAppStatus(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStarted++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStarted--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                }
            }
        });
    }

    /** The screen the user sees (the last one created or resumed); null when none is open. */
    public static Activity getTopActivity() {
        synchronized (ACTIVITIES) {
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity a = ACTIVITIES.get(i);
                if (!a.isFinishing()) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The top screen, leaving out screens shown as floating dialogs; null when none is open. */
    public static Activity getTopActivityExceptActivityDialog() {
        List<Activity> activities = snapshot();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (!a.isFinishing() && !a.getWindow().isFloating()) {
                return a;
            }
        }
        return null;
    }

    /** True while one of the app's screens is started (visible). */
    static boolean hasStartedActivity() {
        return sStarted > 0;
    }

    /** Closes every open screen that is not of the given class. */
    public static void finishActivityExcept(Class<? extends Activity> keep) {
        for (Activity a : snapshot()) {
            if (!keep.isInstance(a)) {
                a.finish();
            }
        }
    }

    /** Closes every open screen of the given class (onlyNotFinishing: skip those already closing). */
    public static void finishActivity(Class<? extends Activity> cls, boolean onlyNotFinishing) {
        for (Activity a : snapshot()) {
            if (cls.isInstance(a) && !(onlyNotFinishing && a.isFinishing())) {
                a.finish();
            }
        }
    }

    static void finishAllActivities() {
        for (Activity a : snapshot()) {
            a.finish();
        }
    }

    /**
     * Opens the main (home) screen as the only screen: every other one is closed. A voice
     * assistant's link request that waited for this sign-in is shown over it again.
     */
    public static void singleMainActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        if (SharePreManager.getInstance(activity).getAuthorization() != null) {
            activity.startActivity(new Intent().setClassName(activity, AUTHORIZATION_ACTIVITY));
        }
        finishAllActivities();
    }

    static List<Activity> snapshot() {
        synchronized (ACTIVITIES) {
            return new ArrayList<>(ACTIVITIES);
        }
    }

    // ---- home area ----

    /** Told when the app comes to the foreground or goes to the background (AppUtils). */
    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }

    /** Builds the open home screen again (after a change of language), keeping the screens above it. */
    public static void recreateMainActivity() {
        for (Activity a : snapshot()) {
            if (a instanceof HomeActivity && !a.isFinishing()) {
                a.recreate();
            }
        }
    }
}
