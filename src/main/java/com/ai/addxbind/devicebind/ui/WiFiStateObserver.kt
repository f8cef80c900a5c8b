package com.ai.addxbind.devicebind.ui

import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.ai.addx.model.WiFiBean
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.viewmodel.WiFiViewModel
import com.belvovia.common.ui.BaseRecycleView
import com.belvovia.common.utils.SizeUtils

/**
 * The Wi-Fi page's answer to Wi-Fi and location events: a finished scan fills the list (and the
 * name of the network the phone is on), Wi-Fi or location going away shows what to switch on.
 * The payload of the location events says whether the page may ask the user right away.
 */
internal class WiFiStateObserver(private val activity: ChooseWifiActivity) : Observer<Pair<WiFiViewModel.State, Any>?> {
    override fun onChanged(pair: Pair<WiFiViewModel.State, Any>?) {
        pair ?: return
        val askUser = pair.second as? Boolean ?: false
        when (pair.first) {
            WiFiViewModel.State.WIFI_SCAN_FINISH -> {
                @Suppress("UNCHECKED_CAST")
                val list = pair.second as? List<WiFiBean> ?: return
                activity.mWifiViewModel?.setIsListenScan(false)
                activity.mBaseMainHandler.removeCallbacksAndMessages(null)
                activity.findViewById<LinearLayout>(R.id.wifi_scanning).visibility = View.INVISIBLE
                activity.findViewById<LinearLayout>(R.id.wifi_error).visibility = View.INVISIBLE
                activity.findViewById<BaseRecycleView>(R.id.wifi_list).visibility = View.VISIBLE
                activity.mWifiListData.clear()
                activity.mWifiListData.addAll(list)
                activity.mWifiAdapter.notifyDataSetChanged()
                activity.inputUserWifiIfCan(list)
            }
            WiFiViewModel.State.LOCATION_PERMISSION_GRANT -> {
                activity.resizeWifiContainHeight(SizeUtils.dp2px(160f))
                activity.scanWifi()
            }
            WiFiViewModel.State.LOCATION_PERMISSION_DENIED -> {
                activity.showErrorLocationPermissionTip()
                if (askUser && !activity.isRequestedSystemPermissionDialog) {
                    activity.requestLocationPermission(true)
                }
            }
            WiFiViewModel.State.LOCATION_SERVICE_DISABLE -> {
                activity.showErrorLocationOpenTip()
                if (askUser && !activity.isManualInput) {
                    activity.showOpenLocationDialog()
                }
            }
            WiFiViewModel.State.WIFI_ENABLE -> {
                activity.wifiEnableCount++
                // Wi-Fi just switched on (it was off when the page opened): look for networks again.
                if (!activity.isWifiInitEnable && activity.isRequestedOpenWifi) {
                    activity.checkLocationServiceOpen(false)
                }
            }
            WiFiViewModel.State.WIFI_DISABLED -> activity.showErrorWifiTip()
            WiFiViewModel.State.WIFI_CONNECTED -> {
                // Joined a network after a scan that found nothing: one more scan.
                if (activity.mWifiListData.isEmpty() && !activity.mHadRetryScanWifi) {
                    activity.mHadRetryScanWifi = true
                    activity.checkLocationServiceOpen(false)
                }
            }
            else -> {
            }
        }
    }
}
