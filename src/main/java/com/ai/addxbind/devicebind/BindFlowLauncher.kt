package com.ai.addxbind.devicebind

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.bluetooth.APSocketManager
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.bluetooth.DeviceSearcher
import com.ai.addxbind.devicebind.model.BindDeviceModel
import com.ai.addxbind.devicebind.ui.APSetDeviceNameActivity
import com.ai.addxbind.devicebind.ui.BindCameraNextActivity
import com.ai.addxbind.devicebind.ui.CableGuideActivity
import com.ai.addxbind.devicebind.ui.ConnResultActivity
import com.ai.addxbind.devicebind.ui.OtherErrorActivity
import com.ai.addxbind.devicebind.ui.ToConnectDeviceApGuideActivity
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.ViewModelUtils

/**
 * Where the bind pages go once the way of binding the chosen camera (BleWifiManager.mBindItem) is
 * known: the Wi-Fi over Bluetooth (its power-up check first), the cable (its plug-in guide, then
 * the bind over the local network) or the camera's own hotspot (the phone joins it and keeps the
 * camera as its hotspot camera).
 */
object BindFlowLauncher {
    private const val TAG = "BindFlowLauncher"

    /** The Wi-Fi goes to the camera bindItem over Bluetooth: its power-up check comes first. */
    @JvmStatic
    fun jumpToBindFlow(activity: Activity, bindItem: BindDeviceModel, vm: DeviceBindViewModel, isApConnect: Boolean) {
        ADDXBind.setBindMode(ADDXBind.BindTypeEnum.AP, ADDXBind.BindTypeWifiAPSub.BLUETOOTH)
        BleWifiManager.INSTANCE.currentItem = bindItem
        val intent = Intent(activity.intent)
        intent.putExtra("BIND_TYPE_IS_AP_CONNECT", isApConnect)
        BindCameraNextActivity.start(activity, intent, "connection_type")
    }

    /** The user chose Wi-Fi for a camera that also has a cable port. */
    @JvmStatic
    fun startWifiApBindFlow(activity: Activity, isApConnect: Boolean) {
        val item = BleWifiManager.INSTANCE.mBindItem
        if (item == null) {
            // no camera chosen: the camera reads the Wi-Fi from a QR code
            ADDXBind.setBindMode(ADDXBind.BindTypeEnum.ScanCode)
            BindCameraNextActivity.start(activity, Intent(activity.intent), "connection_type")
            return
        }
        jumpToBindFlow(activity, item, ViewModelUtils.get(DeviceBindViewModel::class.java, activity as FragmentActivity), isApConnect)
    }

    /**
     * The user chose the cable: the camera is looked for on the local network too (and over
     * Bluetooth for its cable state) while the plug-in guide is shown.
     */
    @JvmStatic
    fun startCableBindFlow(activity: Activity, vm: DeviceBindViewModel, isApConnect: Boolean) {
        ADDXBind.setBindMode(ADDXBind.BindTypeEnum.Wired)
        DeviceSearcher.get().startSearchInternal(null, DeviceSearcher.StartType.ALL)
        val intent = Intent(activity.intent)
        intent.putExtra("BIND_TYPE_IS_AP_CONNECT", isApConnect)
        CableGuideActivity.start(activity, false, intent)
    }

    /**
     * The cabled camera item is online on the local network: it gets its bind text there (BindCore)
     * and the bind result page follows the bind check; a camera the cloud does not take goes to
     * the failure page.
     */
    @JvmStatic
    fun jumpToCableBindFlow(activity: Activity, item: BindDeviceModel, vm: DeviceBindViewModel) {
        (activity as? BaseActivity)?.showLoadingDialog()
        BindCore.instance.startBindByWire(item, object : StartBindCallbackAdapter() {
            override fun onProcess(process: Int, data: Any?) {
                (activity as? BaseActivity)?.dismissLoadingDialog()
                DeviceSearcher.get().stopSearch(false)
                ConnResultActivity.start(activity, data as String)
            }

            override fun onError(code: Int, message: String) {
                Logger.w(TAG, "cable bind failed $code $message")
                (activity as? BaseActivity)?.dismissLoadingDialog()
                if (activity.isFinishing) return
                val intent = Intent(activity.intent)
                intent.putExtra("connect_failed_desc", OtherErrorActivity.DESC_CABLE)
                OtherErrorActivity.start(activity, intent)
            }
        })
    }

    /**
     * The camera being bound is to stay a hotspot camera of this phone: the phone joins its hotspot
     * and tells it so (BindCore); then the camera is named. A phone that cannot join it by itself
     * is shown how to join it in the settings.
     */
    @JvmStatic
    fun connectApDirect(activity: BaseActivity): APSocketManager.Cancelable {
        val item = BleWifiManager.INSTANCE.mBindItem
        activity.showLoadingDialog()
        ADDXBind.setBindMode(ADDXBind.BindTypeEnum.APDirect)
        BindCore.instance.startBindByApDirect(item, object : StartBindCallbackAdapter() {
            override fun onSuccess(code: Int, serialNumber: String) {
                activity.dismissLoadingDialog()
                APSetDeviceNameActivity.start(activity, Intent(activity.intent))
            }

            override fun onError(code: Int, message: String) {
                Logger.w(TAG, "hotspot bind failed $code $message")
                activity.dismissLoadingDialog()
                if (code == -10311) {
                    val intent = Intent(activity, ToConnectDeviceApGuideActivity::class.java)
                    intent.putExtra("WIFI_SSID", item?.wirelessDevice?.apSSID)
                    activity.startActivity(intent)
                } else {
                    ToastUtils.showShort(R.string.open_fail_retry)
                }
            }
        })
        return APSocketManager.Cancelable {
            BindCore.instance.stopAPDirectBind()
            true
        }
    }
}
