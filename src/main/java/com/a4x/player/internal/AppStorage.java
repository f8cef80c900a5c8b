package com.a4x.player.internal;

import com.a4x.player.PlayerApp;

/**
 * Where the SDK keeps its files: the app's private files folder.
 */
public class AppStorage {
    public static String getAppPrivateDir() {
        return PlayerApp.instance().getContext().getFilesDir().getAbsolutePath();
    }
}
