/*
 * When the Wi-Fi connection reports unavailable, hides the loading dialog and, unless
 * auto-jumping, opens UserOptionWifiActivity while waiting for a "NOTIFY_WIFI_CHANGE_BIND_BLE" bus
 * event that re-runs activity.connectBlue(true).
 */
package com.ai.addxbind.devicebind.ui

import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.blankj.rxbus.RxBus

internal class ConnectBlueAdapter(
    private val activity: ChooseWifiActivity,
    private val isAutoJump: Boolean
) : BleWifiManager.WifiConnectAdapter() {

    override fun onUnavailable() {
        activity.dismissLoadingDialog()
        if (!isAutoJump) {
            RxBus.getDefault()
                .subscribe(activity, "NOTIFY_WIFI_CHANGE_BIND_BLE",
                    object : RxBus.Callback<Any>() {
                        override fun onEvent(bean: Any?) {
                            // Unregistering first makes the subscription fire once, so a repeated
                            // event does not call connectBlue again.
                            RxBus.getDefault().unregister(activity)
                            activity.connectBlue(true)
                        }
                    })
            UserOptionWifiActivity.start(activity)
        }
    }
}
