package com.ai.addxbase

import android.content.Context
import android.os.PowerManager

/** Keeps the screen on while a live view plays (a screen wake lock of the app). */
class ScreenKeeper private constructor() {
    private var wakeLock: PowerManager.WakeLock? = null

    companion object {
        private val INSTANCE = ScreenKeeper()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    @Suppress("DEPRECATION")
    @Synchronized
    fun keepScreenOn() {
        if (wakeLock?.isHeld == true) return
        val power = A4xContext.getInstance().getmContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "a4x:live").also { it.acquire() }
    }

    @Synchronized
    fun stopKeepScreenOn() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }
}
