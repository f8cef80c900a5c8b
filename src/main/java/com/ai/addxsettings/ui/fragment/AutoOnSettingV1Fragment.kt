/*
 * Shows a device power settings screen. On view creation it sorts the modifiable device attributes
 * named "powerSource" and "chargeAutoPowerOnSwitch" into two command holders, attaches both to an
 * auto-on command and executes it against the host activity. Changes go to DeviceConfigViewModel,
 * whose updateAttributesData delivers (key, state) pairs that findKeyUpdateUI applies to the first
 * command of the matching holder. mActivity is set only when execute runs, so the power source
 * dialog needs onViewCreated to have had a non-null activity.
 */
package com.ai.addxsettings.ui.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.manager.ChargeAutoPowerCommand
import com.ai.addxsettings.manager.ChargeAutoPowerCommands
import com.ai.addxsettings.manager.DeviceAutoOnCommand
import com.ai.addxsettings.manager.PowerSourceCommand
import com.ai.addxsettings.manager.PowerSourceCommands
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.ai.settingcore.model.response.DeviceAttributesResponse
import com.base.resmodule.view.MyToolBar

class AutoOnSettingV1Fragment : SwipeDismissFragment() {

    lateinit var mDeviceConfigViewModel: DeviceConfigViewModel

    /**
     * The host activity is cast to DeviceSettingActivity, so this fragment must be shown inside
     * one.
     */
    private fun handleBackClick(fragment: AutoOnSettingV1Fragment, v: View) {
        fragment.onDismiss()
        (fragment.activity as DeviceSettingActivity).refreshing()
    }
    lateinit var mActivity: Activity

    lateinit var mPowerSourceCommands: PowerSourceCommands
    lateinit var mChargeAutoPowerCommands: ChargeAutoPowerCommands
    lateinit var mAutoOnCommand: DeviceAutoOnCommand

    override fun getLayoutId(): Int = R.layout.activity_device_base_info
    /**
     * System back also asks the host to refresh before the default back handling runs.
     */
    override fun onBackPressed(): Boolean {
        (activity as DeviceSettingActivity).refreshing()
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDeviceConfigViewModel = ViewModelUtils.get(DeviceConfigViewModel::class.java, this)

        view.findViewById<MyToolBar>(R.id.my_tool_bar)
            .setTitle(R.string.set_power_settings)
            .setOnLeftClickListener { v -> handleBackClick(this@AutoOnSettingV1Fragment, v) }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)

        mAutoOnCommand = DeviceAutoOnCommand()
        mPowerSourceCommands = PowerSourceCommands()
        mChargeAutoPowerCommands = ChargeAutoPowerCommands()

        // A null list leaves both holders empty, and names other than the two below are ignored.
        val attributes = DeviceAttributes.INSTANCE.modifiableAttributes
        attributes?.forEach { item ->
            when(item.name){
                "powerSource" -> mPowerSourceCommands.setPowerSourceType(item)
                "chargeAutoPowerOnSwitch" -> mChargeAutoPowerCommands.setChargeAutoPowerOnSwitch(item)
            }
        }

        // Both holders are attached before execute so the command sees them when it runs.
        mAutoOnCommand.setPowerSourceCommands(mPowerSourceCommands)
        mAutoOnCommand.setChargeAutoPowerCommands(mChargeAutoPowerCommands)
        activity?.let {
            mAutoOnCommand.execute(it)
            mActivity = it
        }

        mDeviceConfigViewModel.updateAttributesData.observe(viewLifecycleOwner) {
            // A missing state counts as ERROR, so a pair ("chargeAutoPowerOnSwitch", null) shows
            // the failure toast and resets the switch.
            when (it.second ?: RxViewModel.State.ERROR) {
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    findKeyUpdateUI(it.first, false, true)
                }

                RxViewModel.State.SUCCESS -> {
                    findKeyUpdateUI(it.first, false, false)
                }

                else -> {
                    // Any other state is treated as in progress and shows loading for the key.
                    findKeyUpdateUI(it.first, true, false)
                }
            }
        }
    }

    /**
     * Only the first command of each holder is touched, and keys other than the two below do
     * nothing.
     */
    private fun findKeyUpdateUI(key: String?, loading: Boolean, isError: Boolean?) {
        when (key) {
            "powerSource" -> {
                val item = mPowerSourceCommands.commands.elementAtOrNull(0) as? PowerSourceCommand
                // Only a finished, error-free update copies the pending tag into descText; loading
                // or failure leaves the old label in place.
                if (!loading && isError == false && item != null) {
                    item.item?.let { it.descText = it.tag as String? }
                }
            }

            "chargeAutoPowerOnSwitch" -> {
                val item =
                    mChargeAutoPowerCommands.commands.elementAtOrNull(0) as? ChargeAutoPowerCommand
                // The switch shows loading state 1 during the request and 0 once any result
                // arrives.
                item?.item?.loadingState = if (loading) {
                    1
                } else {
                    0
                }

                // On failure the switch item is reset after loading is cleared.
                if(!loading && isError == true){
                    item?.item?.reset()
                }
            }

            else -> {

            }
        }
    }


    fun showPowerSourceDialog(modifiable: DeviceAttributesResponse.Modifiable) {
        // A null or empty options list returns without showing any dialog.
        modifiable?.options?.let { list ->
            if (list.isEmpty())
                return
            val optionsText = ArrayList<String>()
            modifiable?.options?.forEach {
                // Display texts are added in option order, so the clicked position indexes the
                // same entry in options when the update is sent.
                optionsText.add(
                    AttributeTextHelper.getTextByOption(mActivity!!, modifiable.name, it.toString())
                )
            }
            CommonBottomDialog.Builder(requireActivity()).displayedValues(optionsText.toTypedArray())
                .itemClick(object : CommonBottomDialog.OnItemClickListener {
                    override fun onItemClick(position: Int, value: String) {
                        val cmd =
                            mPowerSourceCommands.commands.elementAtOrNull(0) as? PowerSourceCommand
                        // Picking the value already shown sends no update request.
                        if (value == cmd?.item?.descText) {
                            return
                        }
                        // The chosen text is kept in tag until a successful update copies it into
                        // descText.
                        cmd?.item?.tag = value
                        mDeviceConfigViewModel.updateAttributes(
                            modifiable!!.name,
                            modifiable!!.options?.get(position)
                        )
                    }
                }).show()
        }
    }


    /**
     * Only the superclass teardown runs here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
