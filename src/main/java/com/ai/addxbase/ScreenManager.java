/*
 * One proximity wake lock is made on first use from the app's context and shared by both methods:
 * turnOffScreen takes it for at most ten minutes, and stopTurnOffScreen lets it go.
 */
package com.ai.addxbase;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off while the phone is held to the ear (proximity), and on again.
 */
public class ScreenManager {
    private static final ScreenManager INSTANCE = new ScreenManager();
    private PowerManager.WakeLock proximityLock;

    public static ScreenManager getInstance() {
        return INSTANCE;
    }

    public void turnOffScreen() {
        if (proximityLock == null) {
            PowerManager pm = (PowerManager) SmartDeviceCore.getInstance().getmContext().getSystemService(Context.POWER_SERVICE);
            proximityLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "a4x:proximity");
        }
        // The isHeld check keeps repeated calls from stacking holds on the counted lock, which one
        // release would not undo; the timeout of 600,000 ms lets it lapse if stop is never called.
        if (!proximityLock.isHeld()) proximityLock.acquire(10 * 60 * 1000L);
    }

    public void stopTurnOffScreen() {
        if (proximityLock != null && proximityLock.isHeld()) proximityLock.release();
    }
}
