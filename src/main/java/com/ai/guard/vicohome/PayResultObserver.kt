package com.ai.guard.vicohome

import androidx.lifecycle.Observer
import com.ai.addx.model.payment.AddxPayState
import com.belvovia.common.utils.LogUtils

/**
 * TierContrastActivity's watcher of the shared pay state: the comparison screen buys nothing
 * itself, so it only logs how a purchase started elsewhere ended.
 */
class PayResultObserver : Observer<AddxPayState?> {
    override fun onChanged(state: AddxPayState?) {
        if (state == null || state.payType == -1) {
            return
        }
        LogUtils.d("TierContrastActivity", "pay type ${state.payType} ended in state ${state.payState}")
    }
}
