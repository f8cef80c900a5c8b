package com.ai.guard.vicohome.utils;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ai.guard.vicohome.MyApp;

import java.io.File;

/** Uris other apps may read, for the app's own files (the share sheet). */
public final class UriUtils {
    private UriUtils() {
    }

    /** A content uri of the app's file provider for the file. */
    public static Uri file2Uri(File file) {
        return FileProvider.getUriForFile(MyApp.getInstance(), MyApp.getInstance().getPackageName() + ".fileprovider", file);
    }
}
