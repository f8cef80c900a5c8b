/*
 * Wraps the per-device player from AddxPlayerManager in a view that swaps between a card layout
 * and a full-screen layout, finding its child views again after each swap. The play state shown
 * comes from the player while it plays or prepares, and from mPlayState otherwise. Each changeUITo
 * method sets mPlayState, notifies the callback on a change and sets child visibilities. Player
 * events arrive through IAddxPlayerStateListener, are moved to the main thread by onMain and
 * turned into these UI states. Clicks go to the IAddxViewCallback first, which can veto start and
 * state taps.
 */
package com.ai.addxvideo.addxvideoplay

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.a4x.player.A4xCommonEntity
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.Ratio
import com.ai.addx.model.request.ReporLiveCommonEntry
import com.ai.addx.model.request.ReporLiveInterruptEntry
import com.ai.addxbase.DirManager
import com.ai.addxbase.util.ToastUtils
import com.ai.addxvideo.R
import com.ai.addxvideo.addxvideoplay.addxplayer.AddxPlayerManager
import com.ai.addxvideo.addxvideoplay.addxplayer.BaseAddxVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.IAddxPlayerStateListener
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.CustomSurfaceViewRenderer
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.DataChannelCommand
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.DownLoadParam
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.MP4VideoFileRenderer
import com.belvovia.common.utils.LogUtils
import java.io.File
import java.io.FileOutputStream

/**
 * A camera's live view: the card of the camera list (normalLayoutId) and, after startFullScreen,
 * the full-screen player (fullLayoutId), over the device's player from AddxPlayerManager. It shows
 * the thumbnail and start button while idle, a loading view while connecting, the picture while
 * playing and the error view with a retry after a failure; a camera that is offline or asleep shows
 * its state instead. It hands the player's events to the IAddxViewCallback of its host.
 */
open class AddxBaseVideoView : FrameLayout, View.OnClickListener, IAddxView, IAddxPlayerStateListener {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Open so subclasses log under their own tag.
     */
    open val TAG = "AddxBaseVideoView"

    /** Play states of getPlayState(). */
    companion object {
        const val STATE_IDLE = 0
        const val STATE_CONNECTING = 1
        const val STATE_PLAYING = 2
        const val STATE_ERROR = 3
        /**
         * Request code passed with the RECORD_AUDIO request in requestMicPermission.
         */
        const val REQUEST_MIC = 0x4D1C
    }

    /** Used in the live reports, to name where the player ran. */
    open var eventPlayerName: String = "live_player"

    /** Suffix of the key the last picture is kept under. */
    open var thumbSaveKeySuffix: String? = ""

    /**
     * Set by startFullScreen and backToNormal; it decides which layout loadLayout gets and is
     * passed to the player's setFullScreen on each start.
     */
    var mIsFullScreen = false
    /**
     * Handed to toLimitMaxPlayerCount when playing starts.
     */
    var mIsSplit = false
    /**
     * Copied into endWay of the entry built by getNewLiveInterruptWhenLoaddingReportData.
     */
    var mStopType = "user"
    lateinit var mAddxVideoContentView: View
    var loadingLayout: View? = null
    var errorLayout: View? = null
    var startBtn: View? = null
        /**
         * The renamed JVM accessors avoid a signature clash with the explicit getStartBtn below.
         */
        @JvmName("startBtnView") get
        @JvmName("setStartBtnView") set
    var fullScreenBtn: View? = null
        /**
         * Renamed for the same clash, with getFullScreenBtn.
         */
        @JvmName("fullScreenBtnView") get
    private var mSoundBtn: View? = null
    /**
     * Last type given to setBrokeVoice.
     */
    var mCurrentBrokeVoice = 0
    /**
     * Auto until init replaces it with the saved live ratio.
     */
    var mVideoRatio: A4xCommonEntity.VideoResolution = A4xCommonEntity.VideoResolution.VIDEO_SIZE_AUTO
    /**
     * Last thumbnail: read from disk by setThumbImageInternal and replaced by each received video
     * frame.
     */
    var mBitmap: Bitmap? = null
    /**
     * Walks ContextWrapper base contexts, so it is null when no Activity is found; full screen and
     * the mic request then do nothing.
     */
    val activityContext: Activity?
        @JvmName("activity") get() = scanForActivity(context)

    protected var mDataSourceBean: DeviceBean? = null
    protected var mIAddxViewCallback: IAddxViewCallback? = null
    protected var renderView: CustomSurfaceViewRenderer? = null
    protected var thumbView: ImageView? = null
    protected var stateText: TextView? = null
    protected var errorTips: TextView? = null
    protected var speedText: TextView? = null
    protected var recordBtn: View? = null
    protected val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only consulted when the player is neither playing nor preparing; see playState.
     */
    private var mPlayState = STATE_IDLE
    /**
     * Set by savePlayState and cleared when the user stops from the start button;
     * updateStateAndUIWhenNetChange restarts from it.
     */
    private var mWasPlaying = false
    private var mRecording = false
    private var mLastRecordFile: String? = null
    /**
     * The card's parent, child position, layout params, orientation and system UI flags, saved by
     * startFullScreen and restored by backToNormal.
     */
    private var normalParent: ViewGroup? = null
    private var normalIndex = 0
    private var normalParams: ViewGroup.LayoutParams? = null
    private var normalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    private var normalSystemUi = View.SYSTEM_UI_FLAG_VISIBLE
    override var playPosition: Long = 0

    /** Hides the start button again a while after a tap showed it over the picture. */
    val startBtnAction = Runnable { if (isPlaying()) startBtn?.visibility = View.INVISIBLE }

    fun getStartBtn(): View? = startBtn

    fun getFullScreenBtn(): View? = fullScreenBtn

    fun getSoundBtn(): View? = mSoundBtn

    fun setSoundBtn(view: View?) {
        mSoundBtn = view
        mSoundBtn?.setOnClickListener(this)
        refreshSoundBtn()
    }

    fun getActivityContext(): Activity? = activityContext

    open fun fullLayoutId(): Int = R.layout.layout_webrtc_player_full

    open fun normalLayoutId(): Int = R.layout.layout_webrtc_player_normal

    fun getDataSourceBean(): DeviceBean? = mDataSourceBean

    fun setDataSourceBean(bean: DeviceBean) {
        mDataSourceBean = bean
        getIAddxPlayer()?.setDataSource(bean)
    }

    /** The device's player (its A4x SDK player too). */
    fun getIAddxPlayer(): BaseAddxVideoPlayer? =
        mDataSourceBean?.let { AddxPlayerManager.getInstance().getPlayer(it) as? BaseAddxVideoPlayer }

    /**
     * Non-null assertion: reading this before a bean with a player from AddxPlayerManager is set
     * throws.
     */
    override val addxPlayer: IVideoPlayer
        get() = getIAddxPlayer()!!

    open fun init(context: Context, bean: DeviceBean, iAddxViewCallback: IAddxViewCallback) {
        // The bean must be set before loadLayout, which finds the player through it to pick the
        // first UI state.
        mDataSourceBean = bean
        mIAddxViewCallback = iAddxViewCallback
        mVideoRatio = resolutionOf(VideoSharePreManager.getInstance(context).getLiveRatio(bean))
        getIAddxPlayer()?.setDataSource(bean)
        loadLayout(normalLayoutId())
    }

    /**
     * Linear search of the SDK resolutions by value; an unknown ratio gives VIDEO_SIZE_AUTO.
     */
    private fun resolutionOf(ratio: Ratio): A4xCommonEntity.VideoResolution =
        A4xCommonEntity.VideoResolution.values().firstOrNull { it.value == ratio.value }
            ?: A4xCommonEntity.VideoResolution.VIDEO_SIZE_AUTO

    /** Inflates the card or full-screen layout and finds its views. */
    protected fun loadLayout(layoutId: Int) {
        // the renderer of the layout being replaced stops its frame-count check and its drawing
        renderView?.let {
            it.setFrameCount(null)
            it.release()
        }
        removeAllViews()
        // Inflated without attaching, then added with MATCH_PARENT, so the content fills this view
        // whatever the layout root declares.
        mAddxVideoContentView = LayoutInflater.from(context).inflate(layoutId, this, false)
        addView(mAddxVideoContentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val content = mAddxVideoContentView
        renderView = content.findViewById(R.id.render_view)
        thumbView = content.findViewById(R.id.iv_thumb)
        startBtn = content.findViewById(R.id.start)
        loadingLayout = content.findViewById(R.id.loading)
        errorLayout = content.findViewById(R.id.ll_error)
        errorTips = content.findViewById(R.id.tv_error_tips)
        stateText = content.findViewById(R.id.tv_device_state)
        speedText = content.findViewById(R.id.tv_download_speed)
        fullScreenBtn = content.findViewById(R.id.iv_fullscreen)
        recordBtn = content.findViewById(R.id.iv_record)
        mSoundBtn = content.findViewById(R.id.iv_sound)
        content.findViewById<TextView>(R.id.tv_device_name)?.text = mDataSourceBean?.deviceName
        // A layout may lack any of these; findViewById then gives null and the safe call skips it.
        // Every click comes back to onClick.
        for (v in listOf(startBtn, stateText, fullScreenBtn, mSoundBtn, recordBtn, content.findViewById(R.id.tv_error_retry),
            content.findViewById(R.id.iv_screen_shot), content.findViewById(R.id.iv_back), renderView)) {
            v?.setOnClickListener(this)
        }
        // Runs before the state below is applied, so a subclass's views are found before its
        // overrides of the changeUITo methods run.
        onInitOrReloadUi(context)
        setThumbImageInternal(false)
        refreshSoundBtn()
        // The player keeps running across a layout swap, so the new views are set to match what it
        // is doing now.
        when {
            isPlaying() -> {
                // The new renderer must receive the stream; renderView is asserted non-null here,
                // so a layout without render_view throws while playing.
                getIAddxPlayer()?.setDisplay(renderView!!)
                changeUIToPlaying()
            }
            isPrepareing() -> {
                renderView?.let { getIAddxPlayer()?.setDisplay(it) }
                changeUIToConnecting()
            }
            // mPlayState survives the reload, so an error state is shown again.
            mPlayState == STATE_ERROR -> changeUIToError(null)
            else -> changeUIToIdle()
        }
    }

    /** Called after each (re)load of the layout, for subclasses to find their own views. */
    open fun onInitOrReloadUi(context: Context) {
    }

    /** Whether a sleeping camera shows its sleep state rather than the start button. */
    open fun needShowSleepState() = true

    /** Shows the last picture kept for this device (or the server's thumbnail) under the controls. */
    open fun setThumbImageInternal(needBlur: Boolean) {
        val file = File(thumbPath())
        // A missing file leaves mBitmap null, which clears the image.
        mBitmap = if (file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
        thumbView?.setImageBitmap(mBitmap)
    }

    fun refreshThumbImgFromService() {
        setThumbImageInternal(false)
    }

    /**
     * The key is the serial number plus the suffix, so views of one device with different suffixes
     * keep separate thumbnails.
     */
    private fun thumbPath() = DirManager.getInstance().getCoverPath(mDataSourceBean?.serialNumber + (thumbSaveKeySuffix ?: ""))

    // ------------------------------------------------------------------ playing

    override fun startPlay() {
        val bean = mDataSourceBean ?: return
        // online 0 stops here: the state text replaces the start button and no connection is
        // tried.
        if (bean.online == 0) {
            showDeviceState(context.getString(R.string.camera_offline))
            return
        }
        if (needShowSleepState() && bean.isDeviceSleep) {
            // The bean's sleepMsg wins; an empty one falls back to the generic sleep string.
            showDeviceState(bean.sleepMsg.ifEmpty { context.getString(R.string.camera_sleep) })
            return
        }
        // The host hears of this start, with mIsSplit and this view, before the player is
        // configured.
        mIAddxViewCallback?.toLimitMaxPlayerCount(mIsSplit, this)
        val player = getIAddxPlayer() ?: return
        // Data source, listener, display and full-screen flag are set again on every start, so the
        // player reports to and draws into this view.
        player.setDataSource(bean)
        player.setListener(this)
        renderView?.let { player.setDisplay(it) }
        player.setFullScreen(mIsFullScreen)
        mIAddxViewCallback?.onStartPlay()
        // The UI goes to connecting before startReally, so an onPreparing or onError the player
        // raises during the start lands after it.
        changeUIToConnecting()
        startReally()
    }

    /** Starts the player itself (subclasses start it their own way). */
    open fun startReally() {
        getIAddxPlayer()?.startLive()
    }

    override fun stopPlay() {
        // A running recording is stopped first, before the stream it records stops.
        if (mRecording) stopRecord()
        getIAddxPlayer()?.stop()
        mIAddxViewCallback?.onStopPlay()
        changeUIToIdle()
    }

    /**
     * A missing player counts as not playing.
     */
    override fun isPlaying(): Boolean = getIAddxPlayer()?.isPlaying() == true

    fun isPrepareing(): Boolean = getIAddxPlayer()?.isPreparing() == true

    override val playState: Int
        get() = when {
            // The player's own flags take priority over mPlayState.
            isPlaying() -> STATE_PLAYING
            isPrepareing() -> STATE_CONNECTING
            else -> mPlayState
        }

    private fun setPlayState(state: Int) {
        val old = mPlayState
        mPlayState = state
        // The callback hears only real changes, new state first and old second.
        if (old != state) mIAddxViewCallback?.onPlayStateChanged(state, old)
    }

    /** Plays when asked and the camera can play now; otherwise shows its state. */
    fun setDeviceState(needPlay: Boolean, fromUser: Boolean) {
        val bean = mDataSourceBean ?: return
        // Offline or asleep: startPlay runs only to show the state text, whatever needPlay says.
        if (bean.online == 0 || (needShowSleepState() && bean.isDeviceSleep)) {
            startPlay()
            return
        }
        // Does nothing while a connection is up or being made.
        if (needPlay && !isPlaying() && !isPrepareing()) startPlay()
    }

    fun refreshVideoView(bean: DeviceBean?) {
        bean ?: return
        mDataSourceBean = bean
        getIAddxPlayer()?.setDataSource(bean)
        // Only the name text is refreshed; the rest of the layout stays.
        mAddxVideoContentView.findViewById<TextView>(R.id.tv_device_name)?.text = bean.deviceName
        if (!isPlaying() && !isPrepareing()) {
            // Reached only when neither playing nor preparing, so a playing view is not
            // interrupted by a bean refresh.
            if (bean.online == 0 || (needShowSleepState() && bean.isDeviceSleep)) startPlay() else changeUIToIdle()
        }
    }

    fun savePlayState() {
        // Connecting counts as playing, so a start cut off by the network is resumed later too.
        mWasPlaying = isPlaying() || isPrepareing()
    }

    /** Whether the view was playing (or connecting) when savePlayState last ran. */
    fun savePlayStatePlaying(): Boolean = mWasPlaying

    /** After the network came back, plays again if it played before; without network it stops. */
    fun updateStateAndUIWhenNetChange(connected: Boolean) {
        if (connected) {
            // Needs an earlier savePlayState; after a stop from the start button mWasPlaying is
            // false and nothing restarts.
            if (mWasPlaying && !isPlaying() && !isPrepareing()) startPlay()
        } else if (isPlaying() || isPrepareing()) {
            // Saved before stopping, because afterwards isPlaying would be false.
            savePlayState()
            getIAddxPlayer()?.stop()
            // -20001 picks the no-network message in errorMessage.
            changeUIToError(-20001)
        }
    }

    // ------------------------------------------------------------------ full screen

    /** Moves this view over the whole activity, in landscape, with the full-screen layout. */
    fun startFullScreen(isReverse: Boolean) {
        // Repeated calls return early, so the saved card position is not overwritten with the
        // full-screen one.
        if (mIsFullScreen) return
        val activity = activityContext ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        normalParent = parent as? ViewGroup
        // Index and params are saved so backToNormal puts the view back in the same slot with the
        // same size.
        normalIndex = normalParent?.indexOfChild(this) ?: 0
        normalParams = layoutParams
        normalOrientation = activity.requestedOrientation
        normalSystemUi = activity.window?.decorView?.systemUiVisibility ?: View.SYSTEM_UI_FLAG_VISIBLE
        // Removed from the card before being added to the content root, since a view can only have
        // one parent.
        normalParent?.removeView(this)
        content.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.requestedOrientation = if (isReverse) ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        mIsFullScreen = true
        // The flag is set before loadLayout so the full layout is chosen, and the player learns it
        // before the new renderer is bound.
        getIAddxPlayer()?.setFullScreen(true)
        loadLayout(fullLayoutId())
        hideNav()
        mIAddxViewCallback?.onFullScreenStateChange(true)
    }

    /** Puts the view back into its card. */
    fun backToNormal() {
        if (!mIsFullScreen) return
        val activity = activityContext
        (parent as? ViewGroup)?.removeView(this)
        // The saved index is capped at the parent's current child count: index 5 in a parent now
        // holding 3 children becomes 3, appending instead of throwing.
        normalParent?.addView(this, normalIndex.coerceAtMost(normalParent!!.childCount), normalParams)
        activity?.requestedOrientation = normalOrientation
        // Restores the flags hideNav replaced.
        activity?.window?.decorView?.systemUiVisibility = normalSystemUi
        mIsFullScreen = false
        getIAddxPlayer()?.setFullScreen(false)
        loadLayout(normalLayoutId())
        mIAddxViewCallback?.onFullScreenStateChange(false)
    }

    /** Sizes a full-screen view's params to the picture's 16:9 within the screen. */
    fun setFullScreenRatio(params: ViewGroup.LayoutParams) {
        val metrics = resources.displayMetrics
        // The width is the long screen side in either orientation; e.g. 1080x2340 gives 2340 by
        // 1316 (2340 * 9 / 16 in integer division).
        params.width = maxOf(metrics.widthPixels, metrics.heightPixels)
        params.height = params.width * 9 / 16
    }

    override fun isFullScreen(): Boolean = mIsFullScreen

    override fun hideNav() {
        // With sticky immersive mode a swipe shows the bars only briefly, and these flags stay
        // set.
        activityContext?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    // ------------------------------------------------------------------ UI states

    open fun changeUIToIdle() {
        setPlayState(STATE_IDLE)
        loadingLayout?.visibility = View.INVISIBLE
        errorLayout?.visibility = View.INVISIBLE
        stateText?.visibility = View.GONE
        startBtn?.visibility = View.VISIBLE
        thumbView?.visibility = View.VISIBLE
        // The renderer is hidden so the thumbnail shows.
        renderView?.visibility = View.INVISIBLE
        speedText?.visibility = View.INVISIBLE
        // A pending hide of the start button is cancelled, since idle keeps it shown.
        removeCallbacks(startBtnAction)
    }

    open fun changeUIToConnecting() {
        setPlayState(STATE_CONNECTING)
        loadingLayout?.visibility = View.VISIBLE
        errorLayout?.visibility = View.INVISIBLE
        stateText?.visibility = View.GONE
        startBtn?.visibility = View.INVISIBLE
        // The thumbnail stays under the loading view until changeUIToPlaying hides it.
        thumbView?.visibility = View.VISIBLE
        renderView?.visibility = View.VISIBLE
    }

    open fun changeUIToPlaying() {
        setPlayState(STATE_PLAYING)
        loadingLayout?.visibility = View.INVISIBLE
        errorLayout?.visibility = View.INVISIBLE
        stateText?.visibility = View.GONE
        startBtn?.visibility = View.INVISIBLE
        thumbView?.visibility = View.INVISIBLE
        renderView?.visibility = View.VISIBLE
        // Speed text becomes visible only here; idle hides it again.
        speedText?.visibility = View.VISIBLE
    }

    /** opt is the error code, or null to show the last error again. */
    open fun changeUIToError(opt: Int?) {
        setPlayState(STATE_ERROR)
        loadingLayout?.visibility = View.INVISIBLE
        startBtn?.visibility = View.INVISIBLE
        stateText?.visibility = View.GONE
        thumbView?.visibility = View.VISIBLE
        renderView?.visibility = View.INVISIBLE
        errorLayout?.visibility = View.VISIBLE
        // The error text changes only when a code is given.
        if (opt != null) errorTips?.text = context.getString(errorMessage(opt))
    }

    /**
     * Codes not listed get the generic connect-failed message; onError passes the player's what
     * value here.
     */
    private fun errorMessage(code: Int): Int = when (code) {
        -20001 -> R.string.phone_no_net
        -40001, -40000 -> R.string.live_no_access
        -40004 -> R.string.camera_sleep
        -120000 -> R.string.live_max_viewers
        else -> R.string.live_connect_failed
    }

    private fun showDeviceState(text: String) {
        // Counts as idle for playState, but the start button stays hidden and the state text takes
        // its place.
        setPlayState(STATE_IDLE)
        loadingLayout?.visibility = View.INVISIBLE
        errorLayout?.visibility = View.INVISIBLE
        startBtn?.visibility = View.INVISIBLE
        stateText?.visibility = View.VISIBLE
        stateText?.text = text
    }

    /**
     * A missing player, or getMute true, shows the muted icon; only an explicit false shows the
     * sound-on icon.
     */
    private fun refreshSoundBtn() {
        (mSoundBtn as? ImageView)?.setImageResource(if (getIAddxPlayer()?.getMute() != false) R.mipmap.voice_black_notalk else R.mipmap.voice_black)
    }

    // ------------------------------------------------------------------ clicks

    override fun onClick(v: View?) {
        when (v?.id) {
            // A callback returning false vetoes the tap, and no callback lets it through. Stopping
            // from here clears mWasPlaying so a returning network does not restart playback.
            R.id.start -> if (mIAddxViewCallback?.onClickStart(v, this) != false) {
                if (isPlaying()) {
                    mWasPlaying = false
                    stopPlay()
                } else startPlay()
            }
            // the camera's state (offline, asleep) is tapped as its underlined link: it starts as the start button does
            R.id.tv_device_state -> if (mIAddxViewCallback?.onClickUnderline(v, this) != false) startPlay()
            R.id.tv_error_retry -> {
                // The callback runs first; startPlay is posted to run after the current click
                // handling.
                mIAddxViewCallback?.onClickRefresh(v, this)
                // after the refresh the callback has queued (the camera list stops its cards first)
                post { startPlay() }
            }
            R.id.iv_fullscreen -> {
                mIAddxViewCallback?.onClickFullScreen(v, this)
                // Starts playback first when idle, so the full-screen view opens already
                // connecting.
                if (!isPlaying() && !isPrepareing()) startPlay()
                startFullScreen(false)
            }
            R.id.iv_back -> backToNormal()
            R.id.iv_sound -> {
                // return leaves onClick when no player is bound.
                val player = getIAddxPlayer() ?: return
                // Flips mute, then redraws the icon from the player's new state.
                player.muteVoice(!player.getMute(), true)
                refreshSoundBtn()
            }
            R.id.iv_record -> if (mRecording) stopRecord() else startRecord()
            R.id.iv_screen_shot -> screenShot()
            // Tapping the picture shows the start button for 3 seconds; each new tap restarts the
            // countdown.
            R.id.render_view -> if (isPlaying()) {
                startBtn?.visibility = View.VISIBLE
                removeCallbacks(startBtnAction)
                postDelayed(startBtnAction, 3000)
            }
        }
    }

    /** Records the live picture and sound into the record folder. */
    private fun startRecord() {
        val player = getIAddxPlayer() ?: return
        if (!isPlaying()) return
        // Serial number plus millisecond time, so recordings of one device get distinct names.
        val file = DirManager.getInstance().getRecordVideoPath() + mDataSourceBean?.serialNumber + "_" + System.currentTimeMillis() + ".mp4"
        mLastRecordFile = file
        player.startRecording(file, object : MP4VideoFileRenderer.VideoRecordCallback {
            override fun completed() {
                mainHandler.post {
                    // mRecording and the selected icon are set on the main thread only when the
                    // player reports that the start completed.
                    mRecording = true
                    recordBtn?.isSelected = true
                }
            }

            override fun error() {
                mainHandler.post { ToastUtils.showShort(R.string.record_failed) }
            }
        })
    }

    private fun stopRecord() {
        // Cleared at once rather than in the callback; the callbacks only toast the outcome.
        mRecording = false
        recordBtn?.isSelected = false
        getIAddxPlayer()?.stopRecording(object : MP4VideoFileRenderer.VideoRecordCallback {
            override fun completed() {
                mainHandler.post { ToastUtils.showShort(R.string.record_saved) }
            }

            override fun error() {
                mainHandler.post { ToastUtils.showShort(R.string.record_failed) }
            }
        })
    }

    fun isRecording() = mRecording

    /** The file the last recording went to. */
    fun lastRecordFile() = mLastRecordFile

    /** Saves the picture shown now as a JPEG in the image folder. */
    private fun screenShot() {
        getScreenShotPicture(object : IVideoPlayer.ScreenSpotCallBack {
            override fun completed(bitmap: Bitmap?) {
                // null comes from getScreenShotPicture when nothing plays, or from the player's
                // own capture.
                if (bitmap == null) {
                    mainHandler.post { ToastUtils.showShort(R.string.screenshot_failed) }
                    return
                }
                val file = File(DirManager.getInstance().getImagePath(), "shot_" + System.currentTimeMillis() + ".jpg")
                file.parentFile?.mkdirs()
                // use closes the stream even if compress throws; JPEG at quality 90, written on
                // the thread that delivered the bitmap, with toasts posted to the main thread.
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                mainHandler.post { ToastUtils.showShort(R.string.screenshot_saved) }
            }
        })
    }

    override fun getScreenShotPicture(mScreenSpotCallBack: IVideoPlayer.ScreenSpotCallBack) {
        val player = getIAddxPlayer()
        if (player == null || !isPlaying()) {
            // Answers null at once when there is nothing to capture, so a caller always gets
            // exactly one callback.
            mScreenSpotCallBack.completed(null)
            return
        }
        player.saveShot(mScreenSpotCallBack)
    }

    // ------------------------------------------------------------------ microphone

    /** Asks for the microphone; onMicPremissionSuccess follows once it is granted. */
    fun requestMicPermission() {
        // Already granted: the success hook runs now, synchronously.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            onMicPremissionSuccess()
            return
        }
        // Without an activity the request is skipped and no hook runs; otherwise the result
        // reaches the activity under REQUEST_MIC.
        activityContext?.let { ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_MIC) }
    }

    /** The microphone may be used now. */
    open fun onMicPremissionSuccess() {
    }

    /** The talk-back voice: 0 normal, 1 man, 2 monster, 3 girl. */
    open fun setBrokeVoice(type: Int) {
        mCurrentBrokeVoice = type
        // Kept in mCurrentBrokeVoice and passed to the player.
        getIAddxPlayer()?.changeVoice(type)
    }

    // ------------------------------------------------------------------ IAddxView

    override val whiteLightOn: Boolean
        get() = false

    override fun isRinging(): Boolean = false

    // ------------------------------------------------------------------ player events

    private fun onMain(block: () -> Unit) {
        // Player callbacks may come on other threads; views are changed only on the main thread,
        // inline when already there.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    override fun onPreparing(iVideoPlayer: IVideoPlayer?) {
        onMain { changeUIToConnecting() }
    }

    override fun onPrepared(player: IVideoPlayer?) {
        onMain { changeUIToPlaying() }
    }

    override fun onSeekProcessing(iVideoPlayer: IVideoPlayer?, current: Long) {
        // Stored on the calling thread, without moving to the main thread.
        playPosition = current
    }

    override fun onSeekComplete(iVideoPlayer: IVideoPlayer?) {
    }

    override fun onTriggerAlarm(isAlarm: Boolean) {
    }

    override fun onWhiteLightResult(isOpen: Boolean) {
    }

    override fun onVideoPause(iVideoPlayer: IVideoPlayer?) {
    }

    override fun onError(iVideoPlayer: IVideoPlayer?, what: Int, extra: Int) {
        // Logged on the calling thread; the UI change and the callback follow on the main thread.
        LogUtils.w(TAG, "live error $what for ${mDataSourceBean?.serialNumber}")
        onMain {
            changeUIToError(what)
            mIAddxViewCallback?.onError(what)
        }
    }

    /** A frame of the live picture: kept as the device's thumbnail. */
    override fun onReveivedVideoFrame(bitmap: Bitmap?) {
        bitmap ?: return
        mBitmap = bitmap
        // The same file setThumbImageInternal reads, so the next layout load shows the latest
        // frame.
        val file = File(thumbPath())
        file.parentFile?.mkdirs()
        // Overwrites the previous thumbnail at quality 80 for every frame delivered, on the
        // calling thread.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    override fun onDownloadSpeedUpdate(iVideoPlayer: IVideoPlayer?, speed: Long) {
        // Integer division truncates, e.g. 2560 shows 2K/s.
        onMain { speedText?.text = "${speed / 1024}K/s" }
    }

    override fun onDownLoadSpeedChanged(param: DownLoadParam) {
    }

    /** The connection dropped once while playing: connect again. */
    override fun onRetryConnect() {
        onMain {
            // return@onMain leaves only the lambda when no player is bound.
            val player = getIAddxPlayer() ?: return@onMain
            // The failed session is stopped, then restarted through startReally, so subclass start
            // logic is reused while startPlay's offline and sleep checks are skipped.
            player.stop()
            changeUIToConnecting()
            startReally()
        }
    }

    override fun onVideoSizeChanged(iVideoPlayer: IVideoPlayer?, ratio: Ratio?) {
    }

    override fun onDevInitiativeSendMsg(iVideoPlayer: IVideoPlayer?, type: Int) {
    }

    override fun onWebRTCCommandSend(cmdMsg: DataChannelCommand) {
        // Passed on to the host unchanged.
        mIAddxViewCallback?.onWebRTCCommandSend(cmdMsg)
    }

    /** The microphone's chunk while this view talks: the chosen voice is applied before it is sent. */
    override fun onMicFrame(frame: ByteArray?) {
        // The player's applyVoice runs first, then the host gets the same array.
        getIAddxPlayer()?.applyVoice(frame)
        mIAddxViewCallback?.onMicFrame(frame)
    }

    override fun onRotateAction(iVideoPlayer: IVideoPlayer?, action: Int) {
        // handleError runs on the main thread with the player's action code.
        onMain { DataChannalCommandErrorHandle.handleError(action) }
    }

    /**
     * A null entry is replaced by a new one so LiveHelper always has an object to fill.
     */
    override fun getNewLiveReportData(isSuccess: Boolean, entry: ReporLiveCommonEntry?): ReporLiveCommonEntry? =
        LiveHelper.getNewLiveReportData(getIAddxPlayer(), mDataSourceBean, isSuccess, entry ?: ReporLiveCommonEntry())

    override fun getNewLiveInterruptWhenLoaddingReportData(): ReporLiveInterruptEntry? {
        val entry = ReporLiveInterruptEntry()
        // Filled as a failure; endWay then comes from mStopType.
        LiveHelper.getNewLiveReportData(getIAddxPlayer(), mDataSourceBean, false, entry)
        entry.endWay = mStopType
        return entry
    }

    /**
     * Recursion through base contexts ends at an Activity or at a context that is not a wrapper.
     */
    private fun scanForActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> scanForActivity(context.baseContext)
        else -> null
    }
}
