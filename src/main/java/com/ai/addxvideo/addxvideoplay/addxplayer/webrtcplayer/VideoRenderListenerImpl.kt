/*
 * Handles the first rendered video frame. It unhooks itself and records the step in the connection
 * log and timing fields. If playback is still wanted and connected, it resets the retry count,
 * marks the player as playing, cancels the live timeout, enables frame counting and notifies
 * onPrepared. It reports success only while mIsStopReport is false, then sets that flag.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.TimeUtils
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState

class VideoRenderListenerImpl(
    private val action: CheckVideoFrameAction
) : CustomSurfaceViewRenderer.VideoRenderListener {

    override fun videoRender() {
        // Unhooks itself so that later renders do not repeat this first-frame bookkeeping.
        action.player.renderViewWeakReference?.get()?.videoRenderListener = null
        action.player.addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---videoRender===rev_firstframe" + "\n")
        action.player.addxWebrtcConnection?.connectionStepTimeStamp = System.currentTimeMillis()
        action.player.addxWebrtcConnection?.connectionProcess = "start_play_rev_firstiframe_success"
        LogUtils.e(
            action.player.TAG,
            "AddxWebRtc--player---videoRender--firstframe-----onPrepared-----hopePlayState:${action.player.hopePlayState}-----connected:${action.player.addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED}----sn:${action.player.mDeviceSnSource?.serialNumber}"
        )
        // State may have changed while waiting for the frame; if playback was stopped or the link
        // dropped, only the log and timing fields are updated.
        if (action.player.hopePlayState == BaseAddxVideoPlayer.PlayingState.PLAYING && action.player.addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            // Everything below needs a listener reference; without one, the player state stays
            // unchanged.
            action.player.mAddxPlayerStateListener?.let {
                action.player.mRetryCount = 1
                action.player.mRevFirstFrame = true
                action.player.playingState = BaseAddxVideoPlayer.PlayingState.PLAYING
                //已收到首帧，移除超时回调
                action.player.liveTimeoutHandler?.removeCallbacksAndMessages(null)
                action.player.setFrameCountListener(true)
                it.get()?.onPrepared(action.player)
                if (action.player.hopePlayState == BaseAddxVideoPlayer.PlayingState.PLAYING && !action.player.mIsStopReport) {
                    action.player.reportSuccess()
                    action.player.mIsStopReport = true
                }
            }
        }
    }
}
