package com.ai.addxbase.mvvm

import android.app.Application
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.KeepAliveEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addxnet.ApiClient
import com.belvovia.common.rxjava.BaseSubscriber
import com.belvovia.common.utils.LogUtils
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps a battery camera awake while a settings page shows it: asks the cloud to keep it awake
 * for KEEP_SECONDS now and again before that runs out, until sleepDevice lets it sleep.
 */
class KeepAliveViewModel(application: Application) : RxViewModel(application) {
    private var mKeepAlive: Subscription? = null

    fun keepAliveForSetting(tag: String?, device: DeviceBean) {
        mKeepAlive?.unsubscribe()
        // devices on mains power and those that may not be kept awake are left alone
        if (!device.isSupportBattery || device.isKillKeepAlive || device.serialNumber == null) {
            return
        }
        LogUtils.d(TAG, "keep $tag awake: ${device.serialNumber}")
        mKeepAlive = Observable.interval(0, KEEP_SECONDS - 5L, TimeUnit.SECONDS, Schedulers.io())
            .flatMap { ApiClient.getInstance().keepAlive(entry(device.serialNumber, KEEP_SECONDS)) }
            .subscribe(object : BaseSubscriber<BaseResponse>() {
                override fun doOnNext(t: BaseResponse) {
                }

                override fun doOnError(e: Throwable) {
                }
            })
        addSubscription(mKeepAlive)
    }

    /** Stops keeping the device awake; it may sleep again at once. */
    fun sleepDevice(tag: String?, device: DeviceBean) {
        if (mKeepAlive == null) {
            return
        }
        mKeepAlive?.unsubscribe()
        mKeepAlive = null
        LogUtils.d(TAG, "let $tag sleep: ${device.serialNumber}")
        ApiClient.getInstance().keepAlive(entry(device.serialNumber, 0))
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResponse>() {
                override fun doOnNext(t: BaseResponse) {
                }

                override fun doOnError(e: Throwable) {
                }
            })
    }

    // ---- bind: keeping a just-bound camera awake for its firmware update, with the outcome ----

    enum class KeepAliveState {
        SUCCESS,
        FAILED
    }

    /** The page's tag and whether the camera is awake now. */
    val keepAliveLiveData = MutableLiveData<Pair<String, KeepAliveState>>()
    private val mKeeping = HashMap<String, Subscription>()

    /** Keeps the camera sn awake (any camera, not only battery ones) and tells the page each time. */
    fun keepAliveForSetting(tag: String, sn: String) {
        stopKeepAlive(sn)
        val subscription = Observable.interval(0, KEEP_SECONDS - 5L, TimeUnit.SECONDS, Schedulers.io())
            .onBackpressureDrop()
            .concatMap { ApiClient.getInstance().keepAlive(entry(sn, KEEP_SECONDS)) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<BaseResponse>() {
                override fun doOnNext(t: BaseResponse) {
                    keepAliveLiveData.value = Pair(tag, if (t.result == 0) KeepAliveState.SUCCESS else KeepAliveState.FAILED)
                }

                override fun doOnError(e: Throwable) {
                    keepAliveLiveData.value = Pair(tag, KeepAliveState.FAILED)
                }
            })
        mKeeping[sn] = subscription
        addSubscription(subscription)
    }

    fun stopKeepAlive(sn: String) {
        mKeeping.remove(sn)?.let { removeSubscription(it) }
    }

    private fun entry(sn: String, seconds: Int) = KeepAliveEntry().apply {
        setSerialNumber(sn)
        setSeconds(seconds)
    }

    companion object {
        const val KEEP_SECONDS = 30
    }
}
