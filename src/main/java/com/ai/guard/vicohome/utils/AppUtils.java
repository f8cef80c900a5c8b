package com.ai.guard.vicohome.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.ai.addxbase.AddxNode;
import com.ai.guard.vicohome.MyApp;

/** Facts about the app and its process. */
public final class AppUtils {

    private AppUtils() {
    }

    /** True for a debuggable build. */
    public static boolean isAppDebug() {
        Application app = MyApp.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True while the user sees one of the app's screens. */
    public static boolean isAppForeground() {
        return Utils.hasStartedActivity();
    }

    /** True in the app's main process (not in a service's own process). */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /**
     * True when the app works as the China app for the region: the given region code, or with an
     * empty code the current region, is "CN". Phone-number accounts exist only there.
     */
    public static boolean isChinaApp(String regionCode) {
        String code = regionCode;
        if (code == null || code.isEmpty()) {
            code = AddxNode.getCurrentLocale(MyApp.getInstance()).getCountry();
        }
        return "CN".equalsIgnoreCase(code);
    }

    /** Closes every screen of the app. */
    public static void exitApp() {
        Utils.finishAllActivities();
    }

    /** The app's name as the launcher shows it. */
    public static String getAppName() {
        Application app = MyApp.getInstance();
        return app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
    }
}
