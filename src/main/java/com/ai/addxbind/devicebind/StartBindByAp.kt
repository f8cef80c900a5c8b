package com.ai.addxbind.devicebind

import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.model.BindDeviceModel
import com.ai.addxbind.devicebind.network.BindNetwork
import com.belvovia.common.utils.Logger

/**
 * The Wi-Fi bind over Bluetooth: the cloud packs the Wi-Fi and the bind code into the camera's
 * bind text, which goes to the camera over GATT (BleWifiManager); then the bind check follows the
 * camera to the end.
 */
internal suspend fun bindByAp(
    ssid: String,
    ssidPassword: String?,
    core: BindCore,
    callback: StartBindCallback,
    model: BindDeviceModel
) {
    val code = DeviceViewModel.sBindCode
    val info = BindNetwork.getWirelessInfo(ssid, ssidPassword ?: "", code)
    if (info == null) {
        core.callbackError(callback, -10302, "wireless bind text acquire error")
        return
    }
    RecordCache.instance.sBindCodeLocal = code
    (callback as? ProgressCallback)?.onProcess(10301, info.operationId)
    BindCheckManager.get().startBindCheck(info.operationId, ssid, ssidPassword)
    BleWifiManager.INSTANCE.currentItem = model
    BleWifiManager.INSTANCE.setMessage(info.bindText, info.operationId)
    BleWifiManager.INSTANCE.connectWifi(object : BleWifiManager.WifiConnectAdapter() {
        override fun onUnavailable() {
            core.callbackError(callback, -10311, "wireless bind, the camera is not reachable over Bluetooth")
        }
    })
    try {
        core.listenerBindCheckLooper(callback)
    } finally {
        Logger.w("BindCore", "finally wireless bind stoped")
    }
}
