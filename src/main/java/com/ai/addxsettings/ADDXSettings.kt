package com.ai.addxsettings

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ai.addx.model.DeviceBean
import com.ai.addxsettings.ui.DeviceSettingActivity

/**
 * Entry of the device settings for the app's other parts: open a device's settings, join a
 * friend's camera by its share QR code, what the settings pages offer (getBuilder) and whom to
 * tell when a device was removed (sCallBack).
 */
object ADDXSettings {
    /** Request code of the friend's-camera QR scan. */
    const val REQUEST_SCAN_FRIEND_QR = 3001
    /** The QR scanner of the bind area, which also reads share codes. */
    private const val SCAN_QR_OTHER_ACTIVITY = "com.ai.addxbind.devicebind.ui.ScanQrCodeOtherActivity"

    private val builder = Builder()

    @JvmStatic
    var sCallBack: SettingCallBack? = null

    @JvmStatic
    fun getBuilder(): Builder = builder

    /** Opens the settings of the device. */
    @JvmStatic
    fun startSetting(context: Context, device: DeviceBean) {
        val intent = Intent(context, DeviceSettingActivity::class.java)
        intent.putExtra("DEVICE_BEAN", device)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** Opens the QR scanner to join a camera a friend shares; the result comes back to activity. */
    @JvmStatic
    fun launchScanFriendQRPageForResult(activity: Activity) {
        val intent = Intent()
        intent.setClassName(activity, SCAN_QR_OTHER_ACTIVITY)
        intent.putExtra("EXTRA_IS_FLOW_REGISTER", false)
        activity.startActivityForResult(intent, REQUEST_SCAN_FRIEND_QR)
    }

    /** What the settings pages offer. */
    class Builder {
        /** Hides the recording length and resolution rows of the motion page. */
        var isDisableDurationAndResolution = false
    }

    interface SettingCallBack {
        /** The device was unbound (admin) or removed from the user's list (guest). */
        fun onDeviceBeDeleteed(serialNumber: String?, isAdmin: Boolean)
    }
}
