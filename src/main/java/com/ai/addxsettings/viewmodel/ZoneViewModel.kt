/*
 * Runs the activity-zone requests through ApiClient and publishes each one's progress on its own
 * LiveData as a Pair of State and response. Every call first sets LOADING with no response, then
 * subscribes on an io thread and delivers on the main thread. There, a response with a negative
 * result becomes ERROR and any other becomes SUCCESS, both keeping the response, while a stream
 * error gives NET_ERROR with none. The four single-camera calls share request, and
 * queryUserActivityZone repeats the same steps for the all-zones response.
 */
package com.ai.addxsettings.viewmodel

import android.app.Application
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.ZoneAddEntry
import com.ai.addx.model.request.ZoneDeleteEntry
import com.ai.addx.model.request.ZoneGetEntry
import com.ai.addx.model.request.ZoneUpdateEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.UserAllAZResponse
import com.ai.addx.model.response.ZoneAddResponse
import com.ai.addx.model.response.ZoneDeleteResponse
import com.ai.addx.model.response.ZoneGetResponse
import com.ai.addx.model.response.ZoneUpdateResponse
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Activity zones of the user's cameras. getUserAllZone gets LOADING, then SUCCESS with the
 * response (every zone of every camera the user may see), ERROR with the response when the
 * server refused, or NET_ERROR without one. The zones of one camera (ZoneActivity) go the same
 * way through getZoneLiveData, addZoneLiveData, updateZoneLiveData and deleteZoneLiveData.
 */
class ZoneViewModel(application: Application) : RxViewModel(application) {
    val getUserAllZone = MutableLiveData<Pair<State, UserAllAZResponse?>>()

    fun queryUserActivityZone() {
        // Set synchronously before subscribing, so observers see LOADING even if the answer comes
        // quickly; assigning value is LiveData's main-thread setter, so this must be called on the
        // main thread.
        getUserAllZone.value = Pair(State.LOADING, null)
        addSubscription(ApiClient.getInstance().queryUserActivityZone(BaseEntry())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<UserAllAZResponse>() {
                override fun doOnNext(response: UserAllAZResponse) {
                    // The response is kept on ERROR too, so observers can read its result code;
                    // e.g. result -1 gives ERROR, while 0 gives SUCCESS.
                    getUserAllZone.value = Pair(if (response.result < 0) State.ERROR else State.SUCCESS, response)
                }

                override fun doOnError(e: Throwable) {
                    // NET_ERROR always carries null, so observers must not read a response in that
                    // state.
                    getUserAllZone.value = Pair(State.NET_ERROR, null)
                }
            }))
    }

    @JvmField
    val getZoneLiveData = MutableLiveData<Pair<State, ZoneGetResponse?>>()
    @JvmField
    val addZoneLiveData = MutableLiveData<Pair<State, ZoneAddResponse?>>()
    @JvmField
    val updateZoneLiveData = MutableLiveData<Pair<State, ZoneUpdateResponse?>>()
    @JvmField
    val deleteZoneLiveData = MutableLiveData<Pair<State, ZoneDeleteResponse?>>()

    /**
     * Each of these four passes its own LiveData, so calls of different kinds never overwrite each
     * other's state; two calls of the same kind share one LiveData and the later emission wins.
     */
    fun getActivityZones(entry: ZoneGetEntry) = request(getZoneLiveData, ApiClient.getInstance().getActivityZone(entry))

    fun addActivityZone(entry: ZoneAddEntry) = request(addZoneLiveData, ApiClient.getInstance().addActivityZone(entry))

    fun updateActivityZone(entry: ZoneUpdateEntry) = request(updateZoneLiveData, ApiClient.getInstance().updateActivityZone(entry))

    fun deleteActivityZone(entry: ZoneDeleteEntry) = request(deleteZoneLiveData, ApiClient.getInstance().deleteActivityZone(entry))

    /**
     * Bounded by BaseResponse so result can be read for any response type; the Observable is built
     * by the caller before request runs.
     */
    private fun <T : BaseResponse> request(liveData: MutableLiveData<Pair<State, T?>>, call: Observable<T>) {
        liveData.value = Pair(State.LOADING, null)
        addSubscription(call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<T>() {
                override fun doOnNext(response: T) {
                    liveData.value = Pair(if (response.result < 0) State.ERROR else State.SUCCESS, response)
                }

                override fun doOnError(e: Throwable) {
                    liveData.value = Pair(State.NET_ERROR, null)
                }
            }))
    }
}
