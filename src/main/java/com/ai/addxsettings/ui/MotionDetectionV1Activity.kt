/*
 * Builds a motion-detection settings screen from the device's modifiable attributes and applies
 * user changes to them. initView routes each known attribute name to one of four command groups,
 * attaches the groups to mMotion and executes it. Dialogs store the chosen display text in the
 * item view's tag and call deviceConfigViewModel.updateAttributes. The view model's LiveData
 * results come back keyed by attribute name, and findKeyUpdateUI then shows loading, commits the
 * change or rolls it back. The command groups are lateinit and assigned in initView, so any
 * callback that reaches findKeyUpdateUI or updateUi before then would throw.
 */
package com.ai.addxsettings.ui

import android.util.Pair
import android.view.View
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.DeviceCategoryUtils
import com.ai.addxbase.ext.sendTag
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.manager.DeviceMotionCommand
import com.ai.addxsettings.manager.DetectionSwitchItem
import com.ai.addxsettings.manager.DormancySwitchItem
import com.ai.addxsettings.manager.DormancyTimeItem
import com.ai.addxsettings.manager.MotionDetectionCommands
import com.ai.addxsettings.manager.MotionDetectionSwitchCommands
import com.ai.addxsettings.manager.MotionPreferenceCommands
import com.ai.addxsettings.manager.PreferenceItem
import com.ai.addxsettings.manager.RecordTimeItem
import com.ai.addxsettings.manager.SensitivityItem
import com.ai.addxsettings.manager.SleepStateItem
import com.ai.addxsettings.manager.SportTrackModeItem
import com.ai.addxsettings.manager.TimedDormancyCommands
import com.ai.addxsettings.manager.TrackingSwitchItem
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.settingcore.model.response.DeviceAttributesResponse.Modifiable
import com.blankj.rxbus.RxBus

class MotionDetectionV1Activity : BaseDeviceConfigActivity() {

    /**
     * Composite command that receives the other four groups in initView and is executed once they
     * are all filled.
     */
    lateinit var mMotion: DeviceMotionCommand
    lateinit var mPreference: MotionPreferenceCommands
    lateinit var mDetectionSwitch: MotionDetectionSwitchCommands
    lateinit var mDetection: MotionDetectionCommands
    lateinit var mTimed: TimedDormancyCommands

    /**
     * Five different attribute names can request shoot settings, and this flag makes sure that row
     * is added only once.
     */
    var mIsHaveShootSettings: Boolean = false  //  是否已添加拍摄设置


    override fun getToolBarTitle(): String {
        return getString(R.string.motion_detection)
    }


    /**
     * Works like onUpdateAttributesChanged for the sleep result. The difference is that success
     * also posts a device-list refresh tag on RxBus.
     */
    private fun onSleepMainChanged(pair: Pair<String, RxViewModel.State>) {
        when (pair.second) {
            RxViewModel.State.LOADING -> {
                findKeyUpdateUI(pair.first, true, false)
            }

            RxViewModel.State.SUCCESS -> {
                findKeyUpdateUI(pair.first, false, false)
                RxBus.getDefault().sendTag("REFRESH_DEVICE_LIST")
            }

            RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                findKeyUpdateUI(pair.first, false, true)
                ToastUtils.showShort(R.string.open_fail_retry)
            }

            else -> {}
        }
    }

    private fun onUpdateAttributesChanged(resultPair: Pair<String?, RxViewModel.State?>) {
        // A null state is treated as ERROR, so a result without a state still shows the failure
        // toast and resets the item.
        val state = resultPair.second ?: RxViewModel.State.ERROR
        val key = resultPair.first

        when (state) {
            RxViewModel.State.LOADING -> {
                findKeyUpdateUI(key, true, false)
            }

            RxViewModel.State.SUCCESS -> {
                findKeyUpdateUI(key, false, false)
            }

            RxViewModel.State.NET_ERROR, RxViewModel.State.ERROR -> {
                ToastUtils.showShort(R.string.open_fail_retry)
                findKeyUpdateUI(key, false, true)
            }

            else -> {}
        }
    }


    /**
     * Tag protocol for the list items: before sending a request, the dialogs put the pending
     * display text in the item view's tag. On success that tag becomes the description, and on
     * error the item is reset or its tag is cleared. Both callers pass isError explicitly. With
     * the default null, the sensitivity and record-time branches do nothing once loading ends.
     */
    private fun findKeyUpdateUI(moduleName: String?, isLoading: Boolean, isError: Boolean? = null) {
        when (moduleName) {
            //sleep
            "KEY_SLEEP_STATE_SWITCH" -> {
                // The sleep item is looked up by position 0 in mTimed.commands, not by key, so the
                // order in which initView adds timed-dormancy entries matters.
                val last = mTimed.commands.elementAtOrNull(0) as? SleepStateItem
                val itemView = last?.item
                itemView?.setLoadingState(if (isLoading) 1 else 0)
                if (!isLoading) {
                    if (isError == true) {
                        // A failed request resets the switch. A successful sleep change does not
                        // call updateUi.
                        last?.item?.reset()
                    }
                }
            }

            "pirSwitch" -> {
                val last = mDetectionSwitch.getItem("pirSwitch") as? DetectionSwitchItem
                val itemView = last?.item
                itemView?.setLoadingState(if (isLoading) 1 else 0)
                if (!isLoading) {
                    if (isError == true) {
                        val last1 = mDetectionSwitch.getItem("pirSwitch") as? DetectionSwitchItem
                        last1?.item?.reset()
                    } else {
                        // Success re-runs updateUi because pirSwitch decides whether the detection
                        // and preference sections are visible.
                        updateUi()
                    }
                }
            }

            "pirSensitivity" -> {
                val last = mDetection.getItem("pirSensitivity") as? SensitivityItem
                val itemView = last?.item
                if (!isLoading && isError == false) {
                    // Success copies the pending tag into the description. For example, picking
                    // "High" sets tag "High", and a success result shows "High".
                    itemView?.setDescText(itemView.tag as String?)
                } else if (!isLoading && isError == true) {
                    // Error clears the tag and keeps the old description. Because the tag is now
                    // null, choosing the same value again is not skipped by the value != tag check
                    // in the dialog.
                    itemView?.tag = null
                }
            }

            "pirRecordTime" -> {
                val last = mDetection.getItem("pirRecordTime") as? RecordTimeItem
                val itemView = last?.item
                if (!isLoading && isError == false) {
                    itemView?.setDescText(itemView.tag as String?)
                } else if (!isLoading && isError == true) {
                    itemView?.tag = null
                }
            }

            "pirAi" -> {
                val last = mPreference.getItem("pirAi") as? PreferenceItem
                last?.mItem?.setState(if (isLoading) 1 else 0)

                // When the request finishes, the state moves to 2. The item is toggled only when
                // isError is false, so an error leaves it as it was.
                if (!isLoading) {
                    last?.mItem?.setState(2)
                    last?.mItem?.takeIf { isError == false }?.toggle()
                }
            }

            "motionTrackingSwitch" -> {
                val last = mDetection.getItem("motionTrackingSwitch") as? TrackingSwitchItem
                val itemView = last?.item
                itemView?.setLoadingState(if (isLoading) 1 else 0)
                if (!isLoading) {
                    if (isError == true) {
                        val last1 =
                            mDetection.getItem("motionTrackingSwitch") as? TrackingSwitchItem
                        last1?.item?.reset()
                    } else {
                        updateUi()
                    }
                }
            }

            "timedDormancySwitch" -> {
                // The dormancy switch is at position 1. updateTextVisibilityNone reads the same
                // position.
                val last = mTimed.commands.elementAtOrNull(1) as? DormancySwitchItem
                val itemView = last?.item
                itemView?.setLoadingState(if (isLoading) 1 else 0)
                if (!isLoading) {
                    if (isError == true) {
                        last?.item?.reset()
                    } else {
                        // Success re-runs updateUi, which shows or hides the dormancy time row at
                        // position 2.
                        updateUi()
                    }
                }
            }

        }
    }

    /**
     * If the pirSwitch item is missing, it counts as unchecked, which hides both the detection and
     * preference sections.
     */
    override fun updateUi() {
        val last = mDetectionSwitch.getItem("pirSwitch") as? DetectionSwitchItem
        val enabled: Boolean = last?.item?.isChecked ?: false
        val visibility = if (enabled) View.VISIBLE else View.GONE
        mDetection.item?.visibility = visibility
        mPreference.item?.visibility = visibility
        updateTextVisibilityNone()
    }

    /**
     * The time row at position 2 is visible only when the switch at position 1 exists and is
     * checked. In every other case it is GONE.
     */
    private fun updateTextVisibilityNone() {
        val item = mTimed.commands.elementAtOrNull(1) as? DormancySwitchItem
        val item2 = item?.item
        val checked: Boolean = item2 != null && item2.isChecked
        val item3 = mTimed.commands.elementAtOrNull(2) as? DormancyTimeItem
        item3?.item?.visibility = if (checked) View.VISIBLE else View.GONE
    }


    /**
     * Both observers use this activity as lifecycle owner and report results by attribute name to
     * the state handlers.
     */
    override fun addListeners() {
        //设置中心返回下来的结果
        deviceConfigViewModel.updateAttributesData.observe(this) {
            onUpdateAttributesChanged(it)
        }
        deviceConfigViewModel.sleepMainLiveData.observe(this) {
            onSleepMainChanged(it)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_base_info
    }

    override fun initView() {
        mMotion = DeviceMotionCommand()
        mDetectionSwitch = MotionDetectionSwitchCommands()
        mPreference = MotionPreferenceCommands()
        mDetection = MotionDetectionCommands()
        mTimed = TimedDormancyCommands()

        // A null attribute list adds nothing, and attribute names not matched below are ignored.
        DeviceAttributes.INSTANCE.modifiableAttributes?.forEach { attr ->
            when (attr.name) {
                "pirSwitch" -> {  //移动侦测开关
                    mDetectionSwitch.setMotionDetection(attr)
                }

                "pirAi" -> {
                    mPreference.setMotionPreference(attr)
                }

                "pirSensitivity" -> {
                    mDetection.setDetectionSensitivity(attr)
                }

                "pirRecordTime" -> {
                    mDetection.setRecordDuration(attr)
                }

                "motionTrackingSwitch" -> {
                    mDetection.setMotionTrackSwitch(attr)
                }

                "timedDormancySwitch" -> {
                    // These three calls fill mTimed.commands. The positional lookups at 0, 1 and 2
                    // elsewhere in this class depend on that order.
                    mTimed.setDormancySwitch()
                    mTimed.setTimedDormancySwitch(attr)
                    mTimed.setDormancyTime()
                }

                "sdCardVideoModes", "pirCooldownSwitch", "pirCooldownTime", "sdCardCooldownSwitch", "sdCardCooldownSeconds" -> {
                    // Disabled attributes are skipped. The first enabled one adds the shoot
                    // settings row.
                    if (!attr.disabled && !mIsHaveShootSettings) {
                        mIsHaveShootSettings = true
                        mDetection.setShootSettings("setShootSettings")
                    }
                }
            }
        }

        // The groups are attached only after every attribute has been routed. Then the whole tree
        // is executed against this activity.
        mMotion.setMotionDetectionSwitchCommands(mDetectionSwitch)
        mMotion.setPreferenceCommands(mPreference)
        mMotion.setMotionDetectionCommands(mDetection)
        mMotion.setTimedDormancyCommands(mTimed)
        mMotion.execute(this)

        // Sets the starting visibility from the pirSwitch state that was just built.
        updateUi()

        deviceConfigViewModel.detailSettingData
    }

    /**
     * 移动侦测建议灵敏度
     */
    fun showChooseSensitivityDialog(modifiable: Modifiable) {
        // Descriptions are kept in the same order as options, so the clicked position maps back to
        // options[position].
        val descriptions = ArrayList<String>()
        modifiable.options?.forEach {
            descriptions.add(AttributeTextHelper.getTextByOption(activity, modifiable.name, it.toString()))
        }
        CommonBottomDialog.Builder(this)
            .displayedValues(descriptions.toTypedArray<String>())
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {
                    //具体哪一个移动侦测开关
                    val item = mDetection.getItem(modifiable.name) as? SensitivityItem
                    val tag = item?.item?.tag
                    // Picking the value that is already pending sends no request.
                    if (value != tag) {
                        val item2 = mDetection.getItem(modifiable.name) as? SensitivityItem
                        item2?.item?.tag = value
                        // Sends the raw option value, not the display text. If options is null,
                        // null is sent.
                        deviceConfigViewModel.updateAttributes(modifiable.name, modifiable.options?.get(position))
                    }
                }
            }).show()
    }

    /**
     * 移动侦测拍摄时长
     */
    fun showChooseRecordDurationDialog(modifiable: Modifiable) {
        // Disabled options are filtered out, and keys and values are built in step. For example,
        // with options 10, 20, 30 and 20 disabled, position 1 sends "30".
        val mapKeys = ArrayList<String>()
        val mapValues = ArrayList<String>()
        modifiable.options?.forEach {
            if (modifiable.disabledOptions?.contains(it) == true) {
                return@forEach
            }
            mapKeys.add(AttributeTextHelper.getTextByOption(activity, modifiable.name, it.toString()))
            mapValues.add(it.toString())
        }

        // Only the entry whose display text equals the "auto" string gets a subtitle.
        val subDisplayedValues: MutableMap<String, String> = HashMap()
        subDisplayedValues[getString(R.string.auto)] =
            AppConfigHolder.configs.resConfig(R.string.auto_video_record_desc)
                .configWith(DeviceCategoryUtils.categories.getDeviceCategray(device))
        CommonBottomDialog.Builder(this)
            .displayedValues(mapKeys.toTypedArray<String>())
            .subDisplayedValues(subDisplayedValues)
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {
                    //具体哪一个移动侦测开关
                    val item = mDetection.getItem(modifiable.name) as? RecordTimeItem
                    val tag = item?.item?.tag
                    if (value != tag) {
                        val item2 = mDetection.getItem(modifiable.name) as? RecordTimeItem
                        item2?.item?.tag = value
                        deviceConfigViewModel.updateAttributes(
                            modifiable.name,
                            mapValues.get(position)
                        )
                        // The statistic is recorded only when the value changed and a request was
                        // sent.
                        statisticValue("device_record_params", value)
                    }
                }

            }).show()
    }

    /**
     * 运动追踪模式
     */
    fun showChooseSportTrackModeDialog(modifiable: Modifiable) {


        // There are two fixed entries, and the clicked position (0 or 1) itself is sent as the
        // attribute value.
        CommonBottomDialog.Builder(this)
            .displayedValues(
                arrayOf(
                    getString(R.string.action_tracking),
                    getString(R.string.human_tracking)
                )
            )
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {  //(0 ~ 1)
                    //具体哪一个移动侦测开关
                    val item = mDetection.getItem(modifiable.name) as? SportTrackModeItem
                    val tag = item?.item?.tag
                    if (value != tag) {
                        val item = mDetection.getItem(modifiable.name) as? SportTrackModeItem
                        item?.item?.tag = value
                        deviceConfigViewModel.updateAttributes(modifiable.name, position)
                    }
                }
            })
            .show()
    }


    /**
     * 开关移动侦测
     * 移动侦测开关
     */
    fun showTurnOffDetectionDialog(modifiable: Modifiable, isCheck: Boolean) {
        // Turning the switch on sends the change at once. Turning it off first asks for
        // confirmation.
        if (isCheck) {
            (activity as MotionDetectionV1Activity).deviceConfigViewModel.updateAttributes(
                modifiable.name, isCheck
            )
        } else {
            CommonCornerDialog(activity)
                .apply {
                    setCanceledOnTouchOutside(false)
                    setTitleText(R.string.sure_to_turn_off_detection)
                    setMessage(
                        AppConfigHolder.configs.resConfig(R.string.camera_will_not_record)
                            .configWith(
                                DeviceCategoryUtils.categories.getDeviceCategray(
                                    DeviceAttributes.INSTANCE.modelCategory
                                )
                            )
                    )
                    setLeftText(R.string.no)
                    setRightText(R.string.yes)
                    // Answering "no" toggles the pirSwitch item back so it matches the unchanged
                    // setting. No request is sent.
                    setLeftClickListener {
                        val item = mDetectionSwitch.getItem("pirSwitch") as? DetectionSwitchItem
                        item?.item?.toggle()
                        this.dismiss()
                    }
                    // Answering "yes" sends false for this attribute, and the result arrives
                    // through onUpdateAttributesChanged.
                    setRightClickListener {
                        (activity as MotionDetectionV1Activity).deviceConfigViewModel.updateAttributes(
                            modifiable.name,
                            isCheck
                        )
                        this.dismiss()
                    }
                    show()
                }
        }
    }

    companion object {

    }
}
