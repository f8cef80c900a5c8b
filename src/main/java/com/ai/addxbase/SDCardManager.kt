/*
 * Starts an SD card format for a device on the server, then polls the returned queue id until the
 * server reports completion or failure. sdCardFormat records the start time and sends the request,
 * and its callback passes the queue id to query. A result of 0 ends with success, -101 ends with
 * an error, and any other result or a network error calls queryDelay. queryDelay re-queries every
 * two seconds until five minutes have passed or the network drops. All requests share one
 * CompositeSubscription, but a retry already posted to the handler still runs after cleared().
 */
package com.ai.addxbase

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.belvovia.common.utils.NetworkUtil
import com.ai.addx.model.request.SDCardEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DataBaseResponse
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import kotlin.LazyThreadSafetyMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SDCardManager {

    /**
     * Bound to the main looper, so delayed retries start on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var subscriptions: CompositeSubscription = CompositeSubscription()
    /**
     * Shared by every poll, so a second sdCardFormat call resets the five-minute window for a poll
     * that is still running.
     */
    private var startTime = 0L

    internal fun query(queueId: String, serialNumber: String, callBack: CallBack<String>) {
        val entry = SDCardEntry()
        entry.queueId = queueId
        entry.serialNumber = serialNumber
        val sdCardSubscription = ApiClient.getInstance().querySDCardFormat(entry)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseSubscriber<BaseResponse>() {
                override fun doOnError(code: Int, msg: String) {
                    queryDelay(queueId, serialNumber, callBack)
                }

                override fun doOnNext(info: BaseResponse) {
                    // -101 is final, 0 means the format finished, and any other value, such as 1,
                    // is treated as still in progress and polled again.
                    when (info.result) {
                        -101 -> {
                            callBack.onError(info.result, info.msg)
                        }
                        0 -> {
                            callBack.onSuccess(info.result, info.msg, "")
                        }
                        else -> {
                            queryDelay(queueId, serialNumber, callBack)
                        }
                    }
                }
            })
        subscriptions.add(sdCardSubscription)
    }

    fun cleared() {
        subscriptions.run {
            clear()
        }
    }

    // 5分钟内且网络可用时，2秒后重新查询
    private fun queryDelay(queueId: String, serialNumber: String, callBack: CallBack<String>) {
        // Example: with a start at 10,000 ms, a check at 310,001 ms gives 300,001 > 300,000, so
        // the poll ends with -1 "timeout". A lost network connection ends it at once with the same
        // error.
        if (SystemClock.elapsedRealtime() - startTime > 1000L * 60 * 5
            || !NetworkUtil.isConnected(
                MyApp.instance.applicationContext
            )
        ) {
            callBack.onError(-1, "timeout")
        } else {
            // Waits 2000 ms and then calls query again on this manager through the companion
            // helper.
            handler.postDelayed({ retryQuery(this, queueId, serialNumber, callBack) }, 2000)
        }
    }

    fun sdCardFormat(serialNumber: String, callBack: CallBack<String>) {
        // Reset before the request, so the five-minute limit covers the whole format from its
        // start.
        startTime = SystemClock.elapsedRealtime()
        // There is no observeOn here, so SDCardFormatCallback runs on an IO thread; query later
        // switches its own callbacks to the main thread.
        val subscription =
            ApiClient.getInstance().startSDCardFormat(SDCardEntry().also { it.serialNumber = serialNumber })
                .subscribeOn(Schedulers.io())
                .subscribe(SDCardFormatCallback(callBack, this, serialNumber))
        subscriptions.add(subscription)
    }
    private class SDCardFormatCallback constructor(
        val callBack: CallBack<String>,
        val manager: SDCardManager,
        val serialNumber: String
    ) : ResponseSubscriber<DataBaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(info: DataBaseResponse?) {
            // A non-negative result means the format was accepted and data holds the queue id to
            // poll. A null reply falls back to -1 and "error".
            if (info != null && info.result >= 0) {
                val queueId = info.data
                manager.query(queueId, serialNumber, callBack)
            } else {
                callBack.onError(info?.result ?: -1, info?.msg ?: "error")
            }
        }

    }

    companion object {

        private fun retryQuery(manager: SDCardManager, id:String, num:String, call:CallBack<String>) {
            manager.query(id, num, call)
        }
        //单例
        val sInstance: SDCardManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SDCardManager()
        }
    }

}
