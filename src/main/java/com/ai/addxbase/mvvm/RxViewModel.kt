/*
 * Provides a base AndroidViewModel that runs RxJava 1 network calls and publishes each outcome
 * through LiveData as a pair of a state and a payload. Each Subscription is kept in one of two
 * CompositeSubscriptions. OTA work has its own set so stopOta can cancel it alone, all other
 * requests share a general set, and onCleared clears both. The OTA flow goes startOta, then
 * startCheckOtaStatueTask, which calls getOtaStatue every six seconds and turns each device status
 * into an OtaState until a final status stops the polling. Network checks, SD card formatting and
 * wake-up reloads follow the same pattern, using a short polling window or a single retry.
 */
package com.ai.addxbase.mvvm

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import androidx.annotation.IntDef
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belvovia.common.rxjava.BaseSubscriber
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.SleepPlanData
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.DevOtaEntry
import com.ai.addx.model.request.KeepAliveEntry
import com.ai.addx.model.request.SDCardEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DataBaseResponse
import com.ai.addx.model.response.GetOtaStatueResponse
import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addxbase.R
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.alibaba.fastjson.JSON
import java.util.concurrent.TimeUnit
import kotlin.Pair
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

abstract class RxViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Resolved from the runtime class, so log lines carry the concrete subclass name rather than
     * RxViewModel.
     */
    var TAG = javaClass.getSimpleName();

    /**
     * Holds subscriptions for non-OTA requests and is cleared only in onCleared. clear()
     * unsubscribes all members but leaves the composite usable for later adds.
     */
    private val mSubscription = CompositeSubscription()
    /**
     * Holds the OTA start request and the status polling, so stopOta can cancel OTA work without
     * touching the other requests.
     */
    private val mOTASubscription = CompositeSubscription()

    /**
     * first is true only when the response has a non-negative result and non-null data; every
     * other outcome, errors included, sets (false, null).
     */
    public var mSingleDeviceData: MutableLiveData<Pair<Boolean,DeviceBean?>> = MutableLiveData()
    public var mNetWrokCheckData: MutableLiveData<State> = MutableLiveData()
    /**
     * Carries the latest OTA phase with its data. getOtaStatue reads the previous value back to
     * decide how install progress continues, so this is both an output and state.
     */
    public var mOtaData: MutableLiveData<Pair<OtaState, GetOtaStatueResponse.DataBean>> = MutableLiveData()
    public var mSDCardFormatData: MutableLiveData<Pair<State, DataBaseResponse?>> = MutableLiveData()
    /**
     * On success the inner pair holds the caller's tag and the fetched device, so observers can
     * tell which request answered.
     */
    public val wakeUpGetDeviceLiveData: MutableLiveData<Pair<State, Pair<String?, DeviceBean?>?>> = MutableLiveData()

    fun addSubscription(subscription: Subscription?) {
        subscription?.let { mSubscription.add(it) }
    }

    /**
     * In RxJava 1, removing a subscription from a CompositeSubscription also unsubscribes it.
     */
    public fun removeSubscription(subscription: Subscription?) {
        subscription?.let { mSubscription.remove(it) }
    }


    /**
     * Fetches one device by serial number. Results arrive on the main thread through observeOn,
     * which is why setValue is safe here.
     */
    fun getSingleDevice(sn: String) {
        addSubscription(
            ApiClient.getInstance().getSingleDevice(SerialNoEntry(sn))
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : BaseSubscriber<GetSingleDeviceResponse>() {
                    override fun doOnNext(getSingleDeviceResponse: GetSingleDeviceResponse) {
                        if (getSingleDeviceResponse.result >= 0 && getSingleDeviceResponse.data != null) {
                            mSingleDeviceData.setValue(Pair(true,getSingleDeviceResponse.data!!))
                        } else {
                            mSingleDeviceData.setValue(Pair(false,null))
                        }
                    }

                    override fun doOnError(e: Throwable?) {
                        mSingleDeviceData.setValue(Pair(false,null))
                    }
                })
        )
    }

    private var mNetWrokCheckSub: Subscription? = null

    /**
     * If the phone reports no network, probes the server at 0, 3, 6, 9 and 12 seconds and posts
     * SUCCESS on the first probe that answers; if none answers, no value is posted. With a network
     * present it posts SUCCESS at once without probing.
     */
    fun checkNetworkConnection() {
        // Cancels any earlier poller so repeated calls never run two at once.
        if (mNetWrokCheckSub != null) {
            mNetWrokCheckSub!!.unsubscribe()
        }
        if (!NetworkUtils.isNetworkAvailable(MyApp.getInstance())) {
            mNetWrokCheckSub = Observable.interval(0, 3, TimeUnit.SECONDS)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .take(5) //最多重复轮询次数
                .subscribe(object : BaseSubscriber<Long?>() {
                    override fun doOnError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun doOnNext(aLong: Long?) {
                        checkNetworkState()
                    }
                })
            addSubscription(mNetWrokCheckSub)
        } else {
            // postValue keeps this usable from any calling thread.
            mNetWrokCheckData.postValue(State.SUCCESS)
        }
    }

    private var mNetWrokCheckStateSub: Subscription? = null

    /**
     * Sends one request and treats any response, whatever its result code, as proof that the
     * connection works. Errors are ignored, so the poller simply tries again on its next tick.
     */
    private fun checkNetworkState() {
        // Each tick cancels the previous in-flight probe, so at most one probe is outstanding.
        if (mNetWrokCheckStateSub != null) {
            mNetWrokCheckStateSub!!.unsubscribe()
        }

        // There is no observeOn here, so callbacks run on an io thread and must use postValue.
        mNetWrokCheckStateSub = ApiClient.getInstance().getLastApp(BaseEntry())
            .subscribeOn(Schedulers.io())
            .subscribe(object : BaseSubscriber<BaseResponse?>() {
                override fun doOnNext(t: BaseResponse?) {
                    LogUtils.d(TAG, "mNetWrokCheckSub SUCCESS")
                    mNetWrokCheckData.postValue(State.SUCCESS)

                    // Stops the remaining ticks once connectivity is confirmed.
                    stopNetWorkCheck()
                }

                override fun doOnError(e: Throwable?) {

                }
            })

        addSubscription(mNetWrokCheckStateSub)
    }

    /**
     * Only unsubscribes; both subscriptions stay in mSubscription until onCleared.
     */
    public fun stopNetWorkCheck() {
        if (mNetWrokCheckSub != null) {
            mNetWrokCheckSub!!.unsubscribe()
        }
        if (mNetWrokCheckStateSub != null) {
            mNetWrokCheckStateSub!!.unsubscribe()
        }
    }

//    ---------------------------------- OTA ----------------------------------

    var mOtaInfo: OtaInfo? = null
    /**
     * The in-flight status request, replaced on every poll tick.
     */
    private var mOtaStatueSub: Subscription? = null
    /**
     * The six-second interval that drives getOtaStatue.
     */
    private var mOtaCheckUpdateSub: Subscription? = null

    /**
     * Reads one OTA status and maps it onto mOtaData. Negative results, missing data and the
     * failed or timeout statuses emit a fresh DataBean that carries only the serial number.
     * Progress states emit the server's data with localDataProgress filled in. Installed, failed
     * and timeout statuses call stopOta, which ends the polling.
     */
    private fun getOtaStatue(snNumber: String) {
        if (mOtaStatueSub != null) {
            mOtaStatueSub!!.unsubscribe()
        }
        // The no-network toast appears once per polling run, because startCheckOtaStatueTask
        // recreates OtaInfo.
        mOtaInfo?.let {
            if (!NetworkUtils.isConnected(MyApp.getInstance()) && !it.isPhoneNoNetShown) {
                it.isPhoneNoNetShown = true
                ToastUtils.showShort(R.string.phone_no_net)
            }
        }
        mOtaStatueSub = ApiClient.getInstance().getOtaStatue(
            SerialNoEntry(snNumber),
            object : HttpSubscriber<GetOtaStatueResponse>() {
                override fun doOnNext(getOtaStatueResponse: GetOtaStatueResponse) {
                    LogUtils.e(TAG, "getOtaStatue = " + JSON.toJSONString(getOtaStatueResponse))
                    if (getOtaStatueResponse.result < 0) {
                        // This result code shows its toast only once per run, guarded by
                        // isOfflineToastShown. Every negative result still emits ERROR, and
                        // polling continues.
                        if (getOtaStatueResponse.result == -2131) {
                            if (mOtaInfo != null && !mOtaInfo!!.isOfflineToastShown) {
                                mOtaInfo!!.isOfflineToastShown = true
                                ToastUtils.showShort(R.string.camera_poor_network_short)
                            }
                        }
                        mOtaData.setValue(
                            Pair(OtaState.ERROR, GetOtaStatueResponse.DataBean().apply {
                                serialNumber = snNumber
                            })
                        )
                        return
                    }
                    val data = getOtaStatueResponse.data
                    if (data == null) {
                        mOtaData.setValue(
                            Pair(OtaState.ERROR, GetOtaStatueResponse.DataBean().apply {
                                serialNumber = snNumber
                            })
                        )
                        return
                    }
                    // data is known to be non-null here. A status outside the six constants
                    // matches no branch and emits nothing.
                    when (getOtaStatueResponse.data?.otaStatus ?: -1) {
                        OtaStatus.OTA_UN_START -> mOtaData.setValue(Pair(OtaState.START, data))
                        OtaStatus.OTA_DOWNLOADING -> {
                            // The download maps onto 0 to 90 percent, leaving the last tenth for
                            // installing; 100 of 200 transferred gives 100 * 90 / 200 = 45.
                            data.localDataProgress =
                                if (data.totalSize > 0) data.transferredSize * 90 / data.totalSize else 0
                            mOtaData.setValue(Pair(OtaState.UPDATE, data))
                        }
                        // No install progress comes from the server, so progress is simulated by
                        // time, and the branch depends on the state emitted before. Coming from
                        // UPDATE starts the clock at 90. Staying in UPDATE_LOCAL keeps the stored
                        // start time. With no previous value, the start is placed one minute back,
                        // which yields 99 straight away. Any other previous state emits nothing.
                        OtaStatus.OTA_INSTALLING ->
                            when {
                                mOtaData.value?.first == OtaState.UPDATE -> {
                                    LogUtils.d(TAG, "start local progress")
                                    data.localDataProgress = 90
                                    data.localDataStartTime = SystemClock.elapsedRealtime()
                                    mOtaData.setValue(Pair(OtaState.UPDATE_LOCAL, data))
                                }
                                mOtaData.value?.first == OtaState.UPDATE_LOCAL -> {
                                    // Reuses the start time from the previous emission, so
                                    // simulated progress keeps climbing instead of restarting on
                                    // each poll.
                                    calculateProgressByTime(
                                        data,
                                        mOtaData.value!!.second.localDataStartTime
                                    )
                                    mOtaData.setValue(Pair(OtaState.UPDATE_LOCAL, data))
                                }
                                mOtaData.value == null -> {
                                    calculateProgressByTime(
                                        data,
                                        SystemClock.elapsedRealtime() - TimeUnit.MINUTES.toMillis(1)
                                    )
                                    mOtaData.setValue(Pair(OtaState.UPDATE_LOCAL, data))
                                }
                            }
                        OtaStatus.OTA_INSTALLED -> {
                            mOtaData.setValue(Pair(OtaState.SUCCESS, data))
                            stopOta()
                        }
                        OtaStatus.OTA_FAILED -> {
                            mOtaData.setValue(
                                Pair(OtaState.FAILED,
                                    GetOtaStatueResponse.DataBean().apply {
                                        serialNumber = snNumber
                                    })
                            )
                            stopOta()
                        }
                        OtaStatus.OTA_TIMEOUT -> {
                            mOtaData.setValue(
                                Pair(OtaState.TIME_OUT,
                                    GetOtaStatueResponse.DataBean().apply {
                                        serialNumber = snNumber
                                    })
                            )
                            stopOta()
                        }
                    }
                }

                // Sets localDataProgress linearly from 90 to 99 over one minute since startTime,
                // using Long arithmetic. For example, 30,000 ms elapsed gives 90 + 270,000 /
                // 60,000 = 90 + 4 = 94. A minute or more gives 99, and under 1 ms gives 90.
                private fun calculateProgressByTime(
                    data: GetOtaStatueResponse.DataBean,
                    startTime: Long
                ) {
                    // Stored on data so the next poll can read it back from mOtaData.
                    data.localDataStartTime = startTime
                    val duringTime = SystemClock.elapsedRealtime() - data.localDataStartTime
                    val maxTime = TimeUnit.MINUTES.toMillis(1)
                    if (duringTime >= maxTime) {
                        data.localDataProgress = 99
                    } else if (1 <= duringTime && duringTime <= maxTime) {
                        data.localDataProgress = (90 + (duringTime * 9) / maxTime).toInt()
                    } else {
                        data.localDataProgress = 90
                    }
                }

                // Transport errors emit ERROR but do not stop polling; the next tick tries again.
                override fun doOnError(e: Throwable) {
                    super.doOnError(e)
                    mOtaData.setValue(
                        Pair(OtaState.ERROR, GetOtaStatueResponse.DataBean().apply {
                            serialNumber = snNumber
                        })
                    )
                }

                // Shows a toast on each timed-out poll; the returned value goes back to
                // HttpSubscriber.
                override fun onTimeOut(): Boolean {
                    ToastUtils.showShort(R.string.request_timeout_and_try)
                    return true
                }

                override fun onNetworkException(): Boolean {
                    return true
                }
            })
        mOTASubscription!!.add(mOtaStatueSub)
    }

    /**
     * Cancels all OTA work, then asks the server to start the update, through the dev endpoint
     * with a target firmware or through the normal endpoint. A rejected start is retried once by
     * calling itself with isRetry, and the retry does not emit START again. Once the start is
     * accepted, it emits START_SUCCESS and begins polling.
     */
    fun startOta(snNumber: String, needDeviceVoice: Boolean = false, isStagingEnvOta:Boolean = false, targetDevVersion:String = "", isRetry: Boolean = false) {
        // Ensures an earlier poll or start request cannot emit into mOtaData during the new
        // attempt.
        stopOta()
        if (!isRetry) {
            mOtaData.setValue(
                Pair(OtaState.START, GetOtaStatueResponse.DataBean().apply {
                    serialNumber = snNumber
                })
            )
        }
        val startOtaObservable = if (isStagingEnvOta) {
            ApiClient.getInstance().startDevOta(DevOtaEntry().apply {
                serialNumber = snNumber
                targetFirmware = targetDevVersion
            })
        } else {
            ApiClient.getInstance().startOta(SerialNoEntry(snNumber, needDeviceVoice))
        }
        val startOtaSub = startOtaObservable.subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : BaseSubscriber<BaseResponse>() {
                override fun doOnNext(baseResponse: BaseResponse) {
                    // This result emits DEVICE_SLEEP with no retry and no polling.
                    if (baseResponse.result == -2133) {
                        mOtaData.setValue(
                            Pair(OtaState.DEVICE_SLEEP,
                                GetOtaStatueResponse.DataBean().apply {
                                    serialNumber = snNumber
                                })
                        )
                    } else if (baseResponse.result < 0 && baseResponse.result != -3112) {
                        // Reached for negative results other than -2133 and -3112; -3112 falls
                        // through to the success branch. On the second attempt every such result
                        // ends in SKIP, and only the toast text depends on -3111.
                        if (isRetry) {
                            if (baseResponse.result == -3111) {
                                ToastUtils.showShort(R.string.ota_failed_low_power)
                                mOtaData.setValue(
                                    Pair(OtaState.SKIP,
                                        GetOtaStatueResponse.DataBean().apply {
                                            serialNumber = snNumber
                                        })
                                )
                            } else {
                                ToastUtils.showShort(R.string.other_error_with_code)
                                mOtaData.setValue(
                                    Pair(OtaState.SKIP,
                                        GetOtaStatueResponse.DataBean().apply {
                                            serialNumber = snNumber
                                        })
                                )
                            }
                        } else {
                            // The recursive call runs stopOta first, which unsubscribes this very
                            // request before the new one is added.
                            startOta(snNumber, needDeviceVoice, isStagingEnvOta, targetDevVersion, true)
                        }
                    } else {
                        mOtaData.setValue(
                            Pair(OtaState.START_SUCCESS,
                                GetOtaStatueResponse.DataBean().apply {
                                    serialNumber = snNumber
                                })
                        )

                        LogUtils.d(TAG, "ota start " + JSON.toJSONString(baseResponse))

                        // Polling starts only after the server answers the start request, so
                        // status reads never come before it.
                        startCheckOtaStatueTask(snNumber)
                    }
                }

                // A failed start request emits SKIP without retrying, unlike a rejected result.
                override fun doOnError(throwable: Throwable) {
                    ToastUtils.showShort(R.string.phone_no_net)
                    mOtaData.setValue(
                        Pair(OtaState.SKIP,
                            GetOtaStatueResponse.DataBean().apply {
                                serialNumber = snNumber
                            })
                    )
                }
            })
        mOTASubscription!!.add(startOtaSub)
    }

    /**
     * Recreates OtaInfo, which resets the one-time toast flags and the start time used by
     * needTimeOutCheck. It then polls at once and every six seconds on the main thread.
     * take(Int.MAX_VALUE) leaves this effectively unbounded, so only stopOta or onCleared ends it.
     */
    fun startCheckOtaStatueTask(snNumber: String) {
        if (mOtaCheckUpdateSub != null) {
            mOtaCheckUpdateSub!!.unsubscribe()
        }
        mOtaInfo = OtaInfo().apply {
            startTime = SystemClock.elapsedRealtime()
        }
        mOtaCheckUpdateSub = Observable.interval(0, 6, TimeUnit.SECONDS).onBackpressureBuffer()
            .observeOn(
                AndroidSchedulers.mainThread()
            ) //设置接收数据时的调度线程
            .take(Int.MAX_VALUE) //最多重复轮询次数
            .subscribe(object : BaseSubscriber<Long?>() {
                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun doOnNext(aLong: Long?) {
                    getOtaStatue(snNumber)
                }
            })
        mOTASubscription!!.add(mOtaCheckUpdateSub)
    }

    private var mSDCardFormatSubscription: Subscription? = null
    @JvmOverloads
    public fun startSDCardFormat(context:Activity, snNumber: String, needKeepAlive: Boolean = false ,isRetry: Boolean = false) {
        // Cancels a pending format so only one chain emits at a time.
        if (mSDCardFormatSubscription != null) {
            mSDCardFormatSubscription!!.unsubscribe()
        }
        if (!isRetry) {
            mSDCardFormatData.setValue(Pair(State.LOADING, null))
        }
        val formatObservable = ApiClient.getInstance().startSDCardFormat(SDCardEntry().apply {
            serialNumber = snNumber
        })
        var startFormatSub = formatObservable
        if (needKeepAlive) {
            // With flatMap, the format request runs only after keep-alive emits; a keep-alive
            // error takes the same retry-once path as a format error.
            startFormatSub = ApiClient.getInstance().keepAlive(KeepAliveEntry().apply {
                setSerialNumber(snNumber)
                seconds = 30
            }).subscribeOn(Schedulers.io())
                .doOnError(Action1<Throwable?> { throwable ->
                    if (isRetry) {
                        mSDCardFormatData.postValue(Pair(State.NET_ERROR, null))
                    } else {
                        startSDCardFormat(context, snNumber, needKeepAlive, true)
                    }
                })
                .flatMap {
                    formatObservable
                }
        }
        mSDCardFormatSubscription = startFormatSub.subscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : BaseSubscriber<DataBaseResponse?>() {

                override fun doOnError(e: Throwable?) {
                    if (isRetry) {
                        mSDCardFormatData.postValue(Pair(State.NET_ERROR, null))
                    } else {
                        startSDCardFormat(context, snNumber, needKeepAlive, true)
                    }
                }

                override fun doOnNext(t: DataBaseResponse?) {
                    if (t != null && t.result >= 0) {
                        mSDCardFormatData.setValue(Pair(State.SUCCESS, t))
                    } else if (t != null && -2133 == t.result) {
                        mSDCardFormatData.setValue(Pair(State.ERROR, t))
                    } else {
                        if (isRetry) {
                            mSDCardFormatData.setValue(Pair(State.ERROR, null))
                        } else {
                            startSDCardFormat(context, snNumber, needKeepAlive, true)
                        }
                    }
                }
            })
        addSubscription(mSDCardFormatSubscription)
    }

    /**
     * Turns off the device's sleep plan, then fetches the device. flatMap makes the fetch wait for
     * the sleep-setting response, whose content is ignored. A negative fetch result or any error
     * posts ERROR.
     */
    @JvmOverloads
    public open fun wakeupDeviceAndLoadSingleDevice(sn: String, tag: String? = null) {
        wakeUpGetDeviceLiveData.postValue(Pair(State.LOADING, null))
        val getSingleDevice = ApiClient.getInstance().sleepSwitchSetting(SleepPlanData(sn, 0))
            .flatMap { ApiClient.getInstance().getSingleDevice(SerialNoEntry(sn)) }
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : HttpSubscriber<GetSingleDeviceResponse>() {
                override fun doOnNext(baseResponse: GetSingleDeviceResponse) {
                    if (baseResponse.result < 0) {
                        wakeUpGetDeviceLiveData.postValue(Pair(State.ERROR, null))
                        return
                    }
                    wakeUpGetDeviceLiveData.postValue(
                        Pair(
                            State.SUCCESS,
                            Pair(tag, baseResponse.data)
                        )
                    )
                }

                // There is no super call, so the HttpSubscriber onError body does not run for this
                // request.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    wakeUpGetDeviceLiveData.postValue(Pair(State.ERROR, null))
                }
            })
        addSubscription(getSingleDevice)
    }

    /**
     * Clears only OTA subscriptions. The composite stays reusable, so startOta can add new ones
     * afterwards.
     */
    fun stopOta() {
        mOTASubscription.clear()
    }

    /**
     * Clearing both composites stops any polling still running once the owner is gone.
     */
    public override fun onCleared() {
        LogUtils.d(TAG, "RxViewModel onCleared")
        super.onCleared()

        mSubscription.clear()
        mOTASubscription.clear()
    }

    /**
     * Phases published in mOtaData. UPDATE_LOCAL marks the time-simulated install phase, and
     * SUCCESS, FAILED and TIME_OUT are the phases after which polling stops.
     */
    enum class OtaState {
        NET_ERROR, ERROR, SUCCESS, FAILED, UPDATE, SKIP, START, UPDATE_LOCAL, TIME_OUT, DEVICE_SLEEP, START_SUCCESS
    }

    enum class State {
        NET_ERROR, ERROR, SUCCESS, LOADING
    }

    /**
     * Per-run state for OTA polling, recreated by startCheckOtaStatueTask.
     */
    class OtaInfo {
        var startTime: Long = 0
        var isPhoneNoNetShown = false
        var isOfflineToastShown = false
        var isCheck = true
        /**
         * True once 30,000 ms have passed since startTime while isCheck is set. A startTime of 0
         * means no run has begun, so it returns false.
         */
        fun needTimeOutCheck(): Boolean {
            return isCheck && startTime > 0 && SystemClock.elapsedRealtime() - startTime >= 30000
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        OtaStatus.OTA_UN_START,
        OtaStatus.OTA_DOWNLOADING,
        OtaStatus.OTA_INSTALLING,
        OtaStatus.OTA_INSTALLED,
        OtaStatus.OTA_FAILED,
        OtaStatus.OTA_TIMEOUT
    )
    /**
     * Int values of otaStatus that getOtaStatue branches on. IntDef lets lint check that only
     * these six values are used where the annotation is applied.
     */
    annotation class OtaStatus {
        companion object {
            const val OTA_UN_START = 0
            const val OTA_DOWNLOADING = 1
            const val OTA_INSTALLING = 2
            const val OTA_INSTALLED = 3
            const val OTA_FAILED = 4
            const val OTA_TIMEOUT = 5
        }
    }
}
