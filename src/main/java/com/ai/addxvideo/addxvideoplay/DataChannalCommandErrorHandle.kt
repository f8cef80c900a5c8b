/*
 * Shows short toasts for data-channel error codes, throttling each kind so it appears at most once
 * per its own interval.
 */
package com.ai.addxvideo.addxvideoplay

import android.os.SystemClock
import com.ai.addxbase.util.ToastUtils
import com.ai.addxvideo.R

object DataChannalCommandErrorHandle {
    class TimerSender(var delay: Long) {
        var currentTime = 0L
        fun runTime(runnable: Runnable) {
            val time = SystemClock.elapsedRealtime()
            // Example with delay 2000: last run at 5000 ms, so a call at 6500 is dropped and one
            // at 7000 runs.
            if (time - currentTime >= delay) {
                currentTime = time
                runnable.run()
            }
        }
    }

    /**
     * All codes 1000..1007 share this one 2000 ms throttle.
     */
    private val mRockerLimitSender by lazy { TimerSender(2000) }
    private val mRockerDeviceSender by lazy { TimerSender(3000) }

    private fun showCalibratingToast() {
        ToastUtils.showShort(R.string.calibrating_now_try_later)
    }

    private fun showLimitReachedToast() {
        ToastUtils.showShort(R.string.limit_reached)
    }

    /* 根据错误码给出提示；同类提示在各自的间隔内只显示一次 */
    fun handleError(errorCode: Int?) {
        errorCode ?: return
        // Codes other than 1000..1007 and 2000 show nothing.
        when (errorCode) {
            in 1000..1007 -> mRockerLimitSender.runTime(::showLimitReachedToast)
            2000 -> mRockerDeviceSender.runTime(::showCalibratingToast)
        }
    }
}
