/*
 * Drives the device audio settings screen. initView reads the cached device's modifiable
 * attributes and routes each one by name into one of four command groups. It then attaches those
 * groups to a DeviceVoiceCommand and executes it against this activity. addListeners observes
 * update results from the view model as key/state pairs and hands them to findKeyUpdateUI, which
 * dismisses the loading dialog, toggles a switch's loading state or resets a control after a
 * failure. findKeyUpdateUI looks up commands by fixed index in each group's getCommands(). When
 * the command found there has another type, the as? cast yields null and that step is skipped.
 */
package com.ai.addxsettings.ui

import android.content.Intent
import com.belvovia.common.utils.Logger
import com.ai.addxbase.PositionUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.AddxSeekbar
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.AlarmVolumeCommand
import com.ai.addxsettings.manager.AlarmVolumeCommands
import com.ai.addxsettings.manager.DeviceLanguageCommand
import com.ai.addxsettings.manager.DeviceVoiceCommand
import com.ai.addxsettings.manager.DoorbellRingCommand
import com.ai.addxsettings.manager.IntercomVolumeCommand
import com.ai.addxsettings.manager.IntercomVolumeCommands
import com.ai.addxsettings.manager.LiveReceiverVoiceCommand
import com.ai.addxsettings.manager.RecordReceiverVoiceCommand
import com.ai.addxsettings.manager.ReceiverCommands
import com.ai.addxsettings.manager.VoiceInfoCommands
import com.ai.addxsettings.manager.VoiceVolumeCommand
import com.ai.addxsettings.ui.fragment.DoorbellRingKeyFragment
import com.ai.addxsettings.utils.DeviceAttributes
import com.blankj.rxbus.RxBus

class DeviceVoiceSettingV1Activity : BaseDeviceConfigActivity() {
    /**
     * Top-level command; it only runs once initView has given it all four groups.
     */
    lateinit var mVoiceCommand: DeviceVoiceCommand
    lateinit var mVoiceInfoCommands: VoiceInfoCommands
    lateinit var mAlarmCommands: AlarmVolumeCommands
    lateinit var mReceiverCommands: ReceiverCommands
    lateinit var mIntercomVolumeCommands: IntercomVolumeCommands//通话音量

    override fun getToolBarTitle() = getString(R.string.audio_setting)
    //process
    private val PROCESS_MAX_VALUE = 100


    override fun getLayoutId() = R.layout.activity_device_base_info

    /**
     * Kept so that doorBellRing results can update the ring list's checked key. It stays null
     * until jumpDoorbellRing is called.
     */
    private var mDoorbellRingKeyFragment: DoorbellRingKeyFragment? = null

    override fun initView() {
        mVoiceCommand = DeviceVoiceCommand()
        mAlarmCommands = AlarmVolumeCommands()
        //VoiceCommands
        mVoiceInfoCommands = VoiceInfoCommands()
        mReceiverCommands = ReceiverCommands()
        mIntercomVolumeCommands = IntercomVolumeCommands()
        // If the cached attributes are null, no group gets entries, but all four groups are still
        // attached and executed.
        val attributeResponse = DeviceAttributes.INSTANCE.attributes
        attributeResponse?.modifiableAttributes?.forEach { it ->
            when (it.name) {
                "alarmVolume" -> mAlarmCommands.setAlarmVolume(it)
                "voiceLanguage" -> mVoiceInfoCommands.setDeviceLanguage(it)
                "doorBellRing" -> {
                    // The ring row is added only when its value is non-null and its string form is
                    // non-empty.
                    it.value?.let { value ->
                        if (value.toString().isNotEmpty()) {
                            mVoiceInfoCommands.setDeviceRing(it)
                        }
                    }
                }
                "voiceVolume" -> mVoiceInfoCommands.setDeviceVolumeCommand(it)
                "liveSpeakerVolume" -> mIntercomVolumeCommands.setIntercomVolume(it)
                "liveAudioSwitch" -> mReceiverCommands.setLiveReceiverVoiceCommand(it)
                "recordingAudioSwitch" -> mReceiverCommands.setRecordReceiverVoiceCommand(it)
            }
        }
        // Attached after the loop, so each group already holds its routed attributes when execute
        // runs.
        mVoiceCommand.setAlarmVolumeCommands(mAlarmCommands)
        mVoiceCommand.setVoiceInfoCommands(mVoiceInfoCommands)
        mVoiceCommand.setReceiverCommands(mReceiverCommands)
        mVoiceCommand.setIntercomVolumeCommands(mIntercomVolumeCommands)
        mVoiceCommand.execute(this)
    }

    override fun updateUi() {
    }

    override fun addListeners() {
       deviceConfigViewModel.updateAttributesData.observe(
            this
        ) { stringStatePair ->
            val state = stringStatePair.second ?: RxViewModel.State.ERROR
            val key = stringStatePair.first
            when (state) {
                RxViewModel.State.NET_ERROR, RxViewModel.State.ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    findKeyUpdateUI(key, false, true)
                }
                RxViewModel.State.SUCCESS -> findKeyUpdateUI(key, false, false)
                RxViewModel.State.LOADING -> findKeyUpdateUI(key, true, false)
            }
        }
    }

    companion object {
    }

    fun jumpDoorbellRing() {
        mDoorbellRingKeyFragment = DoorbellRingKeyFragment()
        jumpToPage(mDoorbellRingKeyFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1006 triggers the refresh; requestCode is logged but not checked.
        if (resultCode == 1006) { //改变了语言
            Logger.d(TAG, "REQUEST_CODE_DEVICE_LANGUAGE====${requestCode}===${resultCode}===${data == null}")
            // The language description below reads the voiceLanguage attribute the language page
            // changed.
            config = getCacheConfig()
            // The language row is taken as the first command of the voice info group. Its
            // description is the device_language entry at the position PositionUtils returns for
            // the voiceLanguage value.
            ToastUtils.showShort(R.string.toast_change_language)
            (mVoiceInfoCommands.getCommands().elementAtOrNull(0) as? DeviceLanguageCommand)?.item?.setDescText(
                resources.getStringArray(R.array.device_language)[PositionUtils.getPosition(DeviceAttributes.INSTANCE.modifiableAttributes?.firstOrNull { it.name == "voiceLanguage" }?.value?.toString())]
            );
        }
    }

    /**
     * Values from 0 to 50 (half of PROCESS_MAX_VALUE) show ring_min and anything above shows
     * ring_max. For example, 50 gives ring_min and 51 gives ring_max.
     */
    fun setRingIcon(item: AddxSeekbar?, process: Int) {
        item?.run {
            if (process == 0) {
                setLeftIcon(R.mipmap.ring_min)
            } else {
                if (process <= PROCESS_MAX_VALUE / 2) {
                    setLeftIcon(R.mipmap.ring_min)
                } else {
                    setLeftIcon(R.mipmap.ring_max)
                }
            }
        }
    }

    /**
     * Three bands: 0 shows voice_no, 1 to 50 shows voice_min, and above 50 shows voice_max. For
     * example, 75 gives voice_max.
     */
    fun setVoiceIcon(item: AddxSeekbar?, process: Int) {
        item?.run {
            if (process == 0) {
                setLeftIcon(R.mipmap.voice_no)
            } else {
                if (process <= PROCESS_MAX_VALUE / 2) {
                    setLeftIcon(R.mipmap.voice_min)
                } else {
                    setLeftIcon(R.mipmap.voice_max)
                }
            }
        }
    }

    /**
     * isError is compared with true, so null behaves like false and no reset happens.
     */
    private fun findKeyUpdateUI(key: String?, loading: Boolean, isError: Boolean? = null) {
        // A null key does nothing.
        key?.run<String, Unit> {
            when (key) {
                "alarmVolume" -> {
                    if (loading) {
                        // This return leaves findKeyUpdateUI itself because run is inline. While
                        // loading, the slider keys change nothing and leave any loading dialog up.
                        return
                    } else {
                        dismissLoadingDialog()
                    }
                    val command = mAlarmCommands.getCommands().elementAtOrNull(0) as? AlarmVolumeCommand
                    if (isError == true && command != null) {
                        // Only failed updates reset the slider; a success keeps the user's value.
                        command.item?.reset()
                    }
                }
                "liveSpeakerVolume" -> {
                    if (loading) {
                        return
                    } else {
                        dismissLoadingDialog()
                    }
                    val command = mIntercomVolumeCommands.getCommands()
                        .elementAtOrNull(0) as? IntercomVolumeCommand
                    if (isError == true && command != null) {
                        command.item?.reset()
                    }
                }
                "liveAudioSwitch" -> {
                    val command =
                        mReceiverCommands.getCommands().elementAtOrNull(0) as? LiveReceiverVoiceCommand
                    // The switch shows loading state 1 while the request is pending and 0 once a
                    // result arrives.
                    command?.item?.setLoadingState(if (loading) 1 else 0)
                    if (!loading && isError == true && command != null) {
                        command.item?.reset()
                    }
                    // Posted for every state, including loading. The message carries the serial
                    // number and the switch's current checked state; it reads "null" when the
                    // command is missing.
                    RxBus.getDefault().post("${device.serialNumber}#addx#${command?.item?.isChecked}", "LIVE_RECEIVER_VOICE_SWITCH")

                }
                "recordingAudioSwitch" -> {
                    // The record switch is expected at index 1 of the receiver group, after the
                    // live switch at index 0.
                    val command =
                        mReceiverCommands.getCommands().elementAtOrNull(1) as? RecordReceiverVoiceCommand
                    command?.item?.setLoadingState(if (loading) 1 else 0)
                    if (!loading && isError == true && command != null) {
                        command.item?.reset()
                    }
                }
                "doorBellRing" -> {
                    // Any result that is not loading, even an error, syncs the ring list to the
                    // ring item's tag. The loading dialog is not dismissed for this key.
                    if (loading) {
                        return
                    }
                    val command = mVoiceInfoCommands.getCommands()
                        .elementAtOrNull(1) as? DoorbellRingCommand
                    mDoorbellRingKeyFragment?.adapter?.apply {
                        // If the command or its tag is missing, toString on null passes the text
                        // "null" as the key.
                        setCheckKey(command?.item?.tag.toString())
                    }
                }
                "voiceVolume" -> {
                    if (loading) {
                        return
                    } else {
                        dismissLoadingDialog()
                    }
                    // The volume slider is expected at index 2 of the voice info group, after
                    // language at 0 and ring at 1.
                    val command = mVoiceInfoCommands.getCommands()
                        .elementAtOrNull(2) as? VoiceVolumeCommand
                    if (isError == true && command != null) {
                        command.item?.reset()
                    }
                }
            }
        }
    }

}
