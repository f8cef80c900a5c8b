package com.ai.addxsettings.ui

import android.view.View
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R

/** The flash row while motion detection is off: says to turn motion detection on first. */
class DisabledFlashClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ToastUtils.showShort(R.string.please_turn_on_motion_detection)
    }
}
