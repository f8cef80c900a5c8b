/*
 * Installs a default uncaught-exception handler that writes the thread name and stack trace to a
 * file, then passes the same exception to the handler that was the default before. install,
 * uninstall and the handler share the static fields, and both public methods are synchronized on
 * the class.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a local record of crashes: once installed, an uncaught exception is written to
 * cache/debug/crash-&lt;time&gt;.txt before the previous handler runs. Installing twice keeps one
 * handler; uninstall restores the previous one.
 */
public final class LocalDebugLog {
    private static Thread.UncaughtExceptionHandler previous;
    private static Thread.UncaughtExceptionHandler installed;
    private static File dir;

    private LocalDebugLog() {
    }

    public static synchronized void install(Context context) {
        // The directory is refreshed on every call, even when the handler is already in place.
        dir = new File(context.getApplicationContext().getCacheDir(), "debug");
        // Reinstalling is skipped only while ours is still the default; if another handler
        // replaced it, a new wrapper chains to that one.
        if (installed != null && Thread.getDefaultUncaughtExceptionHandler() == installed) {
            return;
        }
        Thread.UncaughtExceptionHandler chained = Thread.getDefaultUncaughtExceptionHandler();
        previous = chained;
        installed = (thread, throwable) -> {
            // Recording comes first because the chained handler may end the process.
            record(thread, throwable);
            if (chained != null) {
                chained.uncaughtException(thread, throwable);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    public static synchronized void uninstall() {
        if (installed != null && Thread.getDefaultUncaughtExceptionHandler() == installed) {
            // The earlier handler is restored only if nothing replaced ours meanwhile; otherwise
            // the fields are just cleared.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        installed = null;
        previous = null;
    }

    private static void record(Thread thread, Throwable throwable) {
        File target = dir;
        if (target == null) {
            return;
        }
        // File names have one-second resolution in the device's local time.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        FileUtils.writeString(new File(target, "crash-" + time + ".txt").getAbsolutePath(),
                "thread " + thread.getName() + "\n" + Log.getStackTraceString(throwable));
    }
}
