/*
 * Passes each joystick callback straight on to the live view's listener, adding only the constant
 * true that its onStartTouch takes.
 */
package com.ai.theme.live

import com.ai.addxbase.theme.IVLiveVideoView
import com.ai.addxvideo.addxvideoplay.view.RockerView

/**
 * Hands the joystick's touches to the live view's pan/tilt listener.
 */
class RockerPositionChangeListener(private val listener: IVLiveVideoView.OnPositionChangeListener) : RockerView.OnPositionChangeListener {
    override fun onStartTouch() {
        listener.onStartTouch(true)
    }

    override fun onPositionChange(x: Float, y: Float) {
        listener.onPositionChange(x, y)
    }

    override fun onEndTouch() {
        listener.onEndTouch()
    }
}
