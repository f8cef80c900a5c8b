/*
 * Runs the sleep settings screen for the device held by the hosting DeviceSettingActivity, with
 * two switches: one for the sleep state and one for the sleep time plan. A tap on a switch sends
 * an update through DeviceConfigViewModel, tagged with a string key. The key comes back on
 * sleepMainLiveData and drives that switch's loading indicator, or undoes the change if the update
 * fails. The plan switch's current value is loaded once when the view is created and arrives on
 * sleepPlanSwitchStatusLiveData. Programmatic switch changes are told apart from taps by the
 * pressed state, so they never send an update.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar
import com.blankj.rxbus.RxBus

class SleepSettingMainFragment : SwipeDismissFragment() {
    private var device: DeviceBean? = null
    private lateinit var mMineViewModel: DeviceConfigViewModel
    override fun getLayoutId(): Int {
        return R.layout.fragment_sleep_setting_main
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyToolBar>(R.id.my_tool_bar).setTitle(R.string.sleep_setting)
            .setOnLeftClickListener { onDismiss() }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)

        // The host must be a DeviceSettingActivity; the cast throws for any other activity. If
        // there is no device, the screen closes before any observer is set up.
        device = (activity as DeviceSettingActivity).device
        if (device == null) {
            onDismiss()
            return
        }
        mMineViewModel = ViewModelHelper.get(DeviceConfigViewModel::class.java, this)
        mMineViewModel.sleepMainLiveData.observe(viewLifecycleOwner, object : Observer<Pair<String, RxViewModel.State>> {
            override fun onChanged(t: Pair<String, RxViewModel.State>) {
                // The indicator for the key is cleared on every state and turned on again only for
                // LOADING.
                showLoadingWithKey(t.first,false)
                when (t.second) {
                    RxViewModel.State.SUCCESS -> {
                        // On success the switch already shows the user's choice, so it is left
                        // alone, and a REFRESH_DEVICE_LIST event with an empty payload is posted
                        // on RxBus.
                        setInfo(t.first)
                        RxBus.getDefault().post(Any(), "REFRESH_DEVICE_LIST")
                    }
                    RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                        ToastUtils.showShort(R.string.open_fail_retry)
                        // Flips the switch back to its state before the tap. The flip is not a
                        // press, so no new request goes out.
                        setInfo(t.first, false)
                    }
                    RxViewModel.State.LOADING -> {
                        showLoadingWithKey(t.first,true)
                    }
                    else -> {}
                }
            }
        })

        mMineViewModel.sleepPlanSwitchStatusLiveData.observe(viewLifecycleOwner, object :
            Observer<Pair<RxViewModel.State, Boolean?>> {
            override fun onChanged(t: Pair<RxViewModel.State, Boolean?>) {
                when (t.first) {
                    RxViewModel.State.SUCCESS -> {
                        dismissLoadDialog()
                        // SUCCESS is assumed to carry a non-null value. Setting the switch here
                        // runs its listener, which updates the reminder and time-setting
                        // visibility without sending an update.
                        requireView().findViewById<CommonSettingItemView>(R.id.sleep_time_switch)
                            .setSwitchCheck(t.second!!)
                    }
                    RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                        dismissLoadDialog()
                    }
                    RxViewModel.State.LOADING -> {
                        showLoadDialog()
                    }
                    else -> {}
                }
            }

        })


        requireView().findViewById<CommonSettingItemView>(R.id.sleep_state_switch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    updateTopIcon(isChecked)
                    // Only a user press writes the config. Calls to setSwitchCheck and toggle also
                    // fire this listener, and this check stops them from sending updates back.
                    if (buttonView?.isPressed == true) {
                        setUserConfig("KEY_SLEEP_STATE_SWITCH", isChecked)
                    }
                }

            })
        requireView().findViewById<CommonSettingItemView>(R.id.sleep_time_switch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // An enabled plan shows the time-setting row and hides the closed reminder; a
                    // disabled plan does the reverse.
                    if (isChecked) {
                        requireView().findViewById<TextView>(R.id.close_remind).visibility =
                            View.GONE
                        requireView().findViewById<CommonSettingItemView>(R.id.sleep_time_setting).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.close_remind).visibility =
                            View.VISIBLE
                        requireView().findViewById<CommonSettingItemView>(R.id.sleep_time_setting).visibility =
                            View.GONE
                    }
                    if (buttonView?.isPressed == true) {
                        setUserConfig("KEY_SLEEP_TIME_SWITCH", isChecked)

                    }
                }

            })

        // The listeners are attached first so this initial value already runs through them.
        requireView().findViewById<CommonSettingItemView>(R.id.sleep_state_switch)
            .setSwitchCheck(device!!.isDeviceSleep)
        // Called directly so the top icon matches the switch even if setting the switch raised no
        // change event.
        updateTopIcon(requireView().findViewById<CommonSettingItemView>(R.id.sleep_state_switch).isSwitchCheck)

        requireView().findViewById<CommonSettingItemView>(R.id.sleep_time_setting)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    jumpToPage(SleepTimeSettingFragment())
                }
            })

        // The result arrives on sleepPlanSwitchStatusLiveData; the serial number is assumed
        // non-null.
        mMineViewModel.loadSleepPlanSwitchStatus(device!!.serialNumber!!)

    }

    private fun updateTopIcon(isChecked: Boolean) {
        requireView().findViewById<TextView>(R.id.sleep_top)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                if(isChecked) R.mipmap.sleep_setting_main_top else R.mipmap.sleep_top_main_close,
                0,
                0
            )

    }

    private fun showLoadingWithKey(key: String, isShow: Boolean) {
        // A loading state of 1 shows the indicator and 0 hides it; unknown keys map to null and
        // are ignored.
        getViewByKey(key)?.setLoadingState(if (isShow) 1 else 0)
    }

    /**
     * Only failure changes the view, by toggling the keyed switch back; success with the default
     * argument does nothing.
     */
    private fun setInfo(key: String?, isSuccess: Boolean = true) {
        key?.run {
            val view = getViewByKey(key)
            if (!isSuccess) {
                view?.toggle()
            }
        }
    }

    override fun onDismiss() {
        // Returns the device to the host before closing. This also runs on the early exit where
        // the device is null.
        if (activity is DeviceSettingActivity) {
            (activity as DeviceSettingActivity).refreshDeviceInfo(device)
        }
        super.onDismiss()
    }

    /**
     * Maps the two keys sent by setUserConfig to their switches; any other key gives null.
     */
    private fun getViewByKey(key: String): CommonSettingItemView? {
        return when (key) {
            "KEY_SLEEP_STATE_SWITCH" -> requireView().findViewById(R.id.sleep_state_switch)
            "KEY_SLEEP_TIME_SWITCH" -> requireView().findViewById(R.id.sleep_time_switch)
            else -> null
        }
    }


    private fun setUserConfig(configKey: String, isOpen: Boolean) {
        // Without a device the tap is undone at once instead of being sent.
        if (device == null) {
            setInfo(configKey, false)
            return
        }
        // The key is passed through so the result on sleepMainLiveData can be routed back to the
        // same switch.
        mMineViewModel.updateSleepSwitchs(device!!.serialNumber, isOpen, configKey)
    }
}
