/*
 * Builds a device's recording settings screen from its modifiable attributes. Each attribute is
 * routed into either a cloud-recording or an SD-card-recording command group, and a combined shoot
 * command then builds the rows against this activity. initView must run first, because it creates
 * the lateinit command fields that every other method reads. Changes go out through
 * deviceConfigViewModel.updateAttributes, for example from the interval picker dialog. Results
 * come back through updateAttributesData, where addListeners maps each state onto the affected row
 * by attribute key. updateUi shows an interval-time row only while its matching cooldown switch is
 * checked.
 */
package com.ai.addxsettings.ui

import android.view.View
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.DeviceCategoryUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.manager.CloudShootingCommands
import com.ai.addxsettings.manager.DeviceShootCommand
import com.ai.addxsettings.manager.PirCooldownSwitchCommand
import com.ai.addxsettings.manager.PirCooldownTimeCommand
import com.ai.addxsettings.manager.SDCardCooldownSecondsCommand
import com.ai.addxsettings.manager.SDCardCooldownSwitchCommand
import com.ai.addxsettings.manager.SDCardShootingCommands
import com.ai.addxsettings.manager.SDCardVideoModesCommand
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.settingcore.model.response.DeviceAttributesResponse

class DeviceShootActivity : BaseDeviceConfigActivity() {

    /**
     * Holds both command groups once initView attaches them, and runs them against this activity.
     */
    lateinit var mShootCommand: DeviceShootCommand
    lateinit var mCloudShootCommand: CloudShootingCommands
    lateinit var mSDCardShootingCommand: SDCardShootingCommands

    override fun getLayoutId() = R.layout.activity_device_base_info
    override fun getToolBarTitle(): String = getString(R.string.recording_setting)

    override fun initView() {
        mShootCommand = DeviceShootCommand()
        mCloudShootCommand = CloudShootingCommands()
        mSDCardShootingCommand = SDCardShootingCommands()

        // True when any of the three SD-card attribute names is present; the value is passed to
        // both cloud-row setters. A null attribute list gives false and sets no rows.
        val isSupportCooling =
            (DeviceAttributes.INSTANCE.modifiableAttributes ?: mutableListOf()).any {
                it.name == "sdCardCooldownSwitch" ||
                        it.name == "sdCardVideoModes" ||
                        it.name == "sdCardCooldownSeconds"
            }

        (DeviceAttributes.INSTANCE.modifiableAttributes ?: mutableListOf()).forEach {
            // Attributes whose names match none of the five keys below are ignored.
            when (it.name) {
                "pirCooldownTime" -> {
                    mCloudShootCommand.setIntervalTime(it, isSupportCooling)
                }
                "pirCooldownSwitch" -> {
                    mCloudShootCommand.setShootingInterval(it, isSupportCooling)
                }

                "sdCardVideoModes" -> {
                    mSDCardShootingCommand.setSDCardShootingMode(it)
                }

                "sdCardCooldownSwitch" -> {
                    mSDCardShootingCommand.setSDCardShootingInterval(it)
                }
                "sdCardCooldownSeconds" -> {
                    mSDCardShootingCommand.setSDCardShootingIntervalTime(it)
                }
            }
        }
        // Both groups are attached only after the loop has filled them, so execute sees every
        // matched attribute.
        mShootCommand.setCloudShootingCommands(mCloudShootCommand)
        mShootCommand.setSDCardShootingCommands(mSDCardShootingCommand)
        mShootCommand.execute(this)


        // Runs after execute so the interval rows' visibility matches the switches' initial
        // checked state.
        updateUi()
    }

    override fun addListeners() {
        deviceConfigViewModel.updateAttributesData.observe(this) {
            // A null state falls back to ERROR; the key names the attribute that was sent.
            val state = it.second ?: RxViewModel.State.ERROR
            val key = it.first
            // ordinals 0 and 1 are the failed states, 2 the succeeded one, 3 the sending one
            when (state.ordinal) {
                // On failure a retry toast is shown, switch rows leave loading and are reset, and
                // time and mode rows keep their text.
                0, 1 -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    findKeyUpdateUI(key, false, true)
                }
                // While sending, switch rows show loading, and time and mode rows already apply
                // the choice stored in their tags, because isError is false here.
                3 -> {
                    findKeyUpdateUI(key, true, false)
                }
                2 -> {
                    findKeyUpdateUI(key, false, false)
                }
            }
        }
    }

    /**
     * The key selects the row to update; a null or unrecognised key changes nothing. With isError
     * left null, the time and mode rows skip their update.
     */
    private fun findKeyUpdateUI(key: String?, isOpenLoading: Boolean, isError: Boolean? = null) {
        when (key) {
            "pirCooldownTime" -> {
                //用设备报上来的show覆盖页面的数据
                if (isError == false) {
                    val mCloudTimeCommand =
                        mCloudShootCommand.getItem(key!!) as? PirCooldownTimeCommand ?: return


                    // The dialog click handler sets these tags: tag_key holds the chosen displayed
                    // text, which becomes the description, and tag_value holds the raw option
                    // passed to the command.
                    val intervalTimeTitleKey =
                        mCloudTimeCommand.getItem()?.getTag(R.id.tag_key) as String?
                    val intervalTimeTitleValue =
                        mCloudTimeCommand.getItem()?.getTag(R.id.tag_value) as String?
                    mCloudTimeCommand.getItem()?.setDescText(intervalTimeTitleKey)
                    intervalTimeTitleValue?.let { mCloudTimeCommand.setValue(it) }
                }
            }
            "pirCooldownSwitch" -> {
                (mCloudShootCommand.getItem(key!!) as? PirCooldownSwitchCommand)?.getItem()?.setLoadingState(
                    if (isOpenLoading) 1 else 0
                )
                // Runs only once the request has finished, whether it succeeded or failed.
                if (!isOpenLoading) {
                    val mCloudSwitchCommand =
                        mCloudShootCommand.getItem(key) as? PirCooldownSwitchCommand ?: return
                    if (isError == true) {
                        mCloudSwitchCommand.getItem()?.reset()
                    } else {
                        //因为有延迟，要按照针对设备的回复状态来更新的
                        updateUi()
                        // updateUi has already re-evaluated the interval row's visibility before
                        // the command stores the switch's checked state.
                        mCloudSwitchCommand.getItem()?.let { mCloudSwitchCommand.setValue(it.isChecked()) }
                    }
                }
            }

            "sdCardCooldownSwitch" -> {
                (mSDCardShootingCommand.getItem(key!!) as? SDCardCooldownSwitchCommand)?.getItem()?.setLoadingState(
                    if (isOpenLoading) 1 else 0
                )
                // Same flow as the cloud switch: leave loading, then reset on error, or refresh
                // visibility and store the checked state on success.
                if (!isOpenLoading) {
                    val mSDCardSwitchCommand =
                        mSDCardShootingCommand.getItem(key) as? SDCardCooldownSwitchCommand ?: return
                    if (isError == true) {
                        mSDCardSwitchCommand.getItem()?.reset()
                    } else {
                        //因为有延迟，要按照针对设备的回复状态来更新的
                        updateUi()
                        mSDCardSwitchCommand.getItem()?.let { mSDCardSwitchCommand.setValue(it.isChecked()) }
                    }
                }
            }

            "sdCardCooldownSeconds" -> {
                //用设备报上来的show覆盖页面的数据
                if (isError == false) {
                    // A cast failure returns early, leaving the row untouched.
                    val mSDCardTimeCommand =
                        mSDCardShootingCommand.getItem(key!!) as? SDCardCooldownSecondsCommand ?: return


                    val intervalTimeTitleKey =
                        mSDCardTimeCommand.getItem()?.getTag(R.id.tag_key) as String?
                    val intervalTimeTitleValue =
                        mSDCardTimeCommand.getItem()?.getTag(R.id.tag_value) as String?
                    mSDCardTimeCommand.getItem()?.setDescText(intervalTimeTitleKey)
                    intervalTimeTitleValue?.let { mSDCardTimeCommand.setValue(it) }
                }
            }




            "sdCardVideoModes" -> {
                //用设备报上来的show覆盖页面的数据
                if (isError == false) {

                    // Same tag-driven update as the two time rows, applied to the SD-card video
                    // mode row.
                    val mShootTimeCommand =
                        mSDCardShootingCommand.getItem(key!!) as? SDCardVideoModesCommand ?: return


                    val intervalTimeTitleKey =
                        mShootTimeCommand.getItem()?.getTag(R.id.tag_key) as String?
                    val intervalTimeTitleValue =
                        mShootTimeCommand.getItem()?.getTag(R.id.tag_value) as String?
                    mShootTimeCommand.getItem()?.setDescText(intervalTimeTitleKey)
                    intervalTimeTitleValue?.let { mShootTimeCommand.setValue(it) }
                }
            }

        }
    }

    /**
     * A missing or unchecked switch hides its time row. For example, a checked pirCooldownSwitch
     * makes pirCooldownTime VISIBLE, and an unchecked sdCardCooldownSwitch makes
     * sdCardCooldownSeconds GONE.
     */
    override fun updateUi() {
        val isOpen =
            (mCloudShootCommand.getItem("pirCooldownSwitch") as? PirCooldownSwitchCommand)?.getItem()?.isChecked() == true
        (mCloudShootCommand.getItem("pirCooldownTime") as? PirCooldownTimeCommand)?.getItem()?.visibility =
            if (isOpen) View.VISIBLE else View.GONE
        val isOpenTime =
            (mSDCardShootingCommand.getItem("sdCardCooldownSwitch") as? SDCardCooldownSwitchCommand)?.getItem()?.isChecked() == true
        (mSDCardShootingCommand.getItem("sdCardCooldownSeconds") as? SDCardCooldownSecondsCommand)?.getItem()?.visibility =
            if (isOpenTime) View.VISIBLE else View.GONE
    }

    /**
     * 显示录像时间弹框
     */
    fun showChooseShootIntervalDialog(
        modifiable: DeviceAttributesResponse.Modifiable,
        item: CommonSettingItemView?
    ) {
        // displayedValues and values stay index-aligned because a disabled option is skipped for
        // both in the same pass. For example, options [a, b, c] with b disabled give two entries
        // each, so which = 1 maps to c.
        val displayedValues: MutableList<String> = mutableListOf()
        val values: MutableList<String> = mutableListOf()
        modifiable.options?.forEach { value ->
            if (modifiable.disabledOptions?.contains(value) == true) {
                return@forEach
            }
            displayedValues.add(
                AttributeTextHelper.getTextByOption(
                    activity,
                    modifiable.name,
                    value.toString()
                )
            )
            values.add(value.toString())
        }
        // The sub-description map always has exactly one entry, keyed by the onChargeContinual
        // title whatever attribute is shown. Its text is resolved for this device's category.
        val subDisplayedValues: HashMap<String, String> = hashMapOf()
        val subTitle =
            getString(R.string.sdCardVideoModes_options_onChargeContinual)
        val content = AppConfigHolder.resConfig(R.string.sdCardVideoModes_options_onChargeContinual_des)
            .configWith(DeviceCategoryUtils.getDeviceCategray(device))
        subDisplayedValues[subTitle] = content

        CommonBottomDialog.Builder(this)
            .displayedValues(displayedValues.toTypedArray())
            .subDisplayedValues(subDisplayedValues)
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(which: Int, value: String) {
                    // Choosing the text already stored in tag_key sends no request.
                    if (value == item?.getTag(R.id.tag_key)) {
                        return
                    }
                    // 即时更新页面
                    item?.setTag(R.id.tag_key, value)
                    item?.setTag(R.id.tag_value, values[which])
                    // The outcome of this request reaches the updateAttributesData observer set up
                    // in addListeners.
                    deviceConfigViewModel.updateAttributes(modifiable.name, values[which])
                }
            })
            .show()
    }

    companion object

}
