/*
 * Shows the light settings screen, which handles only the indicator lamp switch. initView copies
 * the recLampSwitch attribute from DeviceAttributes into an IndicateLampCommands and runs it
 * through DeviceLightCommand. addListeners then maps each attribute update for that key onto the
 * lamp row's loading state. On failure it resets the row and shows a toast.
 */
package com.ai.addxsettings.ui

import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.DeviceLightCommand
import com.ai.addxsettings.manager.IndicateLampCommands
import com.ai.addxsettings.manager.IndicateLampItem
import com.ai.addxsettings.utils.DeviceAttributes

class LightManageV1Activity : BaseDeviceConfigActivity() {
    lateinit var mDeviceLightCommand: DeviceLightCommand

    lateinit var mLampCommands: IndicateLampCommands
    override fun addListeners() {
        deviceConfigViewModel.updateAttributesData.observe(this, { pair ->
            val state = if (pair.second != null) pair.second else RxViewModel.State.ERROR
            when (state) {
                RxViewModel.State.LOADING -> findKeyUpdateUI(pair.first, true, false)
                RxViewModel.State.SUCCESS -> findKeyUpdateUI(pair.first, false, false)
                RxViewModel.State.ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    findKeyUpdateUI(pair.first, false, true)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Only recLampSwitch is handled, and its row is read from the first entry of
     * mLampCommands.commands; if that entry is missing or not an IndicateLampItem, nothing
     * changes. Loading sets state 1, any other case sets 0, and reset runs only on a finished
     * error.
     */
    private fun findKeyUpdateUI(key: String?, isLoading: Boolean, isError: Boolean? = null) {
        if ("recLampSwitch" == key) {
            val command = mLampCommands.commands.elementAtOrNull(0) as? IndicateLampItem
            command?.item?.setLoadingState(if (isLoading) 1 else 0)
            if (!isLoading && isError == true && command != null) {
                command?.item?.reset()
            }

        }
    }

    override fun getToolBarTitle(): String {
        return getString(R.string.light_setting)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_base_info
    }

    override fun initView() {
        mDeviceLightCommand = DeviceLightCommand()
        mLampCommands = IndicateLampCommands()
        // If there are no attributes or no recLampSwitch entry, no switch is set before execute
        // runs.
        DeviceAttributes.INSTANCE.attributes?.modifiableAttributes?.forEach {
            if (it.name == "recLampSwitch") {
                mLampCommands.setIndicateLampSwitch(it)
            }
        }
        mDeviceLightCommand.setIndicateLampCommands(mLampCommands)
        mDeviceLightCommand.execute(this)
    }

    override fun updateUi() {
    }

    companion object
}
