package com.ai.addxbase.mvvm

import android.app.Application
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.KeepAliveEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addxnet.ApiClient
import com.belvovia.common.rxjava.BaseSubscriber
import com.belvovia.common.utils.LogUtils
import rx.Observable
import rx.Subscription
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

    private fun entry(sn: String, seconds: Int) = KeepAliveEntry().apply {
        setSerialNumber(sn)
        setSeconds(seconds)
    }

    companion object {
        const val KEEP_SECONDS = 30
    }
}
