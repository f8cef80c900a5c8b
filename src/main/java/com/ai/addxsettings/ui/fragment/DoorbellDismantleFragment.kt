/*
 * Shows a switch for the doorbell removal alarm and sends each user toggle to
 * DeviceConfigViewModel. The device comes from the hosting DeviceSettingActivity and the switch's
 * starting state from the "doorbellswitch" argument; without a device the fragment closes before
 * the view model is fetched. The observer of mDoorbellAlarmSwitchData drives the switch's loading
 * spinner and flips the switch back on failure. Leaving by back key or toolbar arrow asks the
 * activity to refresh.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.DeviceCategoryUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar
import kotlinx.android.synthetic.main.fragment_settting_common.*

class DoorbellDismantleFragment : SwipeDismissFragment() {
    override fun getLayoutId() = R.layout.fragment_settting_common
    private lateinit var mMineViewModel: DeviceConfigViewModel
    private var device: DeviceBean? = null
    // Asks the activity to refresh before the default back handling runs.
    override fun onBackPressed(): Boolean {
        (activity as DeviceSettingActivity).refreshing()
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyToolBar>(R.id.my_tool_bar)
            .setTitle(R.string.setting_db_remove)
            .setOnLeftClickListener(View.OnClickListener {
                onDismiss()
                (activity as DeviceSettingActivity).refreshing()
            })
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)
        device = (activity as DeviceSettingActivity).getDevice()
        // Throws if the fragment has no arguments; a missing key reads as false.
        cs_switch.isSwitchCheck = arguments?.getBoolean("doorbellswitch")!!
        if (device == null) {
            onDismiss()
            return
        }
        setTip()
        mMineViewModel = ViewModelUtils.get(DeviceConfigViewModel::class.java, this)

        cs_switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                mMineViewModel.updateDoorbellConfig(device!!.serialNumber!!, isChecked)
            }
        }
        mMineViewModel.mDoorbellAlarmSwitchData.observe(viewLifecycleOwner)
        { it ->
            when (it.second) {
                RxViewModel.State.SUCCESS -> {
                    cs_switch.setLoadingState(0)
                    setTip()
                }
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    // Restores the switch to its state before the failed request; the listener
                    // sees no press, so no second request goes out.
                    cs_switch.toggle()
                    cs_switch.setLoadingState(0)
                }
                RxViewModel.State.LOADING -> {
                    cs_switch.setLoadingState(1)
                }
            }
        }
        // Tip text is the motion detection resource filled in with the device's category.
        tv_tip.text =
            AppConfigHolder.resConfig(R.string.motion_detection_des)
                .configWith(DeviceCategoryUtils.getDeviceCategray(device))
    }

    // Shows the removal-on tip only while the switch is checked; when unchecked the current tip
    // text is left as is.
    private fun setTip()
    {
        if (cs_switch.isSwitchCheck)
            tv_tip.text = getString(R.string.setting_db_remove_on)
    }

}
