/*
 * Holds the screen state for per-device AI event-object switches (person, pet, vehicle, package)
 * and forwards it to observers through two LiveData streams. queryAiEventInfo fetches the current
 * switches and sends one Triple per recognised entry, and updateEventObjectSwitch changes a single
 * switch and reports its progress. Both requests run on the io scheduler and deliver on the main
 * thread, so each LiveData value is set synchronously and every intermediate value reaches active
 * observers. Subscriptions are handed to addSubscription so the RxViewModel base can manage them.
 */
package com.ai.addxsettings.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.ai.addx.model.request.AiEventEntry
import com.ai.addx.model.request.SwitchAiEventEntry
import com.ai.addx.model.response.AiEventResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AiViewModel(application: Application) : RxViewModel(application) {

    /**
     * Serves only as a namespace for the event-object strings sent and received by the server;
     * NotificationViewModel also builds sub-event keys from them, such as "vehicle" + "_" +
     * "enter".
     */
    annotation class AiType {
        companion object {
            const val PERSON = "person"
            const val PET = "pet"
            const val VEHICLE = "vehicle"
            const val PACKAGE = "package"
        }
    }

    /**
     * Each value is (event object, device serial number, checked); one query can emit several
     * values in a row, so observers must treat it as a stream of updates rather than one final
     * state.
     */
    var mDetectionData = MutableLiveData<Triple<String, String?, Boolean>>()
    var mSwitchData = MutableLiveData<Pair<String, State>>()

    fun queryAiEventInfo(isAll: Boolean, serialNumbers: List<String>) {
        val data = AiEventEntry(isAll, serialNumbers)
        addSubscription(ApiClient.getInstance().queryAiEventInfo(data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpSubscriber<AiEventResponse>() {
                override fun doOnNext(baseResponse: AiEventResponse) {
                    // An empty data list or a negative result emits nothing; both data and each
                    // parent's list are dereferenced with !!, so the code requires them to be
                    // non-null whenever result is non-negative.
                    if (baseResponse.result >= 0 && baseResponse.data!!.isNotEmpty()) {
                        for (parent in baseResponse.data!!) {
                            for (child in parent.list!!) {
                                // Unrecognised eventObject strings fall through silently, and for
                                // a known one the tuple is rebuilt from the matching constant
                                // rather than from child.eventObject.
                                when(child.eventObject){
                                    AiType.PERSON->{
                                        mDetectionData.value = Triple(AiType.PERSON, parent.serialNumber, child.checked)
                                    }
                                    AiType.PACKAGE->{
                                        mDetectionData.value = Triple(AiType.PACKAGE, parent.serialNumber, child.checked)
                                    }
                                    AiType.PET->{
                                        mDetectionData.value = Triple(AiType.PET, parent.serialNumber, child.checked)
                                    }
                                    AiType.VEHICLE->{
                                        mDetectionData.value = Triple(AiType.VEHICLE, parent.serialNumber, child.checked)
                                    }
                                }

                            }
                        }
                    }
                }
            }))
    }

    /**
     * LOADING is emitted before the request starts, and every later value is keyed by eventObject
     * so an observer can tell which switch finished when several toggles are in flight.
     */
    fun updateEventObjectSwitch(serialNumbers: String, isOn: Boolean, eventObject: String) {
        mSwitchData.value = Pair(eventObject,State.LOADING)
        val data = SwitchAiEventEntry(serialNumbers, isOn, eventObject)
        addSubscription(ApiClient.getInstance().updateEventObjectSwitch(data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(baseResponse: BaseResponse) {
                    if (baseResponse.result < 0) {
                        mSwitchData.value = Pair(eventObject,State.ERROR)
                    } else {
                        mSwitchData.value = Pair(eventObject,State.SUCCESS)
                    }
                }

                // A transport failure is reported as plain ERROR (no separate network state), then
                // the base HttpSubscriber handling still runs.
                override fun doOnError(e: Throwable) {
                    mSwitchData.value = Pair(eventObject,State.ERROR)
                    super.doOnError(e)
                }
            }))
    }

}
