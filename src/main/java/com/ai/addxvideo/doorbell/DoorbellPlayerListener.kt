package com.ai.addxvideo.doorbell

import com.ai.addxvideo.addxvideoplay.DoorbellPushLiveAddxVideoView

/**
 * Hanging up: the call stops and the page closes.
 */
internal class DoorbellPlayerListener(private val activity: ShowDoorbellPushLiveActivity) : DoorbellPushLiveAddxVideoView.Listener {
    override fun stopPlay() {
        activity.findViewById<DoorbellPushLiveAddxVideoView>(com.ai.addxvideo.R.id.doorbell_videoview)?.stopPlay()
        activity.finish()
    }
}
