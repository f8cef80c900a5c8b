/*
 * Wires the player's render view to first-frame and per-frame callbacks when invoked as a plain
 * function. The render listener is set on every call, but the frame listener is added only when
 * playback is wanted and the connection is up.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.belvovia.common.utils.LogUtils
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState

class CheckVideoFrameAction(

    val player: AddxVideoWebRtcPlayer

) :()->Unit {

    override fun invoke() {
        LogUtils.w(
            player.TAG,
            "AddxWebRtc--player-----setFirstFrameListener----renderViewWeakReference:${
                player.renderViewWeakReference?.get() == null
            }"
        )
        // Assignment replaces any earlier render listener; if the view is gone, nothing is set.
        player.renderViewWeakReference?.get()?.videoRenderListener = VideoRenderListenerImpl(this)
        //播放中且已连接时，再监听视频帧
        if (player.hopePlayState == BaseAddxVideoPlayer.PlayingState.PLAYING && player.addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            player.renderViewWeakReference?.get()?.addFrameListener(VideoFrameListener(this), 1f)
        }
    }

}
