/*
 * Runs device requests for unbinding, guest removal, listing and single lookup on the IO
 * scheduler, and delivers each result to the caller's CallBack on the Android main thread. Each
 * public method wraps the serial number in a request entry and subscribes a private subscriber
 * that turns the response into onSuccess or onError. The list and single-lookup subscribers also
 * write successful data into DeviceManager's shared store. Only the guest-removal and
 * single-lookup subscriptions go into the shared CompositeSubscription, so cleared() cancels just
 * those.
 */
package com.ai.settingcore

import com.belvovia.common.rx.BaseObserver
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.AllDeviceResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addxbase.CallBack
import com.ai.addxbase.DeviceManager
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber
import common.support.result.result.LogFormatter
import kotlin.LazyThreadSafetyMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceManageCore {

    /**
     * Holds in-flight subscriptions so that cleared() can cancel them before their callbacks fire.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * CompositeSubscription.clear() unsubscribes and drops the held subscriptions but leaves the
     * composite open, so later requests can still be added after this call.
     */
    fun cleared() {
        subscriptions.clear()
    }

    fun deleteDevice(serialNumber: String, callBack: CallBack<BaseResponse>) {
        DeviceSettingApiClient.sInstance.unbindDevice(SerialNoEntry(serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UnbindDeviceSubscriber(callBack))
    }

    fun deleteShareDevice(serialNumber: String, callback: CallBack<Any>) {
        val subscription = ApiClient.getInstance().guestDeleteDevice(SerialNoEntry(serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteShareDeviceSubscriber(callback)
            )
        subscriptions.add(subscription)
    }

    fun queryDeviceList(callBack: CallBack<List<DeviceBean>>) {
        DeviceSettingApiClient.sInstance.listDevice(BaseEntry())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeviceListSubscriber(callBack))
    }

    fun querySingleDeviceInfo(serialNumber: String, callBack: CallBack<DeviceBean>) {
        val subscription =
            DeviceSettingApiClient.sInstance.getSingleDevice(SerialNoEntry(serialNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QuerySingleDeviceSubscriber(callBack))
        subscriptions.add(subscription)
    }

    private class QuerySingleDeviceSubscriber(private val callBack: CallBack<DeviceBean>) :
        ResponseSubscriber<GetSingleDeviceResponse>() {
        /**
         * Forwards the code and message that ResponseSubscriber derived from the failure
         * unchanged.
         */
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: GetSingleDeviceResponse) {
            // A result of 0 counts as success, and DeviceManager is updated only then. The
            // callback below still gets onSuccess for any result, so callers must check the code
            // themselves.
            if (response.result == 0) {
                DeviceManager.getInstance().update(response.data)
            }
            callBack.onSuccess(response.result, response.msg, response.data)
        }
    }

    private class DeleteShareDeviceSubscriber(private val callBack: CallBack<Any>) :
        BaseObserver<BaseResponse>() {
        override fun doOnError(throwable: Throwable) {
            // Every throwable, whatever its cause, collapses to this one fixed code and message,
            // so callers cannot tell transport failures apart.
            callBack.onError(-10000000, "deleteShareDevice network error")
        }

        override fun doOnNext(response: BaseResponse) {
            // For example, result 0 gives onSuccess(0, "success deleted"), and result 5 gives
            // onError(5, "deleteShareDevice error"), which drops the server's own message.
            if (response.result == 0) {
                callBack.onSuccess(response.result, "success deleted")
            } else {
                callBack.onError(response.result, "deleteShareDevice error")
            }
        }
    }

    private class DeviceListSubscriber(private val callBack: CallBack<List<DeviceBean>>) :
        ResponseSubscriber<AllDeviceResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: AllDeviceResponse) {
            if (response.result == 0) {
                // Only the list nested under response.data is cached. A non-zero result skips the
                // cache but still reaches onSuccess with that code.
                DeviceManager.getInstance().putOrUpdate(response.data.list)
            }
            callBack.onSuccess(
                response.result, response.msg, response.data.list
            )
        }
    }

    private class UnbindDeviceSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            // The mapping of this response onto the callback is left entirely to
            // LogFormatter.handleResult.
            LogFormatter.handleResult(
                response,
                "response.msg",
                callBack,
                response.result,
                response
            )
        }
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first callers share one instance, which is created on the
         * first access.
         */
        private val getInstance: DeviceManageCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceManageCore()
        }

        fun getInstance(): DeviceManageCore {
            return getInstance
        }
    }
}
