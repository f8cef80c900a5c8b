package com.ai.addxsettings

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ai.addx.model.DeviceBean

/**
 * Interim version (owned by the settings area): only the way into a camera's settings, the hub
 * com.ai.addxsettings.ui.DeviceSettingActivity with the camera as extra "DEVICE_BEAN" (the same
 * hand-over AddxFunJump.deviceSettings makes).
 */
object ADDXSettings {
    @JvmStatic
    fun startSetting(context: Context, deviceBean: DeviceBean) {
        val intent = Intent()
        intent.setClassName(context, "com.ai.addxsettings.ui.DeviceSettingActivity")
        intent.putExtra("DEVICE_BEAN", deviceBean)
        context.startActivity(intent)
    }

    /** The scan screen for a friend's share code (home area's "+" menu), for result 1004 (not one HomeActivity acts on). */
    @JvmStatic
    fun launchScanFriendQRPageForResult(activity: Activity) {
        val intent = Intent()
        intent.setClassName(activity, "com.ai.addxbind.devicebind.ui.ScanQrCodeOtherActivity")
        intent.putExtra("EXTRA_IS_FLOW_REGISTER", false)
        activity.startActivityForResult(intent, 1004)
    }
}
