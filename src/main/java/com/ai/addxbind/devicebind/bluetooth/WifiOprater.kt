/*
 * Switches the phone's Wi-Fi to a given hotspot and later releases it. connect() records the SSID
 * currently in use in mOldNetworkId and returns at once if that SSID is already the target.
 * Otherwise it asks WifiTools to request the network and, on success, polls the connection once a
 * second through checkWifiConnectInfoState, reporting the outcome to a ConnectListener.
 * enableOldNetWork() undoes the switch and reports whether connect() had recorded a previous SSID.
 * Callers share the singleton instance, so they share the recorded SSID and the one running poll.
 */
package com.ai.addxbind.devicebind.bluetooth

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build

import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtils
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxnet.HttpSubscriber

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class WifiOprater {
    /**
     * Fetched from the application context when the object is built, so it does not hold on to any
     * activity.
     */
    val mWifiManager: WifiManager =
        MyApp.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Holds the SSID as WifiInfo reports it, quotes included, not a numeric network id; it is null
     * until connect() sees an active Wi-Fi connection.
     */
    private var mOldNetworkId: String? = null
    /**
     * The current polling subscription; a new poll always cancels the previous one first, so at
     * most one poll runs at a time.
     */
    private var subscribe: Subscription? = null

    companion object {
        /**
         * A mutable shared instance; callers that replace it lose the recorded SSID and the
         * running poll.
         */
        var instance: WifiOprater = WifiOprater()
    }

    fun isWifiEnable(cxt: Context): Boolean {
        if (mWifiManager.isWifiEnabled) {
            val connectionInfo = mWifiManager.connectionInfo
            // WifiManager reports networkId -1 when no configured network is connected, so Wi-Fi
            // being switched on but idle returns false.
            if (connectionInfo != null && connectionInfo.networkId != -1) {
                return true
            }
        }
        return false
    }

    //connect old wifi wifi必须是要绑定的新热点，如果指定了wifi name
    fun enableOldNetWork(wifi: String? = null): Boolean {
        // From Android Q on, the process binding is cleared and, when an SSID is given, its
        // network suggestion is removed; older versions delegate the cleanup to WifiTools.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unbindNetworkAfterM()
            //高版本 需要移除
            wifi?.let {
                val wifiNetworkSuggestion =
                    WifiNetworkSuggestion.Builder()
                        .setSsid(it)
                        .build()
                mWifiManager.removeNetworkSuggestions(arrayListOf(wifiNetworkSuggestion))
            }
        } else {
            WifiTools.instance.removeOldNetworkId()
            LogUtils.d(TAG, "mOldNetworkId = $mOldNetworkId")
        }
        // True only if connect() found an active Wi-Fi connection before switching; the result
        // does not depend on whether the cleanup above succeeded.
        return mOldNetworkId != null
    }

    interface ConnectListener {
        fun onConnected()
        fun onConnectFailed()
        fun onUnavailable()
    }

    fun connect(ssid: String, pwd: String, l: ConnectListener) {
        // Cleared first, so a connect() made with Wi-Fi off leaves no SSID from an earlier call.
        mOldNetworkId = null
        var wifiInfo = NetworkUtils.getWifiInfo(MyApp.instance)
        if (wifiInfo != null) {
            LogUtils.d(TAG, "$ssid ${wifiInfo.ssid}")
            mOldNetworkId = wifiInfo.ssid
            // WifiInfo wraps the SSID in quotes, so for ssid Cam_01 the check compares against
            // "Cam_01" with quotes; a match means onConnected fires without any network request.
            if (wifiInfo.ssid == "\"" + ssid + "\"") { //注意这里\"的区别
                l.onConnected()
                return
            }
        }
        WifiTools.instance.requestNetworkAfterQ(ssid, pwd) {
            // Result codes from requestNetworkAfterQ: 1 starts polling; any other code reports
            // failure, and 2 additionally reports onUnavailable after onConnectFailed.
            if (it == 1) {
                checkWifiConnectInfoState(ssid, l)
            } else {
                l.onConnectFailed()
                if (it == 2) {
                    l.onUnavailable()
                }
            }
        }
    }

    private fun checkWifiConnectInfoState(ssid: String, l: ConnectListener) {
        subscribe?.unsubscribe()
        // interval(0, 1s).take(20) emits ticks at 0 through 19 seconds, about 20 checks in all;
        // observeOn delivers them, and so every listener call, on the main thread.
        subscribe = Observable.interval(0, 1, TimeUnit.SECONDS).onBackpressureBuffer().take(20)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                HttpSubscriber<Long>() {
                override fun doOnNext(t: Long) {
                    LogUtils.d(TAG, "doOnNext start  connectionInfo null Thead = ${Thread.currentThread().name}")
                    var connectionInfo = NetworkUtils.getWifiInfo(MyApp.instance)
                    if (connectionInfo != null) {
                        LogUtils.d(TAG, "doOnNext center  connectionInfo ${connectionInfo.toString()}")
                        // The reported SSID carries quotes, so ssid is wrapped in quotes before
                        // comparing.
                        if (connectionInfo.ssid == "\"" + ssid + "\""
                            && connectionInfo.supplicantState == SupplicantState.COMPLETED
                        ) {
                            // Unsubscribing on success stops later ticks and suppresses
                            // onCompleted, so onConnected is never followed by onConnectFailed.
                            unsubscribe()
                            LogUtils.d(TAG, "doOnNext SCCESS")
                            l.onConnected()
                        }
                    }
                }

                // Reached only when all 20 ticks pass without a completed association to the
                // target SSID.
                override fun onCompleted() {
                    LogUtils.d(TAG, "onCompleted")
                    l.onConnectFailed()
                }
            })
    }

    fun addNetwork(ssid: String) {

    }

    fun unbindNetworkAfterM() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val manager =
                MyApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Passing null releases any network the process was bound to, so traffic goes back to
            // the system default network; the API exists from Android M, hence the version check.
            manager.bindProcessToNetwork(null)
        }
    }

    private fun createWifiConfigForQAnd(ssid: String, password: String) {
    }

    private fun createWifiConfig(ssid: String, password: String, type: Int): WifiConfiguration {
        val wifiConfig = WifiConfiguration()
        wifiConfig.allowedAuthAlgorithms.clear()
        wifiConfig.allowedGroupCiphers.clear()
        wifiConfig.allowedKeyManagement.clear()
        wifiConfig.allowedPairwiseCiphers.clear()
        wifiConfig.allowedProtocols.clear()
        wifiConfig.SSID = "\"" + ssid + "\""

        //如果之前有连接信息，则直接删除
        val tempConfig = this.isExist(ssid)
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId)
        }

        if (type == WIFICIPHER_NOPASS) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        if (type == WIFICIPHER_WEP) {
            wifiConfig.hiddenSSID = true
            wifiConfig.wepKeys[0] = "\"" + password + "\""
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            wifiConfig.wepTxKeyIndex = 0
        }
        if (type == WIFICIPHER_WPA) {
            wifiConfig.preSharedKey = "\"" + password + "\""
            wifiConfig.hiddenSSID = false
        }
        return wifiConfig
    }

    /**
     * 将IP地址整形转成字符串型
     */
    private fun intToIp(paramInt: Int): String {
        return (paramInt and 0xFF).toString() + "." + (paramInt shr 8 and 0xFF) + "." + (paramInt shr 16 and 0xFF) + "." + (paramInt shr 24 and 0xFF)
    }

    private fun isExist(SSID: String): WifiConfiguration? {
        val configuredNetworks = mWifiManager.configuredNetworks
        for (existingConfig in configuredNetworks) {
            if (existingConfig.SSID == "\"" + SSID + "\"") return existingConfig
        }
        return null
    }
}
