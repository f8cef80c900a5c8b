/*
 * Holds one shared full wake lock created from the PowerManager of A4xContext's context. Acquire
 * and release check isHeld first, so repeated acquire calls hold the reference-counted lock only
 * once and a single release frees it.
 */
package com.ai.addxbase

import android.content.Context
import android.os.PowerManager

class WakeLockManager constructor() {
    var mWakeLock: PowerManager.WakeLock? = null

    init {
        val powerManager =
            A4xContext.getInstance().getmContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        if (powerManager != null) {
            mWakeLock =
                powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WakeLock")
        }
    }

    fun acquire() {
        if ( mWakeLock != null) {
           var isHld =  mWakeLock?.isHeld
            if (!isHld!!)
            {
                mWakeLock?.acquire()
            }
        }
    }

    fun release() {
        if ( mWakeLock != null) {
            var isHld =  mWakeLock?.isHeld
            if (isHld!!)
            {
                mWakeLock?.release()
            }
        }
    }

    companion object {
        /**
         * Created when the companion is first used, so A4xContext's context must be ready by then.
         */
        var mWakeLockManager: WakeLockManager = WakeLockManager()

        fun getInstance(): WakeLockManager {
            return mWakeLockManager
        }
    }

}
