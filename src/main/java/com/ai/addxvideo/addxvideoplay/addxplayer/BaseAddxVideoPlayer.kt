package com.ai.addxvideo.addxvideoplay.addxplayer

import android.content.Context
import android.media.AudioManager
import com.a4x.player.A4xCommonEntity
import com.a4x.player.IA4xMediaPlayer
import com.a4x.player.PeerRtcConnection
import com.a4x.player.RtcConfig
import com.a4x.player.internal.A4xSoundTouch
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.SdcardPlaybackEntry
import com.ai.addxbase.A4xContext
import com.belvovia.common.utils.LogUtils
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.DelayQueue
import java.util.concurrent.Delayed
import java.util.concurrent.TimeUnit

/**
 * What every player shares: the device, the play type, the wished and the actual play state, the
 * state listener, and the requests sent to the camera that still wait for their reply (answered by
 * requestId, failed with a timeout after REQUEST_TIMEOUT_MS). It is also the A4x SDK's media player
 * (IA4xMediaPlayer): audio on/off, talk-back, handset or speaker, the voice changer, a live start
 * with an RtcConfig, its peer connection for the SDK's data-channel transfer, and the AP-mode
 * signalling to a camera's hotspot (ApSignal).
 */
abstract class BaseAddxVideoPlayer : IVideoPlayer, IA4xMediaPlayer {

    enum class PlayType {
        NORMAL_PLAY,
        SD_CARD_PLAY,
        SD_CARD_GET_DATA
    }

    enum class PlayingState {
        IDLE,
        PREPARING,
        PLAYING,
        ERROR
    }

    /**
     * A request waiting for the camera's reply. It leaves the delay queue when the reply comes
     * (removeDelayItemByRequestId) or when it expires.
     */
    class Pending(val requestId: String, val action: String, val callback: WeakReference<PlayerCallBack>?, timeoutMs: Long) : Delayed {
        private val expireAt = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        var data: Any? = null
        /** Keeps the callback reachable while the request waits. */
        private val heldCallback: PlayerCallBack? = callback?.get()

        override fun getDelay(unit: TimeUnit): Long = unit.convert(expireAt - System.nanoTime(), TimeUnit.NANOSECONDS)

        override fun compareTo(other: Delayed): Int = getDelay(TimeUnit.NANOSECONDS).compareTo(other.getDelay(TimeUnit.NANOSECONDS))
    }

    open var TAG: String = "BaseAddxVideoPlayer"

    var mDeviceSnSource: DeviceBean? = null
    @Volatile
    var mPlayType: PlayType = PlayType.NORMAL_PLAY
    @Volatile
    var hopePlayState: PlayingState = PlayingState.IDLE
    @Volatile
    var playingState: PlayingState = PlayingState.IDLE
    @Volatile
    var mRetryCount = 1
    @Volatile
    var mRetryCountInB = 1
    var mAddxPlayerStateListener: WeakReference<IAddxPlayerStateListener>? = null
    var mPlayTime: Long = 0
    var mVideoduration: Long = 0
    var mContext: Context = A4xContext.getInstance().getmContext()
    var channelMessageMap: MutableMap<String, Pending>? = ConcurrentHashMap()
    val channelMessageDelayQueue = DelayQueue<Pending>()
    val playerStatsInfo = PlayerStatsInfo()

    @Volatile
    private var mMute = true
    @Volatile
    private var mTimeoutWatcher: Thread? = null
    /** The voice chosen for talk-back: 0 normal, 1 man, 2 monster, 3 girl. */
    @Volatile
    var mVoiceType = 0
    /** Whether talk-back is on (speakEnable). */
    @Volatile
    var mSpeaking = false
    /** The voice changer, made with the first voice chosen. */
    private var mSoundTouch: A4xSoundTouch? = null
    private var mApSignal: ApSignal? = null
    private var mSignalListener: A4xCommonEntity.ISignalMessageListener? = null

    /** Starts the watcher that fails the requests the camera did not answer in time. */
    fun init() {
        val watcher = Thread({
            try {
                while (!Thread.currentThread().isInterrupted) {
                    val expired = channelMessageDelayQueue.take()
                    if (channelMessageMap?.remove(expired.requestId) != null) {
                        LogUtils.w(TAG, "request ${expired.action} (${expired.requestId}) timed out")
                        expired.callback?.get()?.error(REQUEST_TIMEOUT_CODE, "timeout", null)
                    }
                }
            } catch (e: InterruptedException) {
                // released
            }
        }, "player-request-timeout")
        watcher.isDaemon = true
        watcher.start()
        mTimeoutWatcher = watcher
    }

    /**
     * Remembers a request sent to the camera and returns its id. With keepOnlyLatest an earlier
     * request of the same action that still waits is failed first, so only the latest one counts.
     */
    @JvmOverloads
    fun recordRequest(action: String, callback: PlayerCallBack?, keepOnlyLatest: Boolean = false): String {
        if (keepOnlyLatest) {
            channelMessageMap?.values?.filter { it.action == action }?.forEach {
                removeDelayItemByRequestId(it.requestId)?.callback?.get()?.error(REQUEST_REPLACED_CODE, "replaced", null)
            }
        }
        val requestId = UUID.randomUUID().toString()
        val pending = Pending(requestId, action, callback?.let { WeakReference(it) }, REQUEST_TIMEOUT_MS)
        channelMessageMap?.put(requestId, pending)
        channelMessageDelayQueue.add(pending)
        return requestId
    }

    /** The request answered now, or null when it is unknown or already timed out. */
    fun removeDelayItemByRequestId(requestId: String?): Pending? {
        if (requestId == null) return null
        val pending = channelMessageMap?.remove(requestId) ?: return null
        channelMessageDelayQueue.remove(pending)
        return pending
    }

    override fun setListener(listener: IAddxPlayerStateListener?) {
        mAddxPlayerStateListener = listener?.let { WeakReference(it) }
    }

    override fun setDataSource(deviceBean: DeviceBean) {
        mDeviceSnSource = deviceBean
    }

    override fun getPlayerStatInfo(): PlayerStatsInfo? = playerStatsInfo

    /** Marks the start as wished and in preparation and records the start request. */
    open fun startInternal(startCallBack: PlayerCallBack): String {
        hopePlayState = PlayingState.PLAYING
        playingState = PlayingState.PREPARING
        mAddxPlayerStateListener?.get()?.onPreparing(this)
        return recordRequest(if (mPlayType == PlayType.SD_CARD_PLAY) "startPlaySdVideo" else "startLive", startCallBack)
    }

    private val startCallBack = object : PlayerCallBack {
        override fun completed(data: Any?) {
        }

        override fun error(errorCode: Int?, errorMsg: String?, throwable: Throwable?) {
            LogUtils.w(TAG, "start not answered: $errorMsg")
        }
    }

    override fun startLive() {
        if (mDeviceSnSource == null || isPlaying() == true || isPreparing() == true) return
        mPlayType = PlayType.NORMAL_PLAY
        startInternal(startCallBack)
    }

    override fun startSdcard(time: Long) {
        mPlayType = PlayType.SD_CARD_PLAY
        mPlayTime = time
        startInternal(startCallBack)
    }

    override fun restartLive() {
        stop()
        startLive()
    }

    override fun stop() {
        hopePlayState = PlayingState.IDLE
        playingState = PlayingState.IDLE
        mAddxPlayerStateListener?.get()?.onVideoPause(this)
    }

    override fun reset() {
        hopePlayState = PlayingState.IDLE
        playingState = PlayingState.IDLE
        mPlayTime = 0
        mRetryCount = 1
        mRetryCountInB = 1
    }

    override fun release() {
        stop()
        mTimeoutWatcher?.interrupt()
        mTimeoutWatcher = null
        channelMessageMap?.clear()
        channelMessageDelayQueue.clear()
        mApSignal?.close()
        mApSignal = null
        mSoundTouch?.close()
        mSoundTouch = null
    }

    /** Recordings of the SD card in a time range; the player connects for it without playing. */
    override fun getSdVideoList(entry: SdcardPlaybackEntry, callback: PlayerCallBack): String? {
        mPlayType = PlayType.SD_CARD_GET_DATA
        return recordRequest("getSdVideoList", callback)
    }

    override fun getSdHasVideoDays(entry: SdcardPlaybackEntry, callback: PlayerCallBack?): String? {
        mPlayType = PlayType.SD_CARD_GET_DATA
        return recordRequest("getSdHasVideoDays", callback)
    }

    override fun getMute(): Boolean = mMute

    override fun muteVoice(mute: Boolean, isImmediatelyEffect: Boolean) {
        mMute = mute
    }

    /** Downloaded bytes so far, to the view. */
    open fun onDownLoadSpeedChanged(param: com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.DownLoadParam) {
        mAddxPlayerStateListener?.get()?.onDownLoadSpeedChanged(param)
    }

    /** The player keeps no heartbeat of its own (the signalling socket pings), so there is none to stop. */
    fun stopHeartJump() {
    }

    /** An error ends the wished play; the listener shows it. */
    open fun callBackOnErrorToViewIfActive(error: Int) {
        if (hopePlayState != PlayingState.PLAYING && playingState != PlayingState.PREPARING) return
        hopePlayState = PlayingState.ERROR
        playingState = PlayingState.ERROR
        mAddxPlayerStateListener?.get()?.onError(this, error, 0)
    }

    // ------------------------------------------------------------------ IA4xMediaPlayer

    override fun audioEnable(enable: Boolean) {
        muteVoice(!enable, true)
    }

    override fun speakEnable(enable: Boolean) {
        mSpeaking = enable
        setMicEnable(enable)
    }

    override fun switchHandsetAndSpeaker(handset: Boolean) {
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = !handset
    }

    override fun changeVoice(type: Int) {
        mVoiceType = type
        val soundTouch = mSoundTouch ?: A4xSoundTouch().also {
            it.setAudioParam(MIC_SAMPLE_RATE, 1, 16, "pcm")
            mSoundTouch = it
        }
        soundTouch.setPitchSemiTones(VOICE_SEMITONES.getOrElse(type) { 0f })
    }

    /**
     * Changes the talk-back voice in place: the microphone's chunk (16-bit PCM) is pitch shifted by
     * the chosen voice before it is sent; until the voice changer has output, it is silence.
     */
    fun applyVoice(frame: ByteArray?) {
        val soundTouch = mSoundTouch
        if (frame == null || !mSpeaking || soundTouch == null || mVoiceType == 0) return
        val buffer = ByteBuffer.allocateDirect(frame.size)
        buffer.put(frame)
        soundTouch.processAudio(buffer, 2)
        buffer.clear()
        val received = maxOf(soundTouch.getProcessedAudio(buffer, frame.size / 2), 0)
        frame.fill(0)
        buffer.get(frame, 0, received * 2)
    }

    override fun startLive(config: RtcConfig) {
        muteVoice(!config.enableAudio, false)
        startLive()
    }

    override fun createRtcConnection(config: RtcConfig, observer: PeerRtcConnection.RtcConnectionObserver?): PeerRtcConnection {
        throw UnsupportedOperationException("$TAG has no peer connection")
    }

    override fun destroyRtcConnection() {
        stop()
    }

    override fun initAPMode(ip: String, userId: String) {
        mApSignal?.close()
        mApSignal = ApSignal(ip, userId, mDeviceSnSource?.serialNumber, mSignalListener).also { it.connect() }
    }

    override fun sendSignalMessage(bytes: ByteArray, len: Int, isPriority: Boolean) {
        mApSignal?.send(bytes, len)
    }

    override fun setSignalMessageListener(listener: A4xCommonEntity.ISignalMessageListener?) {
        mSignalListener = listener
        mApSignal?.listener = listener
    }

    companion object {
        const val REQUEST_TIMEOUT_MS = 10_000L
        const val REQUEST_TIMEOUT_CODE = -10000
        const val REQUEST_REPLACED_CODE = -10001

        /** Pitch shift in semitones per voice: normal, man, monster, girl. */
        val VOICE_SEMITONES = floatArrayOf(0f, -4f, -9f, 6f)
        /** The microphone's rate (JavaAudioDeviceModule records at 48 kHz, mono). */
        const val MIC_SAMPLE_RATE = 48000
    }

    /**
     * The AP-mode signalling to a camera's own hotspot: a WebSocket to the camera at the given
     * address (PlayerApp maps it to where the camera is reachable) whose messages go to the SDK's
     * signal listener as bytes, with its state changes.
     */
    private class ApSignal(ip: String, userId: String, sn: String?, @Volatile var listener: A4xCommonEntity.ISignalMessageListener?) {
        private val client = object : org.java_websocket.client.WebSocketClient(
            java.net.URI.create("ws://" + com.a4x.player.PlayerApp.instance().apAddress(ip) + "/" + (sn ?: "ap") + "/viewer/" + userId)
        ) {
            override fun onOpen(handshakedata: org.java_websocket.handshake.ServerHandshake?) {
                listener?.onState(A4xCommonEntity.A4xSignalConnState.SIGNAL_CONNECTED)
            }

            override fun onMessage(message: String) {
                listener?.onSignalMsg(message.toByteArray(Charsets.UTF_8))
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                listener?.onState(if (remote) A4xCommonEntity.A4xSignalConnState.SIGNAL_DISCONNECT else A4xCommonEntity.A4xSignalConnState.SIGNAL_CLOSED)
            }

            override fun onError(ex: Exception?) {
                listener?.onError(A4xCommonEntity.ErrorMessage.ERR_FAILED.index, ex?.message ?: "")
            }
        }

        fun connect() {
            listener?.onState(A4xCommonEntity.A4xSignalConnState.SIGNAL_CONNECTING)
            client.connect()
        }

        fun send(bytes: ByteArray, len: Int) {
            if (client.isOpen) client.send(String(bytes, 0, len, Charsets.UTF_8))
        }

        fun close() {
            listener = null
            client.close()
        }
    }
}
