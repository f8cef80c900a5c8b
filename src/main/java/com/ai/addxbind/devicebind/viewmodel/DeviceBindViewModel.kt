/*
 * Drives the device-binding screens by sending bind-related requests and publishing each outcome
 * as a LiveData value, mostly a Pair of State and payload. Most requests run on the IO scheduler,
 * deliver on the main thread and are handed to addSubscription. The bind-check, QR-image and
 * AP-text subscriptions are also kept in fields, so a repeat call cancels the earlier one before
 * starting another. bindCheckLoop fires bindCheck on a timer and writes mBindCheckStateData until
 * stopBindCheck or a new loop cancels it. loadServerLoacation merges the server's location list
 * with the locally stored one before publishing it.
 */
package com.ai.addxbind.devicebind.viewmodel

import android.app.Application
import android.util.Base64
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.belvovia.common.rxjava.BaseSubscriber
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.SizeUtils
import com.ai.addx.model.BindApResponse
import com.ai.addx.model.LocationBean
import com.ai.addx.model.request.BindCompleteEntry
import com.ai.addx.model.request.BindInitEntry
import com.ai.addx.model.request.CheckBindEntry
import com.ai.addx.model.request.DeviceNameEntry
import com.ai.addx.model.request.LocationEntry
import com.ai.addx.model.request.QrCodeEntry
import com.ai.addx.model.response.AddLocationResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.CheckBindResponse
import com.ai.addx.model.response.DeviceBindInitResponse
import com.ai.addx.model.response.SimpleImageResponse
import com.ai.addxbase.LanguageUtils
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.getBindLocalLocation
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbind.R
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import java.nio.charset.Charset
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeviceBindViewModel(application: Application) : DeviceViewModel(application) {
    /**
     * Location list for the picker: server locations first, then local-only ones, or null with
     * ERROR.
     */
    var mAddDeviceLoactionData = MutableLiveData<Pair<State, MutableList<LocationBean>?>>()
    var mSetDeviceNameData = MutableLiveData<Pair<State, DeviceBindInitResponse.DataBean?>>()
    var mAddNewLocationData = MutableLiveData<Pair<State, Int?>>()
    var mDeviceNameUploadData = MutableLiveData<State>()
    /**
     * Latest bind progress from bindCheck; the DataBean is null only for NET_ERROR.
     */
    var mBindCheckStateData = MutableLiveData<Pair<BindState, CheckBindResponse.DataBean?>>()
    var mGetSimpleQrData = MutableLiveData<Pair<State, SimpleImageResponse?>>()
    var mGetApTextData = MutableLiveData<Pair<State, BindApResponse.DataBean?>>()

    /**
     * Kept so that stopBindCheck and repeat calls can cancel the running poll timer and the
     * in-flight check.
     */
    private var mBindCheckLooperSub: Subscription? = null
    private var mBindCheckSub: Subscription? = null
    private var mGetSimpleImageSub: Subscription? = null
    private var mGetApTextSub: Subscription? = null

    /**
     * NET_ERROR comes from specific bindCheck failure codes, NOT_REDAY from an unrecognised step
     * number, and the other four match server steps 1 to 4.
     */
    enum class BindState {
        NET_ERROR,
        NOT_REDAY,
        WIFI_OK,
        DEVICE_OK,
        REGISTER_CLOUD_OK,
        DEVICE_INITED_OK;

        companion object {
            /** The state of bind step 1..4 (WIFI_OK..DEVICE_INITED_OK), null for any other step. */
            fun parseState(step: Int): BindState? = when (step) {
                1 -> WIFI_OK
                2 -> DEVICE_OK
                3 -> REGISTER_CLOUD_OK
                4 -> DEVICE_INITED_OK
                else -> null
            }
        }
    }

    /**
     * Publishes only ERROR or SUCCESS: ERROR for a negative result or a transport error, SUCCESS
     * otherwise.
     */
    fun uploadDeviceName(sn: String, name: String, locationId: Int, locationName: String) {
        val entry = DeviceNameEntry()
        entry.serialNumber = sn
        entry.deviceName = name
        // Any non-positive id is sent as -1, e.g. 0 becomes -1, while 5 stays 5.
        entry.locationId = if (locationId <= 0) -1 else locationId
        entry.locationName = locationName
        addSubscription(
            ApiClient.getInstance().setDeviceName(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpSubscriber<BaseResponse>() {
                    override fun doOnNext(baseResponse: BaseResponse) {
                        if (baseResponse.result < 0) {
                            mDeviceNameUploadData.value = State.ERROR
                        } else {
                            mDeviceNameUploadData.value = State.SUCCESS
                        }
                    }

                    override fun doOnError(e: Throwable) {
                        e.printStackTrace()
                        mDeviceNameUploadData.value = State.ERROR
                    }
                })
        )
    }

    @JvmOverloads
    fun loadServerLoacation(sn: String, isRebindWifi: Boolean, isFirstLoad: Boolean = false) {
        // The local list is read before the request and is changed in place during the merge
        // below, so matched entries drop out of it.
        val bindLocalLocation = getBindLocalLocation(isFirstLoad)
        val entry = BindInitEntry()
        // 1 marks a Wi-Fi rebind of an already bound device, 0 a fresh bind.
        entry.bindType = if (isRebindWifi) 1 else 0
        entry.serialNumber = sn
        addSubscription(
            ApiClient.getInstance().deviceBindInit(entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpSubscriber<DeviceBindInitResponse>() {
                    override fun doOnNext(response: DeviceBindInitResponse) {
                        // Success needs result exactly 0 and non-null data. mSetDeviceNameData is
                        // posted first, then the location list. On failure only the location
                        // LiveData gets ERROR.
                        if (response.result == 0 && response.getData() != null) {
                            mSetDeviceNameData.value = Pair(State.SUCCESS, response.getData())
                            val currentServerLocationList =
                                if (response.getData() != null) response.getData().getLocationDOList() else null
                            // With no server locations, the local list is published unchanged,
                            // selection flags included.
                            if (currentServerLocationList == null || currentServerLocationList.isEmpty()) {
                                mAddDeviceLoactionData.value = Pair(State.SUCCESS, bindLocalLocation)
                            } else {
                                // Merge example: server [A, B] and local [B, C] give [A, B, C]. B
                                // keeps its local selection only on the first load, and C keeps
                                // its own flags.
                                val allLoacalList = ArrayList<LocationBean>()
                                if (response.getData() != null && response.getData()
                                        .getLocationDOList() != null
                                ) {
                                    for (location in response.getData().getLocationDOList()) {
                                        // Server entries start unselected, so only a matching
                                        // selected local entry on first load can mark one.
                                        location.isSelected = false
                                        // indexOf matches by equals on LocationBean, not by
                                        // reference.
                                        val index = bindLocalLocation.indexOf(location)
                                        if (index >= 0) {
                                            LogUtils.d(
                                                TAG,
                                                "包含  name = " + location.getLocationName()
                                            )

                                            // 首次加载时沿用本地列表中的选中状态
                                            if (isFirstLoad) {
                                                val preLoaction =
                                                    bindLocalLocation[index]
                                                if (preLoaction.isSelected) {
                                                    LogUtils.d(
                                                        TAG,
                                                        "location 包含  name = " + location.getLocationName()
                                                    )
                                                    location.isSelected = true
                                                }
                                            }
                                            // Removing the matched local entry keeps it from being
                                            // appended a second time below.
                                            bindLocalLocation.removeAt(index)
                                        }
                                        allLoacalList.add(location)
                                    }
                                }
                                // Whatever is left locally had no server counterpart and goes
                                // after the server entries.
                                allLoacalList.addAll(bindLocalLocation)
                                mAddDeviceLoactionData.value =
                                    Pair(State.SUCCESS, allLoacalList)
                            }
                        } else {
                            mAddDeviceLoactionData.value = Pair(State.ERROR, null)
                        }
                    }

                    override fun doOnError(e: Throwable) {
                        e.printStackTrace()
                        mAddDeviceLoactionData.value = Pair(State.ERROR, null)
                    }
                })
        )
    }

    fun addNewLocation(locationName: String) {
        val latestEntry = LocationEntry()
        latestEntry.locationName = locationName
        // LOADING is posted synchronously, before the request starts, so the UI can show progress
        // at once.
        mAddNewLocationData.setValue(Pair(State.LOADING, null))
        // The subscriber goes straight to ApiClient.addLocation. It is neither stored in a field
        // nor passed to addSubscription, so this ViewModel cannot cancel it.
        ApiClient.getInstance().addLocation(
            latestEntry,
            object : HttpSubscriber<AddLocationResponse>() {
                override fun doOnNext(addLocationResponse: AddLocationResponse) {
                    if (addLocationResponse.result < 0) {
                        // -2201 shows the name-already-exists message. Any other negative code
                        // shows the generic error text.
                        if (addLocationResponse.result != -2201) {
                            ToastUtils.showShort(R.string.other_error_with_code)
                        } else {
                            ToastUtils.showShort(R.string.location_name_exist)
                        }
                        mAddNewLocationData.setValue(Pair(State.ERROR, null))
                        return
                    }
                    // A non-negative result without data is still treated as a failure.
                    if (addLocationResponse.getData() == null) {
                        ToastUtils.showShort(R.string.other_error_with_code)
                        mAddNewLocationData.setValue(Pair(State.ERROR, null))
                        return
                    }
                    // On success the payload is the id of the newly created location.
                    mAddNewLocationData.setValue(
                        Pair(
                            State.SUCCESS,
                            addLocationResponse.getData().getId()
                        )
                    )
                }

                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                    ToastUtils.showShort(R.string.other_error_with_code)
                    mAddNewLocationData.setValue(Pair(State.ERROR, null))
                }
            })
    }

    /**
     * Runs one status check. Any earlier check still in flight is cancelled first, so only the
     * newest response can reach mBindCheckStateData.
     */
    fun bindCheck(operaId: String) {
        val entry = CheckBindEntry()
        entry.operationId = operaId
        if (mBindCheckSub != null) {
            mBindCheckSub!!.unsubscribe()
        }
        mBindCheckSub = ApiClient.getInstance().bindCheck(entry)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<CheckBindResponse>() {
                override fun doOnNext(checkBindResponse: CheckBindResponse) {
                    if (checkBindResponse.result < 0) {
                        // Only -3012 and -2111 are reported, as NET_ERROR. Other negative results
                        // leave the LiveData untouched, so the poll simply tries again.
                        if (checkBindResponse.result == -3012 || checkBindResponse.result == -2111) {
                            mBindCheckStateData.setValue(Pair<BindState, CheckBindResponse.DataBean?>(BindState.NET_ERROR, null))
                        }
                        return
                    }
                    LogUtils.d(TAG, "bindCheck SUCCESS")
                    val deviceBindStep = checkBindResponse.getData().deviceBindStep
                    // A null step posts nothing. Steps 1 to 4 map like BindState.parseState, but
                    // any other number gives NOT_REDAY instead of null, e.g. 0 or 7 gives
                    // NOT_REDAY and 3 gives REGISTER_CLOUD_OK.
                    if (deviceBindStep != null) {
                        val state: BindState =
                            when (deviceBindStep.toInt()) {
                                1 -> BindState.WIFI_OK
                                2 -> BindState.DEVICE_OK
                                3 -> BindState.REGISTER_CLOUD_OK
                                4 -> BindState.DEVICE_INITED_OK
                                else -> BindState.NOT_REDAY
                            }
                        mBindCheckStateData.setValue(
                            Pair<BindState, CheckBindResponse.DataBean?>(
                                state,
                                checkBindResponse.getData()
                            )
                        )
                    }
                }

                // Transport errors are only printed; the observer sees no change.
                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                }
            })
        // Also held in mBindCheckSub, so the next call or stopBindCheck can cancel it.
        addSubscription(mBindCheckSub)
    }

    /**
     * Polls the bind status: the first tick comes after 2 s and then every 6 s, at 2, 8, 14 s and
     * so on. Each tick calls bindCheck, which cancels the previous request, so a response slower
     * than 6 s is dropped in favour of the next one.
     */
    fun bindCheckLoop(operaId: String) {
        if (mBindCheckLooperSub != null) {
            mBindCheckLooperSub!!.unsubscribe()
        }
        // The interval has no end of its own. It stops only when this subscription is
        // unsubscribed, by a repeat call or by stopBindCheck.
        mBindCheckLooperSub = Observable.interval(2, 6, TimeUnit.SECONDS)
            .onBackpressureBuffer()
            .observeOn(AndroidSchedulers.mainThread())
            .take(Int.MAX_VALUE)
            .subscribe(object : BaseSubscriber<Long?>() {
                override fun doOnNext(aLong: Long?) {
                    LogUtils.d(TAG, "doOnNext   aLong  $aLong")
                    bindCheck(operaId)
                }

                override fun onCompleted() {
                }

                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                }
            })
        addSubscription(mBindCheckLooperSub)
    }

    //绑定完成
    fun bindComplete(operaId: String, bindStep: Int) {
        // The result is only logged and no LiveData is updated, so callers get no success or
        // failure signal.
        addSubscription(
            ApiClient.getInstance().bindComplete(BindCompleteEntry(operaId, bindStep))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse?>() {
                    override fun doOnNext(baseResponse: BaseResponse?) {
                        LogUtils.d(TAG, "bindComplete  success")
                    }

                    override fun doOnError(e: Throwable) {
                        LogUtils.d(TAG, "bindComplete  $e")
                    }
                })
        )
    }

    /**
     * Requests a QR image that carries the Wi-Fi credentials for the device to scan. The result
     * goes to mGetSimpleQrData with isNewQr stamped on it.
     */
    fun getSimpleQrImage(
        netName: String, pwd: String, isNewQr: Boolean,
        isRebindWifi: Boolean, code: String
    ) {
        val entry = QrCodeEntry()
        // Square image at 80% of screen width, e.g. a 1080 px wide screen gives 864 x 864.
        entry.width = (SizeUtils.getScreenWidth(MyApp.instance) * 0.8f).toInt()
        entry.height = entry.width
        entry.bindCode = code
        if (isRebindWifi) {
            entry.type = 1
        } else {
            entry.type = 0
        }
        // New-style codes send the credentials raw. Old-style codes send them as UTF-8 Base64
        // without line breaks. codeType and the endpoint chosen below follow the same flag.
        if (isNewQr) {
            entry.networkName = netName
            entry.password = pwd
        } else {
            entry.networkName =
                Base64.encodeToString(netName.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
            entry.password =
                Base64.encodeToString(pwd.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
        }
        entry.codeType = if (isNewQr) 1 else 0
        // No location is chosen at this point, so -1 is sent.
        entry.locationId = -1
        // Simplified Chinese locales send "cn"; all others use the language chosen by
        // LanguageUtils.
        entry.deviceLanguage =
            if (LanguageUtils.isZhCn(MyApp.instance)) "cn" else LanguageUtils.getVicooSupportLanguage()
        // The device gets the phone's zone id, e.g. "Europe/Berlin".
        entry.timeZone = TimeZone.getDefault().id
        // Cancels an earlier QR request so a slower old response cannot overwrite the new image.
        if (mGetSimpleImageSub != null) {
            mGetSimpleImageSub!!.unsubscribe()
        }
        mGetSimpleImageSub = (if (isNewQr) ApiClient.getInstance().getSimpleQrImageNew(entry) else ApiClient.getInstance()
            .getSimpleQrImage(entry))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<SimpleImageResponse>() {
                override fun doOnNext(data: SimpleImageResponse) {
                    if (data.result < 0) {
                        mGetSimpleQrData.setValue(Pair(State.ERROR, null))
                        return
                    }
                    LogUtils.d(TAG, "mGetSimpleImageSub SUCCESS")
                    if (data.getData() == null) {
                        LogUtils.e(TAG, "getSimpleImageSub SUCCESS data in null")
                        mGetSimpleQrData.setValue(Pair(State.ERROR, null))
                    } else {
                        // Recorded on the response so the observer knows which QR format it holds.
                        data.isNewQr = isNewQr
                        mGetSimpleQrData.setValue(Pair(State.SUCCESS, data))
                    }
                }

                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                    mGetSimpleQrData.setValue(Pair(State.ERROR, null))
                }
            })
        addSubscription(mGetSimpleImageSub)
    }

    /**
     * AP-mode counterpart of getSimpleQrImage. It sends the credentials unencoded, with no image
     * size, type or codeType, and the result goes to mGetApTextData.
     */
    fun queryDeviceBindByApText(netName: String, pwd: String, code: String) {
        val entry = QrCodeEntry()
        entry.bindCode = code
        entry.networkName = netName
        entry.password = pwd
        entry.deviceLanguage =
            if (LanguageUtils.isZhCn(MyApp.instance)) "cn" else LanguageUtils.getVicooSupportLanguage()
        entry.timeZone = TimeZone.getDefault().id
        if (mGetApTextSub != null) {
            mGetApTextSub!!.unsubscribe()
        }

        mGetApTextSub = ApiClient.getInstance().queryDeviceBindByApText(entry)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<BindApResponse>() {
                override fun doOnNext(data: BindApResponse) {
                    if (data.result < 0) {
                        mGetApTextData.setValue(Pair(State.ERROR, null))
                        return
                    }
                    LogUtils.d(TAG, "mGetSimpleImageSub SUCCESS")
                    // SUCCESS is posted even when the response carries no data; the payload is
                    // then null. When data is present, the entered SSID and password are copied
                    // onto it for the next step.
                    mGetApTextData.setValue(Pair(State.SUCCESS, data.data?.apply {
                        localSSID = netName
                        localPwd = pwd
                    }))
                }

                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                    mGetApTextData.setValue(Pair(State.ERROR, null))
                }
            })
        addSubscription(mGetApTextSub)
    }

    /**
     * Cancels both the poll timer and any pending single check. bindCheck may still be called
     * directly afterwards.
     */
    fun stopBindCheck() {
        LogUtils.d(TAG, "stopBindCheck")
        if (mBindCheckLooperSub != null) {
            mBindCheckLooperSub!!.unsubscribe()
        }
        if (mBindCheckSub != null) {
            mBindCheckSub!!.unsubscribe()
        }
    }
}
