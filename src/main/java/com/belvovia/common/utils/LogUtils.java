/*
 * Builds a message from its arguments, prints it to logcat when its level reaches the console
 * filter, and with the file switch on appends it to a daily file and prunes old ones. Every public
 * method funnels into log, which reads the single shared Config; write and deleteOldFiles run only
 * on the file path. init supplies a default directory under the app's files dir and must run
 * before file logging unless setDir gave one.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Log helper: every call takes the tag first. d/i/w/e take (tag, message[, args]); when args are
 * given the message is a format string, a trailing Throwable is logged with its stack trace.
 * Console output is filtered by {@link Config#setConsoleFilter(int)} (android.util.Log levels);
 * with the file switch on, lines are also appended to one file per day in the config's dir.
 */
public final class LogUtils {
    private static final String DEFAULT_TAG = "LogUtils";
    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static void init(Context context) {
        // A directory already set, e.g. by setDir, is not overwritten.
        if (context != null && CONFIG.dir == null) {
            File dir = context.getApplicationContext().getFilesDir();
            CONFIG.dir = new File(dir, "log").getAbsolutePath();
        }
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void v(String tag, Object msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    /**
     * The one-argument forms use the fixed default tag.
     */
    public static void d(Object msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(Object msg) {
        log(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void i(String tag, Object msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(Object msg) {
        log(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void w(String tag, Object msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(Object msg) {
        log(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, Object msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    /** Debug log of a format string: df(tag, "a=%s", a). */
    public static void df(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    /** Error log of a format string: ef(tag, "a=%s", a). */
    public static void ef(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    private static void log(int level, String tag, Object msg, Object... args) {
        // Returns early only when neither output wants the line: with the filter at Log.WARN and
        // file logging off a debug call stops here, but with file logging on it still reaches the
        // file.
        if (level < CONFIG.consoleFilter && !CONFIG.log2FileSwitch) {
            return;
        }
        Throwable throwable = null;
        String text = String.valueOf(msg);
        if (args != null && args.length > 0) {
            // A trailing Throwable is kept for its stack trace, but it also stays in args for
            // formatting.
            Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                throwable = (Throwable) last;
            }
            // Any '%' switches to format mode: ("n=%d", 5) gives "n=5", while ("100%", 1) throws
            // an IllegalFormatException and the raw text is kept.
            if (text.contains("%")) {
                try {
                    text = String.format(Locale.US, text, args);
                } catch (IllegalFormatException ignored) {
                    // keep the raw message when the arguments do not fit the format
                }
            } else {
                StringBuilder sb = new StringBuilder(text);
                // Without '%', the arguments are appended with spaces, leaving out a trailing
                // Throwable: ("count", 3) gives "count 3".
                int count = throwable == null ? args.length : args.length - 1;
                for (int i = 0; i < count; i++) {
                    sb.append(' ').append(args[i]);
                }
                text = sb.toString();
            }
        }
        // A null tag falls back to the default tag for both outputs.
        String realTag = tag == null ? DEFAULT_TAG : tag;
        if (level >= CONFIG.consoleFilter) {
            if (throwable != null) {
                Log.println(level, realTag, text + '\n' + Log.getStackTraceString(throwable));
            } else {
                Log.println(level, realTag, text);
            }
        }
        if (CONFIG.log2FileSwitch) {
            write(level, realTag, throwable == null ? text : text + '\n' + Log.getStackTraceString(throwable));
        }
    }

    /**
     * Synchronized so lines appended from several threads do not interleave in the file.
     */
    private static synchronized void write(int level, String tag, String text) {
        String dir = CONFIG.getRealDirPath();
        // With no directory configured, or one that cannot be created, file output is silently
        // skipped.
        if (dir == null || !FileUtils.createOrExistsDir(dir)) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // One file per day, named with the prefix and the date, so lines append to the same file
        // all day.
        File file = new File(dir, CONFIG.filePrefix + "-" + day + ".txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            // Levels 2 to 7 (VERBOSE to ASSERT) index the letters by offset; e.g. WARN, 5, gives
            // index 3, 'W', and out-of-range levels clamp to V or A.
            writer.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, level - 2))) + "/" + tag + ": " + text + "\n");
        } catch (IOException ignored) {
            // logging must never fail the caller
        }
        // Pruning runs after every written line.
        deleteOldFiles(new File(dir), now.getTime());
    }

    private static void deleteOldFiles(File dir, long now) {
        File[] files = dir.listFiles();
        // A saveDays of zero or less, including the default -1, keeps every file.
        if (files == null || CONFIG.saveDays <= 0) {
            return;
        }
        // 24L makes the product a long so large day counts cannot overflow int; e.g. 7 days gives
        // a cutoff 604,800,000 ms before now.
        long limit = now - CONFIG.saveDays * 24L * 60 * 60 * 1000;
        for (File f : files) {
            // Only files carrying this prefix are candidates, so other files in the directory
            // stay.
            if (f.getName().startsWith(CONFIG.filePrefix + "-") && f.lastModified() < limit) {
                f.delete();
            }
        }
    }

    /** Settings of LogUtils; every setter returns the config for chaining. */
    public static final class Config {
        private boolean log2FileSwitch;
        private boolean borderSwitch = true;
        private boolean logHeadSwitch = true;
        private String dir;
        /**
         * -1 means old log files are never pruned.
         */
        private int saveDays = -1;
        /**
         * VERBOSE, the lowest level, lets every line reach the console.
         */
        private int consoleFilter = Log.VERBOSE;
        private String filePrefix = "util";

        private Config() {
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            this.log2FileSwitch = log2FileSwitch;
            return this;
        }

        public Config setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public Config setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Config setSaveDays(int saveDays) {
            this.saveDays = saveDays;
            return this;
        }

        public Config setConsoleFilter(int consoleFilter) {
            this.consoleFilter = consoleFilter;
            return this;
        }

        public Config setFilePrefix(String filePrefix) {
            // null restores the default prefix, keeping file names and the pruning match
            // consistent.
            this.filePrefix = filePrefix == null ? "util" : filePrefix;
            return this;
        }

        /**
         * Returned as configured; it stays null until init or setDir provides one.
         */
        public String getRealDirPath() {
            return dir;
        }
    }
}
