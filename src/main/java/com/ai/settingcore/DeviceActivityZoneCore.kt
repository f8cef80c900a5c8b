/*
 * Runs create, delete, fetch and update requests for a device's activity zones through
 * DeviceSettingApiClient and reports each outcome to a CallBack passed in by the caller. Every
 * request is subscribed on the io scheduler and observed on the Android main thread, so callbacks
 * run on the UI thread. Each operation has its own nested ResponseSubscriber that sends errors to
 * onError and handles the success payload. Only fetch subscriptions are kept in the shared
 * CompositeSubscription, so cleared() cancels pending fetches and nothing else.
 */
package com.ai.settingcore

import com.ai.addx.model.ZoneBean
import com.ai.addx.model.request.ZoneDeleteEntry
import com.ai.addx.model.request.ZoneGetEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.ZoneGetResponse
import com.ai.addxbase.CallBack
import com.ai.addxnet.ResponseSubscriber
import helper.common.logging.logging.LogFormatter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import kotlin.LazyThreadSafetyMode

class DeviceActivityZoneCore {


    /**
     * Holds only the subscriptions made by getActivityZone, and every user of the singleton shares
     * it.
     */
    private val mSubscription = CompositeSubscription()

    companion object {
        // Creates the single shared instance on first access under a lock, so concurrent first
        // calls get the same object.
        val instance: DeviceActivityZoneCore by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) { DeviceActivityZoneCore() }
    }

    fun cleared() {
        // Unsubscribes and removes the tracked fetches but leaves the composite usable, so later
        // getActivityZone calls are still registered. Create, delete and update requests keep
        // running.
        mSubscription.clear()
    }

    /**
     * 创建活动区域
     */
    fun createActivityZone(zone: ZoneBean, callBack: CallBack<BaseResponse>) {
        // This subscription is not added to mSubscription, so cleared() cannot cancel it.
        DeviceSettingApiClient.sInstance.addActivityZone(zone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ZoneCreateSubscriber(callBack))
    }

    /**
     * 删除活动区域
     */
    fun deleteActivityZone(serialNumber: String, zoneId: Int, callBack: CallBack<BaseResponse>) {
        // The delete request body carries both the zone id and the device serial number.
        val entry = ZoneDeleteEntry().apply {
            this.id = zoneId
            this.serialNumber = serialNumber
        }
        DeviceSettingApiClient.sInstance.deleteActivityZone(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ZoneDeleteSubscriber(callBack))
    }

    /**
     * 获取活动区域
     */
    fun getActivityZone(serialNumber: String, callBack: CallBack<List<ZoneBean>>) {
        val entry = ZoneGetEntry().apply {
            this.serialNumber = serialNumber
        }
        val sb: Subscription = DeviceSettingApiClient.sInstance.getActivityZone(entry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ZoneGetSubscriber(callBack))
        // Registering the subscription here lets cleared() stop a pending fetch so its callback
        // never fires.
        mSubscription.add(sb)
    }

    /**
     * 更新活动区域
     */
    fun updateActivityZone(zone: ZoneBean, callBack: CallBack<BaseResponse>) {
        DeviceSettingApiClient.sInstance.updateActivityZone(zone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ZoneUpdateSubscriber(callBack))
    }

    /**
     * The update, create and delete subscribers have the same body. On success they do not call
     * the callback directly: they pass the response, its result and the callback to
     * LogFormatter.formatInfoLog.
     */
    class ZoneUpdateSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            LogFormatter.formatInfoLog(
                response,
                "response.msg",
                callBack,
                response.result,
                response
            )
        }
    }

    class ZoneCreateSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            LogFormatter.formatInfoLog(
                response,
                "response.msg",
                callBack,
                response.result,
                response
            )
        }
    }

    class ZoneDeleteSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            LogFormatter.formatInfoLog(
                response,
                "response.msg",
                callBack,
                response.result,
                response
            )
        }
    }

    class ZoneGetSubscriber(private val callBack: CallBack<List<ZoneBean>>) :
        ResponseSubscriber<ZoneGetResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: ZoneGetResponse) {
            // Sends the result code, the message and the zone list from the response data to
            // onSuccess.
            callBack.onSuccess(response.result, response.msg, response.data.list)
        }
    }
}
