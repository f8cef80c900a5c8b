/*
 * Binds the card's and the full-screen controls to click and touch handlers, then turns each live
 * operation into a player command. The command's answer arrives on the connection's thread and is
 * posted to the main thread before any state or listener changes. mWhiteLightOn and mRinging hold
 * what the camera last confirmed, and mTalkHeld ties the talk button to the microphone grant that
 * comes later. The full-screen popups get this view as their AddxLiveOptListener and call back
 * into ring, light, sportAuto, setting and brokeVoice. onInitOrReloadUi must run after each
 * inflate, since it finds and binds every control again.
 */
package com.ai.addxvideo.addxvideoplay

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.Ratio
import com.ai.addxbase.theme.IVLiveVideoView
import com.ai.addxbase.util.ToastUtils
import com.ai.addxvideo.R
import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxVideoWebRtcPlayer
import com.ai.addxvideo.addxvideoplay.view.LiveRatioDialog
import org.json.JSONObject

/**
 * The live view of a camera card and its full-screen player with the live operations: resolution
 * (LiveRatioDialog in the card, LiveFullScreenRatioPopupWindow full screen), siren (the cloud's
 * alarm call), white light, motion tracking, pan/tilt with the joystick and preset positions
 * (LiveFullScreenMenuPopupWindow), talk-back with the voice changer
 * (LiveFullScreenBrokeVoicePopupWindow) and device settings.
 */
open class LiveAddxVideoView : AddxBaseVideoView, AddxLiveOptListener, IAddxLiveView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val TAG = "LiveAddxVideoView"

    /** The card's light icon, tinted while the white light is on. */
    var ivLight: ImageView? = null
    /**
     * Changes only when the camera answers 0 to sendWightLight; it starts false, so the first tap
     * asks for the light to go on.
     */
    private var mWhiteLightOn = false
    @Volatile
    private var mRinging = false
    /**
     * One-shot: the first onPrepared after setShowPirToast(true) clears it, so the toast shows
     * once.
     */
    private var mShowPirToast = false
    /**
     * Kept so that setting can dismiss the menu, the ratio listener can dismiss the ratio popup
     * and brokeVoice can refresh the voice popup; each tap replaces the stored one.
     */
    private var mMenuPopup: LiveFullScreenMenuPopupWindow? = null
    private var mRatioPopup: LiveFullScreenRatioPopupWindow? = null
    private var mVoicePopup: LiveFullScreenBrokeVoicePopupWindow? = null
    /** The talk button is held; a microphone grant that arrives after its release starts no talk-back. */
    private var mTalkHeld = false

    override val whiteLightOn: Boolean
        get() = mWhiteLightOn

    /** Whether the siren sounds now (started here, until SIREN_MS ends). */
    val isRinging: Boolean
        /**
         * The property getter and the isRinging() function would both compile to isRinging() on
         * the JVM, so the getter is renamed; both return the same flag.
         */
        @JvmName("ringingNow") get() = mRinging

    override fun isRinging(): Boolean = mRinging

    fun setShowPirToast(show: Boolean) {
        mShowPirToast = show
    }

    /**
     * Runs after every inflate or reload, so the five click targets are bound again; ids the
     * current layout lacks give null and are skipped.
     */
    override fun onInitOrReloadUi(context: Context) {
        val content = mAddxVideoContentView
        ivLight = content.findViewById(R.id.iv_light)
        for (id in intArrayOf(R.id.iv_light, R.id.tv_ratio, R.id.iv_menu, R.id.iv_broke_voice, R.id.iv_alarm)) {
            content.findViewById<View>(id)?.setOnClickListener(this)
        }
        // The light icon is redrawn from mWhiteLightOn, which outlives a layout reload such as
        // entering full screen.
        refreshRatioText()
        refreshLightIcon()
        // Without a camera, neither the joystick nor the talk button is set up.
        val bean = getDataSourceBean() ?: return
        if (mIsFullScreen) {
            val theme = IVLiveVideoView.create()
            val rockerIcon = content.findViewById<ImageView>(R.id.iv_rocker)
            val rockerText = content.findViewById<TextView>(R.id.tv_rocker)
            // The joystick needs the theme to want it, the camera to support it and both of its
            // views in the layout.
            if (theme.isNeedFRocker() && bean.isSupportRocker && rockerIcon != null && rockerText != null) {
                theme.setRockerOptBtn(context, content, rockerIcon, rockerText, object : IVLiveVideoView.OnPositionChangeListener {
                    override fun onStartTouch(mCanRotate: Boolean) {
                        RockerControlManager.getInstance().onRockerStartTouch(this@LiveAddxVideoView)
                    }

                    // The manager takes (up, left) and hands the camera (right, down).
                    override fun onPositionChange(x: Float, y: Float) {
                        // Stick pushed right (x=1, y=0) gives up=0 and left=-1, so the camera
                        // moves right by 1.
                        RockerControlManager.getInstance().onPositionChange(-y, -x, bean.serialNumber, this@LiveAddxVideoView)
                    }

                    override fun onEndTouch() {
                    }
                })
            }
            val speakerIcon = content.findViewById<ImageView>(R.id.iv_speaker)
            val speakerText = content.findViewById<TextView>(R.id.tv_speaker)
            // Unlike the joystick, the talk button does not depend on what the camera supports.
            if (theme.isNeedFSpeaker() && speakerIcon != null && speakerText != null) {
                theme.setSpeakerOptBtn(context, content, speakerIcon, speakerText, talkTouch)
            }
        }
    }

    /** Talk-back while the microphone is held. */
    @SuppressLint("ClickableViewAccessibility")
    private val talkTouch = View.OnTouchListener { v, event ->
        when (event.action) {
            // The button counts as held before the grant is asked for, because the grant may
            // arrive at once or only later.
            MotionEvent.ACTION_DOWN -> {
                v.isSelected = true
                mTalkHeld = true
                requestMicPermission()
            }
            // Release or cancel always turns speaking off, even if speaking never started.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.isSelected = false
                mTalkHeld = false
                getIAddxPlayer()?.speakEnable(false)
            }
        }
        // Consuming the gesture is what makes the UP and CANCEL events arrive here.
        true
    }

    /** Talks only while the microphone is still held. */
    override fun onMicPremissionSuccess() {
        if (mTalkHeld && isPlaying()) getIAddxPlayer()?.speakEnable(true)
    }

    private fun refreshRatioText() {
        val bean = getDataSourceBean() ?: return
        mAddxVideoContentView.findViewById<TextView>(R.id.tv_ratio)?.text =
            ratioLabel(VideoSharePreManager.getInstance(context).getLiveRatio(bean))
    }

    /**
     * 360, 480, 720 and 720_960 all show as SD and 1080 as HD; every other value, 2K and 4K
     * included, shows the 2k label.
     */
    private fun ratioLabel(ratio: Ratio): String = when (ratio) {
        Ratio.AUTO -> context.getString(R.string.ratio_auto)
        Ratio.P360, Ratio.P480, Ratio.P720, Ratio.P720_960 -> context.getString(R.string.ratio_sd)
        Ratio.P1080 -> context.getString(R.string.ratio_hd)
        else -> context.getString(R.string.ratio_2k)
    }

    private fun refreshLightIcon() {
        ivLight?.isSelected = mWhiteLightOn
        ivLight?.setImageResource(if (mWhiteLightOn) R.mipmap.ic_light_open else R.mipmap.light_black)
    }

    override fun onClick(v: View?) {
        // The base view handles its own clicks first; the live controls act only when a camera is
        // set.
        super.onClick(v)
        val bean = getDataSourceBean() ?: return
        when (v?.id) {
            R.id.iv_light -> light(object : AddxLiveOptListener.Listener {
                override fun callback(isSusReturn: Boolean?, isOpenResult: Boolean?) {
                    // The icon is redrawn from mWhiteLightOn, which light left unchanged if the
                    // camera refused.
                    post { refreshLightIcon() }
                }
            })
            // With null, the dialog rings with a listener that ignores the outcome.
            R.id.iv_alarm -> showAlarmDialog(null)
            R.id.tv_ratio -> showRatioChoice(bean, v)
            R.id.iv_menu -> {
                val popup = LiveFullScreenMenuPopupWindow(this, bean, context, this)
                mMenuPopup = popup
                popup.showAtLocation(this, Gravity.END, 0, 0)
            }
            R.id.iv_broke_voice -> {
                val popup = LiveFullScreenBrokeVoicePopupWindow(this, bean, context, this)
                mVoicePopup = popup
                popup.showAtLocation(this, Gravity.END, 0, 0)
            }
        }
    }

    /** The resolutions the camera offers; the choice is stored and sent to the camera. */
    private fun showRatioChoice(bean: DeviceBean, anchor: View) {
        // The choice is stored per camera, so the current ratio comes from the stored value, not
        // from the player.
        val current = VideoSharePreManager.getInstance(context).getLiveRatio(bean)
        val listener = RadioGroup.OnCheckedChangeListener { _, checkedId ->
            val ratio = when (checkedId) {
                R.id.rb_ratio_720 -> Ratio.P720
                R.id.rb_ratio_1080 -> Ratio.P1080
                R.id.rb_ratio_2560 -> Ratio.P_2K_2560
                else -> Ratio.AUTO
            }
            VideoSharePreManager.getInstance(context).setLiveRatio(bean, ratio)
            // The player's resolution is matched by numeric value; with no match it becomes
            // VIDEO_SIZE_AUTO.
            mVideoRatio = com.a4x.player.A4xCommonEntity.VideoResolution.values().firstOrNull { it.value == ratio.value }
                ?: com.a4x.player.A4xCommonEntity.VideoResolution.VIDEO_SIZE_AUTO
            getIAddxPlayer()?.changeVideoRatio(ratio)
            refreshRatioText()
            mRatioPopup?.dismiss()
        }
        // Radio position: AUTO 0, 1080 2, any 2K or 4K 3, everything else (720 for instance) 1.
        val position = when (current) {
            Ratio.AUTO -> 0
            Ratio.P1080 -> 2
            Ratio.P_2K, Ratio.P_2K_2560, Ratio.P_4K_3840 -> 3
            else -> 1
        }
        if (mIsFullScreen) {
            // A camera that lists no resolutions is offered AUTO, SD and HD.
            val popup = LiveFullScreenRatioPopupWindow(current, ArrayList(bean.deviceSupport?.deviceSupportResolution ?: listOf(Ratio.R_AUTO, Ratio.R_SD, Ratio.R_HD)), context, listener)
            mRatioPopup = popup
            popup.setCheck(position)
            popup.showAtLocation(this, Gravity.END, 0, 0)
        } else {
            // The card dialog opens just below the anchor: its screen x, and its screen y plus its
            // height.
            val dialog = LiveRatioDialog(context)
            dialog.setListener { group, checkedId ->
                listener.onCheckedChanged(group, checkedId)
                dialog.dismiss()
            }
            dialog.setCheck(position)
            val location = IntArray(2)
            anchor.getLocationOnScreen(location)
            dialog.show(location[0], location[1] + anchor.height)
        }
    }

    /** Asks before sounding the siren (the notification's auto-live asks the same way). */
    fun showAlarmDialog(listener: AddxLiveOptListener.RingListener?) {
        // Only the positive button rings; cancel just closes the dialog.
        AlertDialog.Builder(context)
            .setMessage(R.string.alarm_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                ring(listener ?: object : AddxLiveOptListener.RingListener {
                    override fun callback(ret: Boolean?, isOpen: Boolean?) {
                    }

                    override fun ringEnd() {
                    }
                })
            }
            .show()
    }

    // ------------------------------------------------------------------ AddxLiveOptListener

    /** Sounds the siren through the cloud; it rings for SIREN_MS. */
    override fun ring(listener: AddxLiveOptListener.RingListener) {
        // Without a player nothing is sent and the listener is never called.
        val player = getIAddxPlayer() ?: return
        player.triggerAlarm(object : PlayerCallBack {
            override fun completed(data: Any?) {
                post {
                    // The flag is set only once the cloud has accepted, and the delayed post
                    // clears it SIREN_MS later before ringEnd.
                    mRinging = true
                    listener.callback(true, true)
                    postDelayed({
                        mRinging = false
                        listener.ringEnd()
                    }, SIREN_MS)
                }
            }

            override fun error(errorCode: Int?, errorMsg: String?, throwable: Throwable?) {
                post {
                    ToastUtils.showShort(R.string.alarm_failed)
                    listener.callback(false, false)
                }
            }
        })
    }

    /** Switches the white light over and reports the camera's answer. */
    override fun light(listener: AddxLiveOptListener.Listener) {
        val player = getIAddxPlayer() ?: return
        // The wanted state is the opposite of the confirmed one, so repeated taps alternate only
        // as answers come back.
        val wanted = !mWhiteLightOn
        player.sendWightLight(wanted, object : PlayerCallBack {
            // answers come on the connection's thread: the menu is updated on the main thread
            override fun completed(data: Any?) {
                post {
                    // Only the answer 0 counts as success; for example, off plus answer 0 gives on
                    // and callback(true, true).
                    val ok = data == 0
                    if (ok) mWhiteLightOn = wanted
                    listener.callback(ok, mWhiteLightOn)
                }
            }

            override fun error(errorCode: Int?, errorMsg: String?, throwable: Throwable?) {
                // On error the callback reports the unchanged confirmed state.
                post { listener.callback(false, mWhiteLightOn) }
            }
        })
    }

    override fun sportAuto(isQuery: Boolean, open: Boolean, listener: AddxLiveOptListener.SportAutoTrackListener) {
        // Only the WebRTC player has the tracking commands; with any other player the listener is
        // never called.
        val player = getIAddxPlayer() as? AddxVideoWebRtcPlayer ?: return
        // In set mode the set command goes out before the get, and the get's answer is what is
        // reported.
        if (!isQuery) player.sendSetSportTrackCommand(open)
        player.sendGetSportTrackCommand(object : PlayerCallBack {
            override fun completed(data: Any?) {
                val state = try {
                    // A "value" of 1 means tracking is on; an answer that does not parse counts as
                    // off.
                    JSONObject(data.toString()).optInt("value") == 1
                } catch (e: Exception) {
                    false
                }
                post {
                    if (!isQuery) {
                        // state == open tells the manager whether the camera took the requested
                        // change.
                        RockerControlManager.getInstance().setSportTrackState(this@LiveAddxVideoView, open, state == open, null, true)
                        // The guide is checked only when tracking ended up on.
                        if (state) LiveHelper.checkShouldShowGuide(context, getDataSourceBean()!!, true, true)
                    }
                    listener.callback(true, state)
                }
            }

            override fun error(errorCode: Int?, errorMsg: String?, throwable: Throwable?) {
                post { listener.callback(false, false) }
            }
        })
    }

    override fun setting() {
        // The menu closes before settings open; without a camera nothing opens.
        mMenuPopup?.dismiss()
        getDataSourceBean()?.let { mIAddxViewCallback?.onToSetting(it) }
    }

    override fun brokeVoice(onDone: () -> Unit, type: Int, index: Int) {
        // The voice is applied first and the popup then refreshed, so onDone runs after both.
        setBrokeVoice(type)
        mVoicePopup?.refreshUI()
        onDone()
    }

    override fun onPrepared(player: com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer?) {
        super.onPrepared(player)
        // Cleared before posting, so a later prepare of the same view shows no toast.
        if (mShowPirToast) {
            mShowPirToast = false
            post { ToastUtils.showShort(R.string.live_from_notification) }
        }
    }

    companion object {
        /** How long the siren started from the app sounds. */
        const val SIREN_MS = 10_000L
    }
}
