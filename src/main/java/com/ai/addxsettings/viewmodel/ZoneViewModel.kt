package com.ai.addxsettings.viewmodel

import android.app.Application
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.response.UserAllAZResponse
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Activity zones of the user's cameras. getUserAllZone gets LOADING, then SUCCESS with the
 * response (every zone of every camera the user may see), ERROR with the response when the
 * server refused, or NET_ERROR without one.
 */
class ZoneViewModel(application: Application) : RxViewModel(application) {
    val getUserAllZone = MutableLiveData<Pair<State, UserAllAZResponse?>>()

    fun queryUserActivityZone() {
        getUserAllZone.value = Pair(State.LOADING, null)
        addSubscription(ApiClient.getInstance().queryUserActivityZone(BaseEntry())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<UserAllAZResponse>() {
                override fun doOnNext(response: UserAllAZResponse) {
                    getUserAllZone.value = Pair(if (response.result < 0) State.ERROR else State.SUCCESS, response)
                }

                override fun doOnError(e: Throwable) {
                    getUserAllZone.value = Pair(State.NET_ERROR, null)
                }
            }))
    }
}
