/*
 * Shows one switch for a device's automatic upgrade setting and sends the user's changes to the
 * server through DeviceConfigViewModel. The device comes from the host DeviceBaseInfoActivity, and
 * the switch starts from AttributeTextHelper.isDeviceAutoOta. A user tap builds a UserConfigBean
 * with the serial number and otaAutoUpgrade flag, then posts it under the switch's tag key. The
 * observed result drives the loading indicator and rolls the switch back on failure. Leaving the
 * screen passes the switch state back to the activity.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.ui.DeviceBaseInfoActivity
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar

class AutoOtaFragment: SwipeDismissFragment() {

    private var device: DeviceBean? = null

    private lateinit var mMineViewModel: DeviceConfigViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_settting_common
    }

    /**
     * Reports the switch's current checked state to the activity before the default back handling,
     * the same as the toolbar's left button does.
     */
    override fun onBackPressed(): Boolean {
        (activity as DeviceBaseInfoActivity).refreshing(requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).isChecked())
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyToolBar>(R.id.my_tool_bar)
            .setTitle(R.string.auto_ota_title)
            .setOnLeftClickListener {
                onDismiss()
                (activity as DeviceBaseInfoActivity).refreshing(requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).isChecked())

            }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)

        // If the activity has no device, the fragment dismisses and returns before any listener is
        // attached, so the later device!! runs only with a non-null device.
        device = (activity as DeviceBaseInfoActivity).device
        if (device == null) {
            onDismiss()
            return
        }

        requireView().findViewById<CommonSettingItemView>(R.id.cs_switch)
            .setSwitchCheck(AttributeTextHelper.isDeviceAutoOta(device))
        requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).setContentText(getString(R.string.auto_ota_switch))
        requireView().findViewById<TextView>(R.id.tv_tip).setText(getString(R.string.auto_ota_content))
        // The tag is read back and cast to String as the config key when a change is sent.
        requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).setTag("KEY_AUTO_OTA")
        mMineViewModel = ViewModelUtils.get(DeviceConfigViewModel::class.java, this)

        // The isPressed check means only touch-driven changes send a request, so code-driven
        // changes such as the initial setSwitchCheck do not.
        requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                val bean = UserConfigBean().apply {
                    this.serialNumber = device!!.serialNumber
                    this.otaAutoUpgrade = isChecked
                }
                val key = requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).getTag() as String
                mMineViewModel.setDeviceConfig(key, bean)
            }
        }
        mMineViewModel.setConfigLiveData.observe(viewLifecycleOwner) { stringStatePair ->
            when (stringStatePair.second) {
                // toggle() flips the switch back from the value the user just chose, which assumes
                // one pending change at a time. setLoadingState(0) then ends the loading display
                // that LOADING started with 1.
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    // 开关回到原来的状态
                    requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).toggle()
                    requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).setLoadingState(0)
                }
                RxViewModel.State.LOADING -> requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).setLoadingState(1)
                RxViewModel.State.SUCCESS -> {
                    requireView().findViewById<CommonSettingItemView>(R.id.cs_switch).setLoadingState(0)
                }
            }
        }
    }

    /**
     * Adds nothing beyond the superclass; the observer is tied to viewLifecycleOwner and needs no
     * manual removal.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
