/*
 * Shows and edits a camera's motion-detection settings: the detection switch, sensitivity, person
 * detection, sport tracking, recording duration and resolution, and the shooting-interval
 * cooldown. Each user choice builds a small UserConfigBean or CooldownEntry and hands it to
 * deviceConfigViewModel. Progress comes back through three LiveData observers registered in
 * addListeners, which toggle a row's spinner and, on success of a general setting, reload the
 * cached config and rerun updateUi. Rows are tagged in initView with the same key strings that are
 * sent as request keys, so a reply's key can find its row. updateUi maps config fields onto
 * switches, texts and visibility, and it also writes defaults back into config.
 */
package com.ai.addxsettings.ui

import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.TimeUtils
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.request.CooldownEntry
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.ADDXSettings
import com.ai.addxsettings.R
import com.ai.addxsettings.R.string
import com.ai.addxsettings.dialog.CommonBottomDialog
import java.util.Locale

/**
 * Acts as its own listener for every switch and clickable row, and picks the action by the row's
 * view id in onCheckedChanged and onClick.
 */
class MotionDetectionActivity : BaseDeviceConfigActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Each setting row gets a string tag in initView. That same string is the request key, and
     * showLoadingWithKey finds the row by it to toggle its spinner.
     */
    private lateinit var mSwitchMotionDetectionItem: CommonSettingItemView

    private lateinit var mDetectionSensitivityItem: CommonSettingItemView

    private lateinit var mResolutionItem: CommonSettingItemView

    private lateinit var mRecordDurationItem: CommonSettingItemView

    private lateinit var mShootingIntervalItem: CommonSettingItemView

    private lateinit var mSwitchItemDetectionPerson: CommonSettingItemView

    /**
     * Wraps the duration and resolution rows. It is shown only while detection is on and the
     * ADDXSettings builder flag isDisableDurationAndResolution is off.
     */
    private lateinit var mRecordGroup: View

    private lateinit var mSportTrack: CommonSettingItemView

    private lateinit var mSportTrackModeItem: CommonSettingItemView

    private lateinit var mSportTrackDesc: TextView

    /**
     * Hidden for devices without isSupportSportAuto, and again by updateSportTrackAndModeTips
     * whenever detection is off.
     */
    private lateinit var mSportTrackGroup: View

    /**
     * Visible only when the detection switch is on and recording is off; see updateRecordTips.
     */
    private lateinit var tvRecordVideoTips: TextView
    private lateinit var mSwitchShootingIntervalItem : CommonSettingItemView
    /**
     * mInterval and mIntervalTextView are always shown or hidden together, by onCoolDownChanged
     * and onDetectionSwitcherChanged.
     */
    private lateinit var mInterval : View
    private lateinit var mIntervalTextView : TextView
    /**
     * Set when the user starts switching detection off. While it is set, updateUi leaves the
     * shooting-interval rows as they are.
     */
    private var mState = false

    override fun getToolBarTitle(): String {
        return getString(string.motion_detection)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_motion_detecion
    }

    /**
     * Forces recording on before the config loads. If detection is on but recording is off, it
     * sends needMotion 0 and needVideo 1 and shows a notice. If only recording is off, it sends
     * needVideo 1 alone. loadDeviceConfigAndUpdateUI runs last, after these requests have been
     * issued.
     */
    override fun loadBgData() {
        super.loadBgData()
        if (DeviceConfigHelp.isMotionDetectionOpen(config)
            && !DeviceConfigHelp.isRecordOpen(config)
        ) {
            // 关闭移动侦测
            setMotionDisable()
            // 开启录制
            setRecordVideoEnable()
            // 展示弹框
            showOpenRecordVideoDialog()
        } else if (!DeviceConfigHelp.isRecordOpen(config)) {
            // 开启录制
            setRecordVideoEnable()
        }
        loadDeviceConfigAndUpdateUI()
    }

    /**
     * Sends a partial config with needMotion 0. motionSensitivity is set to 1 only when config has
     * no value for it; otherwise the field is left unset.
     */
    private fun setMotionDisable() {
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        userConfigBean.needMotion = 0
        if (config == null || config.motionSensitivity == null) {
            userConfigBean.motionSensitivity = 1
        }
        deviceConfigViewModel.setDeviceConfig("KEY_NEED_MOTION", userConfigBean)
    }

    private fun setRecordVideoEnable() {
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        userConfigBean.needVideo = 1
        // A duration is attached only when config has none, meaning a null config or videoSeconds
        // 0. The auto label maps to -1, and any other row text, such as "15s", is parsed by
        // TimeUtils.getTimeByStr.
        if (config == null || config.videoSeconds == 0) {
            if (getString(string.auto).equals(mRecordDurationItem.descText, true)) {
                //自动录像
                userConfigBean.videoSeconds = -1
            } else {
                userConfigBean.videoSeconds =
                    TimeUtils.getTimeByStr(mRecordDurationItem.descText)
            }
        }
        // The setConfigLiveData observer returns early for this key, so enabling recording shows
        // no spinner and no toast.
        deviceConfigViewModel.setDeviceConfig("KEY_NEED_VIDEO", userConfigBean)
    }


    /**
     * The tags assigned here must match the keys passed to setDeviceConfig and the keys read by
     * showLoadingWithKey. Otherwise a reply cannot find its row.
     */
    override fun initView() {
        mSwitchMotionDetectionItem = findViewById(R.id.switch_motion_detection)
        mSwitchMotionDetectionItem.tag = "KEY_NEED_MOTION"
        mDetectionSensitivityItem = findViewById(R.id.rl_detection_sensitivity)
        mDetectionSensitivityItem.tag = "KEY_MOTION_SENSITIVITY"

        //人体侦测
        mSwitchItemDetectionPerson = findViewById(R.id.detection_person)
        mSwitchItemDetectionPerson.tag = "KEY_PERSON_DETECTION_ENABLE"
        // Hidden when the device lacks person detection. onDetectionSwitcherChanged re-shows it
        // only for supporting devices.
        mSwitchItemDetectionPerson.visibility =
            if (device.isSupportPersonDetect) View.VISIBLE else View.GONE
        mRecordGroup = findViewById(R.id.record_group)
        mSwitchShootingIntervalItem = findViewById(R.id.switch_shooting_interval)
        mShootingIntervalItem = findViewById(R.id.shooting_interval)
        mInterval = findViewById(R.id.shooting_interval_detail)
        mShootingIntervalItem.tag = "KEY_SHOOTING_INTERVAL"
        mSwitchShootingIntervalItem.tag = "KEY_SHOOTING_INTERVAL_SWITCH"
        mIntervalTextView = findViewById(R.id.tv_interval)
        mRecordDurationItem = findViewById(R.id.rl_record_duration)
        mRecordDurationItem.tag = "KEY_VIDEO_SECONDS"
        mResolutionItem = findViewById(R.id.video_resolution_cloud)
        mResolutionItem.tag = "KEY_RESOLUTION"
        // The label is set from device.is720P before any config arrives. After that, the
        // resolution observer keeps it current.
        mResolutionItem.descText = getString(
            if (device.is720P()) string.ratio_720p
            else string.video_hb
        )

        tvRecordVideoTips = findViewById(R.id.tv_record_video_tips)
        //运动跟踪
        mSportTrackGroup = findViewById(R.id.sport_track_group)
        mSportTrack = findViewById(R.id.sport_auto_track)
        mSportTrack.tag = "KEY_SPORT_TRACK"
        mSportTrackModeItem = findViewById(R.id.sport_track_mode)
        mSportTrackModeItem.tag = "KEY_SPORT_TRACK_MODE"
        mSportTrackDesc = findViewById(R.id.sport_track_desc)

        if (!device.isSupportSportAuto) {
            mSportTrackGroup.visibility = View.GONE
        }

    }

    /**
     * Does nothing until config is loaded. Order matters here: onDetectionSwitcherChanged sets the
     * detection switch before onRecordSwitcherChanged runs, and both call updateRecordTips, which
     * reads that switch.
     */
    override fun updateUi() {
        if (config == null) return
        onDetectionSwitcherChanged(DeviceConfigHelp.isMotionDetectionOpen(config))
        onSportAutoTrackChanged(DeviceConfigHelp.isSportTrackOpen(config))
        // Once the user has begun turning detection off, mState stays true, so later refreshes
        // skip the cooldown rows.
        if (!mState) {
            onCoolDownChanged(DeviceConfigHelp.isCoolDownOpen(config),config)
            mState = false
        }
        // A null or 0 motionTrackMode shows action tracking, and any other value shows human
        // tracking. This matches indexes 0 and 1 in the mode picker.
        mSportTrackModeItem.setDescText(
            if (config.motionTrackMode == null || config.motionTrackMode == 0) string.action_tracking else string.human_tracking
        )
        onRecordSwitcherChanged(DeviceConfigHelp.isRecordOpen(config))

        mSwitchItemDetectionPerson.setSwitchCheck(DeviceConfigHelp.isPersonDetectionOpen(config))
        mDetectionSensitivityItem.setDescText(sensitivityStr())
        // Normalizes config in place: a missing or zero duration becomes -1, which is shown as the
        // auto label.
        if (config.videoSeconds == null || config.videoSeconds == 0) {
            config.videoSeconds = -1
        }
        if (config.videoSeconds == -1) {
            mRecordDurationItem.setDescText(getString(string.auto))
        } else {
            // For example, 15 becomes "15s". Locale.ROOT keeps ASCII digits, so the text matches
            // the picker entries and the picker's equality check works.
            mRecordDurationItem.setDescText(String.format(Locale.ROOT, "%ds", config.videoSeconds))
        }

        // Only writes a default into config; nothing in this screen displays alarmSeconds.
        if (config.alarmSeconds == null || config.alarmSeconds == 0) {
            config.alarmSeconds = if (device.`isSupportRocker`) 10 else 5
        }
    }

    /**
     * Maps 3 to low, 2 to medium, and 1 or any other value to high. A missing or zero sensitivity
     * is first written back into config as 1.
     */
    private fun sensitivityStr(): String {
        if (config.motionSensitivity == null || config.motionSensitivity == 0) {
            config.motionSensitivity = 1
        }
        return if (config.motionSensitivity == 3) {
            getString(string.low)
        } else if (config.motionSensitivity == 2) {
            getString(string.medium)
        } else if (config.motionSensitivity == 1) {
            getString(string.high)
        } else {
            getString(string.high)
        }

    }

    /**
     * Both buttons only dismiss the dialog. The recording request was already sent by loadBgData.
     */
    private fun showOpenRecordVideoDialog() {
        val commonCornerDialog = CommonCornerDialog(this)
        commonCornerDialog.setCanceledOnTouchOutside(false)
        commonCornerDialog.setMessage(string.close_motion_detection_tip)
            .setLeftText(string.cancel)
            .setRightText(string.go_open)
            .setLeftClickListener { commonCornerDialog.dismiss() }
            .setRightClickListener { commonCornerDialog.dismiss() }
        commonCornerDialog.show()
    }

    override fun addListeners() {
        super.addListeners()
        mResolutionItem.setOnClickListener(this)
        mSwitchMotionDetectionItem.setOnCheckedChangeListener(this)
        mSwitchItemDetectionPerson.setOnCheckedChangeListener(this)
        mSwitchShootingIntervalItem.setOnCheckedChangeListener(this)
        mSportTrack.setOnCheckedChangeListener(this)
        mRecordDurationItem.setOnClickListener(this)
        mShootingIntervalItem.setOnClickListener(this)
        mDetectionSensitivityItem.setOnClickListener(this)
        mSportTrackModeItem.setOnClickListener(this)

        // On LOADING the row's spinner is shown. On failure it toasts and rebuilds the UI from the
        // current config, so a switch the user flipped returns to the stored value. On success
        // config is replaced with the cached copy before the refresh.
        deviceConfigViewModel.setConfigLiveData.observe(this, Observer<Pair<String, RxViewModel.State>> { stringStatePair ->
            val state = stringStatePair?.second ?: RxViewModel.State.ERROR
            val key = stringStatePair.first
            // Requests keyed KEY_NEED_VIDEO come from loadBgData and get no feedback here.
            if ("KEY_NEED_VIDEO" == key) return@Observer
            when (state) {
                RxViewModel.State.LOADING -> showLoadingWithKey(key!!, true)
                RxViewModel.State.NET_ERROR, RxViewModel.State.ERROR -> {
                    ToastUtils.showShort(string.open_fail_retry)
                    showLoadingWithKey(key!!, false)
                    updateUi()
                }
                RxViewModel.State.SUCCESS -> {
                    config = getCacheConfig()
                    showLoadingWithKey(key!!, false)
                    updateUi()
                }
                else -> {
                }
            }
        })

        // The pair's first value is stored as device.recResolution, and the label is recomputed
        // from is720P. Both the failure branch and the success branch do this.
        deviceConfigViewModel.resolutionLiveData.observe(this, Observer{ stringStatePair ->
            val key = mResolutionItem.tag as String
            when (stringStatePair.second ?: RxViewModel.State.ERROR) {
                RxViewModel.State.LOADING -> showLoadingWithKey(key, true)
                RxViewModel.State.NET_ERROR, RxViewModel.State.ERROR -> {
                    ToastUtils.showShort(string.open_fail_retry)
                    showLoadingWithKey(key, false)
                    showLoadingWithKey(key, false)
                    device.recResolution = stringStatePair.first
                    mResolutionItem.setDescText(getString(if (device.is720P()) string.ratio_720p else string.video_hb))
                }
                RxViewModel.State.SUCCESS -> {
                    showLoadingWithKey(key, false)
                    device.recResolution = stringStatePair.first
                    mResolutionItem.setDescText(getString(if (device.is720P()) string.ratio_720p else string.video_hb))
                }
                else -> {
                }
            }
        })
        // pair.first picks the row. A non-zero value targets the interval row (setInterval passes
        // 1), and zero targets the switch row (setIntervalEnable passes 0). A null state is
        // ignored.
        deviceConfigViewModel.mIntervalLiveData.observe(this, Observer<Pair<Int,RxViewModel.State>>{ pair ->
            when (pair.second ?: return@Observer) {
                RxViewModel.State.LOADING -> {
                    if (pair.first != 0) {
                        showLoadingWithKey(mShootingIntervalItem.tag.toString(), true)
                    } else {
                        showLoadingWithKey(mSwitchShootingIntervalItem.tag.toString(), true)
                    }

                }
                RxViewModel.State.SUCCESS -> {
                    if (pair.first != 0) {
                        showLoadingWithKey(mShootingIntervalItem.tag.toString(), false)
                    } else {
                        showLoadingWithKey(mSwitchShootingIntervalItem.tag.toString(), false)
                        // After the switch succeeds, the interval row's visibility follows the
                        // switch's checked state.
                        if (mSwitchShootingIntervalItem.isChecked) {
                            mShootingIntervalItem.visibility = View.VISIBLE
                        } else {
                            mShootingIntervalItem.visibility = View.GONE
                        }
                    }
                }
                RxViewModel.State.ERROR -> {
                    if (pair.first != 0) {
                        showLoadingWithKey(mShootingIntervalItem.tag.toString(), false)
                    } else {
                        showLoadingWithKey(mSwitchShootingIntervalItem.tag.toString(), false)
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * Searches under root_setting for the view carrying the key as its tag and casts it to
     * CommonSettingItemView. A loading state of 1 shows the spinner and 0 hides it.
     */
    private fun showLoadingWithKey(key: String, showLoading: Boolean) {
        val view = findViewById<View>(R.id.root_setting).findViewWithTag<View>(key)
        val view1 = view as CommonSettingItemView
        view1.setLoadingState(if (showLoading) 1 else 0)
    }

    /**
     * isPressed is true only during a user touch, so setSwitchCheck calls made by updateUi do not
     * send requests back. The switch's grandparent is taken as the setting row whose id is
     * matched.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!buttonView.isPressed) {
            return
        }
        val view = buttonView.parent.parent as View
        when (view.id) {
            // Turning detection off needs confirmation, so no request is sent until the dialog's
            // Yes button is tapped. Turning it on sends the request at once.
            R.id.switch_motion_detection -> if (!isChecked) {
                mState = true
                showTurnOffDetectionDialog()
            } else {
                setMotionEnable()
            }
            R.id.switch_shooting_interval -> setIntervalEnable()
            R.id.detection_person ->                 //人体侦测
                setDetectionPersonEnable()
            R.id.sport_auto_track ->                 //运动跟踪
            {
                // The UI is updated first and then the request is sent. If the request fails,
                // updateUi restores the switch from config.
                onSportAutoTrackChanged(mSportTrack.isSwitchCheck)
                setSportTrackEnable()
            }
        }
    }

    /**
     * The interval section is shown only when cooldown is open and detection is on. Inside it, the
     * value row is visible only when cooldown.userEnable is true. In both cases the switch and the
     * "<value>s" text are filled, for example 30 becomes "30s".
     */
    private fun onCoolDownChanged(on: Boolean,config: UserConfigBean) {
        if (on && DeviceConfigHelp.isMotionDetectionOpen(config)) {
            mInterval.visibility = View.VISIBLE
            mIntervalTextView.visibility = View.VISIBLE
            if (config.cooldown.userEnable) {
                mShootingIntervalItem.visibility = View.VISIBLE
                mSwitchShootingIntervalItem.setSwitchCheck(config.cooldown.userEnable)
                mShootingIntervalItem.setDescText(
                    "${config.cooldown.value}s"
                )

            } else {
                mShootingIntervalItem.visibility = View.GONE
                mSwitchShootingIntervalItem.setSwitchCheck(config.cooldown.userEnable)
                mShootingIntervalItem.setDescText(
                    "${config.cooldown.value}s"
                )
            }
        } else {
            mInterval.visibility = View.GONE
            mIntervalTextView.visibility = View.GONE
        }
    }

    /**
     * The mode row is hidden whether tracking is on or off. The description shows only while
     * tracking is off.
     */
    private fun onSportAutoTrackChanged(on: Boolean) {
        mSportTrack.setSwitchCheck(on)
        if (on) {
            mSportTrackModeItem.visibility = View.GONE
            mSportTrackDesc.visibility = View.GONE
        } else {
            mSportTrackModeItem.visibility = View.GONE
            mSportTrackDesc.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the switch after the user has flipped it, so 1 means on and 0 means off.
     */
    private fun setSportTrackEnable() {
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        userConfigBean.motionTrack = if (mSportTrack.isSwitchCheck) 1 else 0
        deviceConfigViewModel.setDeviceConfig("KEY_SPORT_TRACK", userConfigBean)
    }

    /**
     * No puts the switch back on without a request. Yes keeps it off and calls setMotionEnable,
     * which reads the now-unchecked switch and sends needMotion 0.
     */
    private fun showTurnOffDetectionDialog() {
        val dialog = CommonCornerDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitleText(string.sure_to_turn_off_detection)
            .setMessage(string.camera_will_not_record)
            .setLeftText(string.no)
            .setRightText(string.yes)
            .setLeftClickListener { onDetectionSwitcherChanged(true); dialog.dismiss() }
            .setRightClickListener {
                onDetectionSwitcherChanged(false)
                setMotionEnable()
                dialog.dismiss()
            }
        dialog.show()
    }

    /**
     * Duration and resolution rows follow the recording state, and the tip is refreshed first.
     */
    private fun onRecordSwitcherChanged(on: Boolean) {
        updateRecordTips()
        if (on) {
            mRecordDurationItem.visibility = View.VISIBLE
            mResolutionItem.visibility = View.VISIBLE
        } else {
            mRecordDurationItem.visibility = View.GONE
            mResolutionItem.visibility = View.GONE
        }
    }

    /**
     * The tip shows only when the detection switch is on and recording is off; every other
     * combination hides it.
     */
    private fun updateRecordTips() {
        val motionOpen = mSwitchMotionDetectionItem.isSwitchCheck
        val recordOpen = DeviceConfigHelp.isRecordOpen(config)
        val showAuto = device.isSupportSportAuto
        if (!motionOpen) {
            tvRecordVideoTips.visibility = View.GONE
        } else if (!recordOpen) {
            tvRecordVideoTips.setVisibility(View.VISIBLE)
            tvRecordVideoTips.setText(string.record_video_tips)
        } else if (!showAuto) {
            tvRecordVideoTips.visibility = View.GONE
        } else {
            tvRecordVideoTips.visibility = View.GONE
        }

    }

    /**
     * The switch must be set first, because updateRecordTips reads it rather than config.
     */
    private fun onDetectionSwitcherChanged(on: Boolean) {
        mSwitchMotionDetectionItem.setSwitchCheck(on)
        updateRecordTips()
        updateSportTrackAndModeTips(on)
        if (on) {
            if (device.isSupportPersonDetect) {
                mSwitchItemDetectionPerson.visibility = View.VISIBLE
            }
            mDetectionSensitivityItem.visibility = View.VISIBLE
            mRecordGroup.visibility =
                if (ADDXSettings.getBuilder().isDisableDurationAndResolution) View.GONE else View.VISIBLE
            // The interval rows are touched only when cooldown is open; onCoolDownChanged handles
            // the remaining cases.
            if (DeviceConfigHelp.isCoolDownOpen(config)) {
                mInterval.visibility = View.VISIBLE
                mIntervalTextView.visibility = View.VISIBLE
            }
        } else {
            mSwitchItemDetectionPerson.visibility = View.GONE
            mDetectionSensitivityItem.visibility = View.GONE
            mRecordGroup.visibility = View.GONE
            if (DeviceConfigHelp.isCoolDownOpen(config)) {
                mInterval.visibility = View.GONE
                mIntervalTextView.visibility = View.GONE
            }

        }
    }

    /**
     * The whole sport-track group is visible only when detection is on and the device supports it.
     */
    private fun updateSportTrackAndModeTips(motionOpen: Boolean) {
        if (motionOpen && device.isSupportSportAuto) {
            mSportTrackGroup.visibility = View.VISIBLE
        } else {
            mSportTrackGroup.visibility = View.GONE
        }
    }

    /**
     * Switch rows are not handled here; their changes arrive through onCheckedChanged instead.
     */
    override fun onClick(v: View) {
        val viewId = v.id
        when (viewId) {
            R.id.rl_record_duration -> //录制时长
                showChooseVideoDurationDialog()
            R.id.shooting_interval -> showChooseShootintIntervalDialog()
            R.id.rl_detection_sensitivity -> //侦测灵敏度
                showChooseSensitivityDialog()
            R.id.video_resolution_cloud -> //视频录制分辨率
                showChooseResolutionDialog()
            R.id.sport_track_mode -> // 跟踪模式
                showChooseSportTrackModeDialog()

            else -> {
            }
        }
    }

    /**
     * 设置视频 时长
     */
    private fun setRecordDuration() {
        // Reads back the text the picker just wrote. The auto label maps to -1, and other text,
        // such as "20s", goes through TimeUtils.getTimeByStr.
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        if (getString(string.auto).equals(mRecordDurationItem.descText, true)) {
            //自动录像
            userConfigBean.videoSeconds = -1
        } else {
            userConfigBean.videoSeconds =
                TimeUtils.getTimeByStr(mRecordDurationItem.descText)
        }
        deviceConfigViewModel.setDeviceConfig(mRecordDurationItem.tag as String, userConfigBean)

    }

    /**
     * Sends the switch state plus the interval parsed from the row, for example "60s" becomes 60.
     * The value is attached only when the text is non-empty and the parsed number is positive.
     * Mode 1 makes the observer show the spinner on the interval row.
     */
    private fun  setInterval(){
        val cooldown = CooldownEntry.Cooldown()
        val value = mShootingIntervalItem.getDescText()
        val shootIntervalValue = getTime(value)
        cooldown.setUserEnable(mSwitchShootingIntervalItem.isSwitchCheck)
        if (!StringUtils.isEmpty(mShootingIntervalItem.getDescText()) && shootIntervalValue > 0) {
            cooldown.setValue(shootIntervalValue)
        }
        val cooldownEntry = CooldownEntry(
            device.serialNumber, cooldown
        )
        deviceConfigViewModel.IntervalDeviceConfig(cooldownEntry, 1)
    }

    /**
     * Builds the same entry as setInterval but passes mode 0, so the spinner and the visibility
     * update land on the switch row.
     */
    private fun  setIntervalEnable(){
        val cooldown = CooldownEntry.Cooldown()
        val value = mShootingIntervalItem.getDescText()
        val shootIntervalValue = getTime(value)
        cooldown.setUserEnable(mSwitchShootingIntervalItem.isSwitchCheck)
        if (!StringUtils.isEmpty(mShootingIntervalItem.getDescText()) && shootIntervalValue > 0) {
            cooldown.setValue(shootIntervalValue)
        }
        val cooldownEntry = CooldownEntry(
            device.serialNumber, cooldown
        )
        deviceConfigViewModel.IntervalDeviceConfig(cooldownEntry, 0)
    }

    /**
     * 移动侦测开关
     */
    private fun setMotionEnable() {
        // Reads the switch, so callers must set it first. From onCheckedChanged the user has
        // already flipped it; from the dialog, onDetectionSwitcherChanged(false) runs first.
        // Sensitivity defaults to 1 only when config lacks one.
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        userConfigBean.needMotion =
            if (mSwitchMotionDetectionItem.isSwitchCheck) 1 else 0
        if (config == null || config.motionSensitivity == null) {
            userConfigBean.motionSensitivity = 1
        }
        deviceConfigViewModel.setDeviceConfig(mSwitchMotionDetectionItem.tag as String, userConfigBean)
    }

    /**
     * 设置报警灵敏度
     */
    private fun setMotionSensitivity() {
        // Reverses sensitivityStr: high becomes 1, medium 2, low 3. Unmatched text falls back to
        // 1.
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        val desc = mDetectionSensitivityItem.descText
        if (desc == getString(string.high)) {
            userConfigBean.motionSensitivity = 1
        } else if (desc == getString(string.low)) {
            userConfigBean.motionSensitivity = 3
        } else if (desc == getString(string.medium)) {
            userConfigBean.motionSensitivity = 2
        } else {
            userConfigBean.motionSensitivity = 1
        }
        deviceConfigViewModel.setDeviceConfig(mDetectionSensitivityItem.tag as String, userConfigBean)
    }

    /**
     * 设置视频分辨率
     */
    private fun setVideoResolution(index: Int) {
        // Index 0 is the 720p entry in the picker and index 1 the other entry, giving "1280x720"
        // or "1920x1080". The label changes only when the resolution observer replies.
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        deviceConfigViewModel.updateResolution(
            if (index == 0) "1280x720" else "1920x1080",
            device.serialNumber
        )
    }

    /**
     * 人体侦测
     */
    private fun setDetectionPersonEnable() {
        // Sends 1 or 0 for the switch state the user just set.
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        userConfigBean.devicePersonDetect =
            if (mSwitchItemDetectionPerson.isSwitchCheck) 1 else 0
        deviceConfigViewModel.setDeviceConfig(mSwitchItemDetectionPerson.tag as String, userConfigBean)
    }

    /**
     * The picker index is stored directly as motionTrackMode. After success, updateUi maps it back
     * to a label.
     */
    private fun setSportTrackMode(index: Int) {
        val userConfigBean = UserConfigBean()
        userConfigBean.serialNumber = device.serialNumber
        userConfigBean.motionTrackMode = index
        deviceConfigViewModel.setDeviceConfig(mSportTrackModeItem.tag as String, userConfigBean)
    }

    private fun showChooseSensitivityDialog() {
        // The chosen text is written to the row before setMotionSensitivity runs, because that
        // method reads the row. Picking the current value sends nothing.
        CommonBottomDialog.Builder(this)
            .displayedValues(
                arrayOf(getString(string.high), getString(string.medium), getString(string.low))
            )
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(index: Int, text: String) {
                    if (text == mDetectionSensitivityItem.descText) return
                    mDetectionSensitivityItem.setDescText(text)
                    setMotionSensitivity()
                    statisticValue("device_motion_params", text)
                }

            })
            .show()
    }

    private fun showChooseVideoDurationDialog() {
        // Only the auto entry gets a subtitle line.
        val subDisplayedValues: MutableMap<String, String> = HashMap()
        subDisplayedValues[getString(string.auto)] = getString(string.auto_video_record_desc)
        CommonBottomDialog.Builder(this@MotionDetectionActivity)
            .displayedValues(
                arrayOf(getString(string.auto), "10s", "15s", "20s")
            )
            .subDisplayedValues(subDisplayedValues)
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(
                    index: Int,
                    text: String
                ) {
                    // The text is set before setRecordDuration, which parses it. Choosing the
                    // current value is a no-op.
                    if (text == mRecordDurationItem.descText) return
                    mRecordDurationItem.setDescText(text)
                    setRecordDuration()
                    statisticValue("device_record_params", text)
                }
            })
            .show()
    }

    private fun showChooseShootintIntervalDialog() {
        CommonBottomDialog.Builder(this)
            .displayedValues(
                arrayOf(
                    "10s",
                    "30s",
                    "60s",
                    "180s"
                )
            )
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(index: Int, text: String) {
                    // The text is written first, because setInterval parses the row's text.
                    if (text == mShootingIntervalItem.descText) return
                    mShootingIntervalItem.setDescText(text)
                    setInterval()
                }
            })
            .show()
    }

    private fun showChooseResolutionDialog() {
        CommonBottomDialog.Builder(this)
            .displayedValues(
                arrayOf(
                    getString(string.ratio_720p),
                    getString(string.video_hb)
                )
            )
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(index: Int, text: String) {
                    // The row text is not changed here; the resolution observer sets it from the
                    // reply.
                    if (text == mResolutionItem.descText) return
                    setVideoResolution(index)
                }
            })
            .show()
    }

    private fun showChooseSportTrackModeDialog() {
        CommonBottomDialog.Builder(this)
            .displayedValues(
                arrayOf(
                    getString(string.action_tracking),
                    getString(string.human_tracking)
                )
            )
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(index: Int, text: String) {
                    // The label is refreshed by updateUi once the request succeeds and config is
                    // reloaded.
                    if (text == mSportTrackModeItem.descText) return
                    setSportTrackMode(index)
                }
            })
            .show()

    }

    /**
     * Drops the last character, using the interval row's text length. Both callers pass that same
     * text, so "180s" becomes 180. Text that is not numeric makes Integer.valueOf throw
     * NumberFormatException.
     */
    private fun getTime(time: String): Int {
        val value = time.substring(
            0,
            mShootingIntervalItem.getDescText().length - 1
        )
        return Integer.valueOf(value)
    }

    companion object {
        private const val DEFAULT_DURATION_TIME = "10s"
    }

}
