/*
 * Helps the user join the access point named in BleWifiManager.INSTANCE.mBindItem by showing its
 * SSID and, when present, its password, then opening the system Wi-Fi settings. Two paths lead to
 * checkWifiState: returning from settings, and a Wi-Fi connected broadcast from the receiver
 * registered in onCreate and unregistered in onDestroy. When
 * BleWifiManager.INSTANCE.isSSIDSameOne() is true, it posts an RxBus event tagged
 * NOTIFY_WIFI_CHANGE_BIND_BLE. Because both paths can fire, that event can be posted more than
 * once. onCreate also copies two intent flags into GlobalBindViewModel and reports a show event
 * carrying the bind code.
 */
package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.StatusBarUtil
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.withBindCommon
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.base.GlobalBindViewModel
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxvideo.track.other.TrackManager
import com.blankj.rxbus.RxBus

class UserOptionWifiActivity : BaseToolBarActivity() {
    companion object {
        fun start(context: Activity) {
            val intent = Intent(context, UserOptionWifiActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_opration_wifi
    }

    override fun getToolBarTitle(): String {
        return ""
    }

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the CONNECTED state of the NetworkInfo carried in EXTRA_NETWORK_INFO triggers a
            // check. Connecting or disconnecting states and a missing extra are ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
                val info: Parcelable? =
                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
                if (info != null) {
                    if ((info as NetworkInfo).state == NetworkInfo.State.CONNECTED) {
                        checkWifiState()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The literal exceeds Int range, so Kotlin types it as Long; toInt() keeps its low 32 bits
        // as the ARGB colour value.
        StatusBarUtil.setStatusBarColor(this, 0xFFF6F7F9.toInt())
        BindJumpUtils.setChatInfoIfNeed(myToolBar, "user_click")
        BindCheckManager.get().initBindCheckIfNeed(javaClass.name)
        // Both flags default to false when the starting intent lacks the extra. They overwrite
        // whatever values the shared view model held before.
        GlobalBindViewModel.instance.sIsRegisterFlow =
            intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false)
        GlobalBindViewModel.instance.sIsRebindWifi = intent.getBooleanExtra("IS_REBIND_WIFI", false)
        BleWifiManager.INSTANCE.mBindItem?.apply {
            findViewById<TextView>(R.id.ssid_name).text = this.wirelessDevice?.apSSID
            findViewById<TextView>(R.id.ssid_title).text =
                getString(R.string.bind_ap_content, this.wirelessDevice?.apSSID, AppUtils.getAppName())
            val password = this.wirelessDevice?.apPassword
            // Without a password, the password row keeps the visibility that its layout gives it.
            if (!password.isNullOrEmpty()) {
                findViewById<TextView>(R.id.password_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.password_title).text =
                    getString(R.string.bind_ap_help_wifi_pw) + password
            }
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // 检查是否连接成功
            startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 1000)
        }
        findViewById<TextView>(R.id.can_not_find_wifi).setOnClickListener {
            // This activity's own intent, including the flags read in onCreate, is handed over
            // unchanged.
            BindCameraNextActivity.start(this, intent)
        }
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        // The receiver stays registered for the activity's whole life until onDestroy, so a
        // connection made while the settings screen is in front is still seen.
        registerReceiver(receiver, filter)
        reportEvent()
    }

    private fun reportEvent() {
        TrackManager.get().reportEvent(
            TrackManager.get().getSegmentation(TrackManager.Bind.ADDCAMERA_SELECT_AP_SHOW).withBindCommon()
                .apply {
                    put("bind_code", DeviceViewModel.sBindCode)
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any result, whatever requestCode or resultCode, so every return from the Wi-Fi
        // settings screen re-checks the SSID.
        checkWifiState()
    }

    override fun onBackPressed() {
        clickBackButton()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }


    private fun checkWifiState() {
        if (BleWifiManager.INSTANCE.isSSIDSameOne()) {
            LogUtils.d(TAG, "onActivityResult------REQUEST_CODE_WIFI ok")
            RxBus.getDefault().post(Any(), "NOTIFY_WIFI_CHANGE_BIND_BLE")
        }
    }

}
