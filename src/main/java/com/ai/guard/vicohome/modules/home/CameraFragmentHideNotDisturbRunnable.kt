/*
 * Resets the do-not-disturb banner on the fragment held by the given step once its display is
 * over. It hides the counter panel and shows the time text. It shows the disturb view only when
 * the fragment's items list has entries. It puts the counter back at -70dp and zero alpha and
 * reloads the Lottie animation, so the next showing starts from scratch. run() uses requireView(),
 * so it must run while the fragment has a view.
 */
package com.ai.guard.vicohome.modules.home

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvovia.common.utils.SizeUtils
import com.ai.guard.vicohome.R
import com.airbnb.lottie.LottieAnimationView

class CameraFragmentHideNotDisturbRunnable(private val step: CameraFragmentAnimStep3) : Runnable {
    override fun run() {
        val f = step.fragment
        f.requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
            .setVisibility(View.GONE)
        f.requireView().findViewById<TextView>(R.id.tv_no_disturb_time).setVisibility(View.VISIBLE)
        // items is read with !!, so it must not be null here.
        if (f.items!!.isNotEmpty()) {
            f.viewHolder.setDisturbViewVisible(View.VISIBLE)
        }

        // 重置下动画
        f.requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter)
            .setTranslationY(SizeUtils.dp2px(-70f).toFloat())
        f.requireView().findViewById<RelativeLayout>(R.id.ll_no_disturb_counter).setAlpha(0f)
        f.requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb).repeatCount = 0
        // Clearing the listeners means no listener attached during an earlier play stays on the
        // animation when it is loaded again below.
        f.requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb)
            .removeAllAnimatorListeners()
        f.requireView().findViewById<LottieAnimationView>(R.id.anim_no_disturb)
            .setAnimation(R.raw.open_no_disturb)
    }
}
