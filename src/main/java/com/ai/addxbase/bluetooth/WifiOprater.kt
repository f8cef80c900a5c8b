/*
 * Connects the phone to a given Wi-Fi network and reports the outcome through ConnectListener.
 * connect first turns Wi-Fi on and succeeds at once when the current SSID already matches.
 * Otherwise it asks WifiTools for the network, and on acceptance polls once a second, up to 20
 * times, with CheckStateSubscriber on the main thread. The SSID connected before the attempt is
 * kept in oldNetworkId, so the release methods can report whether there was an earlier network.
 * Callers share the companion instance.
 */
package com.ai.addxbase.bluetooth

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil2
import com.ai.addxbase.contentprovider.MyApp
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class WifiOprater {

    /**
     * Only one poll exists at a time, because each new check cancels the previous one first.
     */
    private var subscription: Subscription? = null

    interface ConnectListener{
        fun onConnected()
        fun onConnectFailed()
        fun onUnavailable()
    }

    private var oldNetworkId: String? = null
    private val wifiManager = MyApp.getInstance().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    companion object {
        var instance = WifiOprater()
    }

    val mWifiManager get() = wifiManager

    //Obtaining Wi-Fi Network Connection Relate Info By Polling System
    private fun checkWifiConnectInfoState(ssid:String,l: ConnectListener) {
        // Stops an earlier poll so it cannot keep calling an older listener.
        subscription?.unsubscribe()
        // interval(0, 1s) emits immediately and then every second; take(20) stops after ticks 0 to
        // 19, about 19 seconds.
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .take(20)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CheckStateSubscriber(l, ssid))
    }

    fun connect(ssid:String,pwd:String,l:ConnectListener){
        connect(true,ssid,pwd,l)
    }

    @SuppressLint("MissingPermission")
    fun enableOldNetWork():Boolean{
        // The returned value only says whether the last connect recorded an SSID, not whether
        // restoring worked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiTools.instance.releaseNetworkIfCan()
        } else {
            WifiTools.instance.removeOldNetworkId()
            Logger.d("WifiOprater", "mOldNetworkId = $oldNetworkId")
        }
        return oldNetworkId != null
    }

    fun isWifiEnable(cxt: Context) : Boolean {
        val currentConnectedWifiId = if (wifiManager.isWifiEnabled) {
            // A networkId of -1 means the phone is not associated with a network. A null
            // connectionInfo also counts as false.
            wifiManager.connectionInfo?.let { it.networkId != -1 } ?: false
        } else false
        return currentConnectedWifiId
    }

    @SuppressLint("MissingPermission")
    fun releaseNetWork():Boolean{
        WifiTools.instance.releaseNetworkIfCan()
        return oldNetworkId != null
    }

    fun unbindNetworkAfterM(){
        val applicationContext = MyApp.getInstance()
        val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Passing null clears the process-wide network binding, so traffic follows the default
        // network again.
        cm.bindProcessToNetwork(null)
    }

    fun connect(needMacAddress:Boolean, ssid:String, pwd:String, l:ConnectListener){
        // Cleared first, so an early return leaves no SSID from an earlier call.
        oldNetworkId = null
        if (!wifiManager.isWifiEnabled) {
            if (!wifiManager.setWifiEnabled(true)) {
                l.onUnavailable()
                return
            }
        }
        NetworkUtil2.getWifiInfo(MyApp.getInstance())?.apply {
            Logger.d("WifiOprater", "$ssid ${this.ssid}")

            oldNetworkId = this.ssid
            // The system reports the SSID wrapped in quotes for UTF-8 names, so "Home" is compared
            // as "\"Home\"".
            if (this.ssid == "\"" + ssid + "\"") {
                l.onConnected()
                return
            }
        }
        WifiTools.instance.requestNetwork(needMacAddress, ssid, pwd, { state: Int ->
            if (state == 1) {
                checkWifiConnectInfoState(ssid,l)
            } else {
                l.onConnectFailed()
                if (state == 2) {
                    l.onUnavailable()
                }
            }
        })
    }
}
