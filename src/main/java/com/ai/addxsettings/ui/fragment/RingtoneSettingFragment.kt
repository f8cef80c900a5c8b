/*
 * Shows and edits a device's mechanical chime settings: an on/off switch, a chime-length seek bar,
 * a play-test button and an indoor-unit pairing entry. onViewCreated takes the device from the
 * hosting DeviceSettingActivity, sets visibility from DeviceAttributes, tags the switch and the
 * seek bar with request keys, and then calls updateUi to fill the controls from the cached user
 * config. User changes are built into a UserConfigBean and sent through
 * DeviceConfigViewModel.setDeviceConfig under the control's tag. The fragment then reacts to the
 * (key, state) pairs that come back on setConfigLiveData, and to the play-test states on
 * mAuditionData, by showing spinners, rolling the switch back, showing dialogs or refreshing the
 * UI.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.DeviceCategoryUtils
import com.ai.addxbase.UserConfigUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.mvvm.WebViewActivity
import com.ai.addxbase.util.GuideUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.ai.webpage.WebViewManager
import com.base.resmodule.view.MyToolBar
import kotlin.math.roundToInt

/**
 * Depends on being hosted by DeviceSettingActivity, because its activity is cast to that type to
 * read the device and to call refreshing.
 */
class RingtoneSettingFragment : SwipeDismissFragment() {

    /**
     * Lowest seek-bar progress accepted, in hundredths of a second, so a chime never runs shorter
     * than 0.2 s.
     */
    private var minSize = 20

    /**
     * Only set once onViewCreated finds a device, so no method that uses it may run after the
     * early dismiss for a missing device.
     */
    private lateinit var mMineViewModel: DeviceConfigViewModel

    private var device: DeviceBean? = null
    /**
     * Cached config as of the last updateUi call; the dialogs read the switch state from it, so it
     * can lag behind a request that is still in flight.
     */
    private var config: UserConfigBean? = null

    /**
     * Sends progress × 10 as the duration, keyed by the seek bar's tag. For example, progress 50
     * (shown as 0.5s) is sent as 500, so the stored value is the shown seconds × 1000. device!!
     * relies on onViewCreated having returned early when there was no device.
     */
    private fun setDeviceVoiceSize(size: Int) {
        UserConfigBean().apply {
            serialNumber = device!!.serialNumber
            mechanicalDingDongDuration = size * 10
        }.let {
            mMineViewModel.setDeviceConfig(requireView().findViewById<SeekBar>(R.id.ring_seekbar).tag as String, it)
        }
    }

    /**
     * 把铃声时长换算为秒，并限制在 minSize 和进度条最大值之间
     */
    private fun getRoundingNumber(mechanicalDingDongDuration: Int?): Double {
        // Null returns 0.0 straight away, which puts the bar at 0. Otherwise, for example, 500 →
        // 50 → 0.5; 100 → 10 is raised to minSize and gives 0.2; a value above the bar's max is
        // lowered to max/100.
        val l = if (mechanicalDingDongDuration == null) {
            return 0.0
        } else {
            val time = mechanicalDingDongDuration / 10
            when {
                time < minSize -> minSize
                time > requireView().findViewById<SeekBar>(R.id.ring_seekbar).max ->
                    requireView().findViewById<SeekBar>(R.id.ring_seekbar).max
                else -> time
            }
        }
        return 1.0 * l * 0.01
    }

    /**
     * Called once at setup and again after each successful request. It re-reads the cached config
     * on every call, so it also corrects any optimistic switch or bar state against what is
     * cached.
     */
    private fun updateUi() {
        config = device?.serialNumber?.let {
            UserConfigUtils.getCacheConfigOrNull(it)
        }
        //不支持机械铃的情况下隐藏铃声设置
        if (device == null || device?.isSupportMechanicalDingDong() != true) {
            requireView().findViewById<LinearLayout>(R.id.ll_ring_group).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_tip1).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
        } else {
            //机械铃
            if (device?.chargingMode == 1) {
                if (UserConfigUtils.isMechanicalDingDongSwitch(config)) {
                    requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone)
                        .setSwitchCheck(true)
                    requireView().findViewById<ConstraintLayout>(R.id.cl_ring_seekbar).visibility =
                        View.VISIBLE
                    // The progress and label are set in a posted runnable, so they are applied on
                    // a later main-thread pass. Setting progress here fires RingSeekBarListener
                    // with fromUser false, which updates the label but sends nothing.
                    requireView().findViewById<SeekBar>(R.id.ring_seekbar).post {
                        requireView().findViewById<SeekBar>(R.id.ring_seekbar).progress =
                            (getRoundingNumber(config?.mechanicalDingDongDuration) * 100).roundToInt()
                        requireView().findViewById<TextView>(R.id.ring_size).text =
                            "${getRoundingNumber(config?.mechanicalDingDongDuration)}s"
                    }
                } else {
                    requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone)
                        .setSwitchCheck(false)
                    requireView().findViewById<ConstraintLayout>(R.id.cl_ring_seekbar).visibility =
                        View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
                // The icon and the text share one listener, so a tap on either starts the same
                // play test; its progress comes back through mAuditionData.
                val listener = View.OnClickListener {
                    mMineViewModel.audition(device!!.serialNumber)
                }
                requireView().findViewById<ImageView>(R.id.iv_ring_audition)
                    .setOnClickListener(listener)
                requireView().findViewById<TextView>(R.id.tv_ring_audition).setOnClickListener(listener)

            }
            //chargingMode 不为 1 时隐藏开关并显示提示
            else {
                // Hides the switch and the seek-bar row, then turns the play-test row into a
                // disabled-looking notice with a missing-library icon and a help link.
                requireView().findViewById<LinearLayout>(R.id.ll_ring_seekbar).visibility =
                    View.GONE
                requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tv_ring_tips).text =
                    requireContext().getString(R.string.mechanical_chime_switch)
                requireView().findViewById<TextView>(R.id.tv_ring_audition).text =
                    requireContext().getString(R.string.mechanical_chime_switch_error)
                requireView().findViewById<ImageView>(R.id.iv_ring_audition)
                    .setImageResource(R.mipmap.library_missing)
                requireView().findViewById<TextView>(R.id.tv_ring_audition)
                    .setTextColor(resources.getColor(R.color.primary_dark_material_light))
                requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_tip).highlightColor = Color.TRANSPARENT
                requireView().findViewById<TextView>(R.id.tv_tip).movementMethod =
                    LinkMovementMethod.getInstance()
                // Drops the string's last two characters before getSingleSpanClick builds the text
                // with the link resource and a tap handler; the handler makes only the link part
                // clickable.
                val text = requireContext().getString(R.string.mechanical_chime_switch_error_text)
                    .dropLast(2)
                requireView().findViewById<TextView>(R.id.tv_tip).text =
                    StringUtils.getSingleSpanClick(
                        text, requireContext().getString(R.string.mechanical_chime_switch_error_text_link), -15432476
                    ) {
                        val activity = activity ?: return@getSingleSpanClick
                        // intent and intent1 are the same activity Intent object, so both the
                        // serial number and the device bean are added to it before it goes to
                        // WebViewActivity with request code 1000.
                        val intent = activity.intent
                        intent.putExtra("DEVICE_SERIAL_NO", device?.serialNumber)

                        val url = GuideUtils.getInstance().getDoorbellGuide(false)
                        val intent1 = activity.intent
                        intent1.putExtra("DEVICE_BEAN", device)
                        WebViewActivity.startResultWithLoadParams(activity, url, "", 1000, intent1)
                    }
            }
        }
    }

    /**
     * Keeps the label in step with the bar and, for user drags, sends the new length.
     */
    private inner class RingSeekBarListener :
        SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, p: Int, fromUser: Boolean) {
            // Clamps to [minSize, max]; for example, p = 5 becomes 20 and the label shows 0.2s.
            val progress = when {
                p >= minSize && p <= seekBar.max -> {
                    p
                }

                p < minSize -> {
                    minSize
                }

                p > seekBar.max -> {
                    seekBar.max
                }

                else -> {
                    p
                }
            }
            requireView().findViewById<TextView>(
                R.id.ring_size
            ).text = "${0.01 * progress}s"
            // Programmatic progress changes stop here, so updateUi does not cause requests. Each
            // user step during a drag sends a request, because nothing waits for
            // onStopTrackingTouch.
            if (!fromUser) {
                return
            }
            setDeviceVoiceSize(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}

    }

    /** A new chime length is being sent: the chime rings once so it can be heard. */
    private fun playAudition() {
        device?.serialNumber?.let { mMineViewModel.audition(it) }
    }

    /**
     * After a chime length was sent: if the chime is switched off it will not ring, which the
     * user is told.
     */
    private fun showCannotOpenRingtoneDialog() {
        // Checks the cached config, so the notice appears only when that config says the switch is
        // off.
        if (UserConfigUtils.isMechanicalDingDongSwitch(config)) {
            return
        }
        val context = activity ?: return
        CommonCornerDialog(context)
            .setTitleText(R.string.mechanical_chime_switch_pop_title)
            .setMessage(R.string.mechanical_chime_switch_error)
            .setRightText(R.string.confirm)
            .show()
    }

    private fun stopAudition() {
        // Puts back the play icon and ends the infinite rotation started in the LOADING branch of
        // the audition observer.
        requireView().findViewById<ImageView>(R.id.iv_ring_audition)
            .setImageResource(R.mipmap.ic_device_play)
        requireView().findViewById<ImageView>(R.id.iv_ring_audition).clearAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ringtone_setting
    }

    override fun onBackPressed(): Boolean {
        // Asks the host activity to refresh before the normal back handling; this throws if the
        // host is not a DeviceSettingActivity.
        val deviceSettingActivity = activity as DeviceSettingActivity
        deviceSettingActivity.refreshing()
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyToolBar>(R.id.my_tool_bar).setTitle(
            requireContext().getString(R.string.chime_setting_title)
        ).setOnLeftClickListener {
            // Mirrors onBackPressed: it dismisses the fragment and then refreshes the host.
            onDismiss()
            (this.activity as DeviceSettingActivity).refreshing()
        }.setLeftDrawable(R.mipmap.ic_arrow_black).setBackgroundColor(
            Color.WHITE
        )

        // With no device the fragment closes before the view model and listeners are set up, so no
        // handler here can run with a null device.
        device = (activity as DeviceSettingActivity).device
        if (device == null) {
            onDismiss()
            return
        }
        mMineViewModel = ViewModelUtils.get(DeviceConfigViewModel::class.java, this)

        // Only reveals controls whose attribute names are listed as modifiable; updateUi can still
        // hide the same views when mechanical chimes are not supported.
        DeviceAttributes.INSTANCE.attributes?.modifiableAttributes?.let {
            for (item in it) {
                when (item.name) {
                    "mechanicalDingDongSwitch" -> {
                        requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_tip1).visibility = View.VISIBLE
                    }
                    "mechanicalDingDongDuration" -> {
                        requireView().findViewById<LinearLayout>(R.id.ll_ring_group).visibility =
                            View.VISIBLE
                    }
                }
            }
        }
        //支持室内机配对才显示
        if (DeviceAttributes.INSTANCE.supportIndoor == true) {
            requireView().findViewById<CommonSettingItemView>(R.id.cs_pair).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_tip2).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CommonSettingItemView>(R.id.cs_pair).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_tip2).visibility = View.GONE
        }
        // These tags are the keys sent with each request and matched again in setConfigLiveData,
        // so they must be set before updateUi and before any listener can fire.
        requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone).tag =
            "KEY_RING_TONE"
        requireView().findViewById<SeekBar>(R.id.ring_seekbar).tag =
            "KEY_RING_RONE_VOICE_SIZE"

        updateUi()


        // The isPressed check ignores programmatic changes such as setSwitchCheck in updateUi and
        // the rollback toggle on error, so only real taps send a switch request.
        requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone)
            .setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@OnCheckedChangeListener
                }
                UserConfigBean().apply {
                    serialNumber = device!!.serialNumber
                    mechanicalDingDongSwitch = if (isChecked) 1 else 0
                }.let {
                    mMineViewModel.setDeviceConfig(requireView().findViewById<CommonSettingItemView>(
                        R.id.switch_ringtone
                    ).tag as String, it
                    )
                }
            })
        requireView().findViewById<SeekBar>(R.id.ring_seekbar)
            .setOnSeekBarChangeListener(RingSeekBarListener())
        requireView().findViewById<CommonSettingItemView>(R.id.cs_pair).setOnClickListener {
            val url = GuideUtils.getInstance().getIndoorUnitGuide()
            WebViewActivity.start(activity, url, "", true, device)
        }

        // Each emission is a pair whose second value is a request state; only that state is used
        // here.
        mMineViewModel.mAuditionData.observe(viewLifecycleOwner) { pair ->
            when (pair.second) {
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    stopAudition()
                }

                RxViewModel.State.LOADING -> {
                    requireView().findViewById<ImageView>(R.id.iv_ring_audition)
                        .setImageResource(R.mipmap.rotate_juhua)
                    // Spins the icon about its own centre, one turn every 2000 ms, with no end
                    // until stopAudition clears it.
                    val animation = RotateAnimation(
                        0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    animation.interpolator = LinearInterpolator()
                    animation.duration = 2000
                    animation.repeatCount = Animation.INFINITE
                    requireView().findViewById<ImageView>(R.id.iv_ring_audition)
                        .startAnimation(animation)
                }

                RxViewModel.State.SUCCESS -> {
                    stopAudition()
                }
            }
        }

        // it.first is the tag key from setDeviceConfig, which tells switch requests from duration
        // requests.
        mMineViewModel.setConfigLiveData.observe(viewLifecycleOwner){
            when (it.second) {
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    //请求失败
                    ToastUtils.showShort(R.string.open_fail_retry)
                    // A failed switch request toggles the control back, because the tap has
                    // already flipped it, and clears its spinner.
                    if (it.first == "KEY_RING_TONE") {
                        //切换按钮
                        requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone).toggle()
                        requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone).setLoadingState(0)

                        // When the cached config still says off, a failed switch-on request gets a
                        // dialog whose Help button opens the ringtone-setting article.
                        if (!UserConfigUtils.isMechanicalDingDongSwitch(config)) {
                            val dialog = activity?.let { ct -> CommonCornerDialog(ct)}
                            dialog?.setCanceledOnTouchOutside(false)
                            if (dialog != null) {
                                dialog.setTitleText(R.string.mechanical_chime_switch_pop_title)
                                    .setMessage(
                                        AppConfigHolder.resConfig(R.string.mechanical_chime_switch_pop_content)
                                            .configWith(DeviceCategoryUtils.getDeviceCategray(device))
                                    )
                                    .setLeftText(R.string.cancel)
                                    .setRightText(
                                        R.string.mechanical_chime_switch_pop_helpbt
                                    )
                                    .setLeftClickListener {
                                        dialog.dismiss()
                                    }.setRightClickListener {
                                        WebViewManager.getInstance().showArticles(activity, WebViewManager.Article.RINGTONE_SETTING)
                                        dialog.dismiss()
                                    }
                                dialog.show()
                            }
                        }
                    } else {
                        showCannotOpenRingtoneDialog()
                    }
                }

                RxViewModel.State.LOADING -> {
                    // 请求中
                    if (it.first == "KEY_RING_TONE") {
                        requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone).setLoadingState(1)
                    } else {
                        // Every duration request, and so every drag step, also starts a play test,
                        // so the chime can be heard at its new length.
                        playAudition()
                    }
                }

                RxViewModel.State.SUCCESS -> {
                    //请求成功
                    if (it.first == "KEY_RING_TONE") {
                        requireView().findViewById<CommonSettingItemView>(R.id.switch_ringtone).setLoadingState(0)
                        // Re-applies the cached config, which can move the bar or hide it to match
                        // the new switch state.
                        updateUi()
                    } else {
                        // After a successful duration change, the user is told if the chime is off
                        // and will not ring.
                        showCannotOpenRingtoneDialog()
                        updateUi()
                    }
                }
            }
        }
    }

    companion object {

    }
}
