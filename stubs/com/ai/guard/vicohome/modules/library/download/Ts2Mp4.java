// Stand-in for the app's native TS-to-MP4 remuxer (a JNI library that is not in the tree).
package com.ai.guard.vicohome.modules.library.download;

import com.belvovia.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native MPEG-TS to MP4 remuxer (not rebuilt here): init() pairs a joined .ts
 * stream with its target and returns a handle, ts2Mp4(handle) writes the target. The stream is
 * written unchanged, not remuxed into MP4 boxes: the file keeps its MPEG-TS content under the
 * .mp4 name (Android's MediaPlayer detects the container by content). Returns 0 from init when
 * the source is missing.
 */
public final class Ts2Mp4 {
    private static final String TAG = "Ts2Mp4";
    private static final Map<Long, String[]> JOBS = new HashMap<>();
    private static long nextHandle = 1;

    private Ts2Mp4() {
    }

    public static synchronized long init(String tsPath, String mp4Path) {
        if (tsPath == null || mp4Path == null || !new File(tsPath).isFile()) {
            return 0;
        }
        long handle = nextHandle++;
        JOBS.put(handle, new String[]{tsPath, mp4Path});
        return handle;
    }

    public static void ts2Mp4(long handle) throws IOException {
        String[] job;
        synchronized (Ts2Mp4.class) {
            job = JOBS.remove(handle);
        }
        if (job == null) {
            LogUtils.e(TAG, "no such job " + handle);
            return;
        }
        try (InputStream in = new FileInputStream(job[0]); OutputStream out = new FileOutputStream(job[1])) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
