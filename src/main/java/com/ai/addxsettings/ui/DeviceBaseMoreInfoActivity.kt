/*
 * Read-only page listing details of the device handed over in the intent: model, serial number,
 * MCU version, MAC, IP and the analytics device ID. Every value is set once in initView; nothing
 * refreshes it afterwards.
 */
package com.ai.addxsettings.ui

import android.os.Bundle
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import ly.count.android.sdk.Countly

class DeviceBaseMoreInfoActivity : BaseToolBarActivity() {

    override fun getToolBarTitle(): String =getString(R.string.more_info)

    /**
     * Read on first use in initView. The cast throws if the "DEVICE_BEAN" extra is missing or is
     * not a DeviceBean.
     */
    private val device: DeviceBean by lazy {
        intent.getSerializableExtra("DEVICE_BEAN") as DeviceBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.activity_device_base_more_info

    override fun initView() {
        findViewById<CommonSettingItemView>(R.id.ll_device_model).setDescText(device.deviceModelName)
        findViewById<CommonSettingItemView>(R.id.ll_device_senumber).setDescText(device.userSn)
        findViewById<CommonSettingItemView>(R.id.ll_device_mcu_version).setDescText(device.mcuNumber)
        findViewById<CommonSettingItemView>(R.id.ll_device_mic).setDescText(device.macAddress)
        findViewById<CommonSettingItemView>(R.id.ll_device_ip).setDescText(device.ip)
        // Shows the Countly device ID only once the SDK is initialized; otherwise the row is left
        // blank.
        findViewById<CommonSettingItemView>(R.id.ll_device_cid).setDescText(
            if (Countly.sharedInstance().isInitialized) Countly.sharedInstance().deviceID else ""
        )
    }

}
