package com.ai.guard.vicohome.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;

import com.ai.addxbase.AddxNode;
import com.ai.guard.vicohome.MyApp;
import com.belvovia.common.utils.PackageUtils;
import com.belvovia.common.utils.SPUtils;

import java.io.File;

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

    // ---- home area: the installed build, a rooted phone, first start, foreground changes ----

    private static final String KEY_INSTALLED_VERSION = "KEY_INSTALLED_VERSION_CODE";

    /** The installed build number (the manifest's versionCode). */
    public static int getAppVersionCode() {
        return (int) PackageUtils.getAppVersionCode(MyApp.getInstance());
    }

    public static String getAppVersionName() {
        return PackageUtils.getAppVersionName(MyApp.getInstance());
    }

    /** The app's launcher icon as a bitmap. */
    public static Bitmap getBitmap(Context context) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * True on the first start of this build after it was installed (or updated); the build is
     * remembered, so later starts return false.
     */
    public static boolean checkIsFirstInstall(Application app) {
        SPUtils sp = SPUtils.getInstance(app);
        int installed = getAppVersionCode();
        boolean first = sp.getInt(KEY_INSTALLED_VERSION, -1) != installed;
        if (first) {
            sp.put(KEY_INSTALLED_VERSION, installed);
        }
        return first;
    }

    /** True when an su binary is found on the usual paths or the system was built with test keys. */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Tells listener when the app comes to the foreground or goes to the background; key removes it. */
    public static void registerAppStatusChangedListener(Object key, Utils.OnAppStatusChangedListener listener) {
        com.ai.addxbase.util.AppUtils.registerAppStatusChangedListener(key, new com.belvovia.common.utils.Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground() {
                listener.onForeground();
            }

            @Override
            public void onBackground() {
                listener.onBackground();
            }
        });
    }

    public static void unregisterAppStatusChangedListener(Object key) {
        com.ai.addxbase.util.AppUtils.unregisterAppStatusChangedListener(key);
    }
}
