package com.ai.addxbase;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen for an incoming doorbell call.
 */
public class ScreenHelper {
    private static final ScreenHelper INSTANCE = new ScreenHelper();
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    public static ScreenHelper getInstance() {
        return INSTANCE;
    }

    /** Turns the screen on for a while (10 s). */
    @SuppressWarnings("deprecation")
    public void lightScreenWakeup() {
        PowerManager pm = (PowerManager) SmartDeviceCore.getInstance().getmContext().getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "a4x:doorbell");
        }
        wakeLock.acquire(10_000L);
    }

    /** Lifts the key guard (enable false) or puts it back (true). */
    @SuppressWarnings("deprecation")
    public void setScreenKeyBoard(boolean enable) {
        KeyguardManager km = (KeyguardManager) SmartDeviceCore.getInstance().getmContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null) keyguardLock = km.newKeyguardLock("a4x:doorbell");
        if (enable) keyguardLock.reenableKeyguard();
        else keyguardLock.disableKeyguard();
    }
}
