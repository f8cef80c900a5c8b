/*
 * Shows a device's alarm settings and sends changes through the shared config view model.
 * onViewCreated sorts the device's modifiable attributes into alarm, dismantle and flash-lamp
 * command groups by name, passes them to a doorbell dismantle command that runs against the
 * activity, and then observes attribute-update results. Each result is routed by attribute key to
 * a row, and rows are found by fixed position inside their group. The duration dialog stores the
 * picked text as the row's tag before it sends the request, and the result later turns that tag
 * into the description or clears it.
 */
package com.ai.addxsettings.ui.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.manager.AlarmDurationCommand
import com.ai.addxsettings.manager.DoorbellDismantleCommand
import com.ai.addxsettings.manager.FlashLampCommands
import com.ai.addxsettings.manager.AlarmCommands
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.manager.DismantleSwitchCommand
import com.ai.addxsettings.manager.DismantleCommands
import com.ai.addxsettings.manager.MotionAlertCommand
import com.ai.addxsettings.manager.FlashLightCommand
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.ai.settingcore.model.response.DeviceAttributesResponse
import com.base.resmodule.view.MyToolBar

/**
 * All lateinit fields are assigned in onViewCreated, so the dialog and update handlers must only
 * run after the view exists.
 */
class AlarmSettingFragment : SwipeDismissFragment() {

    lateinit var mDeviceConfigViewModel: DeviceConfigViewModel
    lateinit var mDoorbellDismantleCommand: DoorbellDismantleCommand
    lateinit var mAlarmCommands: AlarmCommands

    lateinit var mDismantleCommands: DismantleCommands

    lateinit var mFlashLampCommands: FlashLampCommands

    /**
     * Assigned only when an activity is attached at view creation, and
     * showChooseAlarmDurationDialog reads it for the helper and the dialog.
     */
    lateinit var mActivity: Activity

    companion object


    // Refreshes the setting item bound to the attribute key after a loading, success or error state.
    private fun findKeyUpdateUI(
        key: String?,
        loading: Boolean,
        isError: Boolean? = null
    ) {
        // A null key cannot be matched to a row, so the result is ignored.
        key ?: return
        when (key) {
            "motionAlertSwitch" -> {
                // The motion alert row is expected at index 0, and a missing or differently typed
                // element yields null, so the calls below do nothing.
                val item = mAlarmCommands.commands.elementAtOrNull(0) as? MotionAlertCommand
                // The loading state is 1 while a request is pending and 0 once any result arrives.
                item?.item?.setLoadingState(
                    if (loading) 1 else 0
                )
                if (!loading) {
                    // A finished result with isError null or false counts as success and
                    // recomputes the duration row's visibility from the new switch state, while an
                    // error resets the switch.
                    if (isError != true) {
                        updateUi()
                    } else {
                        item?.item?.reset()
                    }
                }
            }

            "alarmDuration" -> {
                // A pending update (isError null) leaves the duration row alone. Success shows the
                // tag set by the dialog as the description. Error clears the tag, so the dialog
                // will not treat the same value as unchanged next time.
                if (isError == false) {
                    val item = mAlarmCommands.commands.elementAtOrNull(1) as? AlarmDurationCommand
                    val durationView = item?.item ?: return
                    val tag = durationView.tag as String?
                    durationView.setDescText(tag)
                } else if (isError == true) {
                    (mAlarmCommands.commands.elementAtOrNull(1) as? AlarmDurationCommand)?.item?.tag = null
                }
            }

            "antiDisassemblyAlarmSwitch" -> {
                val item = mDismantleCommands.commands.elementAtOrNull(0) as? DismantleSwitchCommand
                item?.item?.setLoadingState(
                    if (loading) 1 else 0
                )
                if (!loading) {
                    // Only errors reset this switch, and success needs no follow-up.
                    if (isError == true) item?.item?.reset()
                }
            }

            "alarmFlashLightSwitch" -> {
                val item = mFlashLampCommands.commands.elementAtOrNull(0) as? FlashLightCommand
                item?.item?.setLoadingState(
                    if (loading) 1 else 0
                )
                if (!loading) {
                    if (isError == true) item?.item?.reset()
                }
            }
        }
    }

    private fun onAttributesUpdated(stringStatePair: Pair<String?, RxViewModel.State?>) {
        val key = stringStatePair.first
        // A missing state is treated as ERROR. For example, a pair ("alarmDuration", null) shows
        // the retry toast and clears the duration tag.
        when (stringStatePair.second ?: RxViewModel.State.ERROR) {
            RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                ToastUtils.showShort(R.string.open_fail_retry)
                findKeyUpdateUI(key, false, true)
            }

            RxViewModel.State.SUCCESS -> {
                findKeyUpdateUI(key, false, false)
            }

            RxViewModel.State.LOADING -> {
                findKeyUpdateUI(key, true)
            }

            else -> {}
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_base_info
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDeviceConfigViewModel = ViewModelUtils.get(DeviceConfigViewModel::class.java, this)
        view.findViewById<MyToolBar>(R.id.my_tool_bar)
            .setTitle(R.string.alarm_setting)
            .setOnLeftClickListener { onBackClicked(it) }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)

        mDoorbellDismantleCommand = DoorbellDismantleCommand()
        mAlarmCommands = AlarmCommands()
        mDismantleCommands = DismantleCommands()
        mFlashLampCommands = FlashLampCommands()

        // If the attributes are null, no group is filled. Names not listed here are skipped.
        DeviceAttributes.INSTANCE.attributes?.modifiableAttributes?.forEach {
            when (it.name) {
                "motionAlertSwitch" -> mAlarmCommands.setAlarmSwitch(it)
                "alarmDuration" -> mAlarmCommands.setAlarmDuration(it)
                "antiDisassemblyAlarmSwitch" -> mDismantleCommands.setDismantleSwitch(it)
                "alarmFlashLightSwitch" -> mFlashLampCommands.setFlashLampSwitch(it)
            }

            mDoorbellDismantleCommand.run {
                setAlarmCommands(mAlarmCommands)
                setDismantleCommands(mDismantleCommands)
                setFlashLampCommands(mFlashLampCommands)
            }
        }

        // The dismantle command runs before the observer is registered, and mActivity stays
        // unassigned if no activity is attached.
        activity?.let { mDoorbellDismantleCommand.execute(it); mActivity = it }
        mDeviceConfigViewModel.updateAttributesData.observe(viewLifecycleOwner) {
            onAttributesUpdated(it)
        }
        // Sets the initial duration visibility from the motion alert switch.
        updateUi()
    }

    private fun onBackClicked(view: View) {
        onDismiss()
        // The cast requires the host to be a DeviceSettingActivity, and refreshing runs after this
        // fragment is dismissed.
        val act = activity as DeviceSettingActivity
        act.refreshing()
    }

    override fun onBackPressed(): Boolean {
        (activity as DeviceSettingActivity).refreshing()
        return super.onBackPressed()
    }

    /**
     * Builds one display string per option so the clicked index maps back to modifiable.options at
     * the same position.
     */
    fun showChooseAlarmDurationDialog(modifiable: DeviceAttributesResponse.Modifiable) {
        val strings = mutableListOf<String>()

        modifiable.options?.forEach {
            strings.add(
                AttributeTextHelper.getTextByOption(
                    mActivity, modifiable.name, it.toString()
                )
            )
        }
        CommonBottomDialog.Builder(mActivity)
            .displayedValues(strings.toTypedArray())
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(index: Int, value: String) {
                    val durationView =
                        (mAlarmCommands.commands.elementAtOrNull(1) as? AlarmDurationCommand)?.item
                    // Picking the value already stored as the tag sends nothing. For example,
                    // choosing the same option twice in a row sends only one request unless the
                    // first one failed.
                    if (value == durationView?.tag) {
                        return
                    } else {
                        (mAlarmCommands.commands.elementAtOrNull(1) as? AlarmDurationCommand)?.item?.tag =
                            value
                    }
                    // Sends the raw option at the clicked index, not its display text.
                    mDeviceConfigViewModel.updateAttributes(modifiable.name, modifiable.options?.get(index))
                }
            })
            .show()
    }

    /**
     * The duration row is visible only when the motion alert switch is checked, and it is hidden
     * if that row is missing.
     */
    private fun updateUi() {
        (mAlarmCommands.commands.elementAtOrNull(1) as? AlarmDurationCommand)?.item?.visibility =
            if ((mAlarmCommands.commands.elementAtOrNull(0) as? MotionAlertCommand)?.item?.isChecked == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
