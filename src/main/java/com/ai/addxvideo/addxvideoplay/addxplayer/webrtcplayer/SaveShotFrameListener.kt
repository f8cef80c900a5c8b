/*
 * Passes each rendered frame bitmap, which may be null, straight to the screenshot callback's
 * completed method.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.graphics.Bitmap
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer
import org.webrtc.EglRenderer

class SaveShotFrameListener(
    private val screenSpotCallBack: IVideoPlayer.ScreenSpotCallBack,
) : EglRenderer.FrameListener {
    override fun onFrame(bitmap: Bitmap?) {
        screenSpotCallBack.completed(bitmap)
    }

}
