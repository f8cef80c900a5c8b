/*
 * Passes each frame bitmap from the renderer to the player's state listener, and does nothing when
 * that listener is gone.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.graphics.Bitmap
import org.webrtc.EglRenderer

class VideoFrameListener(
    private val action: CheckVideoFrameAction
) : EglRenderer.FrameListener {

    override fun onFrame(bitmap: Bitmap?) {
        action.player.mAddxPlayerStateListener?.get()?.onReveivedVideoFrame(bitmap!!)
    }
}
