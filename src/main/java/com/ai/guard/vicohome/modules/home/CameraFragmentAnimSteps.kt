package com.ai.guard.vicohome.modules.home

import android.view.ViewGroup
import android.widget.RelativeLayout

import com.ai.guard.vicohome.R

/**
 * The do-not-disturb panel's way out, after it has shrunk to a round button: AnimEnd runs step 2
 * (the button fades), step 2 runs step 3 (it slides up out of the title bar), step 3 ends in
 * CameraFragmentHideNotDisturbRunnable (the panel is reset and hidden). Each step only runs while
 * the fragment still has its view.
 */
class CameraFragmentAnimEnd(private val step2: CameraFragmentAnimStep2) : Runnable {
    override fun run() {
        step2.run()
    }
}

class CameraFragmentAnimStep2(
    private val fragment: CameraFragment,
    private val step3: CameraFragmentAnimStep3
) : Runnable {
    override fun run() {
        val view = fragment.view ?: return
        view.findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).animate()
            .setUpdateListener(null)
            .alpha(0f)
            .setDuration(150)
            .withEndAction(step3)
            .start()
    }
}

class CameraFragmentAnimStep3(
    val fragment: CameraFragment,
    private val targetTransY: Float,
    private val layoutParams: ViewGroup.LayoutParams,
    private val hideWidth: Int
) : Runnable {
    override fun run() {
        val view = fragment.view ?: return
        val counter = view.findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
        layoutParams.width = hideWidth
        counter.layoutParams = layoutParams
        counter.animate()
            .translationY(targetTransY)
            .setDuration(150)
            .withEndAction(CameraFragmentHideNotDisturbRunnable(this))
            .start()
    }
}
