package com.ai.addxbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's context and its main-thread handler, for code outside the views.
 */
public class SmartDeviceCore {
    private static final SmartDeviceCore INSTANCE = new SmartDeviceCore();
    private final Handler applicationHandler = new Handler(Looper.getMainLooper());

    public static SmartDeviceCore getInstance() {
        return INSTANCE;
    }

    public Context getmContext() {
        return A4xContext.getInstance().getmContext();
    }

    public Handler getmApplicationHandler() {
        return applicationHandler;
    }
}
