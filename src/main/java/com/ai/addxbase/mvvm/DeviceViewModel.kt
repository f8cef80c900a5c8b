package com.ai.addxbase.mvvm

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.DataBaseResponse
import com.ai.addx.model.response.UserConfigResponse
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbind.devicebind.RecordCache
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.belvovia.common.utils.LogUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A device's data for a screen: the shared device calls of RxViewModel (getSingleDevice ...); and
 * the bind code of the running bind flow: the cloud hands out one code per flow, which goes into
 * the QR code or Bluetooth text the camera gets; the bind pages also report it; the device's user
 * config (getUserConfig), cached as DeviceConfigHelp keeps it.
 */
open class DeviceViewModel(application: Application) : RxViewModel(application) {

    /** Asks the cloud for a bind code for the flow the page at context runs. */
    fun queryBindCode(context: Context) {
        addSubscription(ApiClient.getInstance().queryBindCode()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<DataBaseResponse>() {
                override fun doOnNext(response: DataBaseResponse) {
                    if (response.result < 0 || response.data == null) {
                        LogUtils.e(TAG, "queryBindCode failed ${response.result}")
                        return
                    }
                    sBindCode = response.data
                    RecordCache.instance.sBindCode = response.data
                }

                override fun doOnError(e: Throwable) {
                    LogUtils.e(TAG, "queryBindCode $e")
                }
            }))
    }

    /** The result of getUserConfig: its state and the config, which is then also cached. */
    var mUserConfigData: MutableLiveData<Pair<State, UserConfigBean?>> = MutableLiveData()

    fun getUserConfig(serialNumber: String) {
        addSubscription(ApiClient.getInstance().getUserConfig(SerialNoEntry(serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<UserConfigResponse>() {
                override fun doOnNext(response: UserConfigResponse) {
                    if (response.result < 0 || response.data == null) {
                        mUserConfigData.value = Pair(State.ERROR, null)
                        return
                    }
                    DeviceConfigHelp.cacheConfig(response.data)
                    mUserConfigData.value = Pair(State.SUCCESS, response.data)
                }

                override fun doOnError(e: Throwable) {
                    mUserConfigData.value = Pair(State.NET_ERROR, null)
                }
            }))
    }

    companion object {
        /** The bind code of the running flow, "" until queryBindCode has an answer. */
        @JvmField
        var sBindCode: String = ""

        @JvmStatic
        fun getSBindCode(): String = sBindCode
    }
}
