/*
 * Sends the device sleep-plan requests (list, create, edit, delete and the sleep switch) through
 * DeviceSettingApiClient.sInstance as RxJava calls. Each call runs on the io scheduler and
 * delivers its result on the Android main thread. In doOnNext the result code, message and payload
 * go to the caller's CallBack.onSuccess, and in doOnError the code and message go to onError. Only
 * setSleep keeps its subscription in the shared composite, so cleared() can cancel only those
 * requests.
 */
package com.ai.settingcore

import com.ai.addx.model.CommonSNRequest
import com.ai.addx.model.DeletePlanCreateData
import com.ai.addx.model.DeviceSleepPlanBean
import com.ai.addx.model.SleepPlanData
import com.ai.addx.model.SleepPlanResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.CallBack
import com.ai.addxnet.ResponseSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import kotlin.LazyThreadSafetyMode

class DeviceSleepPlanCore {
    /**
     * Lives on the singleton, so one composite is shared by every caller for the whole process.
     */
    private val subscriptions: CompositeSubscription = CompositeSubscription()
    companion object {
        // SYNCHRONIZED lazy makes concurrent first accesses build exactly one instance.
        val instance: DeviceSleepPlanCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceSleepPlanCore()
        }
    }
    /**
     * Unsubscribes every tracked request so its callback no longer fires. clear rather than
     * unsubscribe keeps the composite open, so later setSleep calls can still be added.
     */
    fun cleared() {
        subscriptions.clear()
    }
    /**
     * 列出是否存在定时关机计划
     */
    fun getSleepPlanList(serialNumber: String, callBack: CallBack<List<DeviceSleepPlanBean>?>){
        // The returned Subscription is not kept, so cleared() does not cancel this request. The
        // plan list reaches the callback as the third argument.
        DeviceSettingApiClient.sInstance
            .listSleepPlan(CommonSNRequest(sn = serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseSubscriber<SleepPlanResponse>() {
                override fun doOnNext(response: SleepPlanResponse) {
                    // A list without data (no plans) still answers, with null data.
                    callBack.onSuccess(response.result, response.msg, response.data)
                }
                override fun doOnError(code: Int, msg: String) {
                    callBack.onError(code, msg)
                }
            })
    }
    /**
     * 创建定时关机计划
     */
    fun createSleepPlan(sleepPlanBean: DeviceSleepPlanBean, callBack: CallBack<BaseResponse>){
        DeviceSettingApiClient.sInstance
            .createSleepPlan(sleepPlanBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseSubscriber<BaseResponse>() {
                override fun doOnNext(response: BaseResponse) {
                    // The whole response is passed as the payload, so callers get result and msg a
                    // second time inside it.
                    callBack.onSuccess(response.result, response.msg, response)
                }
                override fun doOnError(code: Int, msg: String) {
                    callBack.onError(code, msg)
                }
            })
    }
    /**
     * 编辑定时关机计划
     */
    fun editSleepPlan(sleepPlanBean: DeviceSleepPlanBean, callBack: CallBack<BaseResponse>){
        DeviceSettingApiClient.sInstance
            .editSleepPlan(sleepPlanBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseSubscriber<BaseResponse>() {
                override fun doOnNext(response: BaseResponse) {
                    callBack.onSuccess(response.result, response.msg, response)
                }
                override fun doOnError(code: Int, msg: String) {
                    callBack.onError(code, msg)
                }
            })
    }
    /**
     * 删除定时关机计划
     */
    fun deleteSleepPlan(serialNumber: String, period: Int, callBack: CallBack<BaseResponse>){
        // The request names the plan by sn together with period, wrapped in DeletePlanCreateData.
        DeviceSettingApiClient.sInstance
            .deleteSleepPlan(DeletePlanCreateData(sn = serialNumber, period = period))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseSubscriber<BaseResponse>() {
                override fun doOnNext(response: BaseResponse) {
                    callBack.onSuccess(response.result, response.msg, response)
                }
                override fun doOnError(code: Int, msg: String) {
                    callBack.onError(code, msg)
                }
            })
    }
    /**
     *
     *定时开关机
     */
    fun setSleep(serialNumber: String, enable: Boolean, callBack: CallBack<BaseResponse>) {
        // The request carries an integer flag, so enable true is sent as 1 and false as 0.
        val sleepPlanData =  SleepPlanData(sn = serialNumber, enable = if (enable) 1 else 0)
        val subscribe: Subscription =
            DeviceSettingApiClient.sInstance
            .sleepSwitchSetting(sleepPlanData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseSubscriber<BaseResponse>() {
                    override fun doOnError(code: Int, msg: String) {
                        callBack.onError(code, msg)
                    }

                    override fun doOnNext(response: BaseResponse) {
                        callBack.onSuccess(
                            response.result,
                            response.msg,
                            response
                        )
                    }
                })
        // Tracked so that cleared() can cancel a pending switch request before its callback runs
        // on the main thread.
        subscriptions.add(subscribe)
    }
}
