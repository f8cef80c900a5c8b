/*
 * Handles the add-camera click. It reports a tracking event, then launches the bind flow from the
 * held activity, with a GuideRegisterBindCallback built around this listener.
 */
package com.ai.guard.vicohome.modules

import android.view.View
import com.ai.addxbase.ADDXBind
import com.ai.addxvideo.track.other.TrackManager

internal class GuideRegisterClickListener(private val activity: GuideRegisterActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val manager = TrackManager.get()
        manager.reportEvent(manager.getSegmentation(TrackManager.Bind.HOME_ADDCAMERA_CLICK))
        ADDXBind.lanchBind(
                activity,
                true,
                false,
                ADDXBind.Builder().withBindCallback(GuideRegisterBindCallback(this))
        )
    }
}
