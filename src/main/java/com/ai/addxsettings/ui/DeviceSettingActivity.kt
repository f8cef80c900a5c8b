package com.ai.addxsettings.ui

import com.ai.addx.model.DeviceBean
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by settings): a camera's settings hub, as far as the camera list and the
 * device manager open it (the camera in "DEVICE_BEAN"); its title is the camera's name.
 */
class DeviceSettingActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String =
        (intent.getSerializableExtra("DEVICE_BEAN") as? DeviceBean)?.deviceName ?: ""
}
