package com.ai.guard.vicohome.modules.home

import android.os.CountDownTimer
import android.widget.TextView

import com.ai.guard.vicohome.R

/**
 * Counts the do-not-disturb time down on the counter panel (h:mm:ss, or mm:ss under an hour) and
 * hides the panel when it has run out. remainSec is what was left when the timer was made.
 */
class CameraFragmentCountDownTimer(
    private val fragment: CameraFragment,
    private val remainSec: Int,
    millisInFuture: Long,
    interval: Int = 1000
) : CountDownTimer(millisInFuture, interval.toLong()) {

    override fun onTick(millisUntilFinished: Long) {
        val view = fragment.view ?: return
        view.findViewById<TextView>(R.id.tv_no_disturb_time).text = format(((millisUntilFinished + 999) / 1000).toInt())
    }

    override fun onFinish() {
        if (fragment.view != null) {
            fragment.startHideNotDisturbCounterAnim()
        }
    }

    companion object {
        /** 3600 -> "1:00:00", 65 -> "01:05". */
        fun format(seconds: Int): String {
            val h = seconds / 3600
            val m = seconds % 3600 / 60
            val s = seconds % 60
            return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
        }
    }
}
