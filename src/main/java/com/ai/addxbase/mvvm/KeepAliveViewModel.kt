package com.ai.addxbase.mvvm

import android.app.Application
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.request.KeepAliveEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps a (battery) camera awake while a page works with it: asks the cloud to wake it now and
 * again before it would fall asleep, and tells the page (keepAliveLiveData: the page's tag, the
 * outcome) whether the camera is awake.
 */
class KeepAliveViewModel(application: Application) : RxViewModel(application) {

    enum class KeepAliveState {
        SUCCESS,
        FAILED
    }

    val keepAliveLiveData = MutableLiveData<Pair<String, KeepAliveState>>()
    private val mKeeping = HashMap<String, Subscription>()

    fun keepAliveForSetting(tag: String, sn: String) {
        stopKeepAlive(sn)
        val subscription = Observable.interval(0, INTERVAL_S, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .concatMap {
                ApiClient.getInstance().keepAlive(KeepAliveEntry().apply {
                    serialNumber = sn
                    seconds = AWAKE_S
                }).subscribeOn(Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(response: BaseResponse) {
                    keepAliveLiveData.value = Pair(tag, if (response.result == 0) KeepAliveState.SUCCESS else KeepAliveState.FAILED)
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

    companion object {
        /** How long the camera stays awake after each request, and how often it is asked again. */
        private const val AWAKE_S = 60
        private const val INTERVAL_S = 40L
    }
}
