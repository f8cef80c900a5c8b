package com.belvovia.common.utils;

import android.content.Context;

import java.io.File;

public final class DownloadUtil {
    /** Directory (ending in a separator) where device thumbnails are kept; created if missing. */
    public static String getThumbImgDir(Context context) {
        File dir = new File(context.getCacheDir(), "thumb");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
