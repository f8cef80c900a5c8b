/*
 * Drives a device firmware update over the network with RxJava. One call asks whether an update is
 * available. Another starts the update and then polls its status on a timer until the device
 * reports a final state or the poll count runs out. Requests run on the IO scheduler and deliver
 * results on the Android main thread. The start request, status requests and poll timer all go
 * into one shared CompositeSubscription, so stopOta cancels them together. Callbacks can turn off
 * the progress handling, and then raw responses go straight to onSuccess.
 */
package com.ai.addxbase

import com.belvovia.common.rxjava.BaseObserver
import com.ai.addx.model.OtaBean
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.GetOtaStatueResponse
import com.ai.addx.model.response.OtaCheckResponse
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.util.concurrent.TimeUnit

class DeviceOTACore {

    /**
     * Holds the start request, every status request and the polling timer. stopOta clears it
     * rather than unsubscribing it, so it can take new subscriptions for a later update.
     */
    private val subscriptions: CompositeSubscription = CompositeSubscription()

    /**
     * 检查固件是否可升级
     */
    fun getDeviceOtaDetail(serialNumber: String, callBack: CallBack<OtaBean>) {
        // This request is not added to subscriptions, so stopOta does not cancel it.
        ApiClient.getInstance().otaCheck(SerialNoEntry(serialNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeviceOtaDetailSubscriber(callBack))
    }

    class DeviceOtaDetailSubscriber(private val callBack: CallBack<OtaBean>) : ResponseSubscriber<OtaCheckResponse>() {
        override fun doOnError(code: Int, msg: String) = callBack.onError(code, msg)

        override fun doOnNext(response: OtaCheckResponse) {
            val data = response.data
            // Succeeds only when both data and its list are non-null; the return skips the
            // fallback error below.
            data?.let { it.list?.let {
                callBack.onSuccess(response.result, response.msg, response.data.list); return }
            }
            // A missing data or list is reported with the same -10402 code that onNetworkException
            // uses.
            callBack.onError(-10402, "")
        }

        override fun onNetworkException(): Boolean {
            callBack.onError(-10402, "")
            return true
        }

        override fun onTimeOut(): Boolean {
            callBack.onError(-10401, "")
            return true
        }
    }

    fun getOtaStatus(serialNumber: String, mCallBack: OTACallback<GetOtaStatueResponse>) {
        val subscription = ApiClient.getInstance().getOtaStatue(SerialNoEntry(serialNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OtaStatusSubscriber(mCallBack, this))
        subscriptions.add(subscription)
    }

    class OtaStatusSubscriber(
            private val callBack: OTACallback<GetOtaStatueResponse>,
            private val core: DeviceOTACore
    ) : ResponseSubscriber<GetOtaStatueResponse>() {

        override fun doOnError(code: Int, msg: String) = callBack.onError(code, msg)

        override fun doOnNext(response: GetOtaStatueResponse) {

            // With status processing on, the response is turned into a percentage; otherwise it is
            // forwarded unchanged to onSuccess and polling keeps running.
            if (callBack.isNeedOtastatusProcess()) {
                val data = response.data
                // Among negative results only -2131 ends the update; any other negative result
                // returns without a callback, so the timer keeps polling.
                if (response.result < 0){
                    if (response.result == -2131){
                        callBack.onError(response.result, response.msg)
                        core.stopOta()
                    }
                    return
                }
                if (data == null) {
                    callBack.onError(response.result, response.msg)
                    core.stopOta()
                    return
                }
                when(data.otaStatus) {
                    0 -> callBack.onProcess(0)
                    // Transfer fills 0 to 90 in proportion to bytes sent, e.g. 500 of 1000 reports
                    // 45. A zero totalSize reports 0 instead of dividing by zero.
                    1 -> callBack.onProcess(if (data.totalSize > 0) data.transferredSize * 90 / data.totalSize else 0)
                    2 -> callBack.onProcess(95)
                    // Final state: report 100 and the response, then cancel polling.
                    3 -> {callBack.onProcess(100); callBack.onSuccess(response.result, response.msg, response); core.stopOta()}
                    4 -> {callBack.onError(-10402, response.msg); core.stopOta()}
                    5 -> {callBack.onError(-10401, response.msg); core.stopOta()}
                    else -> {callBack.onError(response.result, response.msg); core.stopOta()}
                }
            } else {
                callBack.onSuccess(response.result, response.msg, response)
                return
            }
        }
    }

    fun otaStart(serialNumber: String, callBack: OTACallback<GetOtaStatueResponse>) {
        val subscription = ApiClient.getInstance().otaStart(SerialNoEntry(serialNumber, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OtaStartSubscriber(callBack, this, serialNumber))
        subscriptions.add(subscription)
    }

    class OtaStartSubscriber(
            private val callBack: OTACallback<GetOtaStatueResponse>,
            private val core: DeviceOTACore,
            private val deviceSn: String
    ) : ResponseSubscriber<GetOtaStatueResponse>() {

        override fun doOnError(code: Int, msg: String) = callBack.onError(code, msg)

        override fun doOnNext(response: GetOtaStatueResponse) {
            // With start processing off, the start response is returned as is and no polling is
            // set up.
            if (callBack.isNeedOtaStartProcess()) {
                if (response.result < 0){
                    callBack.onError(response.result, response.msg)
                    return
                }

                // poll the OTA status every 5 seconds, at most 109 times
                val subscription = Observable.interval(5, 5, TimeUnit.SECONDS)
                        .take(109)
                        .onBackpressureBuffer()
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(Integer.MAX_VALUE)
                        .subscribe(OtaProgressSubscriber(core, deviceSn, callBack))
                // Kept in the shared set so that a terminal status, which calls stopOta, also
                // cancels this timer before onCompleted can fire.
                core.subscriptions.add(subscription)
            } else {
                callBack.onSuccess(response.result, response.msg, response)
                return
            }
        }

        class OtaProgressSubscriber(
                private val core: DeviceOTACore,
                private val deviceSn: String,
                private val callBack: OTACallback<GetOtaStatueResponse>)
            : BaseObserver<Long>() {

            override fun doOnError(e: Throwable) = e.printStackTrace()

            override fun doOnNext(tick: Long) {
                // Each tick starts a new status request, and that request's OtaStatusSubscriber
                // interprets the result.
                core.getOtaStatus(deviceSn, callBack)
            }

            /**
             * Reached only after all 109 ticks (about 545 seconds) pass without a terminal status.
             * Pending work is cancelled and code 5 is sent to onError.
             */
            override fun onCompleted() {
                core.stopOta()
                callBack.onError(5, "")
            }
        }
    }

    fun stopOta() {
        subscriptions.clear()
    }

    companion object {

        /**
         * Created once on first access under a lock. The constructor stays public, so separate
         * instances with their own subscription sets are still possible.
         */
        val instance: DeviceOTACore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceOTACore() }
    }
}
