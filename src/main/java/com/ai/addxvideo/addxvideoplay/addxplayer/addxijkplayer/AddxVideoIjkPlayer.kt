/*
 * A player that cannot stream. It reuses the base class for play states, the listener and the
 * pending-request bookkeeping. A start fails at once: the base marks it wished and preparing and
 * records the start request, then the error moves both states to ERROR and tells the listener.
 * Camera operations either answer with ERROR_NOT_WEBRTC or do nothing. Position and duration are
 * only the stored values.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.addxijkplayer

import android.view.SurfaceView
import com.ai.addx.model.Ratio
import com.ai.addx.model.response.PreLocationResponse
import com.ai.addxbase.IDeviceClient
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.MP4VideoFileRenderer

/**
 * The player of a camera that does not stream over WebRTC (AddxPlayerManager picks it when
 * DeviceBean.isWebRTC() is false). No such stream source is known to the app, so a start ends in
 * the error ERROR_NOT_WEBRTC, and the camera's live operations are refused.
 */
class AddxVideoIjkPlayer : BaseAddxVideoPlayer() {
    override var TAG: String = "AddxVideoIjkPlayer"

    init {
        // Starts the base's timeout watcher, so the start request recorded in startInternal is
        // still failed after REQUEST_TIMEOUT_MS and its callback logs it.
        init()
    }

    override fun startInternal(startCallBack: PlayerCallBack): String {
        val requestId = super.startInternal(startCallBack)
        // Must follow super: only then is hopePlayState PLAYING, without which
        // callBackOnErrorToViewIfActive would return without reporting.
        callBackOnErrorToViewIfActive(ERROR_NOT_WEBRTC)
        return requestId
    }

    /**
     * ERROR counts as neither playing nor preparing, so startLive's guard lets a later start run
     * and fail again.
     */
    override fun isPlaying(): Boolean = playingState == PlayingState.PLAYING

    override fun isPreparing(): Boolean = playingState == PlayingState.PREPARING

    override fun saveShot(callBack: IVideoPlayer.ScreenSpotCallBack) {
        // Completes with null rather than failing, so the caller gets no picture and no error.
        callBack.completed(null)
    }

    override fun triggerAlarm(callBack: PlayerCallBack?) {
        callBack?.error(ERROR_NOT_WEBRTC, "not supported", null)
    }

    override fun SeekTo(pos: Long) {
        // Only stores the position, which getCurrentPosition returns; nothing is sought.
        mPlayTime = pos
    }

    override fun getCurrentPosition(): Long = mPlayTime

    override fun getDuration(): Long = mVideoduration

    override fun setFullScreen(fullScreen: Boolean) {
    }

    override fun setMicEnable(enable: Boolean) {
    }

    override fun setVolume(volume: Float) {
    }

    override fun startRecording(path: String, callback: MP4VideoFileRenderer.VideoRecordCallback) {
        callback.error()
    }

    override fun stopRecording(callback: MP4VideoFileRenderer.VideoRecordCallback) {
        callback.error()
    }

    override fun changeVideoRatio(ratio: Ratio) {
    }

    override fun sendWightLight(isOn: Boolean, callBack: PlayerCallBack?) {
        callBack?.error(ERROR_NOT_WEBRTC, "not supported", null)
    }

    override fun queryWhiteLight() {
    }

    override fun preApplyConnectWhenB(seq: Int) {
    }

    override fun getPreLocationPoints(serial: String, listener: IDeviceClient.ResultListener<MutableList<PreLocationResponse.DataBean.PreLocationBean>>) {
        // The preset calls answer through the listener with a failed ResponseMessage carrying
        // ERROR_NOT_WEBRTC.
        listener.onResult(IDeviceClient.ResponseMessage(ERROR_NOT_WEBRTC, "not supported"))
    }

    override fun addPreLocationPoint(point: String, name: String, listener: IDeviceClient.ResultListener<String>) {
        listener.onResult(IDeviceClient.ResponseMessage(ERROR_NOT_WEBRTC, "not supported"))
    }

    override fun deletePreLocationPoint(serial: String, id: Int, listener: IDeviceClient.ResultListener<Any>) {
        listener.onResult(IDeviceClient.ResponseMessage(ERROR_NOT_WEBRTC, "not supported"))
    }

    override fun moveToPreLocationPoint(point: String) {
    }

    override fun onMicFrame(frame: ByteArray?) {
    }

    override fun setDisplay(surfaceView: SurfaceView) {
    }

    override fun releaseRenderView() {
    }

    companion object {
        /**
         * Kept apart from the base's request codes -10000 (timeout) and -10001 (replaced).
         */
        const val ERROR_NOT_WEBRTC = -30001
    }
}
