/*
 * Plays a camera's live stream or SD-card recording over WebRTC and fetches SD-card listings
 * through the same data channel. startInternal, getSdVideoList and getSdHasVideoDays borrow an
 * AddxWebrtcConnection from AddxWebrtcConnectionPools on a worker thread. The connection then
 * calls back through ConnectionListener: onMediaStreamRealdy attaches the remote video track to
 * the weakly held render view, onConnected resends requests parked in
 * mCurrentWaitOptMapWhenDisconnected, and onDisConnected decides between one retry and an error.
 * Commands leave as JSON through sendDataChannelMessage, and replies return through
 * toAnswerAction, which completes the waiting callback with the same requestID. Two handler
 * threads run the live-start timeout and the once-per-second download callback, while
 * hopePlayState, mRetryCount and mIsStopReport decide when to retry and keep a fail or interrupt
 * report from going out twice for one attempt.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.annotation.SuppressLint
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.SurfaceView
import com.belvovia.common.rxjava.BaseSubscriber
import com.belvovia.common.utils.AddxThreadPools
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtils
import com.belvovia.common.utils.TimeUtils
import com.ai.addx.model.Ratio
import com.ai.addx.model.VideoSliceBean
import com.ai.addx.model.request.AddPreLocationEntry
import com.ai.addx.model.request.CommonPreLocationEntry
import com.ai.addx.model.request.ReporLiveCommonEntry
import com.ai.addx.model.request.ReporLiveInterruptEntry
import com.ai.addx.model.request.SdcardPlaybackEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.GetSdHasVideoDayResponse
import com.ai.addx.model.response.PreLocationResponse
import com.ai.addx.model.response.SdcardPlaybackResponse
import com.ai.addxbase.A4xContext
import com.ai.addxbase.DeviceManager
import com.ai.addxbase.IDeviceClient
import com.ai.addxnet.ApiClient
import com.ai.addxvideo.addxvideoplay.AddxAudioSet
import com.ai.addxvideo.addxvideoplay.LiveHelper
import com.ai.addxvideo.addxvideoplay.VideoSharePreManager
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer.PlayType
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer.PlayType.NORMAL_PLAY
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer.PlayType.SD_CARD_GET_DATA
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer.PlayType.SD_CARD_PLAY
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer.PlayingState
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack
import com.ai.addxvideo.track.other.TrackManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Implements ConnectionListener, so the pooled connection handed back by applyConnection calls the
 * overrides below on whatever thread it uses.
 */
class AddxVideoWebRtcPlayer : BaseAddxVideoPlayer(), ConnectionListener {
    /**
     * Weak, so the player does not keep a detached view alive. It is volatile because connection
     * callbacks, worker runnables and the UI all read it. setDisplay writes it only for a
     * CustomSurfaceViewRenderer.
     */
    @Volatile
    var renderViewWeakReference: WeakReference<CustomSurfaceViewRenderer>? = null

    private var mIsFullSceen: Boolean? = null
    /**
     * Set from the seekTime in a replaySeek reply, returned by getCurrentPosition and zeroed by
     * reset.
     */
    var mCurrentPostion: Long = 0//当前播放的时间

    var addxWebrtcConnection: AddxWebrtcConnection? = null

    /**
     * Holds what must be resent after a reconnect: "PlayRequestId" maps to the String id from
     * startInternal, while "getSdVideoList" and "getSdHasVideoDays" map to P2pRequestRecord
     * objects. onConnected and setFirstFrameListener read these keys back.
     */
    var mCurrentWaitOptMapWhenDisconnected: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    override var TAG: String = "AddxVideoWebRtcPlayer"
    /**
     * mRetryCount and mRetryCountInB restart at 1, so "count < MAX_RETRY_COUNT" allows one
     * automatic retry. Example: the first disconnect sees 1 < 2 and retries with the count raised
     * to 2; a second disconnect sees 2 < 2 false and reports the error. It also doubles the first
     * live-start timeout.
     */
    val MAX_RETRY_COUNT = 2
    /**
     * Created on the first startRecording or stopRecording call.
     */
    val recordutil by lazy { RecordUtil() }

    /**
     * Cleared by startInternal. setFirstFrameListener only arms the first-frame check while this
     * is false.
     */
    @Volatile
    var mRevFirstFrame: Boolean = false

    /**
     * Sent as downloadLength by mDownloadAction on each one-second tick.
     */
    var mDownloadAllSizeCount: Long = 0
    var mFailDeviceStatus: Int = 0

    @SuppressLint("LogNotTimber")
    fun releaseDevice() {
        sendCloseP2pCommand(recordRequest("closeP2P", null, false))

        AddxWebrtcConnectionPools.instance.releaseConnection(mDeviceSnSource)
        stopHeartJump()
    }

    @SuppressLint("LogNotTimber")
    override fun release() {
        Log.w(TAG, "AddxWebRtc--player---releaseplayer----------------------------------------sn:" + mDeviceSnSource?.serialNumber)
        super.release()
        // Makes a tick of mDownloadAction that is already running return without reposting itself.
        mIsUpdateDownload = false
        updateDownloadHandler?.removeCallbacksAndMessages(null)
        updateDownloadThread?.quit()
        updateDownloadThread = null
        // The reference is cleared before releaseRenderView runs below, so that call finds no view
        // through it.
        renderViewWeakReference?.clear();
        renderViewWeakReference = null;
        liveTimeoutThread?.quit()
        liveTimeoutThread = null
        releaseRenderView()
    }


    @Volatile
    var mLastUpdateSpeedTimeStamp: Long = 0L
    val gson by lazy { Gson() }

    var mIsUpdateDownload = true

    var updateDownloadThread: HandlerThread? = null
    var updateDownloadHandler: Handler? = null
    var liveTimeoutThread: HandlerThread? = null
    var liveTimeoutHandler: Handler? = null
    /**
     * Copy of the connection log taken just before a retry. Both report builders put it in front
     * of the current log, so a report after reconnecting still carries the failed attempt.
     */
    var lastConnectLog = ""
    var downloadStringBuilder = StringBuilder()

    /**
     * Empties both log copies so the next report starts fresh. It runs after success and interrupt
     * reports and in the live timeout, but not after reportFail, so a retry's report still carries
     * the earlier log.
     */
    fun clearAllLog() {
        lastConnectLog = ""
        getPlayerStatInfo()?.playInfo = ""
    }

    /**
     * Mirrors the connection's accumulated log into the player stat info. Each report builder
     * calls it first.
     */
    fun syncConnectInfo() {
        getPlayerStatInfo()?.playInfo = "${(addxWebrtcConnection?.mAllLog.toString())} \n"
    }

    /**
     * The remote audio volume is set to 3.0 whenever a stream arrives. If no render view is stored
     * yet, the video sink is attached later by setDisplay or resetDisplay.
     */
    override fun onMediaStreamRealdy(mediaStream: MediaStream?) {
        addxWebrtcConnection?.mRemoteAudioTrack?.setVolume(3.0)
        val renderView = renderViewWeakReference?.get();

        LogUtils.e(TAG, "AddxWebRtc--player-----onMediaStreamRealdy--render is null: ${renderView == null}---sn:" + mDeviceSnSource?.serialNumber)
        if (renderView != null) {
            LogUtils.e(TAG, "AddxWebRtc--player-----onMediaStreamRealdy--mRemoteVideoTrack- addSink---renderViewhash：${renderView?.hashCode()}---sn:" + mDeviceSnSource?.serialNumber)
            addxWebrtcConnection?.mRemoteVideoTrack?.addSink(renderView)
        }
    }


    /**
     * Text that is not a JSON object makes the JSONObject constructor throw JSONException out of
     * this callback.
     */
    override fun onChannelMessage(message: String) {
        toAnswerAction(JSONObject(message))
    }

    override fun onConnecting() {
        LogUtils.e(TAG, "AddxWebRtc--player-----connect------onConnecting------sn:" + mDeviceSnSource?.serialNumber)
    }


    /**
     * Resends work that may have been lost while the link was down. In SD_CARD_GET_DATA mode the
     * parked list and day requests go out again under their original request ids, so
     * toAnswerAction can still find their callbacks. In the other modes, the start command is
     * resent when the user still wants playback.
     */
    override fun onConnected() {
        addxWebrtcConnection?.retryConnect = false
        if (mPlayType == SD_CARD_GET_DATA) {
            // Checked again here, because the sends below are dropped unless the connection is
            // CONNECTED and the data channel is OPEN.
            if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
                var p2pRequestRecord: P2pRequestRecord? = mCurrentWaitOptMapWhenDisconnected.get("getSdVideoList") as P2pRequestRecord?
                p2pRequestRecord?.let {
                    val param = (it.entry as SdcardPlaybackEntry)
                    // requestId is always set by getSdVideoList before the record is stored, so
                    // the !! holds for records made there.
                    sendSdcardVideoList(it.requestId!!, param.getStartTime(), param.getEndTime())
                }

                if (mCurrentWaitOptMapWhenDisconnected.containsKey("getSdHasVideoDays")) {
                    p2pRequestRecord = mCurrentWaitOptMapWhenDisconnected.get("getSdHasVideoDays") as P2pRequestRecord?
                    p2pRequestRecord?.let {
                        val param = (it.entry as SdcardPlaybackEntry)
                        sendGetSdHasVideoDays(it.requestId!!, param.getStartTime(), param.getEndTime())
                    }
                }
            }
        } else {
            //断开重连接发送播放命令
            if (mCurrentWaitOptMapWhenDisconnected["PlayRequestId"] != null && hopePlayState == PlayingState.PLAYING) {
                showAndSendPlay(mCurrentWaitOptMapWhenDisconnected["PlayRequestId"] as String)
            }
        }


        // A successful connect restores the full retry budget for both the playing path and the
        // idle pre-connect path.
        mRetryCount = 1
        mRetryCountInB = 1
    }

    @SuppressLint("LogNotTimber")
    override fun onDisConnected(errorCode: Int) {
        addxWebrtcConnection?.retryConnect = false
        LogUtils.w(TAG, "AddxWebRtc--player-----onDisConnected----errorCode:$errorCode-hopePlayState:" + hopePlayState + "--mRetryCount:" + mRetryCount + "---sn:" + mDeviceSnSource?.serialNumber)
        stopHeartJump()
        if (hopePlayState == PlayingState.PLAYING) {
            // Example: errorCode -40001 with the network up fails isDeviceValidable, so no retry
            // happens. The else branch calls reportFail and then
            // callBackOnErrorToViewIfActive(-40001).
            if (mRetryCount < MAX_RETRY_COUNT && isDeviceValidable(errorCode) && NetworkUtils.isConnected(A4xContext.getInstance().getmContext())) {
                LogUtils.e(TAG, "AddxWebRtc--player-----onDisConnected---retryConnect-----mRetryCount:$mRetryCount-----sn:" + mDeviceSnSource?.serialNumber)

                mRetryCount++
                addxWebrtcConnection?.retryConnect = true
                // The fail is reported at most once here even while a retry goes on. mIsStopReport
                // is cleared again only in startInternal's worker, after reportStart.
                if (hopePlayState == PlayingState.PLAYING && !mIsStopReport) {
                    reportFail()
                    mIsStopReport = true
                }
                // Taken before the retry so the report of the next attempt still holds this log.
                lastConnectLog = "${(addxWebrtcConnection?.mAllLog.toString())} \n"

                // The listener is asked to reconnect only when the pool says this device still
                // needs a connection.
                if (AddxWebrtcConnectionPools.getDeviceNeedConnect(mDeviceSnSource?.serialNumber)) {
                    mAddxPlayerStateListener?.get()?.onRetryConnect()
                }
            } else {
                // No retry is left, so the count goes back to 1 for the next play attempt.
                mRetryCount = 1
                if (hopePlayState == PlayingState.PLAYING && errorCode == -120000 && !mIsStopReport) {
                    var reportLiveInterruptEntry = getNewLiveInterruptWhenLoaddingReportData()
                    // endWay is set only when the listener supplied an entry; a null entry is
                    // still passed to reportInterrupt.
                    reportLiveInterruptEntry?.let { reportLiveInterruptEntry.endWay = "liveToplimit" }
                    reportInterrupt(reportLiveInterruptEntry)
                    this.mIsStopReport = true
                }
                if (!NetworkUtils.isConnected(A4xContext.getInstance().getmContext())) {
                    if (hopePlayState == PlayingState.PLAYING && errorCode != -120000 && !mIsStopReport) {
                        reportFail()
                        this.mIsStopReport = true
                    }
                    callBackOnErrorToViewIfActive(-20001)
                } else {
                    // -10009 gives neither a fail report nor an error callback when the network is
                    // up.
                    if (errorCode != -10009) {
                        if (hopePlayState == PlayingState.PLAYING && errorCode != -120000 && !mIsStopReport) {
                            reportFail()
                            this.mIsStopReport = true
                        }
                        callBackOnErrorToViewIfActive(errorCode)
                    }
                }
            }
        } else {
            // Idle path: SD-data mode shows the error, mapping no network to -20001; the other
            // modes hand the code to preApplyConnectWhenB.
            mRetryCount = 1
            if (mPlayType == PlayType.SD_CARD_GET_DATA) {
                if (!NetworkUtils.isConnected(A4xContext.getInstance().getmContext())) {
                    callBackOnErrorToViewIfActive(-20001)
                } else {
                    callBackOnErrorToViewIfActive(errorCode)
                }
            } else {
                preApplyConnectWhenB(errorCode)
            }
        }
    }


    /**
     * Keeps a connection ready for devices without a battery while nobody is watching. It
     * reconnects only when the code allows a retry, the network is up, the connection is not
     * already CONNECTED, and mRetryCountInB < MAX_RETRY_COUNT. That allows one attempt until
     * onConnected resets the count to 1. The connection is applied on the shared executor with
     * ratio type "None".
     */
    override fun preApplyConnectWhenB(errorCode: Int) {
        if (!mDeviceSnSource!!.isSupportBattery && mRetryCountInB < MAX_RETRY_COUNT && isDeviceValidable(errorCode) && NetworkUtils.isConnected(A4xContext.getInstance().getmContext()) && addxWebrtcConnection?.connectionState?.get() != ConnectionState.CONNECTED) {
            LogUtils.e(TAG, "AddxWebRtc--player---preApplyConnectWhenB---ok---" + mDeviceSnSource?.serialNumber)
            mRetryCountInB++
            AddxThreadPools.executor.execute(Runnable {
                addxWebrtcConnection = AddxWebrtcConnectionPools.instance.applyConnection(mDeviceSnSource!!, this, "None")
            })
        }
    }


    /**
     * Removes pending frame listeners and detaches the video sink, but leaves the weak reference
     * in place.
     */
    override fun releaseRenderView() {
        renderViewWeakReference?.get()?.let {
            it.removeAllFrameListener()
            addxWebrtcConnection?.mRemoteVideoTrack?.removeSink(it)
        }
    }

    /**
     * Takes a screenshot first, then uploads it as the preset's preview image. A null bitmap
     * leaves previewImg null. saveShot never calls back when no render view is stored, so in that
     * case neither the upload nor the callback happens.
     */
    override fun addPreLocationPoint(name: String, serialNumber: String, callBack: IDeviceClient.ResultListener<String>) {
        saveShot(object : IVideoPlayer.ScreenSpotCallBack {
            override fun completed(bitmap: android.graphics.Bitmap?) {
                val addPreLocationEntry = AddPreLocationEntry()
                addPreLocationEntry.name = name
                addPreLocationEntry.previewImg = bitmap?.let { ScreenShotUtils.saveBitmapToJpg(it) }
                addPreLocationEntry.serialNumber = serialNumber
                // Runs on the io scheduler and delivers on the main thread. The server's result
                // code is passed through, and any error maps to -10000000 with the throwable's
                // text.
                ApiClient.getInstance().addPreLocation(addPreLocationEntry)
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                        .subscribe({
                            callBack.onResult(IDeviceClient.ResponseMessage(it.result, ""), "")
                        }, {
                            callBack.onResult(IDeviceClient.ResponseMessage(-10000000, it.toString()))
                        })
            }
        })
    }

    override fun deletePreLocationPoint(serialNumber: String, pointId: Int, callBack: IDeviceClient.ResultListener<Any>) {
        var deletePreLocationEntry = CommonPreLocationEntry()
        deletePreLocationEntry.serialNumber = serialNumber
        // The Int id is widened to the Long the request entry holds.
        deletePreLocationEntry.pointId = pointId.toLong()
        ApiClient.getInstance().deletePreLocation(deletePreLocationEntry).
                observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    callBack.onResult(IDeviceClient.ResponseMessage(it.result, ""), it)
                }, {
                    callBack.onResult(IDeviceClient.ResponseMessage(-10000000, it.toString()))
                })
    }

    override fun getPreLocationPoints(serialNumber: String, callBack: IDeviceClient.ResultListener<MutableList<PreLocationResponse.DataBean.PreLocationBean>>) {
        var serialNoEntry = SerialNoEntry(serialNumber)
        ApiClient.getInstance().loadPreLoacation(serialNoEntry).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).subscribe({
                    // The list is null when the response has no data.
                    callBack.onResult(IDeviceClient.ResponseMessage(it.result, ""), it.data?.list)
                }, {
                    callBack.onResult(IDeviceClient.ResponseMessage(-10000000, it.toString()))
                })
    }

    /**
     * Sent over the data channel, not the server, so it is dropped without notice unless the
     * channel is open.
     */
    override fun moveToPreLocationPoint(coordinate: String) {
        sendMoveToCoordinateCommand(coordinate)
    }


    override fun reset() {
        super.reset()
        mCurrentPostion = 0
    }

    /**
     * NORMAL_PLAY sends startLive, and SD_CARD_PLAY sends startPlaySdVideo from mPlayTime, which
     * SeekTo sets. SD_CARD_GET_DATA and any other type send nothing.
     */
    private fun sendStartCommandByType(requestId: String) {
        when (mPlayType) {
            NORMAL_PLAY -> {
                sendStartLiveCommand(requestId)
            }
            SD_CARD_PLAY -> sendSdcardStartCommand(mPlayTime, requestId)
            else -> {
            }
        }
    }


    /**
     * Re-enables the remote video track and adds the stored view as a sink. It does nothing when
     * there is no view or no track yet. showAndSendPlay runs it before the start command so the
     * restarted stream reaches the view.
     */
    fun resetDisplay() {
        renderViewWeakReference?.get()?.let {
            if (addxWebrtcConnection?.mRemoteVideoTrack != null) {
                LogUtils.e(TAG, "AddxWebRtc--player-----resetDisplay---addSink---renderViewhash：${it?.hashCode()}-----sn:" + mDeviceSnSource?.serialNumber)
                addxWebrtcConnection?.mRemoteVideoTrack?.setEnabled(true)
                addxWebrtcConnection?.mRemoteVideoTrack?.addSink(it)
            }
        }
    }

    /**
     * Puts data on the pending entry for requestid and takes that entry out of
     * channelMessageDelayQueue. An unknown id finds no entry, so nothing is set on one.
     */
    fun getAsyncResultByRequestId(requestid: String?, data: Any?) {
        var item = channelMessageMap?.get(requestid)
        item?.data = data
        channelMessageDelayQueue.remove(item)
    }


    /**
     * Names the eight actions whose replies count as data-channel successes. They are the same
     * eight commands that sendDataChannelMessage reports as started, so the two lists must change
     * together.
     */
    fun checkecordDataChannel(action: String): Boolean {
        return action == "startLive"
                || action == "stopLive"
                || action == "getSdVideoList"
                || action == "getSdHasVideoDays"
                || action == "startPlaySdVideo"
                || action == "stopPlaySdVideo"
                || action == "requestChangeTransceiverOffer"
                || action == "changeTransceiverOffer"
    }

    /**
     * action dispatch method
     * @param message JSONObject
     */
    @Throws(JSONException::class)
    fun toAnswerAction(message: JSONObject?) {
        // A message without an action completes no callback, so a request waiting on it stays
        // pending.
        if (message == null || !message.has("action")) {
            LogUtils.e(TAG, "AddxWebRtc--player-----DataChannelMessage:--message--has not action-----sn:" + mDeviceSnSource?.serialNumber)
            return
        }
        val action = message.optString("action")
        // optString yields an empty string when requestID is missing.
        val requestID = message.optString("requestID")
        //默认把data原样回调给请求方
        var returnValue: Any? = try {
            // By default the waiting callback receives the data field as a string, or null when
            // there is none. The SD-list, SD-days and white-light cases replace it with their own
            // result.
            if (message.has("data")) message.get("data").toString() else null
        } catch (e: Exception) {
            LogUtils.e(TAG, "no data value for ")
            null
        }

        LogUtils.e(TAG, "AddxWebRtc--player---rev_command---$action---sn:" + mDeviceSnSource?.serialNumber)

        // Reported before dispatch, so a reply that later fails to parse is still counted as a
        // success.
        if (checkecordDataChannel(action)) {
            var newLiveReportData = getNewLiveReportData(true, null)
            newLiveReportData?.cmd = action
            TrackManager.getBackEndTrackManager().reportLiveDatachannelSuccess(newLiveReportData)
        }


        when (action) {
            //设备主动上报消息
            "replayDevReport" -> {
                // The device's value is forwarded to the listener unchanged.
                val value = message.optJSONObject("parameters").optInt("value")
                //update view
                if (mAddxPlayerStateListener != null) {
                    mAddxPlayerStateListener?.get()?.onDevInitiativeSendMsg(this@AddxVideoWebRtcPlayer, value)
                }
            }
            //seek答复，答复主动拖动进度条命令
            "replaySeek" -> {
                // Returns early, so a replaySeek message never completes a pending request.
                mCurrentPostion = message.optJSONObject("parameters").optLong("seekTime")
                //update view
                mAddxPlayerStateListener?.get()?.onSeekProcessing(this@AddxVideoWebRtcPlayer, mCurrentPostion)
                return
            }
            //答复 setLiveResolution 的上行命令
            "setLiveResolution" -> {
                // Notifies the listener only while playing and connected; a late reply after stop
                // is ignored.
                if (hopePlayState == PlayingState.PLAYING && addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED && mAddxPlayerStateListener != null) {
                    mAddxPlayerStateListener?.get()?.onVideoSizeChanged(this@AddxVideoWebRtcPlayer, null)
                }
            }
            // 答复旋转答复
            "rotate" -> {
                // Only codes 1000 through 1007, both ends included, reach onRotateAction; any
                // other code is ignored.
                val returnCode = message.optInt("returnValue")
                if (mAddxPlayerStateListener != null && returnCode >= 1000 && returnCode <= 1007) {
                    mAddxPlayerStateListener?.get()?.onRotateAction(this@AddxVideoWebRtcPlayer, returnCode)
                }
            }
            "startLive" -> {
                addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---rev command:$action---\n")
                // Records the time and step name of an acknowledged start. This happens only while
                // playback is still wanted over a live connection.
                if (hopePlayState == PlayingState.PLAYING && addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
                    //记录开始播放指令上行成功的时间戳
                    addxWebrtcConnection?.connectionStepTimeStamp = System.currentTimeMillis()
                    addxWebrtcConnection?.connectionProcess = "start_playcommand_rev_success"
                }
            }
            "startPlaySdVideo" -> {
                addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---rev command:$action---\n")
                if (hopePlayState == PlayingState.PLAYING && addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
                }
            }
            "stopLive" -> {
                addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---rev command:$action---\n")
            }
            "stopPlaySdVideo" -> {
                addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---rev command:$action---\n")
            }
            "getSdVideoList" -> {
                // The callback receives a parsed SdcardPlaybackResponse instead of the raw data
                // string.
                returnValue = getSdcardVidioList(message)
            }
            "getSdHasVideoDays" -> {
                // null when the message has no data field.
                returnValue = getSdHasVideoDays(message)
            }
            "setWhiteLight" -> {
                // optInt reads a missing returnValue as 0, which counts as success. The callback
                // then gets this Int, not the data string.
                returnValue = message.optInt("returnValue")
                if (mAddxPlayerStateListener != null && returnValue == 0) {
                    mAddxPlayerStateListener?.get()?.onWhiteLightResult(true)
                }else {
                    mAddxPlayerStateListener?.get()?.onWhiteLightResult(false)
                }
            }
            "requestChangeTransceiverOffer" -> {
                message.optJSONObject("parameters").optString("videoCodec")
                // Acknowledges the device's request with "0", then builds a fresh offer on the
                // current connection. The offer goes back in a changeTransceiverOffer command.
                sendRequestChangeTransceiverOfferCommand("0")
                addxWebrtcConnection?.let {
                    var clientId = SignalServerConntectionPools.getConnectSendId(mDeviceSnSource?.serialNumber)
                    it.createAndSendoffer(clientId, object : AddxWebrtcConnection.OfferCallBack {
                        override fun createOffSuccess(offer: String, sendClientId: String?) {

                            var sdpj = JSONObject()
                            sdpj.put("type", "offer")
                            // Android's org.json escapes "/" as "\/". Both replace calls undo that
                            // escaping so the SDP keeps its plain slashes.
                            sdpj.put("sdp", offer.replace("\\/", "/"))
                            // The JSON {"type":"offer","sdp":...} is sent Base64-encoded on one
                            // line, because NO_WRAP adds no line breaks.
                            val encodedString = Base64.encodeToString(sdpj.toString().replace("\\/", "/").toByteArray(),
                                    Base64.NO_WRAP)
                            sendChangeTransceiverOfferCommand(encodedString)
                        }

                    })
                }
            }
            "changeTransceiverOffer" -> {
                // The answer is Base64 without wrapping over UTF-8 JSON. Only its sdp field is
                // applied as the remote description. Any non-zero returnValue is only logged.
                if (message.optInt("returnValue") == 0) {
                    val answer = message.optJSONObject("data").optString("answer")
                    if (answer != null) {

                        var data = Base64.decode(answer,
                                Base64.NO_WRAP).toString(Charset.forName("utf-8"));
                        var sdp = JSONObject(data).getString("sdp")
                        addxWebrtcConnection?.setRemoteDescription(sdp)
                    } else {
                        LogUtils.e(TAG, "AddxWebRtc--player---rev_command---changeTransceiverOffer---answer == null")
                    }
                } else {
                    LogUtils.e(TAG, "AddxWebRtc--player---rev_command---changeTransceiverOffer---returnValue != 0")
                }
            }
            "audio_test" -> {
                // A missing amplitude or threshold defaults to 1.0. signalTest is true only when
                // amplitude is present, and only then does closing the test run detection.
                var open = message.optBoolean("openTest")
                var signalTest = message.has("amplitude")
                var amplitude = if (signalTest) message.optDouble("amplitude") else 1.0
                var threshold = if (message.has("threshold")) message.optDouble("threshold") else 1.0
                LogUtils.e(TAG, "======bOpenAudioTest=${open}, amplitude=$amplitude, threshold=$threshold \n")
                audioTest(open, signalTest, amplitude, threshold)
            }
            else -> {
            }
        }

        //通知外部数据读取
        val item = removeDelayItemByRequestId(requestID)
        // The pending record is matched by requestID. Its callback is read through get(), so a
        // callback that has been collected gets nothing.
        item?.let {
            it.callback?.get()?.completed(returnValue)
        }
    }

    @Throws(JSONException::class)
    private fun getSdHasVideoDays(message: JSONObject?): Any? {
        if (message == null || !message.has("data")) {
            return null
        }
        val dataJson = message.getString("data")
        val sdcardPlaybackResponse = GetSdHasVideoDayResponse()
        sdcardPlaybackResponse.result = 0
        dataJson?.let {
            val dataBean: GetSdHasVideoDayResponse.DataBean? = JSON.parseObject(dataJson, object : TypeReference<GetSdHasVideoDayResponse.DataBean>() {})
            sdcardPlaybackResponse.setData(dataBean)
        }
        return sdcardPlaybackResponse
    }

    /**
     * Thin wrapper; the rotation goes out as a rocker command with no callback.
     */
    fun rotateRocker(x: Float, y: Float) {
        sendRockerRotateCommand(x, y)
    }

    /**
     * The device's reply, carrying the current coordinate, reaches callback through
     * toAnswerAction.
     */
    fun saveRokerCoordinate(callback: PlayerCallBack) {
        sendRockerSavePointCommand(callback)
    }


    //切换视频比例
    override fun changeVideoRatio(ratio: Ratio) {
        // The ratio command goes out only while playing and connected; otherwise the call has no
        // effect on the device.
        if (hopePlayState == PlayingState.PLAYING && addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            //执行远程切换比例命令
            sendChangeRatioCommand(LiveResolutionParam(ratio.value), recordRequest("setLiveResolution", null, false))
        }
    }

    /**
     * action发送开始播放命令
     */
    fun sendStartLiveCommand(requestId: String) {
        addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---send command:startLive===\n")
        // The ratio is read from the per-device saved setting each time a start is sent.
        // mDeviceSnSource must be set, or the !! throws.
        val liveRatio = VideoSharePreManager.getInstance(mContext).getLiveRatio(mDeviceSnSource!!).value
        // The same two fixed arguments follow the request id in every DataChannelCommand built in
        // this class.
        sendDataChannelMessage(DataChannelCommand.StartLive(requestId, "7893feb", 1573484100L, liveRatio))
    }

    /**
     * 发送切换比例命令
     */
    fun sendChangeRatioCommand(liveResolutionParam: LiveResolutionParam, requestId: String) {
        sendDataChannelMessage(DataChannelCommand.SetLiveResolution(requestId, "7893feb", 1573484100L, liveResolutionParam))
    }

    /**
     * 发送stop播放命令
     */
    fun sendStopLiveCommand(requestId: String) {
        addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---send command:stopLive===\n")
        sendDataChannelMessage(DataChannelCommand.StopLive(requestId, "7893feb", 1573484100L))
    }

    //云台摇杆转动命令
    fun sendRockerRotateCommand(x: Float, y: Float) {
        // Recorded with a null callback, so its reply completes nothing.
        var requestId = recordRequest(CommandType.ROCKERROTATE.type, null)
        sendDataChannelMessage(DataChannelCommand.RockerRotate(requestId, "7893feb", 1573484100L, RockerMoveParams(x, y)))
    }

    /**
     *获取当前位置
     */
    fun sendRockerSavePointCommand(callback: PlayerCallBack) {
        // The reply's data string is what callback receives as the current position.
        var requestId = recordRequest(CommandType.GETCURCOORDINATE.type, callback)
        sendDataChannelMessage(DataChannelCommand.RockerSavePoint(requestId, "7893feb", 1573484100L))
    }

    /**
     *移动到指定位置
     */
    fun sendMoveToCoordinateCommand(coordinate: String) {
        var requestId = recordRequest(CommandType.MOVETOCOORDINATE.type, null)
        sendDataChannelMessage(DataChannelCommand.MoveToCoordinate(requestId, "7893feb", 1573484100L, MoveToCoordinateParams(coordinate)))
    }

    //返回运动轨迹动作状态的命令(废弃,状态从后端查询)
    @Deprecated("废弃,状态从后端查询")
    fun sendGetSportTrackCommand(callback: PlayerCallBack) {
        var requestId = recordRequest(CommandType.GETMOTIONTRACKSTATUS.type, callback)
        sendDataChannelMessage(DataChannelCommand.getMotionTrackStatus(requestId, "7893feb", 1573484100L))
    }

    //设置运动轨迹开关状态的命令
    fun sendSetSportTrackCommand(open: Boolean) {
        var requestId = recordRequest(CommandType.SETMOTIONTRACKSTATUS.type, null)
        // On becomes 1 and off becomes 0.
        sendDataChannelMessage(DataChannelCommand.setMotionTrackStatus(requestId, "7893feb", 1573484100L, SetMotionTrackParams(if (open) 1 else 0)))
    }


    fun sendRequestChangeTransceiverOfferCommand(ret: String) {
        var requestId = recordRequest(CommandType.REQUESTCHANGETRANSCEIVEROFFER.type, null)
        // ret is passed through; toAnswerAction sends "0" when acknowledging the device's request.
        sendDataChannelMessage(DataChannelCommand.requestChangeTransceiverOffer(requestId, "7893feb", 1573484100L, ret))
    }

    fun sendChangeTransceiverOfferCommand(offer: String) {
        // offer is already the Base64 text built in toAnswerAction.
        var requestId = recordRequest(CommandType.CHANGETRANSCEIVEROFFER.type, null)
        sendDataChannelMessage(DataChannelCommand.changeTransceiverOffer(requestId, "7893feb", 1573484100L, ChangeTransceiverOfferParams(offer)))
    }

    /**
     * Records the remote video track to path using the factory's shared EGL base. Without a
     * CONNECTED connection, callback.error() is called at once and nothing is recorded.
     */
    override fun startRecording(path: String, callback: MP4VideoFileRenderer.VideoRecordCallback) {

        if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            recordutil.startRecordingToFile(PeerConnectionFactoryProxy.instance!!.eglBase, path, 1, addxWebrtcConnection?.mRemoteVideoTrack, callback)
        } else {
            LogUtils.w(TAG, "startRecording-----addxWebrtcConnection?.connectionState?.get() != ConnectionState.CONNECTED---sn:" + mDeviceSnSource?.serialNumber)
            callback.error()
        }
    }

    override fun stopRecording(callback: MP4VideoFileRenderer.VideoRecordCallback) {
        // Uses the same 1 that startRecording passes to startRecordingToFile.
        recordutil.stopRecording(1, callback)
    }


    override fun setFullScreen(full: Boolean) {
        // Full screen turns off frame cropping on the stored view. A missing view only updates the
        // flag.
        this.mIsFullSceen = full
        val renderView =
                renderViewWeakReference?.get()
        renderView?.setDisableCropFrame(full)
    }

    override fun sendWightLight(on: Boolean, playerCallBack: PlayerCallBack?) {
        // Recorded under "wightLight", but matching uses the request id, so the "setWhiteLight"
        // reply still reaches playerCallBack.
        var requestId = recordRequest("wightLight", playerCallBack, true)
        // On becomes 2 and off becomes 1.
        sendDataChannelMessage(DataChannelCommand.SetWhiteLight(requestId, "7893feb", 1573484100L, SetWhiteLightParam(if (on) 2 else 1)))
    }

    override fun queryWhiteLight() {

    }

    @SuppressLint("CheckResult")
    override fun triggerAlarm(callback: PlayerCallBack?) {
        // Goes through the server API, unlike triggerAlarmCommand, which uses the data channel.
        ApiClient.getInstance().doAlarm(mDeviceSnSource!!.serialNumber, TriggerAlarmCallback(callback))
    }

    fun sendCloseP2pCommand(requestId: String) {
        sendDataChannelMessage(DataChannelCommand.closeP2P(requestId, "7893feb", 1573484100L))
    }

    /**
     * 触发警笛
     */
    fun triggerAlarmCommand(requestId: String) {
        sendDataChannelMessage(DataChannelCommand.TriggerAlarm(requestId, "7893feb", 1573484100L))
    }

    /**
     *  看回放，获取视频列表
     */
    fun sendSdcardVideoList(requestId: String, startTime: Long, endTime: Long) {
        // Converts milliseconds to seconds, for example 1700000000000 becomes 1700000000.
        // sendGetSdHasVideoDays below sends the entry's times unchanged.
        var params = GetVideoListParam(startTime / 1000, endTime / 1000)
        sendDataChannelMessage(DataChannelCommand.GetVideoList(requestId, "7893feb", 1573484100L, params))
    }

    /**
     *  看回放，获取有视频的日期信息
     */
    fun sendGetSdHasVideoDays(requestId: String, startTime: Long, endTime: Long) {
        var params = GetVideoListParam(startTime, endTime)
        sendDataChannelMessage(DataChannelCommand.GetSdHasVideoDays(requestId, "7893feb", 1573484100L, params))
    }

    /**
     * 获取SD卡视频列表
     */
    @Throws(JSONException::class)
    fun getSdcardVidioList(message: JSONObject?): SdcardPlaybackResponse {

        // Turns a getSdVideoList reply into a response object. A null message gives -10000.
        // Without data, the result starts at -20000: a returnValue of 4 gives -30000, any other
        // returnValue keeps -20000, and no returnValue gives -40000. With data, the result is 0
        // and the slices are filled in.
        var sdcardPlaybackResponse = SdcardPlaybackResponse()

        if (message == null) {
            sdcardPlaybackResponse.result = -10000
            sdcardPlaybackResponse.msg = "jsonObject=null"
            return sdcardPlaybackResponse
        }
        //返回结果不是data，失败
        if (!message.has("data")) {
            sdcardPlaybackResponse.result = -20000
            if (message.has("returnValue")) {
                val returnValue = message.get("returnValue")
                if (returnValue == 4) {
                    sdcardPlaybackResponse.result = -30000
                    sdcardPlaybackResponse.msg = "other use sdcard"
                }
            } else {
                sdcardPlaybackResponse.result = -40000
                sdcardPlaybackResponse.msg = "jsonObject not has data "
            }
            return sdcardPlaybackResponse
        }
        val data = message.getJSONObject("data")
        val vidios = data.optJSONArray("videoSlices")
        // earliestVideoSlice and its two times are required; if any is missing, getJSONObject or
        // getLong throws JSONException. videoSlices is optional and yields an empty list.
        val earliestVideoSlice = data.getJSONObject("earliestVideoSlice")

        var dataBean = SdcardPlaybackResponse.DataBean()
        sdcardPlaybackResponse.result = 0
        sdcardPlaybackResponse.setData(dataBean)
        dataBean.setEarliestVideoSlice(VideoSliceBean())
        dataBean.getEarliestVideoSlice().setStartTime(earliestVideoSlice.getLong("startTime"))
        dataBean.getEarliestVideoSlice().setEndTime(earliestVideoSlice.getLong("endTime"))
        dataBean.setVideoSlices(ArrayList())
        vidios?.let {
            for (i in 0 until it.length()) {
                var videoSliceBean = VideoSliceBean()
                dataBean.getVideoSlices()?.apply {
                    this.add(videoSliceBean)
                }
                // Each slice is added to the list before its times are read. An element that is
                // not a JSONObject makes the !! throw.
                var slice = (vidios.get(i) as? JSONObject)!!
                videoSliceBean.setStartTime(slice.getLong("startTime"))
                videoSliceBean.setEndTime(slice.getLong("endTime"))
            }
        }

        return sdcardPlaybackResponse
    }

    private fun sendSdcardStartCommand(startTime: Long, requestId: String) {
        addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---send command:startPlaySdVideo===\n")
        // startTime is mPlayTime as set by SeekTo, passed through unchanged.
        sendDataChannelMessage(DataChannelCommand.StartPlay(requestId, "7893feb", 1573484100L, StartPlayParam(startTime)))
    }

    private fun sendSdcardStopCommand(requestId: String) {
        addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---send command:stopPlaySdVideo===\n")

        sendDataChannelMessage(DataChannelCommand.StopPlay(requestId, "7893feb", 1573484100L))
    }

    /**
     * DataChannel send msg use Format: {"action":"keepAlive"}
     * @param obj Data
     */
    private fun sendDataChannelMessage(obj: DataChannelCommand, vararg action: String) {

        LogUtils.e(TAG, "AddxWebRtc--player-----sendDataChannelMessage----begin--check------sn:" + mDeviceSnSource?.serialNumber)
        if (addxWebrtcConnection?.connectionState?.get() != ConnectionState.CONNECTED || addxWebrtcConnection?.localDataChannel?.state() != DataChannel.State.OPEN) {
            addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---send msg---action:${obj.action}------datachannal------disconnect===\n")
            return
        }
        LogUtils.e(TAG, "AddxWebRtc--player-----sendDataChannelMessage-----check--ok------sn:" + mDeviceSnSource?.serialNumber)

        //日志上报
        var isReport = obj is DataChannelCommand.StartLive
                || obj is DataChannelCommand.StopLive
                || obj is DataChannelCommand.GetVideoList
                || obj is DataChannelCommand.GetSdHasVideoDays
                || obj is DataChannelCommand.StartPlay
                || obj is DataChannelCommand.StopPlay
                || obj is DataChannelCommand.requestChangeTransceiverOffer
                || obj is DataChannelCommand.changeTransceiverOffer
        // The same eight commands that checkecordDataChannel recognises on reply get a start
        // report here, tagged with their action name.
        if (isReport) {
            var newLiveReportData = getNewLiveReportData(true, null)
            newLiveReportData?.cmd = when (obj) {
                is DataChannelCommand.StartLive -> "startLive"
                is DataChannelCommand.StopLive -> "stopLive"
                is DataChannelCommand.GetVideoList -> "getSdVideoList"
                is DataChannelCommand.GetSdHasVideoDays -> "getSdHasVideoDays"
                is DataChannelCommand.StartPlay -> "startPlaySdVideo"
                is DataChannelCommand.StopPlay -> "stopPlaySdVideo"
                is DataChannelCommand.requestChangeTransceiverOffer -> "requestChangeTransceiverOffer"
                is DataChannelCommand.changeTransceiverOffer -> "changeTransceiverOffer"
                else -> {
                    ""
                }
            }
            TrackManager.getBackEndTrackManager().reportLiveDatachannelStart(newLiveReportData)
        }

        // The listener sees every command that passes the connection check, before it is sent.
        mAddxPlayerStateListener?.get()?.onWebRTCCommandSend(obj)

        // changeTransceiverOffer is serialized by its own toString; all other commands go through
        // Gson.
        var json = if (obj is DataChannelCommand.changeTransceiverOffer) obj.toString() else gson.toJson(obj)


        addxWebrtcConnection?.localDataChannel?.let {
            val buffer = ByteBuffer.wrap(json.toByteArray(Charset.defaultCharset()))
            // The false flag sends the bytes as a text message, not binary.
            it.send(DataChannel.Buffer(buffer, false))
        }
        LogUtils.e(TAG, "AddxWebRtc--player---send msg---action:${obj.action}---json:$json-----sn:" + mDeviceSnSource?.serialNumber)

    }


    /**
     * 检查是否需要mute
     * @return true 需要静音 false 不需要mute
     */
    fun isDeviceMute(): Boolean {
        // Throws when no device is set. An unknown device counts as muted.
        if (mDeviceSnSource == null) {
            throw NullPointerException("$TAG---isDeviceMute---mDeviceSnSource is null")
        }
        var deviceBean = DeviceManager.getInstance().get(mDeviceSnSource?.serialNumber)
        return deviceBean == null || deviceBean.isNeedMute
    }


    /**
     * 保存设备是否静音状态
     * @param mute true 需要静音  flase 不需要静音
     */
    fun saveDeviceMuteState(mute: Boolean) {
        // Throws when no device is set. An unknown device is not saved.
        if (mDeviceSnSource == null) {
            throw NullPointerException("$TAG---saveDeviceMuteState---mDeviceSnSource is null")
        }
        var deviceBean = DeviceManager.getInstance().get(mDeviceSnSource?.serialNumber)
        if (deviceBean != null) {
            deviceBean.isNeedMute = mute
            DeviceManager.getInstance().update(deviceBean)
        }
    }


    override fun isPlaying(): Boolean {
        // Reads the base class's actual state, not hopePlayState, which is the state the user
        // asked for.
        return playingState == PlayingState.PLAYING
    }

    override fun isPreparing(): Boolean {
        return playingState == PlayingState.PREPARING
    }


    override fun onMicFrame(data: ByteArray?) {
        // Forwards microphone frames from the connection to the listener unchanged.
        mAddxPlayerStateListener?.get()?.onMicFrame(data)
    }

    /**
     * set Display
     * @param surfaceView SurfaceView
     */
    override fun setDisplay(surfaceView: SurfaceView) {
        // Three cases. The same view only gets the sink added again. A different
        // SurfaceViewRenderer moves the sink from the old view and initialises the stored view
        // once. Anything else throws.
        if (surfaceView is SurfaceViewRenderer) {
            val currentRender = renderViewWeakReference?.get()
            if (currentRender == surfaceView) {
                LogUtils.e(TAG, "AddxWebRtc--player----currentRender == surfaceView----renderViewhash：${surfaceView.hashCode()}--sn:" + mDeviceSnSource?.serialNumber)
                addxWebrtcConnection?.mRemoteVideoTrack?.addSink(surfaceView)
                return
            } else {
                if (surfaceView is CustomSurfaceViewRenderer) {
                    // Only a CustomSurfaceViewRenderer is stored; a plain SurfaceViewRenderer
                    // receives the sink but is not remembered.
                    renderViewWeakReference = WeakReference<CustomSurfaceViewRenderer>(surfaceView)
                    // a first-frame watch still waiting on the old view moves on to this one
                    if (surfaceView.videoRenderListener == null) surfaceView.videoRenderListener = currentRender?.videoRenderListener
                }
                LogUtils.e(TAG, "AddxWebRtc--player----setDisplay-------renderViewhash：${surfaceView.hashCode()}-----sn:" + mDeviceSnSource?.serialNumber)
                currentRender?.let {
                    addxWebrtcConnection?.mRemoteVideoTrack?.removeSink(it)
                }
                addxWebrtcConnection?.mRemoteVideoTrack?.addSink(surfaceView)
                val renderView = renderViewWeakReference?.get()
                // isInited guards init, so a stored view is initialised only once across repeated
                // setDisplay calls.
                if (renderView?.isInited() != true) {
                    LogUtils.e(TAG, "AddxWebRtc--player-----initDisplay-------" + mDeviceSnSource?.serialNumber)
                    //左右镜像就是true，非镜像为false
                    renderView?.setMirror(false)
                    // Initialises the view with the EGL context shared by
                    // PeerConnectionFactoryProxy, the same base startRecording uses.
                    renderView?.init(PeerConnectionFactoryProxy.instance!!.eglBase.eglBaseContext, object : RendererCommon.RendererEvents {
                        override fun onFirstFrameRendered() {
                            LogUtils.e(TAG, "AddxWebRtc--player-----onFirstFrameRendered-----" + mDeviceSnSource?.serialNumber)
                            renderView?.let {
                                LogUtils.e(TAG, "AddxWebRtc--player------onFirstFrameRendered---addSink--renderViewhash：${renderView?.hashCode()}-----sn:" + mDeviceSnSource?.serialNumber)
                                // Adds the sink again once the first frame has been drawn.
                                addxWebrtcConnection?.mRemoteVideoTrack?.addSink(renderView)
                            }

                        }

                        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                            LogUtils.e(TAG, "AddxWebRtc--player-----onFrameResolutionChanged-----sn:" + mDeviceSnSource?.serialNumber)

                        }

                    })
                }
            }

        } else {
            throw NullPointerException("${TAG}----setDisplay----IAddxPlayerStateListener is null or surfaceView is not SurfaceViewRenderer")
        }
    }

    /**
     * All start work happens in the base class and startInternal.
     */
    override fun startLive() {
        super.startLive()
        LogUtils.e(TAG, "AddxWebRtc--player---startLive----sn:" + mDeviceSnSource?.serialNumber)
    }

    /**
     * Fires when a start has not been cancelled in time. It marks the state ERROR and stops. The
     * error is -20001 without network and -10003 otherwise. A fail is reported at most once, the
     * logs are cleared, and the pooled connection is released. stop, startInternal and
     * callBackOnErrorToViewIfActive remove it before it fires.
     */
    var liveTimeoutRunnable: Runnable = Runnable {
        LogUtils.e(TAG, "AddxWebRtc--player--liveTimeoutRunnable----addxWebrtcConnection:" + addxWebrtcConnection?.connectionState + "--sn:" + mDeviceSnSource?.serialNumber)
        val lastHopePlayState = hopePlayState
        playingState = PlayingState.ERROR
        stop()
        // Puts back whatever stop() changed in hopePlayState, so the report check below and later
        // callers still see what the user asked for.
        hopePlayState = lastHopePlayState
        if (!NetworkUtils.isConnected(A4xContext.getInstance().getmContext())) {
            callBackOnErrorToViewIfActive(-20001)
        }else{
            callBackOnErrorToViewIfActive(-10003)
        }
        // A timed-out attempt leaves the next start with the longer first-attempt timeout.
        mRetryCount = 1
        if (lastHopePlayState == PlayingState.PLAYING&& !mIsStopReport) {
            addxWebrtcConnection?.mAllLog?.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player---liveTimeoutRunnable===timeout" + "\n")

            reportFail()
            this.mIsStopReport = true
        }
        clearAllLog()
        AddxWebrtcConnectionPools.instance.releaseConnection(mDeviceSnSource)
    }


    /**
     * True once a fail or interrupt has been reported for the current attempt. Each report site
     * checks it first, and startInternal's worker clears it right after reportStart.
     */
    @Volatile
    var mIsStopReport = false

    /**
     * Starts playback. It arms the timeout and download ticks, gets a request id from the base
     * class, and remembers that id for reconnects. A worker thread then applies a pooled
     * connection. A connection that is already CONNECTED gets the start command at once; otherwise
     * onConnected sends it.
     */
    override fun startInternal(startCallBack: PlayerCallBack): String {
        LogUtils.e(TAG, "AddxWebRtc--player---startInternal---sn:" + mDeviceSnSource?.serialNumber)
        mRevFirstFrame = false
        mLastUpdateSpeedTimeStamp = System.currentTimeMillis()
        // release() quits the handler threads; a player kept in AddxPlayerManager starts them again
        if (liveTimeoutThread == null) startHandlerThreads()
        // Clears ticks and timeouts left from an earlier attempt, so only one timeout and one
        // download loop are pending.
        updateDownloadHandler?.removeCallbacksAndMessages(null)
        liveTimeoutHandler?.removeCallbacksAndMessages(null)

        //首次连接时超时时间为 MAX_RETRY_COUNT 倍的连接超时
        if (mRetryCount == 1) {
            // Example: if CONNECT_TIMTOUT were 15000 ms, a first attempt would get 30000 ms and a
            // retry, with mRetryCount 2, would get 15000 ms.
            liveTimeoutHandler?.postDelayed(liveTimeoutRunnable, AddxWebrtcConnection.CONNECT_TIMTOUT * MAX_RETRY_COUNT)
        } else {
            liveTimeoutHandler?.postDelayed(liveTimeoutRunnable, AddxWebrtcConnection.CONNECT_TIMTOUT)
        }

        val requestId = super.startInternal(startCallBack)
        // onConnected and setFirstFrameListener reuse this id, so a resent start completes the
        // original callback.
        mCurrentWaitOptMapWhenDisconnected["PlayRequestId"] = requestId
        // The first download tick runs one second after start and then reposts itself.
        updateDownloadHandler?.postDelayed(mDownloadAction, 1000)

        //apply WebrtcConnection
        AddxThreadPools.executor.execute(Runnable {
            //用户已不再期望播放
            if (hopePlayState != PlayingState.PLAYING) {
                return@Runnable
            }
            addxWebrtcConnection = AddxWebrtcConnectionPools.instance.applyConnection(mDeviceSnSource!!, this@AddxVideoWebRtcPlayer, LiveHelper.getCurrentRatioType(mDeviceSnSource!!))
            // reportStart comes before mIsStopReport is cleared, so one start report opens each
            // attempt's fail/interrupt window.
            reportStart()
            mIsStopReport = false
            if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
                showAndSendPlay(requestId)
            }
        })
        return requestId
    }


    /**
     * Stall detection. When the renderer reports a frame count through this listener, the retry
     * count is reset, the device is released with closeP2P, and the listener is asked to
     * reconnect. stop() calls this with false to remove it.
     */
    fun setFrameCountListener(enable: Boolean) {
        // 断流检测
        if (enable) {
            renderViewWeakReference?.get()?.apply {
                setFrameCount(object : CustomSurfaceViewRenderer.VideoRenderFrameCountListener {
                    override fun videoRenderFrameCount(frameCount: Int) {
                        mRetryCount = 1
                        releaseDevice()
                        mAddxPlayerStateListener?.get()?.onRetryConnect()
                    }
                })
            }
        } else {
            renderViewWeakReference?.get()?.apply {
                setFrameCount(null)
            }
        }
    }

    /**
     * 视频首帧监听，只在有画面的播放类型中监听
     */
    fun setFirstFrameListener() {
        // When the first frame has not arrived yet, the CheckVideoFrameAction built on this player
        // is run. The start command is then sent again under the stored PlayRequestId, but only
        // while playback is wanted and the connection is CONNECTED.
        val checkVideoFrame = fun() {
            if (hopePlayState == PlayingState.PLAYING && (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED)) {
                //start send start cmd
                sendStartCommandByType(mCurrentWaitOptMapWhenDisconnected["PlayRequestId"] as String)
            }
        }
        if (!mRevFirstFrame) {
            CheckVideoFrameAction(this).invoke()
            checkVideoFrame.invoke()
        }
    }

    /**
     * Parks the request so onConnected can resend it with the same id after a reconnect. The
     * worker gives up if the player has left SD_CARD_GET_DATA mode. With a connection that is
     * already CONNECTED, the list request goes out at once; otherwise onConnected sends it. The
     * base call must return an id, or the !! throws.
     */
    override fun getSdVideoList(entry: SdcardPlaybackEntry, callback: PlayerCallBack): String? {
        val requestId = super.getSdVideoList(entry, callback)!!
        val p2pRequestRecord = P2pRequestRecord()
        p2pRequestRecord.requestId = requestId
        p2pRequestRecord.callBack = WeakReference<PlayerCallBack>(callback)
        p2pRequestRecord.entry = entry
        mCurrentWaitOptMapWhenDisconnected.put("getSdVideoList", p2pRequestRecord)
        AddxThreadPools.executor.execute(Runnable {
            if (mPlayType != SD_CARD_GET_DATA) {
                return@Runnable
            }
            addxWebrtcConnection = AddxWebrtcConnectionPools.instance.applyConnection(mDeviceSnSource!!, this@AddxVideoWebRtcPlayer, "None")
            if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
                sendSdcardVideoList(requestId, entry.getStartTime(), entry.getEndTime())
            }
        })
        return requestId
    }

    /**
     * 获取多个日期有视频的天
     */
    override fun getSdHasVideoDays(entry: SdcardPlaybackEntry, playerCallBack: PlayerCallBack?): String? {
        val requestId = super.getSdHasVideoDays(entry, playerCallBack)!!
        val p2pRequestRecord = P2pRequestRecord()
        p2pRequestRecord.requestId = requestId
        p2pRequestRecord.callBack = WeakReference<PlayerCallBack>(playerCallBack)
        p2pRequestRecord.entry = entry
        mCurrentWaitOptMapWhenDisconnected.put("getSdHasVideoDays", p2pRequestRecord)
        AddxThreadPools.executor.execute(Runnable {
            if (mPlayType != SD_CARD_GET_DATA) {
                return@Runnable
            }
            addxWebrtcConnection = AddxWebrtcConnectionPools.instance.applyConnection(mDeviceSnSource!!, this@AddxVideoWebRtcPlayer, "None")
            if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
                sendGetSdHasVideoDays(requestId, entry.getStartTime(), entry.getEndTime())
            }
        })
        return requestId
    }

    /**
     * The order matters: the sink is attached and first-frame tracking is armed before the start
     * command, so the earliest frames have somewhere to go.
     */
    fun showAndSendPlay(requestId: String) {
        if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            // hope playing then send cmd to device
            if (hopePlayState == PlayingState.PLAYING) {
                resetDisplay()
                setFirstFrameListener()
                sendStartCommandByType(requestId)
            }
        }
    }

    override fun stop() {
        // Without a device, nothing is stopped, handlers are not cleared and no report is made.
        if (mDeviceSnSource == null) {
            LogUtils.e(TAG, "AddxWebRtc--player-----stopplay------mDeviceSnSource == null---sn:"+ mDeviceSnSource?.serialNumber)
            return
        }

        setFrameCountListener(false)
        if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            // SD_CARD_PLAY sends stopPlaySdVideo, and every other type, SD_CARD_GET_DATA included,
            // sends stopLive. Both are sent only while connected.
            if (mPlayType == SD_CARD_PLAY) {
                sendSdcardStopCommand(recordRequest("stopPlaySdVideo", null, false))
            } else {
                sendStopLiveCommand(recordRequest("stopLive", null, false))
            }
        }
        //停止上报数据
        if (playingState == PlayingState.PREPARING && hopePlayState == PlayingState.PLAYING && !mIsStopReport) {
            reportInterrupt(getNewLiveInterruptWhenLoaddingReportData())
            this.mIsStopReport = true
        }

        super.stop()
        // Battery devices in live mode get a delayed close; the others keep their connection.
        delayReleaseDevice(false)

        // Cleared after super.stop(), so a tick or timeout queued meanwhile does not outlive the
        // stop.
        updateDownloadHandler?.removeCallbacksAndMessages(null)
        liveTimeoutHandler?.removeCallbacksAndMessages(null)
    }


    /**
     * Handed to the connection's delayStopConnect, which decides when releaseDevice runs.
     */
    var mStopConnectionRunnable = Runnable {
        try {
            LogUtils.e(TAG, "AddxWebRtc--player--releaseDevice------sn:"+ mDeviceSnSource?.serialNumber)
            releaseDevice()
        } catch (e: InterruptedException) {
            LogUtils.e(TAG, "AddxWebRtc--player--releaseDevice-----InterruptedException----sn:"+ mDeviceSnSource?.serialNumber)
        }
    }
    /**
     * Applies only to battery devices, and only in NORMAL_PLAY unless isNeedRelease forces it.
     * mDeviceSnSource must be set, or the !! throws.
     */
    fun delayReleaseDevice(isNeedRelease:Boolean) {
        if (mDeviceSnSource?.isSupportBattery!! && (mPlayType == NORMAL_PLAY || isNeedRelease)) {
            LogUtils.e(TAG, "AddxWebRtc--player-----delayReleaseDevice------postDelayed----sn:"+ mDeviceSnSource?.serialNumber)
            addxWebrtcConnection?.delayStopConnect(mStopConnectionRunnable)
        }
    }

    fun getConnection(): AddxWebrtcConnection? {
        return addxWebrtcConnection
    }


    override fun getDuration(): Long {
        // mVideoduration is kept by the base class; nothing here writes it.
        return mVideoduration
    }

    override fun getCurrentPosition(): Long {
        return mCurrentPostion

    }

    override fun SeekTo(postion: Long) {
        // Only stores the position. It takes effect when the next startPlaySdVideo is sent through
        // sendStartCommandByType.
        mPlayTime = postion
    }

    /**
     * Only acts while connected. Enabling the mic builds the outgoing audio track the first time,
     * with echo cancellation, gain control and noise suppression, and puts it on the transceiver's
     * sender. Later calls only toggle it. Disabling before any track exists does nothing.
     */
    override fun setMicEnable(enable: Boolean) {
        LogUtils.e(TAG, "AddxWebRtc--player-----setMicEnable------$enable------sn:"+ mDeviceSnSource?.serialNumber)
        if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            if (enable && addxWebrtcConnection?.mSpeakerAudioTrack == null) {
                var constraints = MediaConstraints()
                constraints.mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
                constraints.mandatory.add(MediaConstraints.KeyValuePair("googAutoGainControl", "true"))
                constraints.mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))

                val audioSource = PeerConnectionFactoryProxy.instance!!.peerConnectionFactory.createAudioSource(constraints)
                addxWebrtcConnection?.mSpeakerAudioTrack = PeerConnectionFactoryProxy.instance!!.peerConnectionFactory.createAudioTrack("101", audioSource)
                // The false argument means the sender does not take ownership of the track, so the
                // connection keeps managing mSpeakerAudioTrack.
                addxWebrtcConnection?.transceiver?.sender?.setTrack(addxWebrtcConnection?.mSpeakerAudioTrack, false)
            }
            addxWebrtcConnection?.mSpeakerAudioTrack?.setEnabled(enable)
        }

    }


    override fun setVolume(volume: Float) {
        if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED) {
            LogUtils.e(TAG, "AddxWebRtc--player-----setVolume------CONNECTED----sn:" + mDeviceSnSource?.serialNumber)
            // Only acts while connected; the Float is widened for the WebRTC track.
            addxWebrtcConnection?.mRemoteAudioTrack?.setVolume(volume.toDouble())
        }
    }

    /**
     *禁音处理 全局问题
     */
    override fun muteVoice(mute: Boolean, isImmediatelyEffect: Boolean) {
        super.muteVoice(mute, isImmediatelyEffect)
        if (addxWebrtcConnection?.connectionState?.get() == ConnectionState.CONNECTED && isImmediatelyEffect) {
            LogUtils.e(TAG, "AddxWebRtc--player-----muteVoice------setEnabled----mute:$mute---isImmediatelyEffect:$isImmediatelyEffect---hash:" + addxWebrtcConnection?.mRemoteAudioTrack?.hashCode() + "----sn:" + mDeviceSnSource?.serialNumber)
            addxWebrtcConnection?.mRemoteAudioTrack?.setEnabled(!mute)
        }
        //管理Audio in Audio out
        if (!mute) {
            AddxAudioSet.setVoiceMode(mContext, AudioManager.MODE_IN_COMMUNICATION)
        } else {
            AddxAudioSet.setVoiceMode(mContext, AudioManager.MODE_NORMAL)
        }
    }

    override fun saveShot(screenSpotCallBack: IVideoPlayer.ScreenSpotCallBack) {
        // Grabs the next rendered frame at full scale. With no stored view, the callback never
        // runs. The JPG is written on a new thread, retried up to two times, and the callback gets
        // the bitmap on the main thread.
        renderViewWeakReference?.get()?.addFrameListener({ bitmap ->
            Observable.create(Observable.OnSubscribe<String> { e -> e.onNext(ScreenShotUtils.saveBitmapToJpg(bitmap)) }).retry(2).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe { screenSpotCallBack.completed(bitmap) }
        }, 1f)
    }

    //每秒回调一次下载量
    @Volatile
    var mDownloadAction: Runnable = object : Runnable {

        override fun run() {
            if (!mIsUpdateDownload) {
                return
            }
            // Emits only when at least 1000 ms have passed since the last emit or since
            // startInternal. Example: a start at time t with the first run at t + 1000 gives 1000
            // >= 1000, so it emits and restamps.
            if (System.currentTimeMillis() - mLastUpdateSpeedTimeStamp >= 1000) {
                var param = DownLoadParam()
                param.downloadLength = mDownloadAllSizeCount
                mAddxPlayerStateListener?.get()?.onDownLoadSpeedChanged(param)
                mLastUpdateSpeedTimeStamp = System.currentTimeMillis()
            }
            updateDownloadHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * Property initializers and init blocks run in source order, so this runs after every property
     * declared above it.
     */
    init {
        init()
    }

    init {
        // The handler threads exist from construction. startInternal rebuilds them only after
        // release has quit them.
        startHandlerThreads()
    }

    /**
     * Each HandlerThread has its own looper, so live timeouts and download ticks run apart and do
     * not touch the main thread.
     */
    private fun startHandlerThreads() {
        val updateDownloadThread = HandlerThread("updateDownloadThread")
        this.updateDownloadThread = updateDownloadThread
        updateDownloadThread.start()
        updateDownloadHandler = Handler(updateDownloadThread.looper)


        val liveTimeoutThread = HandlerThread("liveTimeoutThread")
        this.liveTimeoutThread = liveTimeoutThread
        liveTimeoutThread.start()
        liveTimeoutHandler = Handler(liveTimeoutThread.looper)
    }

    @SuppressLint("LogNotTimber")
    override fun callBackOnErrorToViewIfActive(error: Int) {
        LogUtils.e(TAG, "AddxWebRtc--player---callBackOnErrorToViewIfActive---error:$error---mPlayType:$mPlayType----sn:" + mDeviceSnSource?.serialNumber)
        liveTimeoutHandler?.removeCallbacksAndMessages(null)
        if (mPlayType == SD_CARD_GET_DATA) {
            if (mAddxPlayerStateListener != null && (error == -10009 || error == -20001 || error == -111 || error == -120000 || error == -40001)) {
                mAddxPlayerStateListener?.get()?.onError(this@AddxVideoWebRtcPlayer, error, 0)
            }
        } else {
            super.callBackOnErrorToViewIfActive(error)
        }
    }

    /**
     * Returns null when there is no listener or the listener gives none. Otherwise it adds the
     * pool's device state and a connect log made of the earlier snapshot, the current log and a
     * timestamped state line. The version is firmwareId, with the pool's version info appended in
     * brackets when present; for example "1.2" and "3.4" give "1.2(3.4)".
     */
    override fun getNewLiveReportData(isSeccess: Boolean, entry: ReporLiveCommonEntry?): ReporLiveCommonEntry? {
        syncConnectInfo()
        var callBackreporLiveCommonEntry = mAddxPlayerStateListener?.get()?.getNewLiveReportData(isSeccess, entry)
        // A device missing from the map becomes the text "null" through Kotlin's nullable
        // toString.
        callBackreporLiveCommonEntry?.connect_device_state = AddxWebrtcConnectionPools.mDeviceStateMap.get(mDeviceSnSource?.serialNumber).toString()
        callBackreporLiveCommonEntry?.connectLog = "$lastConnectLog \n ${addxWebrtcConnection?.mAllLog.toString()} \n ${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player-----deviceStatus:${AddxWebrtcConnectionPools.mDeviceStateMap.get(mDeviceSnSource?.serialNumber).toString()}"
        val device_app_version_info = AddxWebrtcConnectionPools.mDeviceVersionMap.get(mDeviceSnSource?.serialNumber)
        callBackreporLiveCommonEntry?.connect_device_version = mDeviceSnSource?.firmwareId
        if (!TextUtils.isEmpty(device_app_version_info) && callBackreporLiveCommonEntry != null) callBackreporLiveCommonEntry.connect_device_version = String.format(Locale.CHINA, "%s(%s)", callBackreporLiveCommonEntry.connect_device_version, device_app_version_info)
        return callBackreporLiveCommonEntry
    }

    /**
     * Builds the same extra fields as getNewLiveReportData, on the listener's interrupt entry.
     */
    override fun getNewLiveInterruptWhenLoaddingReportData(): ReporLiveInterruptEntry? {
        syncConnectInfo()
        var callBackreporLiveCommonEntry = mAddxPlayerStateListener?.get()?.getNewLiveInterruptWhenLoaddingReportData()
        callBackreporLiveCommonEntry?.connect_device_state = AddxWebrtcConnectionPools.mDeviceStateMap.get(mDeviceSnSource?.serialNumber).toString()
        callBackreporLiveCommonEntry?.connectLog = "$lastConnectLog \n ${addxWebrtcConnection?.mAllLog.toString()} \n ${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--player-----deviceStatus:${AddxWebrtcConnectionPools.mDeviceStateMap.get(mDeviceSnSource?.serialNumber).toString()}"
        val device_app_version_info = AddxWebrtcConnectionPools.mDeviceVersionMap.get(mDeviceSnSource?.serialNumber)
        callBackreporLiveCommonEntry?.connect_device_version = mDeviceSnSource?.firmwareId
        if (!TextUtils.isEmpty(device_app_version_info) && callBackreporLiveCommonEntry != null) callBackreporLiveCommonEntry.connect_device_version = String.format(Locale.CHINA, "%s(%s)", callBackreporLiveCommonEntry.connect_device_version, device_app_version_info)
        return callBackreporLiveCommonEntry
    }


    /**
     * Only NORMAL_PLAY and SD_CARD_PLAY are reported; SD_CARD_GET_DATA produces no report.
     */
    fun reportStart() {
        if (mPlayType == NORMAL_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportLiveStart----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportLiveStart(getNewLiveReportData(false, null))
        } else if (mPlayType == SD_CARD_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportSdcardLiveStart----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportSdcardLiveStart(getNewLiveReportData(false, null))
        }

    }

    /**
     * Clears connectionProcess but keeps the logs, so the report for a following retry still
     * includes them.
     */
    fun reportFail() {
        if (mPlayType == NORMAL_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportLiveFail----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportLiveFail(getNewLiveReportData(false, null))
        } else if (mPlayType == SD_CARD_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportSdcardLiveFail----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportSdcardLiveFail(getNewLiveReportData(false, null))
        }
        addxWebrtcConnection?.connectionProcess = ""
    }

    /**
     * Unlike reportFail, this also clears the logs, since the attempt is finished.
     */
    fun reportSuccess() {
        if (mPlayType == NORMAL_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportLiveSuccess----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportLiveSuccess(getNewLiveReportData(true, null))
        } else if (mPlayType == SD_CARD_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportSdcardLiveSuccess----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportSdcardLiveSuccess(getNewLiveReportData(true, null))
        }
        addxWebrtcConnection?.connectionProcess = ""
        clearAllLog()
    }

    /**
     * reportData may be null and is passed on unchanged.
     */
    fun reportInterrupt(reportData: ReporLiveInterruptEntry?) {
        if (mPlayType == NORMAL_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportLiveInterrupt----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportLiveInterrupt(reportData)
        } else if (mPlayType == SD_CARD_PLAY) {
            LogUtils.e(TAG, "AddxWebRtc--player---reportSdcardLiveInterrupt----sn:" + mDeviceSnSource?.serialNumber)
            TrackManager.getBackEndTrackManager().reportSdcardLiveInterrupt(reportData)
        }
        addxWebrtcConnection?.connectionProcess = ""
        clearAllLog()
    }

    /**
     * 当前用于音频测试保存信息到/sdcard目录
     */
    fun saveAudioDetectToFile(amplitude:Double, threshold:Double, result:Double) {
        val fileName = "/sdcard/audio_detect_result_${System.currentTimeMillis() / 1000}.txt"
        val writer = File(fileName).bufferedWriter()
        writer.use { out ->
            out.write("amplitude=${amplitude.toString()}\n")
            out.write("\n")
            out.write("threshold=${threshold.toString()}\n")
            out.write("\n")
            out.write("result=${result.toString()}\n")
            out.write("\n")
            out.write("diagnose=${if (abs(result-amplitude) < threshold) 1 else 0}\n")
        }
    }

    /**
     * 音频测试
     *
     */
    fun audioTest(open:Boolean, signalTest:Boolean, amplitude:Double, threshold:Double) {
        // Runs on its own thread so file detection does not block the data-channel callback.
        // Opening the test only switches it on. Closing it switches it off and, when signalTest is
        // set, runs AudioDetect.detect on the PCM file and writes the result.
        Thread(Runnable {
            if (open) {
                addxWebrtcConnection?.setAudioTest(true, signalTest)
            } else {
                addxWebrtcConnection?.setAudioTest(false, signalTest)

                if (signalTest) {
                    //当前检测音频是否正常使用
                    val result = AudioDetect.detect(48000, 1000, "/sdcard/detect_48k_16bit_ch1.pcm")
                    LogUtils.e(TAG, "=====audiodetect, result=${result}")
                    saveAudioDetectToFile(amplitude, threshold, result.toDouble())
                }
            }
        }).start()
    }


    /**
     * 判断错误码
     * @param errorCode Int
     * @return Boolean true:可以重连 ，false:不能重连
     */
    fun isDeviceValidable(errorCode: Int): Boolean {
        // Returns false, meaning no retry, only for -40000, -40001, -40004 and -120000. Any other
        // code, such as -10009, may be retried.
        return errorCode != -40000 && errorCode != -40001 && errorCode != -40004 && errorCode != -120000
    }
}
