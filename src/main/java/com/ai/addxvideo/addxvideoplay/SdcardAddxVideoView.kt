package com.ai.addxvideo.addxvideoplay

import android.content.Context
import android.util.AttributeSet
import com.ai.addx.model.request.SdcardPlaybackEntry
import com.ai.addx.model.response.GetSdHasVideoDayResponse
import com.ai.addx.model.response.SdcardPlaybackResponse
import com.ai.addxvideo.R
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack
import rx.Observable
import java.util.Collections

/**
 * The player of the SD-card playback page: plays the camera's card from playingStartTime (ms)
 * over the camera's data channel, and asks the camera for its recordings and for the days that
 * have some. The camera reports the position (onSeekProcessing, ms since playingStartTime) and,
 * by replayDevReport, the end of its recordings (END_OF_VIDEOS) or a missing card (NO_CARD),
 * which go to mListener.
 */
class SdcardAddxVideoView : AddxBaseVideoView, IAddxSdcardView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** What the playback page is told when playing cannot go on. */
    interface Listener {
        fun toNoHasSdcard()
        fun toError()
        fun toEnd()
    }

    companion object {
        /** replayDevReport values of the camera. */
        const val END_OF_VIDEOS = 1
        const val NO_CARD = 3
        /** How long the connection is kept after the page went to the background. */
        const val RELEASE_DELAY_MS = 10_000L
    }

    var mListener: Listener? = null

    override var eventPlayerName: String = "sdcard_player"

    override var thumbSaveKeySuffix: String? = "-Sdcard"

    override var playingStartTime: Long = 0

    private var playingEndTime: Long = -1

    /** The camera's answers are handed to callbacks it holds weakly: they are kept here until they came. */
    private val pending = Collections.synchronizedSet(HashSet<PlayerCallBack>())

    private val releaseAction = Runnable { if (!isPlaying() && !isPrepareing()) getIAddxPlayer()?.release() }

    override fun fullLayoutId(): Int = R.layout.layout_webrtc_sdcard_full

    override fun normalLayoutId(): Int = R.layout.layout_webrtc_sdcard_normal

    override fun setPlayingEndTime(playingEndTime: Long) {
        this.playingEndTime = playingEndTime
    }

    /** The end of the recordings the page knows (ms), -1 when it knows none. */
    fun getPlayingEndTime(): Long = playingEndTime

    /** A sleeping camera is woken for playback (the page keeps it awake), so no sleep state is shown. */
    override fun needShowSleepState() = false

    override fun startPlay() {
        removeCallbacks(releaseAction)
        playPosition = 0
        super.startPlay()
    }

    /** Plays the card from playingStartTime (the camera takes seconds). */
    override fun startReally() {
        getIAddxPlayer()?.startSdcard(playingStartTime / 1000)
    }

    /** Stops playing and lets the connection to the camera go a while later. */
    fun delayReleaseDevice() {
        if (isPlaying() || isPrepareing()) stopPlay()
        removeCallbacks(releaseAction)
        postDelayed(releaseAction, RELEASE_DELAY_MS)
    }

    override fun onDevInitiativeSendMsg(iVideoPlayer: IVideoPlayer?, type: Int) {
        post {
            when (type) {
                END_OF_VIDEOS -> mListener?.toEnd()
                NO_CARD -> mListener?.toNoHasSdcard()
                else -> mListener?.toError()
            }
            // after the page was told (it looks at isPlaying), playing stops
            post { if (isPlaying() || isPrepareing()) stopPlay() }
        }
    }

    override fun onError(iVideoPlayer: IVideoPlayer?, what: Int, extra: Int) {
        super.onError(iVideoPlayer, what, extra)
        post { mListener?.toError() }
    }

    override fun getSdHasVideoDays(request: SdcardPlaybackEntry): Observable<GetSdHasVideoDayResponse> =
        ask { player, callback -> player.getSdHasVideoDays(request, callback) }

    override fun retrieveLocalVideo(request: SdcardPlaybackEntry): Observable<SdcardPlaybackResponse> =
        ask { player, callback -> player.getSdVideoList(request, callback) }

    /** One question to the camera over the data channel, answered once. */
    private fun <T> ask(send: (IVideoPlayer, PlayerCallBack) -> Unit): Observable<T> = Observable.create { subscriber ->
        val player = getIAddxPlayer()
        if (player == null) {
            subscriber.onError(IllegalStateException("no player"))
            return@create
        }
        val callback = object : PlayerCallBack {
            override fun completed(data: Any?) {
                pending.remove(this)
                @Suppress("UNCHECKED_CAST")
                val answer = data as? T
                if (answer == null) {
                    subscriber.onError(IllegalStateException("no answer"))
                } else {
                    subscriber.onNext(answer)
                    subscriber.onCompleted()
                }
            }

            override fun error(errorCode: Int?, errorMsg: String?, throwable: Throwable?) {
                pending.remove(this)
                subscriber.onError(throwable ?: IllegalStateException(errorMsg ?: "error $errorCode"))
            }
        }
        pending.add(callback)
        send(player, callback)
    }
}
