/*
 * Events a video view reports to its host: device navigation, clicks, errors, full-screen and
 * play-state changes, microphone frames, WebRTC commands and a player-count limit.
 */
package com.ai.addxvideo.addxvideoplay

import android.view.View

import com.ai.addx.model.DeviceBean
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.DataChannelCommand

interface IAddxViewCallback {
    fun onToSetting(bean: DeviceBean)
    fun toLibrary(bean: DeviceBean)
    fun toShare(bean: DeviceBean)
    fun isSupportGuide()
    fun onStartPlay()
    fun onClickFullScreen(v: View?, view: AddxBaseVideoView)
    fun onClickRefresh(v: View?, view: AddxBaseVideoView)
    /**
     * Unlike the full-screen and refresh hooks, this and the next return a Boolean to the view.
     */
    fun onClickStart(v: View?, view: AddxBaseVideoView): Boolean
    fun onClickUnderline(v: View?, view: AddxBaseVideoView): Boolean
    fun onError(errorCode: Int)
    fun onFullScreenStateChange(full: Boolean)
    fun onBackPressed()
    fun onMicFrame(data: ByteArray?)
    /**
     * Receives both the new and the previous state codes.
     */
    fun onPlayStateChanged(currentState: Int, old: Int)

    fun onStopPlay()
    fun onWebRTCCommandSend(command: DataChannelCommand?)
    //如果webRTC约束最大播放数：isSplit表示是否是拆分模式
    fun toLimitMaxPlayerCount(isSplit: Boolean,playingView: IAddxView)
}
