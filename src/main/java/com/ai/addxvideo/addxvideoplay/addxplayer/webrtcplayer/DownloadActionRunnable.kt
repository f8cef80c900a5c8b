/*
 * Polls the peer connection's stats every two seconds and hands each report to
 * DownloadStatsCallback. The runnable reposts itself on the player's handler, so it keeps running
 * until hopePlayState leaves PLAYING.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.belvovia.common.utils.LogUtils
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState

class DownloadActionRunnable(
    private val player: AddxVideoWebRtcPlayer
) : Runnable {

    override fun run() {
        try {
            // Stats are requested only while connected, but rescheduling does not depend on this,
            // so stats resume once the connection returns.
            if (player.addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
                player.addxWebrtcConnection?.peerConnection?.getStats(DownloadStatsCallback(player))
            }
            if (player.hopePlayState == BaseAddxVideoPlayer.PlayingState.PLAYING) {
                player.updateDownloadHandler?.postDelayed(this,
                    2 * 1000L)
            }
        } catch (e: InterruptedException) {
            LogUtils.e(
                player.TAG,
                "AddxWebRtc--player--mDownloadAction-----InterruptedException--sn:${player.mDeviceSnSource?.serialNumber}"
            )
        }
    }
}
