/*
 * Drives a device notification-settings screen: per-object AI detection choices, the device push
 * switch and the account-level merged-push switch. Detection results flow through mDetectionData
 * as (key, CheckType code) pairs, where the key is an AiType constant, an AiType-plus-suffix
 * sub-event key, "other" or "marge_push", so one stream carries many independent rows and
 * observers dispatch on the key. Because values are set on the main thread, every value in a burst
 * reaches active observers in order. loadDetailDetection rebuilds the support flags, which callers
 * can read once its emissions have arrived, and the two push switches report LOADING, SUCCESS,
 * ERROR or NET_ERROR on their own LiveData.
 */
package com.ai.addxsettings.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.MegerPushEntry
import com.ai.addx.model.request.PersonDetectEntry
import com.ai.addx.model.request.PushSwitchEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.MergePushResponse
import com.ai.addx.model.response.PersonDetectionResponse
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.ai.addxsettings.R
import com.alibaba.fastjson.JSON

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NotificationViewModel(application: Application) : RxViewModel(application) {
    private val sTAG = "NotificationViewModel"

    /**
     * Integer codes carried as the second element of mDetectionData pairs; only TYPE_LOAD_ERROR is
     * never emitted by the code here.
     */
    annotation class CheckType {
        companion object {
            const val TYPE_ERROR = 1
            const val TYPE_CHECKED = 2
            const val TYPE_UNCHECKED = 3
            const val TYPE_LOAD_ERROR = 4
            const val TYPE_UN_SUPPORT = 5
            const val TYPE_CANNOT_BE_EMPTY = 6
        }
    }

    /**
     * Shared by detection rows and the merged-push row; for "marge_push" the Int is 0 or 1, not a
     * CheckType code, so observers must branch on the key before reading the value.
     */
    var mDetectionData = MutableLiveData<Pair<String, Int>>()
    var mPushSwitchData = MutableLiveData<State>()
    var mMergePushSwitchData = MutableLiveData<State>()

    /**
     * Set while parsing loadDetailDetection results and read after it to decide which rows are
     * unsupported; supportOther is not reset at the start of that method, unlike the other four.
     */
    var supportPackage = false
    var supportPerson = false
    var supportPet = false
    var supportCar = false
    var supportOther = false

    /**
     * Only serialNumber and eventObj are sent; checked and type are kept just to label the
     * resulting emission, so the server is assumed to accept eventObj as the complete new
     * selection.
     */
    fun enableDetection(checked: Boolean, type: String, deviceSerialNumber: String, eventObj: PersonDetectEntry.PersonEventEntry.DetailString) {
        val data = PersonDetectEntry.PersonEventEntry()
        data.serialNumber = deviceSerialNumber
        data.eventObjectType = eventObj
        LogUtils.df(sTAG, "enableDetection data : %s", JSON.toJSONString(data))
        addSubscription(ApiClient.getInstance().uploadPersonDetectionDetailInfo(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<com.ai.addx.model.response.BaseResponse>() {
                override fun doOnNext(baseResponse: com.ai.addx.model.response.BaseResponse) {
                    if (baseResponse.result < 0) {
                        // A result of -101 first emits TYPE_CANNOT_BE_EMPTY and then, with no
                        // return in between, TYPE_ERROR for the same key, so observers receive
                        // both in that order; any other negative result shows a toast followed by
                        // TYPE_ERROR.
                        if (Integer.valueOf(baseResponse.result).equals(-101)){
                            mDetectionData.value = Pair(type, CheckType.TYPE_CANNOT_BE_EMPTY)
                        } else {
                            ToastUtils.showShort(R.string.other_error_with_code)
                        }
                        // TYPE_ERROR toggles the tapped item back, as the server kept the old choice.
                        mDetectionData.value = Pair(type, CheckType.TYPE_ERROR)
                    } else
                        mDetectionData.value = Pair(type, if (checked) CheckType.TYPE_CHECKED else CheckType.TYPE_UNCHECKED)
                }

                // Network or parse failures take the same TYPE_ERROR path as a negative result, so
                // the row reverts without a toast.
                override fun doOnError(e: Throwable) {
                    mDetectionData.value = Pair(type, CheckType.TYPE_ERROR)
                }
            }))
    }

    /**
     * Nothing is emitted when result is negative, data or data.list is null, or the request fails,
     * since no doOnError is overridden; in those cases the support flags stay false after the
     * reset.
     */
    fun loadDetailDetection(userId: Int, deviceSerialNumber: String) {
        val data = PersonDetectEntry()
        data.serialNumber = deviceSerialNumber
        data.userId = userId
        LogUtils.df(sTAG, "loadDetailDetection data : %s", JSON.toJSONString(data))
        supportPackage = false
        supportPerson = false
        supportPet = false
        supportCar = false
        addSubscription(ApiClient.getInstance().loadPersonDetectionDetailInfo(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<PersonDetectionResponse>() {
                override fun doOnNext(detectionResponse: PersonDetectionResponse) {
                    if (detectionResponse.result >= 0 && detectionResponse.data != null && detectionResponse.data.list != null) {
                        // Every vehicle and package sub-event row is first set to TYPE_ERROR, so
                        // any sub-event missing from the response keeps that value. For example, a
                        // vehicle entry whose subEvent holds only vehicle_enter with choice=true
                        // leaves vehicle_enter at TYPE_CHECKED while vehicle_out and
                        // vehicle_held_up stay at TYPE_ERROR.
                        mDetectionData.value = Pair(AiViewModel.AiType.VEHICLE+"_"+"enter", CheckType.TYPE_ERROR)
                        mDetectionData.value = Pair(AiViewModel.AiType.VEHICLE+"_"+"out", CheckType.TYPE_ERROR)
                        mDetectionData.value =  Pair(AiViewModel.AiType.VEHICLE+"_"+"held_up", CheckType.TYPE_ERROR)
                        mDetectionData.value = Pair(AiViewModel.AiType.PACKAGE+"_"+"drop_off", CheckType.TYPE_ERROR)
                        mDetectionData.value = Pair(AiViewModel.AiType.PACKAGE+"_"+"pick_up", CheckType.TYPE_ERROR)
                        mDetectionData.value = Pair(AiViewModel.AiType.PACKAGE+"_"+"exist", CheckType.TYPE_ERROR)

                        for (item  in detectionResponse.data.list!!) {
                            // Each item's choice maps to TYPE_CHECKED (2) or TYPE_UNCHECKED (3);
                            // vehicle and package ignore this value and use only their sub-events.
                            val checkType = if (item.choice) CheckType.TYPE_CHECKED else CheckType.TYPE_UNCHECKED
                            when(item.name){
                                AiViewModel.AiType.PERSON ->{
                                    supportPerson = true
                                    mDetectionData.value = Pair(AiViewModel.AiType.PERSON, checkType)
                                }
                                AiViewModel.AiType.PET -> {
                                    supportPet = true
                                    mDetectionData.value = Pair(AiViewModel.AiType.PET, checkType)
                                }
                                AiViewModel.AiType.VEHICLE ->{
                                    supportCar = true
                                    // A null subEvent leaves all three vehicle sub-rows at the
                                    // TYPE_ERROR set above, and unknown sub-event names are
                                    // skipped.
                                    item.subEvent?.forEach {
                                        val typeCheck = if (it.choice) CheckType.TYPE_CHECKED else CheckType.TYPE_UNCHECKED
                                        when(it.name) {
                                            AiViewModel.AiType.VEHICLE+"_"+"enter" -> {
                                                mDetectionData.value = Pair(AiViewModel.AiType.VEHICLE+"_"+"enter", typeCheck)
                                            }
                                            AiViewModel.AiType.VEHICLE+"_"+"out" -> {
                                                mDetectionData.value = Pair(AiViewModel.AiType.VEHICLE+"_"+"out", typeCheck)
                                            }
                                            AiViewModel.AiType.VEHICLE+"_"+"held_up" -> {
                                                mDetectionData.value =  Pair(AiViewModel.AiType.VEHICLE+"_"+"held_up", typeCheck)
                                            }
                                        }
                                    }
                                }
                                AiViewModel.AiType.PACKAGE ->{
                                    supportPackage = true
                                    item.subEvent?.forEach {
                                        val typeCheck = if (it.choice) CheckType.TYPE_CHECKED else CheckType.TYPE_UNCHECKED
                                        when(it.name) {
                                            AiViewModel.AiType.PACKAGE+"_"+"drop_off" -> {
                                                mDetectionData.value = Pair(AiViewModel.AiType.PACKAGE+"_"+"drop_off", typeCheck)
                                            }
                                            AiViewModel.AiType.PACKAGE+"_"+"pick_up" -> {
                                                mDetectionData.value = Pair(AiViewModel.AiType.PACKAGE+"_"+"pick_up", typeCheck)
                                            }
                                            AiViewModel.AiType.PACKAGE+"_"+"exist" -> {
                                                mDetectionData.value = Pair(AiViewModel.AiType.PACKAGE+"_"+"exist", typeCheck)
                                            }
                                        }
                                    }
                                }
                                "other" ->{
                                    supportOther = true
                                    mDetectionData.value = Pair("other", checkType)
                                }
                            }

                        }
                        // The package row is always emitted once here, with its state taken from
                        // whether a package item appeared at all rather than from its choice, so a
                        // missing package becomes TYPE_UNCHECKED instead of TYPE_UN_SUPPORT.
                        mDetectionData.value = if (supportPackage) { Pair(AiViewModel.AiType.PACKAGE, CheckType.TYPE_CHECKED) } else { Pair(AiViewModel.AiType.PACKAGE, CheckType.TYPE_UNCHECKED) }
                        // These run after the loop, so TYPE_UN_SUPPORT (5) is the last value for
                        // any object absent from the response; "other" gets no such fallback.
                        if (!supportPerson) {
                            mDetectionData.value = Pair(AiViewModel.AiType.PERSON, CheckType.TYPE_UN_SUPPORT)
                        }
                        if (!supportPet) {
                            mDetectionData.value = Pair(AiViewModel.AiType.PET, CheckType.TYPE_UN_SUPPORT)
                        }
                        if (!supportCar) {
                            mDetectionData.value = Pair(AiViewModel.AiType.VEHICLE, CheckType.TYPE_UN_SUPPORT)
                        }
                    }
                }
            }))
    }

    /**
     * Sends an empty BaseEntry, so the query depends on no device and reports on the shared
     * mDetectionData stream instead of mMergePushSwitchData.
     */
    fun loadMergePushSwitch() {
        addSubscription(
            ApiClient.getInstance().queryMargePushSwitch(BaseEntry()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(object : HttpSubscriber<MergePushResponse>() {
                // "marge_push" carries 1 when merged push is on, otherwise 0
                override fun doOnNext(baseResponse: MergePushResponse) {
                    if (baseResponse.result < 0) {
                        mDetectionData.value = Pair("marge_push",0)
                    } else {
                        // The flag is compared as a string, so only an exact "1" counts as on;
                        // null, "0" or any other text yields 0.
                        if (baseResponse.data.messageMergeSwitch.equals("1")) {
                            mDetectionData.value = Pair("marge_push",1)
                        } else {
                            mDetectionData.value = Pair("marge_push",0)
                        }
                    }
                }
                override fun doOnError(e: Throwable) {
                    mDetectionData.value = Pair("marge_push",0)
                }
            })
        )
    }

    /**
     * switchOn is sent as the opposite of checked; checked=true sends switchOn=false. LOADING is
     * emitted before the request so the observer can block further taps until SUCCESS, ERROR or
     * NET_ERROR arrives.
     */
    fun updatePushSwitch(checked: Boolean, deviceSerialNumber: String) {
        val data = PushSwitchEntry()
        data.serialNumber = deviceSerialNumber
        data.switchOn = !checked
        mPushSwitchData.value = State.LOADING
        addSubscription(ApiClient.getInstance().updatePushSwitch(data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(baseResponse: BaseResponse) {
                    // A negative result means the server rejected the change and gives ERROR,
                    // while a thrown error gives NET_ERROR, so observers can tell the two apart.
                    if (baseResponse.result < 0) mPushSwitchData.value = State.ERROR else mPushSwitchData.value = State.SUCCESS
                }

                override fun doOnError(e: Throwable) {
                    mPushSwitchData.value = State.NET_ERROR
                }
            }))
    }

    /**
     * Unlike updatePushSwitch, the Int is sent unchanged, so callers pass the 0/1 value they want
     * stored.
     */
    fun updateMegerPushSwitch(checked: Int) {
        val entry = MegerPushEntry()
        entry.messageMergeSwitch = checked
        mMergePushSwitchData.value = State.LOADING
        addSubscription(ApiClient.getInstance().updateMegerPushSwitch(entry).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(baseResponse: BaseResponse) {
                    if (baseResponse.result < 0) mMergePushSwitchData.value = State.ERROR else mMergePushSwitchData.value = State.SUCCESS
                }

                // As with the device push switch, transport failures map to NET_ERROR rather than
                // ERROR.
                override fun doOnError(e: Throwable) {
                    mMergePushSwitchData.value = State.NET_ERROR
                }
            }))
    }

}
