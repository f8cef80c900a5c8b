/*
 * Supplies an IAddxViewCallback whose every method is empty or returns a fixed value, so a caller
 * can subclass it and override only the events it needs.
 */
package com.ai.addxvideo.addxvideoplay

import android.view.View

import com.ai.addx.model.DeviceBean
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.DataChannelCommand

open class SimpleAddxViewCallBack : IAddxViewCallback {
    override fun isSupportGuide() {
    }

    override fun onClickFullScreen(v: View?, addxBaseVideoView: AddxBaseVideoView) {
    }

    override fun onClickRefresh(v: View?, addxBaseVideoView: AddxBaseVideoView) {
    }

    override fun onPlayStateChanged(currentState: Int, oldState: Int) {
    }

    override fun onError(errorCode: Int) {
    }

    override fun onBackPressed() {
    }

    /**
     * Unlike the empty handlers, this one and onClickUnderline return true by default, so a
     * subclass must override them to give any other result.
     */
    override fun onClickStart(v: View?, addxBaseVideoView: AddxBaseVideoView): Boolean {
        return true
    }

    override fun onStopPlay() {
    }

    override fun onStartPlay() {
    }

    override fun onClickUnderline(v: View?, addxBaseVideoView: AddxBaseVideoView): Boolean {
        return true
    }

    override fun onFullScreenStateChange(fullScreen: Boolean) {
    }

    override fun onMicFrame(data: ByteArray?) {
    }

    override fun onWebRTCCommandSend(commandType: DataChannelCommand?) {
    }

    override fun onToSetting(bean: DeviceBean) {
    }

    override fun toLibrary(bean: DeviceBean) {
    }

    override fun toShare(bean: DeviceBean) {
    }


    /**
     * Nothing happens here unless a subclass overrides it, whatever the isSplit value.
     */
    override fun toLimitMaxPlayerCount(isSplit: Boolean, addxView: IAddxView) {
    }
}
