package com.ai.addxbase.bluetooth

import com.ai.addxbase.contentprovider.MyApp
import com.belvovia.common.utils.NetworkUtil2
import rx.Subscriber

/** Polls (each tick) whether the phone has joined ssid; when the ticks run out it has not. */
internal class CheckStateSubscriber(private val listener: WifiOprater.ConnectListener, private val ssid: String) : Subscriber<Long>() {
    override fun onNext(tick: Long) {
        if (NetworkUtil2.getWifiInfo(MyApp.getInstance())?.ssid == "\"" + ssid + "\"") {
            unsubscribe()
            listener.onConnected()
        }
    }

    override fun onCompleted() {
        listener.onConnectFailed()
    }

    override fun onError(e: Throwable) {
        listener.onConnectFailed()
    }
}
