/*
 * Wraps a device's push, merged-push, notification and AI-analysis settings requests as RxJava
 * Observables, and offers callback versions that run each request on the io scheduler and deliver
 * on the Android main thread. Each callback method pairs a private or public Observable builder
 * with a nested ResponseSubscriber subclass, which turns the response into a CallBack onSuccess or
 * onError. Only closePush and getAnalysisEventConfig register their subscription in the shared
 * CompositeSubscription, so cleared() unsubscribes just those. One instance is normally reached
 * through getInstance().
 */
package com.ai.settingcore

import com.ai.addx.model.request.AiBirdUpdateEntry
import com.ai.addx.model.request.AiEventEntry
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.MegerPushEntry
import com.ai.addx.model.request.PersonDetectEntry
import com.ai.addx.model.request.PushSwitchEntry
import com.ai.addx.model.request.SNEntry
import com.ai.addx.model.request.SwitchAiEventEntry
import com.ai.addx.model.response.AiBirdResponse
import com.ai.addx.model.response.AiEventResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.MergePushResponse
import com.ai.addx.model.response.PersonDetectionResponse
import com.ai.addxbase.CallBack
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber

import kotlin.LazyThreadSafetyMode

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceAICore {
    /**
     * Holds subscriptions from closePush and getAnalysisEventConfig so that cleared() can drop
     * them together.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * clear() unsubscribes and removes every held subscription but keeps the composite usable, so
     * later requests can still be added after this call.
     */
    fun cleared() {
        subscriptions.clear()
    }

    /**
     * The callback receives no payload; ClosePushSubscriber only reports success or the failure
     * code.
     */
    fun closePush(serialNumber: String, switchOn: Boolean, callback: CallBack<String>) {
        subscriptions.add(updateDevicePushSwitch(serialNumber, switchOn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ClosePushSubscriber(callback))
        )
    }

    /**
     * On success the callback gets the model list for this one serial number, as extracted by
     * AnalysisEventSubscriber.
     */
    fun getAnalysisEventConfig(
        serialNumber: String,
        callBack: CallBack<List<AiEventResponse.AnalysisModelBean>>
    ) {
        subscriptions.add(queryAnalysisEventConfig(serialNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AnalysisEventSubscriber(callBack))
        )
    }
    /**
     * Calls the public Observable overload of the same name, chosen by the single argument; this
     * subscription is not added to subscriptions.
     */
    fun getBirdAiSetting(
        serialNumber: String,
        callBack: CallBack<AiBirdResponse.AiBirdSettingBean>
    ) {
        getBirdAiSetting(serialNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BirdAiSettingSubscriber(callBack))
    }

    fun getMergePushData(callBack: CallBack<MergePushResponse>) {
        queryMergePushData().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MergePushSubscriber(callBack))
    }

    fun getMessageNotificationConfig(
        serialNumber: String,
        callBack: CallBack<List<PersonDetectionResponse.DataBean.NotificationConfigBean>>
    ) {
        queryMessageNotificationConfig(serialNumber).
            subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MessageNotificationSubscriber(callBack))
    }

    fun updateAnalysisEventConfig(
        serialNumber: String,
        bean: SwitchAiEventEntry,
        callBack: CallBack<BaseResponse>
    ) {
        updateAnalysisEventModel(serialNumber, bean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AnalysisEventUpdateSubscriber(callBack))
    }

    fun updateBirdAiSetting(
        serialNumber: String,
        bean: AiBirdResponse.AiBirdSettingBean,
        callBack: CallBack<BaseResponse>
    ) {
        updateBirdAiSetting(serialNumber, bean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BirdAiSettingUpdateSubscriber(callBack))
    }

    /**
     * isOpen is sent unchanged as messageMergeSwitch, so its accepted values are whatever the
     * server defines for that field.
     */
    fun updateMergePushData(isOpen: Int, callBack: CallBack<BaseResponse>) {
        updateMergePushData(isOpen)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MergePushUpdateSubscriber(callBack))
    }

    fun updateMessageNotificationConfig(
        serialNumber: String,
        notificationDetailBean: PersonDetectEntry.PersonEventEntry.DetailString,
        callBack: CallBack<BaseResponse>
    ) {
        updateMessageNotificationConfig(serialNumber, notificationDetailBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MessageNotificationUpdateSubscriber(callBack))
    }

    /**
     * Forwards only a non-null data bean; when data is null neither onSuccess nor onError is
     * invoked, and the caller's callback stays silent.
     */
    class BirdAiSettingSubscriber(private val callBack: CallBack<AiBirdResponse.AiBirdSettingBean>) : ResponseSubscriber<AiBirdResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: AiBirdResponse) {
            response.data?.let {
                callBack.onSuccess(response.result, response.msg, it)
            }
        }
    }
    /**
     * Passes the whole BaseResponse to onSuccess without checking result, so a negative result
     * still arrives as success and the caller must inspect it.
     */
    class BirdAiSettingUpdateSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {


            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
                    callBack.onSuccess(response.result, response.msg, response)
                }

    }
    class MergePushUpdateSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {


            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }

    }
    class MessageNotificationUpdateSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {


            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }

    }
    /**
     * Delivers data.list only when both data and list are non-null; otherwise no callback fires.
     */
    class MessageNotificationSubscriber(private val callBack: CallBack<List<PersonDetectionResponse.DataBean.NotificationConfigBean>>) : ResponseSubscriber<PersonDetectionResponse>() {
        override fun doOnError(code: Int, msg: String) {


            callBack.onError(code, msg)
        }

        override fun doOnNext(response: PersonDetectionResponse) {
            response.data?.list?.let {
                callBack.onSuccess(response.result, response.msg, it)
            }

        }

    }

    class AnalysisEventUpdateSubscriber(private val callBack: CallBack<BaseResponse>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }

    }

    /**
     * Treats a negative result or a null or empty data list as an error before extracting the
     * first entry's list.
     */
    class AnalysisEventSubscriber(private val callBack: CallBack<List<AiEventResponse.AnalysisModelBean>>) : ResponseSubscriber<AiEventResponse>() {
        override fun doOnError(code: Int, msg: String) {


            callBack.onError(code, msg)
        }

        override fun doOnNext(response: AiEventResponse) {
            // For example, result 0 with data = [] calls onError(0, msg), while result 0 with one
            // entry whose list is null calls nothing.
            if (response.result < 0 || response.data.isNullOrEmpty()) {
                callBack.onError(response.result, response.msg)
                return
            }

            // Only the first entry is used, since a single serial number was queried
            response.data?.get(0)?.list?.let {
                callBack.onSuccess(response.result, response.msg, it)
            }
        }

    }

    class MergePushSubscriber(private val callBack: CallBack<MergePushResponse>) : ResponseSubscriber<MergePushResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: MergePushResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }

    }

    /**
     * Unlike the update subscribers, this one maps a negative result to onError, for example
     * result -1 gives onError(-1, msg), and any result of zero or more gives the two-argument
     * onSuccess.
     */
    class ClosePushSubscriber(private val callBack: CallBack<String>) : ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String?) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            if (response.result < 0) {
                callBack.onError(response.result, response.msg)
                return
            }

            callBack.onSuccess(response.result, response.msg)
        }

    }

    companion object {
        /**
         * SYNCHRONIZED mode makes concurrent first calls to getInstance() build just one
         * DeviceAICore and share it.
         */
        private val instance : Lazy<DeviceAICore> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceAICore()
        }
        fun getInstance() : DeviceAICore {
            return instance.value
        }
    }
    /**
     * This request goes through ApiClient, while the other builders use
     * DeviceSettingApiClient.sInstance.
     */
    private fun updateDevicePushSwitch(serialNumber: String, switchOn: Boolean):Observable<BaseResponse> {

        return ApiClient.getInstance().updatePushSwitch(PushSwitchEntry().apply {
            this.serialNumber = serialNumber
            this.switchOn = switchOn
        })
    }
    private fun queryMergePushData(): Observable<MergePushResponse> {
        return DeviceSettingApiClient.sInstance.queryMargePushSwitch(BaseEntry())
    }
    private fun updateMergePushData(isOpen: Int): Observable<BaseResponse> {
        return DeviceSettingApiClient.sInstance.updateMargePushSwitch(
            MegerPushEntry().apply {
                messageMergeSwitch = isOpen
            })
    }
    private fun queryMessageNotificationConfig(serialNumber: String): Observable<PersonDetectionResponse> {
        // filterByAiAnalyze is set to false for this query; the result is read by
        // MessageNotificationSubscriber from data.list.
        val bean = PersonDetectEntry().apply {
            this.serialNumber = serialNumber
           filterByAiAnalyze = false
        }
        return DeviceSettingApiClient.sInstance.loadPersonDetectionDetailInfo(bean)
    }
    private fun updateMessageNotificationConfig(serialNumber: String, notificationDetailBean: PersonDetectEntry.PersonEventEntry.DetailString): Observable<BaseResponse> {
        return DeviceSettingApiClient.sInstance.uploadPersonDetectionDetailInfo(PersonDetectEntry.PersonEventEntry().apply {
            this.serialNumber = serialNumber
            this.eventObjectType = notificationDetailBean
        })
    }

    private fun queryAnalysisEventConfig(serialNumber: String):Observable<AiEventResponse> {
        // The serial number is wrapped in a one-element list, which is why AnalysisEventSubscriber
        // reads only data[0].
        return  DeviceSettingApiClient.sInstance.queryAiEventInfo(AiEventEntry(false, listOf(serialNumber)))
    }
    private fun updateAnalysisEventModel(
        serialNumber: String,
        bean: SwitchAiEventEntry
    ):Observable<BaseResponse> {
        // Writes the serial number into the caller's bean before sending, so the passed object is
        // changed and any serialNumber it carried is replaced.
        bean.serialNumber = serialNumber
        return DeviceSettingApiClient.sInstance.updateEventObjectSwitch(bean)
    }

    /**
     * Public so callers can compose the Observable themselves; the callback overload above applies
     * the schedulers and subscriber.
     */
    fun getBirdAiSetting(serialNumber: String):Observable<AiBirdResponse> {
        return DeviceSettingApiClient.sInstance.queryNotificationAiBird(SNEntry(serialNumber))
    }
    fun updateBirdAiSetting(
        serialNumber: String,
        bean: AiBirdResponse.AiBirdSettingBean
    ):Observable<BaseResponse> {
        // Only aiAnalyzeSwitch and aiNotifySwitch are copied from the bean; its other fields are
        // not sent.
        return DeviceSettingApiClient.sInstance.setNotificationAiBird(AiBirdUpdateEntry().apply {
            this.serialNumber = serialNumber
            this.aiAnalyzeSwitch = bean.aiAnalyzeSwitch
            this.aiNotifySwitch = bean.aiNotifySwitch
        })
    }
}
