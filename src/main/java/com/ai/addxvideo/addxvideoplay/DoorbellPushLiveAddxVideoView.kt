/*
 * Shows a doorbell's pushed live stream with call-style controls: talk on/off, handset or speaker
 * output, voice changer, stop and open. Until the open button sets mIsOpen, only the open button
 * is visible; after it, the talk, output and (if the device supports it) voice-changer buttons
 * appear and playback starts. Player state callbacks from the base view enable or disable these
 * controls and re-apply their visibility. Talking needs the RECORD_AUDIO permission: every talk
 * change checks it and requests it if missing, and a granted permission re-applies
 * mCommunicationOpen. Voice-changer choices come from a bottom dialog whose callbacks push the
 * chosen index to the player and restyle the button.
 */
package com.ai.addxvideo.addxvideoplay

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.a4x.player.RtcConfig
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.CommonUtils
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.view.dialog.CustomLayoutDialog
import com.ai.addxvideo.R
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer
import com.blankj.rxbus.RxBus
import com.google.android.material.checkbox.MaterialCheckBox

open class DoorbellPushLiveAddxVideoView : AddxBaseVideoView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Bottom option bar, looked up once in init; it is shown only while playing and hidden in
     * every other UI state.
     */
    private var mPlayerBottomOpt: LinearLayout? = null
    /**
     * True once the user presses the open button; it decides which controls
     * setVoipEitherInAppUiVisableStatusUi shows.
     */
    var mIsOpen = false
    /**
     * Set to true together with mIsOpen when the open button is pressed.
     */
    var mIsAccept = false

    /**
     * After the base init: takes the sound button from the content view and hides it, caches the
     * bottom bar, applies the open/closed control visibility and wires the click listeners, in
     * that order.
     */
    override fun init(context: Context, bean: DeviceBean, iAddxViewCallback: IAddxViewCallback) {
        super.init(context, bean, iAddxViewCallback)

        setSoundBtn(mAddxVideoContentView.findViewById(R.id.iv_sound))
        getSoundBtn()?.visibility = View.INVISIBLE

        mPlayerBottomOpt = findViewById(R.id.ll_player_bottom_opt)

        setVoipEitherInAppUiVisableStatusUi()

        addListener()
    }

    override fun needShowSleepState() = false

    override fun setThumbImageInternal(needBlur: Boolean) {
    }

    /**
     * Clicks the output button only when the requested mode differs from the current one, so
     * repeated calls never flip it back. Example: handleSet = true with mIsVoiceIsHandlesetMode =
     * false clicks, onClick toggles the flag to true, and a second call with true does nothing.
     */
    fun clickChangeVoice(handleSet: Boolean) {
        if (handleSet && !mIsVoiceIsHandlesetMode || (!handleSet && mIsVoiceIsHandlesetMode)) {
            findViewById<LinearLayout>(R.id.ll_doorbell_voice_btn).callOnClick()
        }
    }

    override fun onPrepared(player: IVideoPlayer?) {
        super.onPrepared(player)
        // Posted rather than called directly, so onPlayerReady runs in a later pass of this view's
        // message queue, after super.onPrepared has returned.
        post { onPlayerReady(this) }
    }

    /**
     * True means handset output, shown with the closed voice icon on a gray focus circle; false
     * means speaker, shown with the open icon on white.
     */
    var mIsVoiceIsHandlesetMode = false
    /**
     * Wanted talk state, true at the start; the communication button toggles it, and it is applied
     * again after a permission grant.
     */
    private var mCommunicationOpen = true

    /**
     * 初始化完成后的操作
     *
     * @param addxVideoView
     */
    private fun onPlayerReady(addxVideoView: DoorbellPushLiveAddxVideoView) {
        // Hides the start button, then applies the talk state only when RECORD_AUDIO is already
        // granted (0 is the granted value). The output mode is applied in either case.
        addxVideoView.getStartBtn()?.visibility = View.INVISIBLE

        addxVideoView.run {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.RECORD_AUDIO
                ) == 0
            ) {
                if (mCommunicationOpen) {
                    openCommunication()
                } else {
                    closeCommunication()
                }
            }
            changeVoiceMode()
        }
    }

    private fun changeVoiceMode() {
        // The !! throws if the base view has no device bean by this point.
        Logger.d("DoorbellPushLiveAddxVideoView", "changeVoiceMode------${getDataSourceBean()!!.serialNumber}")

        if (mIsVoiceIsHandlesetMode) {
            findViewById<ImageView>(R.id.iv_ll_doorbell_voice_icon).setBackgroundResource(R.drawable.bg_circle_fill_gray_mic_focus)
            findViewById<ImageView>(R.id.iv_ll_doorbell_voice_icon).setImageResource(R.mipmap.doorbell_voice_close)
        } else {
            findViewById<ImageView>(R.id.iv_ll_doorbell_voice_icon).setBackgroundResource(R.drawable.bg_circle_fill_white)
            findViewById<ImageView>(R.id.iv_ll_doorbell_voice_icon).setImageResource(R.mipmap.doorbell_voice_open)
        }

        // Audio is always switched on before the handset/speaker route is set, so both modes play
        // sound and differ only in the route.
        getIAddxPlayer()?.audioEnable(true)
        getIAddxPlayer()?.switchHandsetAndSpeaker(mIsVoiceIsHandlesetMode)
    }

    private fun changeCommunication() {
        Logger.d("DoorbellPushLiveAddxVideoView", "changeCommunication------${getDataSourceBean()!!.serialNumber}")
        if (mCommunicationOpen) {
            openCommunication()
        } else {
            closeCommunication()
        }
    }

    /**
     * Without the permission this does not just turn talking off; it asks for the permission, and
     * requestMicPermisssionWrap also shows the talk button as closed.
     */
    private fun closeCommunication() {
        Logger.d("DoorbellPushLiveAddxVideoView", "closeCommunication======${System.currentTimeMillis()}")
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.RECORD_AUDIO
            ) != 0) {
            requestMicPermisssionWrap()
        } else {
            getIAddxPlayer()?.speakEnable(false)
            findViewById<ImageView>(R.id.iv_doorbell_communication_icon).setBackgroundResource(R.drawable.bg_circle_fill_white)
            findViewById<ImageView>(R.id.iv_doorbell_communication_icon).setImageResource(R.mipmap.doorbell_communication_close)
        }
    }

    /**
     * Turns talking off and shows the closed icon while the request is pending. If the permission
     * is granted, onMicPremissionSuccess calls changeCommunication to apply mCommunicationOpen
     * again.
     */
    private fun requestMicPermisssionWrap() {
        requestMicPermission()
        getIAddxPlayer()?.speakEnable(false)
        findViewById<ImageView>(R.id.iv_doorbell_communication_icon).setBackgroundResource(R.drawable.bg_circle_fill_white)
        findViewById<ImageView>(R.id.iv_doorbell_communication_icon).setImageResource(R.mipmap.doorbell_communication_close)
    }

    private fun openCommunication() {
        Logger.d("DoorbellPushLiveAddxVideoView", "openCommunication======")
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.RECORD_AUDIO
            ) != 0) {
            requestMicPermisssionWrap()
        } else {
            // Vibrates for 100 ms before talking is enabled; this happens only when the permission
            // is already held.
            CommonUtils.vibrator.Vibrate(getActivityContext(), 100L)
            getIAddxPlayer()?.speakEnable(true)
            findViewById<ImageView>(R.id.iv_doorbell_communication_icon).setBackgroundResource(R.drawable.bg_circle_fill_gray_mic_focus)
            findViewById<ImageView>(R.id.iv_doorbell_communication_icon).setImageResource(R.mipmap.doorbell_communication_open)
        }
    }

    /**
     * Re-applies the wanted talk state once the microphone permission is granted.
     */
    override fun onMicPremissionSuccess() {
        changeCommunication()
    }

    fun addListener() {
        mAddxVideoContentView.run {
            // The record and screenshot icons are looked up in the content view, while the
            // doorbell buttons below are looked up on this view. All clicks go to onClick.
            findViewById<ImageView>(R.id.iv_record).setOnClickListener(this@DoorbellPushLiveAddxVideoView)
            findViewById<ImageView>(R.id.iv_screen_shot).setOnClickListener(this@DoorbellPushLiveAddxVideoView)
        }

        findViewById<LinearLayout>(R.id.ll_doorbell_communication_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_doorbell_stop_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_doorbell_voice_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_doorbell_open_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_broke_voice_btn).setOnClickListener(this)
    }

    /**
     * Callback for the owner; onClick calls stopPlay after the stop event has been posted.
     */
    interface Listener {
        fun stopPlay()
    }

    var mListener: Listener? = null

    /**
     * Runs the base handling first, then updates this view's voice-changer button to match.
     */
    override fun setBrokeVoice(brokeType: Int) {
        super.setBrokeVoice(brokeType)
        setBrokeVoiceBtn(brokeType)
    }

    /**
     * Stores the type before drawing, so the dialog's checkmark follows it even for values that
     * match no branch. 1, 2 and 3 get their own icon and label; 0 and -1 get the default ones. Any
     * other value leaves the button as it was.
     */
    private fun setBrokeVoiceBtn(brokeType: Int) {
        mCurrentBrokeVoice = brokeType
        Logger.d("DoorbellPushLiveAddxVideoView", "setBrokeVoiceBtn--mCurrentBrokeVoice:${mCurrentBrokeVoice}")
        when (mCurrentBrokeVoice) {
            1 -> {
                findViewById<ImageView>(R.id.iv_ll_broke_voice_icon)?.setImageResource(R.mipmap.live_change_voice_uncle_white)
                findViewById<TextView>(R.id.iv_ll_broke_voice_text)?.text =
                    activityContext?.getString(R.string.change_voice_man)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_ll_broke_voice_icon)?.setImageResource(R.mipmap.live_change_voice_animal_white)
                findViewById<TextView>(R.id.iv_ll_broke_voice_text)?.text =
                    activityContext?.getString(R.string.change_voice_monster)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_ll_broke_voice_icon)?.setImageResource(R.mipmap.live_change_voice_girl_white)
                findViewById<TextView>(R.id.iv_ll_broke_voice_text)?.text =
                    activityContext?.getString(R.string.change_voice_girl)
            }
            0, -1 -> {
                findViewById<ImageView>(R.id.iv_ll_broke_voice_icon)?.setImageResource(R.mipmap.live_change_voice_default_white)
                findViewById<TextView>(R.id.iv_ll_broke_voice_text)?.text =
                    activityContext?.getString(R.string.change_voice)
            }
        }
    }

    /**
     * Tries to open talking before the live session starts, so a missing permission is requested
     * right away. The config turns enableAudio and enableVideo off and passes mVideoRatio on.
     */
    override fun startReally() {
        openCommunication()
        getIAddxPlayer()?.startLive(RtcConfig().apply {
            enableAudio = false
            enableVideo = false
            videoRatio = mVideoRatio
        })
    }

    override fun onClick(v: View?) {
        // The base click handling runs first; the ids below are handled only in this view.
        super.onClick(v)
        when(v?.id){
            R.id.ll_doorbell_communication_btn -> {
                mCommunicationOpen = !mCommunicationOpen
                changeCommunication()
            }
            R.id.ll_doorbell_stop_btn -> {
                // Posts an empty string on the RxBus tag EVENT_STOP_DOORBELL_VOICE before telling
                // the listener to stop. The open button posts the same event.
                RxBus.getDefault().post("", "EVENT_STOP_DOORBELL_VOICE")
                mListener?.stopPlay()
            }
            R.id.ll_doorbell_voice_btn -> {
                mIsVoiceIsHandlesetMode = !mIsVoiceIsHandlesetMode
                changeVoiceMode()
            }
            R.id.ll_doorbell_open_btn -> {
                RxBus.getDefault().post("", "EVENT_STOP_DOORBELL_VOICE")
                // startPlay is called only when the player is neither playing nor preparing, so a
                // second press during a connect does not start a second session. The flags are set
                // in either case.
                mIsAccept = true
                mIsOpen = true
                if (!isPlaying() && !isPrepareing()) {
                    startPlay()
                }
            }
            R.id.ll_broke_voice_btn -> {
                // Builds a full-screen bottom dialog with one callback per voice option. The apply
                // block shows the checkmark for the current type; for -1 or any value outside 0 to
                // 3, no option is marked.
                CustomLayoutDialog.Builder(context)
                    .fullScrren(true)
                    .layout(R.layout.dialog_broke_voice_choice)
                    .layoutToBottom()
                    .click(R.id.ll_broke_voice_normal, ClickNormal(this))
                    .click(R.id.ll_broke_voice_uncle, ClickUncle(this))
                    .click(R.id.ll_broke_voice_animor, ClickAnimal(this))
                    .click(R.id.ll_broke_voice_girl, ClickGirl(this))
                    .apply {
                        when (mCurrentBrokeVoice) {
                            0 -> {
                                setVisiable(R.id.tv_broke_voice_normal_choice, View.VISIBLE)
                            }
                            1 -> {
                                setVisiable(R.id.tv_broke_voice_uncle_choice, View.VISIBLE)
                            }
                            2 -> {
                                setVisiable(R.id.tv_broke_voice_animor_choice, View.VISIBLE)
                            }
                            3 -> {
                                setVisiable(R.id.tv_broke_voice_girl_choice, View.VISIBLE)
                            }
                        }
                    }
                    .build().show()
            }
        }
    }

    /**
     * Dialog callback for the normal voice (index 0): applies the index to the player and this
     * view, then dismisses the dialog. The three classes below do the same with 1, 2 and 3.
     */
    class ClickNormal(private val videoView: DoorbellPushLiveAddxVideoView) :
        CustomLayoutDialog.CallBack {
        override fun onChildClick(dialog: CustomLayoutDialog?, view: View?) {
            videoView.getIAddxPlayer()?.changeVoice(0)
            videoView.setBrokeVoiceBtnInExpend(0,0)
            dialog?.dismiss()
        }

    }

    class ClickUncle(private val videoView: DoorbellPushLiveAddxVideoView) :
        CustomLayoutDialog.CallBack {
        override fun onChildClick(dialog: CustomLayoutDialog?, view: View?) {
            videoView.getIAddxPlayer()?.changeVoice(1)
            videoView.setBrokeVoiceBtnInExpend(1,1)
            dialog?.dismiss()
        }

    }

    class ClickAnimal(private val videoView: DoorbellPushLiveAddxVideoView) :
        CustomLayoutDialog.CallBack {
        override fun onChildClick(dialog: CustomLayoutDialog?, view: View?) {
            videoView.getIAddxPlayer()?.changeVoice(2)
            videoView.setBrokeVoiceBtnInExpend(2,2)
            dialog?.dismiss()
        }

    }

    class ClickGirl(private val videoView: DoorbellPushLiveAddxVideoView) :
        CustomLayoutDialog.CallBack {
        override fun onChildClick(dialog: CustomLayoutDialog?, view: View?) {
            videoView.getIAddxPlayer()?.changeVoice(3)
            videoView.setBrokeVoiceBtnInExpend(3,3)
            dialog?.dismiss()
        }

    }

    /**
     * indexCount picks the icon from the four-entry array, so it must be between 0 and 3 or the
     * lookup throws. The icon set here replaces the one from setBrokeVoiceBtn, so index 0 ends
     * with the normal icon, not the default one. The loop then highlights one row: for indexCount
     * = 2, the third text gets theme_color and its checkbox is shown, and the other three get
     * color_333333 with their checkboxes gone.
     */
    private fun setBrokeVoiceBtnInExpend(brokeType: Int,indexCount:Int) {
        getIAddxPlayer()?.changeVoice(brokeType)
        setBrokeVoiceBtn(brokeType)
        val integers = intArrayOf(R.mipmap.live_change_voice_normal_white, R.mipmap.live_change_voice_uncle_white, R.mipmap.live_change_voice_animal_white, R.mipmap.live_change_voice_girl_white)

        findViewById<ImageView>(R.id.iv_ll_broke_voice_icon).setImageResource(integers[indexCount])

        // These rows are looked up on this view, not on the dialog. Any lookup may return null,
        // and the safe calls in the loop skip that row.
        val tvNormalText = findViewById<TextView>(R.id.tv_broke_voice_normal_text)
        val tvUncleText = findViewById<TextView>(R.id.tv_broke_voice_uncle_text)
        val tvAnimorText = findViewById<TextView>(R.id.tv_broke_voice_animor_text)
        val tvGirlText = findViewById<TextView>(R.id.tv_broke_voice_girl_text)
        val tvNormalChoice = findViewById<MaterialCheckBox>(R.id.tv_broke_voice_normal_choice)
        val tvUncleChoice = findViewById<MaterialCheckBox>(R.id.tv_broke_voice_uncle_choice)
        val tvAnimorChoice = findViewById<MaterialCheckBox>(R.id.tv_broke_voice_animor_choice)
        val tvGirlChoice = findViewById<MaterialCheckBox>(R.id.tv_broke_voice_girl_choice)

        val textViews = arrayOf(tvNormalText, tvUncleText, tvAnimorText, tvGirlText)
        val checkboxs = arrayOf(tvNormalChoice, tvUncleChoice, tvAnimorChoice, tvGirlChoice)

        for (index in textViews.indices) {
            Logger.d("DoorbellPushLiveAddxVideoView","index----$index--indexCount:$indexCount"+"--resources:${resources==null}")
            if (indexCount==index) {
                textViews[index]?.setTextColor(resources.getColor(R.color.theme_color))
                checkboxs[index]?.setVisibility(View.VISIBLE)
            } else {
                textViews[index]?.setTextColor(resources.getColor(R.color.color_333333))
                checkboxs[index]?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * When open, the talk and output buttons and the center container are shown, and the open
     * button is removed. The voice-changer button is shown only if DoorbellVoiceSupport supports
     * it for this device. When closed, only the open button stays visible and the center container
     * becomes INVISIBLE, so it keeps its space.
     */
    fun setVoipEitherInAppUiVisableStatusUi() {
        if (mIsOpen) {
            findViewById<LinearLayout>(R.id.ll_doorbell_communication_btn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_doorbell_voice_btn).visibility = View.VISIBLE
            // The !! throws if no device bean is set.
            if (DoorbellVoiceSupport.support.isSupportDoorbellBrokeVoice(getDataSourceBean()!!)) {
                findViewById<LinearLayout>(R.id.ll_broke_voice_btn).visibility = View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.ll_broke_voice_btn).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.ll_doorbell_open_btn).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_player_center_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_doorbell_communication_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_doorbell_voice_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_broke_voice_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_doorbell_open_btn).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_player_center_container).visibility = View.INVISIBLE
        }

    }

    /**
     * Controls are disabled while connecting. Visibility is applied again here, so a connect after
     * the open button shows the open-state controls.
     */
    override fun changeUIToConnecting() {
        super.changeUIToConnecting()
        setUiEnableWhenPlayerStatusChange(false)
        setVoipEitherInAppUiVisableStatusUi()
    }

    override fun changeUIToError(opt: Int?) {
        super.changeUIToError(opt)
        setUiEnableWhenPlayerStatusChange(false)
    }

    /**
     * The base may show the start, fullscreen and sound buttons; this view hides them again in
     * idle and playing states.
     */
    override fun changeUIToIdle() {
        super.changeUIToIdle()
        getStartBtn()?.visibility = View.INVISIBLE
        getFullScreenBtn()?.visibility = View.INVISIBLE
        getSoundBtn()?.visibility = View.INVISIBLE
        setUiEnableWhenPlayerStatusChange(false)
    }

    override fun changeUIToPlaying() {
        super.changeUIToPlaying()
        // Pushes the stored voice-changer type through setBrokeVoice again each time playback
        // starts, which also redraws the button.
        setBrokeVoice(mCurrentBrokeVoice)
        getStartBtn()?.visibility = View.INVISIBLE
        getFullScreenBtn()?.visibility = View.INVISIBLE
        getSoundBtn()?.visibility = View.INVISIBLE
        setUiEnableWhenPlayerStatusChange(true)
    }

    /**
     * Only the talk, output and voice-changer buttons are switched here, and only the talk button
     * also has its clickable flag changed. The stop and open buttons stay usable in every state.
     */
    fun setUiEnableWhenPlayerStatusChange(enable: Boolean) {
        if (enable) {
            findViewById<LinearLayout>(R.id.ll_doorbell_communication_btn).isClickable = true
            findViewById<LinearLayout>(R.id.ll_doorbell_communication_btn).isEnabled = true
            findViewById<LinearLayout>(R.id.ll_doorbell_voice_btn).isEnabled = true
            findViewById<LinearLayout>(R.id.ll_broke_voice_btn).isEnabled = true
            mPlayerBottomOpt?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_doorbell_communication_btn).isClickable = false
            findViewById<LinearLayout>(R.id.ll_doorbell_communication_btn).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_doorbell_voice_btn).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_broke_voice_btn).isEnabled = false
            mPlayerBottomOpt?.visibility = View.GONE
        }
    }

    override fun normalLayoutId()= R.layout.layout_doorbell_push_live_webrtc_player_normal

    override fun fullLayoutId() = R.layout.layout_webrtc_player_full

    /**
     * Returns the base view's mBitmap as it is.
     */
    fun getDoorbellBackgroundImg() = mBitmap
}
