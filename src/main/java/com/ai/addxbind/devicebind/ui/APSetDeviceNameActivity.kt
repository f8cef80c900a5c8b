/*
 * Collects a device name during AP binding and hands the binding details on to the password step.
 * Each text change sets the input's error tip and enables the next button only when the text is
 * non-empty. On next, the name is written into the device info of the shared bind item held by
 * BleWifiManager and into APDeviceManager's local record. The device and Wi-Fi fields are then
 * copied as extras onto the intent that started this screen, and that same intent is passed to
 * APSetPasswordActivity.
 */
package com.ai.addxbind.devicebind.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.bluetooth.APDeviceManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.blankj.rxbus.RxBus
import kotlinx.android.synthetic.main.activity_ap_set_device_name.*

class APSetDeviceNameActivity : BaseToolBarActivity() {
    override fun getLayoutId() = R.layout.activity_ap_set_device_name

    @SuppressLint("InflateParams")
    override fun initView() {
        et_device_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Empty input shows the invalid-name tip on the wrapping layout, and any other
                // text replaces it.
                et_device_name_root.error =
                        if (TextUtils.isEmpty(s)) getString(R.string.device_name_invalid_tips) else ""

                setNextButtonState()
            }
        })
        myToolBar.setLeftShowDrawable(false)
        tv_next.setOnClickListener {
            // If the bind item or its wireless device is missing, nothing is saved and no extras
            // are added, but navigation still goes ahead below. A missing device info skips only
            // the name update.
            BleWifiManager.INSTANCE.mBindItem?.wirelessDevice?.let { wirelessDeviceModel ->
                wirelessDeviceModel.deviceInfo?.let {
                    it.deviceName = et_device_name.text.toString()
                    APDeviceManager.INSTANCE.updateLocalApDeviceName(wirelessDeviceModel.userSn, it.deviceName)
                }

                intent.putExtra("USERSN", wirelessDeviceModel.userSn)
                intent.putExtra("DEVICE_SERIAL_NO", wirelessDeviceModel.deviceInfo?.serialNumber)
                intent.putExtra("WIFI_SSID", wirelessDeviceModel.apSSID)
                intent.putExtra("WIFI_PASSWORD", wirelessDeviceModel.apPassword)
                intent.putExtra("WIFI_SAVE_PASSWORD", wirelessDeviceModel.safePassword)
            }

            // Tell the other AP binding screens to close
            RxBus.getDefault().post("", "CLOSE_AP_BIND_ACTIVITYS")
            // Reuses this screen's own intent, so the extras it arrived with travel on along with
            // those added above.
            APSetPasswordActivity.start(this, intent)
        }
        // The watcher is already attached, so setting this default name runs afterTextChanged and
        // sets the error and button state.
        et_device_name.setText(AppConfigHolder.resConfig(R.string.default_device_name).config())
        et_device_name_root.hint = AppConfigHolder.resConfig(R.string.device_name).configDevice()
    }

    private fun setNextButtonState() {
        tv_next.isEnabled = !TextUtils.isEmpty(et_device_name.text)
    }

    override fun onResume() {
        super.onResume()
        // Checks again on return, so the button matches the text currently in the field.
        setNextButtonState()
    }

    override fun getToolBarTitle(): String? {
        return null
    }

    override fun clickBackButton(): Boolean {
        return true
    }

    companion object {
        fun start(context: Context, intent: Intent) {
            // setClass retargets the caller's intent, so any extras it already carries arrive
            // here.
            intent.setClass(context, APSetDeviceNameActivity::class.java)
            context.startActivity(intent)
        }
    }
}
