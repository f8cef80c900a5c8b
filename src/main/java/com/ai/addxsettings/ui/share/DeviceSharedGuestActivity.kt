package com.ai.addxsettings.ui.share

import android.widget.TextView
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxsettings.R

/** A camera someone shares with the user ("DEVICE_BEAN"): who shares it and what the user may do with it. */
class DeviceSharedGuestActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_device_shared_guest

    override fun getToolBarTitle(): String = getString(R.string.share_page_title)

    override fun initView() {
        super.initView()
        val device = intent.getSerializableExtra("DEVICE_BEAN") as DeviceBean
        findViewById<TextView>(R.id.tv_device_name).text = device.deviceName
        findViewById<TextView>(R.id.tv_shared_by).text = getString(R.string.shared_by, device.adminName, device.adminAccount ?: "")
        findViewById<TextView>(R.id.tv_permission).text = getString(R.string.share_permission_text)
    }
}
