/*
 * Drives a device's settings screens: each public method sends one request through ApiClient or
 * DeviceSettingCore and reports it on its own LiveData as a pair of a key (tag, name, mode or
 * device) and a State, usually LOADING first, then SUCCESS, ERROR or NET_ERROR. Config writes go
 * through DeviceConfigHelp's cache: fetchDeviceConfig fills it, setDeviceConfig patches only the
 * field its tag names, and loadDeviceSettingInfo reads it before asking the server.
 * loadDeviceSettingInfo chains five requests in order and posts one array of their results, even
 * after a failure. Attribute, doorbell and calibration calls keep the shared DeviceAttributes
 * singleton in step with what the device accepted, and the detail chain and calibration poll keep
 * their own handles so a new call cancels the old one.
 */
package com.ai.addxsettings.viewmodel

import android.app.Application
import android.util.Pair
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.belvovia.common.rxjava.BaseSubscriber
import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.CommonSNRequest
import com.ai.addx.model.DeletePlanCreateData
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.LocalPlanData
import com.ai.addx.model.SleepPlanCreateData
import com.ai.addx.model.SleepPlanData
import com.ai.addx.model.SleepPlanResponse
import com.ai.addx.model.SwitchEnCodeRequest
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.request.AiEventEntry
import com.ai.addx.model.request.CooldownEntry
import com.ai.addx.model.request.PersonDetectEntry
import com.ai.addx.model.request.ResolutionEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.request.ZoneGetEntry
import com.ai.addx.model.response.AiEventResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DataBaseResponse
import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addx.model.response.PersonDetectionResponse
import com.ai.addx.model.response.SwitchEnCodeResponse
import com.ai.addx.model.response.UserConfigResponse
import com.ai.addx.model.response.ZoneGetResponse
import com.ai.addxbase.CallBack
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbase.DeviceManager
import com.ai.addxbase.cache.CacheDiskUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.ai.addxsettings.ADDXSettings
import com.ai.addxsettings.R
import com.ai.addxvideo.track.other.TrackManager
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.settingcore.model.response.DeviceAttributesResponse
import com.ai.settingcore.DeviceSettingCore
import com.ai.settingcore.model.response.RotateCalibrationResponse
import com.blankj.rxbus.RxBus
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Open, as are the sleep-plan, sleep-switch and codec methods, so subclasses can replace those
 * requests while keeping the same LiveData contracts.
 */
open class DeviceConfigViewModel(application: Application) : RxViewModel(application) {

    /**
     * Keyed by the caller's tag, passed through unchanged so one observer can tell several fetches
     * apart; null tags are allowed.
     */
    val fetchConfigLiveData = MutableLiveData<Pair<String?, State>>()
    /**
     * Keyed by the setting tag (for example "KEY_NIGHT_MODE") that setDeviceConfig received.
     */
    val setConfigLiveData = MutableLiveData<Pair<String, State>>()
    val resolutionLiveData = MutableLiveData<Pair<String, State>>()
    val sleepMainLiveData = MutableLiveData<Pair<String, State>>()
    /**
     * On SUCCESS holds one entry per plan period with all its days merged; null while LOADING or
     * on ERROR.
     */
    val sleepPlanLiveData = MutableLiveData<Pair<State, List<SleepPlanResponse.DataBean>?>>()
    /**
     * Carries the mode back so the observer knows whether an add, edit or delete finished.
     */
    val sleepPlanEditLiveData = MutableLiveData<Pair<State, SleepPlanEditMode>>()
    /**
     * The Boolean is null except on SUCCESS, where true means the server answered 1.
     */
    val sleepPlanSwitchStatusLiveData = MutableLiveData<Pair<State, Boolean?>>()
    val deleteDeviceLiveData = MutableLiveData<Pair<State, DeviceBean>>()
    /**
     * Five slots filled by loadDeviceSettingInfo in request order; slots after a failed step stay
     * null.
     */
    val detailSettingData = MutableLiveData<Array<Any?>>()
    /**
     * Uses kotlin.Pair, unlike the other fields; set once per known AI event object in the detail
     * chain's last step.
     */
    var mDetectionData: MutableLiveData<kotlin.Pair<String, Boolean>> = MutableLiveData()
    val mCodeSwitchData = MutableLiveData<Pair<String?, State>>()
    /**
     * Keyed by the int type the caller passed, not by serial number.
     */
    val mIntervalLiveData = MutableLiveData<Pair<Int, State>>()

    /**
     * Handle of the running detail chain; loadDeviceSettingInfo cancels it before starting
     * another.
     */
    private var mDetailSettingObserverbal: Subscription? = null

    /**
     * The values equal the event-object and option names that loadDeviceSettingInfo and
     * parseNotificationPicture compare as string literals.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AiType {
        companion object {
            const val PERSON = "person"
            const val PACKAGE = "package"
            const val VEHICLE = "vehicle"
            const val PET = "pet"
        }
    }

    /**
     * Loads the server config for one device into DeviceConfigHelp's cache; only the state is
     * posted, so readers take the config from the cache afterwards.
     */
    fun fetchDeviceConfig(tag: String?, serialNumber: String) {
        // With postValue, if LOADING and the result are both posted before the main thread runs,
        // the observer sees only the last one.
        fetchConfigLiveData.postValue(Pair(tag, State.LOADING))
        addSubscription(ApiClient.getInstance().getUserConfig(SerialNoEntry(serialNumber))
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpSubscriber<UserConfigResponse>() {
                override fun doOnNext(t: UserConfigResponse) {
                    // Any negative result counts as failure; zero and positive are success.
                    if (t.result < 0) {
                        fetchConfigLiveData.postValue(Pair(tag, State.ERROR))
                    } else {
                        DeviceConfigHelp.cacheConfig(t.data)
                        fetchConfigLiveData.postValue(Pair(tag, State.SUCCESS))
                    }
                }

                // Transport failures also post ERROR here; this method has no NET_ERROR case.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    fetchConfigLiveData.postValue(Pair(tag, State.ERROR))
                }

            })
        )
    }

    /**
     * Sends the cooldown entry only; it does not touch the cached config, so the cache keeps its
     * old cooldown until setDeviceConfig or a fetch changes it.
     */
    fun IntervalDeviceConfig(cooldown: CooldownEntry, type: Int) {
        mIntervalLiveData.postValue(Pair(type, State.LOADING))
        addSubscription(ApiClient.getInstance().updateCooldown(cooldown)
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(t: BaseResponse) {
                    if (t.result < 0) {
                        mIntervalLiveData.postValue(Pair(type, State.ERROR))
                    } else {
                        mIntervalLiveData.postValue(Pair(type, State.SUCCESS))
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    mIntervalLiveData.postValue(Pair(type, State.ERROR))
                }

            })
        )
    }

    /**
     * Sends the whole config, but on success copies into the cached config only the field that tag
     * selects, leaving every other cached field as it was.
     */
    fun setDeviceConfig(tag: String, config: UserConfigBean) {
        setConfigLiveData.postValue(Pair(tag, State.LOADING))
        addSubscription(ApiClient.getInstance().updateUserConfig(config)
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(t: BaseResponse) {
                    if (t.result < 0) {
                        setConfigLiveData.postValue(Pair(tag, State.ERROR))
                        // Called before the cache is updated, so reportTrackEvent still reads the
                        // pre-change config.
                        reportTrackEvent(tag, config, false, t.toString())
                    } else {
                        reportTrackEvent(tag, config, true, null)
                        // Starts from the cached copy rather than config so fields the request did
                        // not set are not lost; an unknown tag falls through the when and the
                        // cache is saved back with only serialNumber set.
                        val newConfig = DeviceConfigHelp.getCacheConfig(config.serialNumber)
                        newConfig.serialNumber = config.serialNumber
                        when (tag) {
                            "KEY_NEED_ALARM" -> newConfig.needAlarm = config.needAlarm
                            "KEY_NEED_VIDEO" -> newConfig.needVideo = config.needVideo
                            "KEY_NIGHT_MODE" -> newConfig.nightVisionMode = config.nightVisionMode
                            "KEY_RECORD_LIGHT_SET" -> newConfig.recLamp = config.recLamp
                            "KEY_NEED_NIGHT_VISION" -> newConfig.needNightVision =
                                config.needNightVision

                            "KEY_MOTION_SENSITIVITY" -> newConfig.motionSensitivity =
                                config.motionSensitivity

                            "KEY_PERSON_DETECTION_ENABLE" -> newConfig.devicePersonDetect =
                                config.devicePersonDetect

                            "KEY_LANGUAGE" -> newConfig.deviceLanguage = config.deviceLanguage
                            "KEY_VIDEO_SECONDS" -> newConfig.videoSeconds = config.videoSeconds
                            "KEY_ALARM_SECONDS" -> newConfig.alarmSeconds = config.alarmSeconds
                            "KEY_FLASH_ENABLE" -> newConfig.whiteLightScintillation =
                                config.whiteLightScintillation

                            "KEY_ANTI_FLICKER" -> newConfig.antiflickerSwitch = config.antiflickerSwitch
                            "KEY_ANTI_FLICKER_RATE" -> newConfig.antiflicker = config.antiflicker
                            "KEY_NIGHT_SENSITIVITY" -> newConfig.nightThresholdLevel =
                                config.nightThresholdLevel
                            "KEY_DEVICE_TIME_ZONE" -> newConfig.timeZone = config.timeZone
                            "KEY_SETUP_DEVICE_RING_SIZE" -> newConfig.alarmVolume =
                                config.alarmVolume
                            "KEY_SETUP_DEVICE_VOICE" -> newConfig.voiceVolumeSwitch =
                                config.voiceVolumeSwitch
                            "KEY_SETUP_DEVICE_VOICE_SIZE" -> newConfig.voiceVolume =
                                config.voiceVolume
                            "KEY_CRY_DETECTION_SWITCH" -> newConfig.cryDetect = config.cryDetect
                            "KEY_CRY_DETECTION_LEVEL" -> newConfig.cryDetectLevel =
                                config.cryDetectLevel

                            "KEY_VIDEO_REVERSE_SWITCH" -> newConfig.mirrorFlip = config.mirrorFlip
                            "KEY_NEED_MOTION" -> {
                                // config.motionSensitivity is copied only when the request carried
                                // one, so turning motion on or off alone keeps the cached level.
                                newConfig.needMotion = config.needMotion
                                if (config.motionSensitivity != null) newConfig.motionSensitivity =
                                    config.motionSensitivity
                            }

                            "KEY_SHOOTING_INTERVAL_SWITCH" -> newConfig.cooldown.userEnable =
                                config.cooldown.userEnable

                            "KEY_AUTO_OTA" -> newConfig.otaAutoUpgrade = config.otaAutoUpgrade
                            "KEY_RING_TONE" -> newConfig.mechanicalDingDongSwitch = config.mechanicalDingDongSwitch
                            "KEY_RING_RONE_VOICE_SIZE" -> newConfig.mechanicalDingDongDuration =
                                config.mechanicalDingDongDuration
                            "KEY_SPORT_TRACK_MODE" -> newConfig.motionTrackMode =
                                config.motionTrackMode

                            "KEY_SHOOTING_INTERVAL" -> newConfig.cooldown.value =
                                config.cooldown.value
                            "KEY_SPORT_TRACK" -> {
                                // Same pattern: the track mode is copied only when the request set
                                // it.
                                newConfig.motionTrack = config.motionTrack
                                if (config.motionTrackMode != null) newConfig.motionTrackMode =
                                    config.motionTrackMode
                            }
                        }
                        // Done before SUCCESS is posted so an observer that reads the cache on
                        // SUCCESS sees the new value.
                        DeviceConfigHelp.cacheConfig(newConfig)
                        setConfigLiveData.postValue(Pair(tag, State.SUCCESS))
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    setConfigLiveData.postValue(Pair(tag, State.ERROR))
                    // The track event also records transport failures, with the exception message
                    // as the error.
                    reportTrackEvent(tag, config, false, e.message)
                }

            })
        )
    }

    /**
     * Reports an analytics event for the two sport-track tags only; every other tag sends nothing.
     */
    private fun reportTrackEvent(tag: String, config: UserConfigBean, result: Boolean, errorMsg: String?) {
        // Read before setDeviceConfig rewrites the cache, so this is the config as it was before
        // the change.
        val oldConfig = DeviceConfigHelp.getCacheConfig(config.serialNumber)
        when (tag) {
            "KEY_SPORT_TRACK" -> {
                val segmentation = TrackManager.get().getSegmentation(TrackManager.EventPair.SETTING_SPORTTRACK_SWITCH_CLICK)
                // Status comes from the requested config; isSportTrackOpen decides what counts as
                // open.
                segmentation["switch_status"] = if (DeviceConfigHelp.isSportTrackOpen(config)) "open" else "close"
                segmentation["result"] = result
                if (errorMsg != null) {
                    segmentation["error_msg"] = errorMsg
                }
                // Mode 1 maps to "people_detection", any other value to "move_track"; when the
                // request had no mode the cached mode is used, and with no cache entry the key is
                // left out.
                if (config.motionTrackMode != null) {
                    segmentation["track_mode"] = if (config.motionTrackMode == 1) "people_detection" else "move_track"
                } else if (oldConfig != null) {
                    segmentation["track_mode"] = if (oldConfig.motionTrackMode == 1) "people_detection" else "move_track"
                }
                TrackManager.get().reportEvent(segmentation)
            }

            "KEY_SPORT_TRACK_MODE" -> {
                val segmentation = TrackManager.get().getSegmentation(TrackManager.EventPair.SETTING_SPORTTRACK_MODE_UPDATE)
                // No fallback here: a null mode also reports "move_track".
                segmentation["track_mode"] = if (config.motionTrackMode == 1) "people_detection" else "move_track"
                segmentation["result"] = result
                if (errorMsg != null) {
                    segmentation["error_msg"] = errorMsg
                }
                TrackManager.get().reportEvent(segmentation)
            }
        }
    }

    /**
     * Posts state keyed by the resolution string, so the observer can match a reply to the choice
     * it made.
     */
    fun updateResolution(resolution: String, deviceSerialNumber: String) {
        resolutionLiveData.postValue(Pair(resolution, State.LOADING))

        val resolutionEntry = ResolutionEntry()
        resolutionEntry.serialNumber = deviceSerialNumber
        resolutionEntry.recResolution = resolution
        addSubscription(ApiClient.getInstance()
            .updateVideoResulution(resolutionEntry)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(baseResponse: BaseResponse) {
                    if (baseResponse.result < 0) {
                        resolutionLiveData.postValue(Pair(resolution, State.ERROR))
                    } else {
                        resolutionLiveData.postValue(Pair(resolution, State.SUCCESS))
                    }
                }

                // Transport failures and negative results both map to ERROR.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    resolutionLiveData.postValue(Pair(resolution, State.ERROR))
                }
            })
        )
    }

    /**
     * passTag picks the endpoint: only "KEY_SLEEP_TIME_SWITCH" goes to the sleep-plan switch, any
     * other tag to the main sleep switch; open is sent as 1 or 0.
     */
    open fun updateSleepSwitchs(sn: String, open: Boolean, passTag: String? = "KEY_SLEEP_STATE_SWITCH") {
        // Maps an explicit null to the default tag, so the posted key is never null.
        val tag = passTag ?: "KEY_SLEEP_STATE_SWITCH"
        val observable = if (tag == "KEY_SLEEP_TIME_SWITCH") {
            ApiClient.getInstance().sleepPlanSwitchSetting(
                SleepPlanData(
                    sn,
                    if (open) 1 else 0
                )
            )
        } else {
            ApiClient.getInstance().sleepSwitchSetting(
                SleepPlanData(
                    sn,
                    if (open) 1 else 0
                )
            )
        }
        // LOADING is posted after the request is built but before it is subscribed.
        sleepMainLiveData.postValue(Pair(tag, State.LOADING))
        addSubscription(observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(baseResponse: BaseResponse) {
                    if (baseResponse.result < 0) {
                        sleepMainLiveData.postValue(
                            Pair(
                                tag,
                                State.ERROR
                            )
                        )
                    } else {
                        sleepMainLiveData.postValue(
                            Pair(
                                tag,
                                State.SUCCESS
                            )
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    sleepMainLiveData.postValue(
                        Pair(
                            tag,
                            State.ERROR
                        )
                    )
                }
            })
        )
    }

    /**
     * Reads the sleep-plan switch; a failed call reports NET_ERROR and a negative result ERROR, so
     * the page can tell transport failures from server refusals.
     */
    open fun loadSleepPlanSwitchStatus(sn: String) {
        val observable = ApiClient.getInstance().getSleepPlanSwitchSetting(CommonSNRequest(sn))
        sleepPlanSwitchStatusLiveData.postValue(Pair(State.LOADING, null))
        addSubscription(observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<DataBaseResponse>() {
                override fun doOnNext(baseResponse: DataBaseResponse) {
                    if (baseResponse.result < 0) {
                        sleepPlanSwitchStatusLiveData.postValue(Pair(State.ERROR, null))
                    } else {
                        // data is read as a number: 1 means on, any other value off.
                        sleepPlanSwitchStatusLiveData.postValue(
                            Pair(
                                State.SUCCESS,
                                baseResponse.data.toInt() == 1
                            )
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    sleepPlanSwitchStatusLiveData.postValue(Pair(State.NET_ERROR, null))
                }
            })
        )
    }

    /**
     * Each mode needs different fields of data: ADD uses serialNumber, planDay and both start and
     * end times; EDIT needs those plus period; DELETE only serialNumber and period. A null needed
     * field throws at its !! before LOADING is posted.
     */
    open fun editSleepPlan(data: LocalPlanData, mode: SleepPlanEditMode) {
        val observable = when (mode) {
            SleepPlanEditMode.ADD -> {
                ApiClient.getInstance().createSleepPlan(SleepPlanCreateData(
                    data.serialNumber!!,
                    data.planDay!!,
                    data.startHour!!,
                    data.startMinute!!,
                    data.endHour!!,
                    data.endMinute!!
                ))
            }

            SleepPlanEditMode.EDIT -> {
                ApiClient.getInstance().editSleepPlan(
                    SleepPlanCreateData(
                        data.serialNumber!!,
                        data.planDay!!,
                        data.startHour!!,
                        data.startMinute!!,
                        data.endHour!!,
                        data.endMinute!!,
                        data.period!!
                    )
                )
            }

            SleepPlanEditMode.DELETE -> {
                ApiClient.getInstance().deleteSleepPlan(
                    DeletePlanCreateData(data.serialNumber!!, data.period!!)
                )
            }
        }
        // The mode travels with each state so one observer can serve all three edits.
        sleepPlanEditLiveData.postValue(Pair(State.LOADING, mode))
        addSubscription(observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<BaseResponse>() {
                override fun doOnNext(baseResponse: BaseResponse) {
                    if (baseResponse.result < 0) {
                        sleepPlanEditLiveData.postValue(
                            Pair(
                                State.ERROR,
                                mode
                            )
                        )
                    } else {
                        sleepPlanEditLiveData.postValue(
                            Pair(
                                State.SUCCESS,
                                mode
                            )
                        )
                    }
                }

                // NET_ERROR for transport failure, ERROR for a negative result, as in
                // loadSleepPlanSwitchStatus.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    sleepPlanEditLiveData.postValue(
                        Pair(
                            State.NET_ERROR,
                            mode
                        )
                    )
                }
            })
        )
    }

    /**
     * Fetches the plans and regroups them, since the server sends one entry per day and entries
     * sharing a period form one plan.
     */
    open fun loadSleepPlans(sn: String) {
        sleepPlanLiveData.postValue(Pair(State.LOADING, null))
        addSubscription(ApiClient.getInstance()
            .listSleepPlan(CommonSNRequest(sn))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<SleepPlanResponse>() {
                override fun doOnNext(baseResponse: SleepPlanResponse) {
                    if (baseResponse.result < 0) {
                        sleepPlanLiveData.postValue(Pair(State.ERROR, null))
                    } else {
                        val result: MutableList<SleepPlanResponse.DataBean> = ArrayList()
                        // The server returns one entry per day; merge entries of the same period into one plan
                        val sparseArray = SparseArray<SleepPlanResponse.DataBean>()
                        val dataList = baseResponse.data
                        dataList?.forEach {
                            // Keyed by period. Example: entries (period 2, day 1), (period 2, day
                            // 3), (period 1, day 5) give two plans, period 1 with days [5] and
                            // period 2 with days [1, 3].
                            var planResultData = sparseArray[it.period]
                            if (planResultData == null) {
                                // The first entry seen for a period supplies the plan's start and
                                // end times; later entries of that period add only their day.
                                planResultData = SleepPlanResponse.DataBean()
                                planResultData.period = it.period
                                planResultData.startHour = it.startHour
                                planResultData.startMinute = it.startMinute
                                planResultData.endHour = it.endHour
                                planResultData.endMinute = it.endMinute
                                planResultData.planDay.add(it.planDay!!)
                                sparseArray.put(planResultData.period, planResultData)
                            } else {
                                planResultData.planDay.add(it.planDay!!)
                            }
                        }
                        // SparseArray keeps its keys sorted, so plans come out in ascending period
                        // order whatever order the server used.
                        for (index in 0 until sparseArray.size()) {
                            result.add(sparseArray.valueAt(index))
                        }
                        sleepPlanLiveData.postValue(Pair(State.SUCCESS, result))
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // Transport failures post ERROR here, not NET_ERROR as in the other sleep-plan
                    // calls.
                    sleepPlanLiveData.postValue(Pair(State.ERROR, null))
                }
            })
        )
    }

    /**
     * Admins unbind the device; other users only drop their own access.
     */
    fun deleteDevice(device: DeviceBean) {
        if (device.isAdmin()) {
            unbindDevice(device)
        } else {
            guestDeleteDevice(device)
        }
    }

    /**
     * Runs five requests one after another, each started from the previous step's flatMap: device,
     * config (cache first), activity zones, person-detection choices and AI events. Each step
     * stores its result in resultDatas; an error at any step ends the chain and the partly filled
     * array is posted anyway.
     */
    fun loadDeviceSettingInfo(sn: String, userId: Int) {
        // Cancels a chain still running from an earlier call, so only this call's chain goes on to
        // post.
        mDetailSettingObserverbal?.let {
            it.unsubscribe()
        }

        // [0] device, [1] config, [2] activity zones, [3] notification icons, [4] AI event icons
        val resultDatas = arrayOfNulls<Any>(5)

        mDetailSettingObserverbal = ApiClient.getInstance().getSingleDevice(SerialNoEntry(sn))
            .subscribeOn(Schedulers.io())
            .flatMap(object : Func1<GetSingleDeviceResponse, Observable<out UserConfigResponse>> {

                override fun call(response: GetSingleDeviceResponse): Observable<out UserConfigResponse> {
                    // This chain treats any nonzero result as failure, stricter than the result <
                    // 0 checks elsewhere in this class.
                    if (response.result != 0) {
                        LogUtils.d(TAG, "1 response error")
                        return Observable.error(Throwable("1"))
                    }

                    resultDatas[0] = response.data

                    // A cached config skips the config request; it is wrapped in a response marked
                    // isCacheData with result 0 so the next step handles both sources alike.
                    val dataList = DeviceConfigHelp.getCacheConfigOrNull(sn)
                    if (dataList != null) {
                        LogUtils.d(TAG, "2 use cache")
                        val configResponse = UserConfigResponse()
                        configResponse.data = dataList
                        configResponse.isCacheData = true
                        configResponse.result = 0
                        return Observable.just(configResponse)
                    } else {
                        LogUtils.d(TAG, "2 request server data")
                    }

                    return  ApiClient.getInstance()
                        .getUserConfig(SerialNoEntry(sn))
                }
            })
            .flatMap(object : Func1<UserConfigResponse, Observable<out ZoneGetResponse>> {
                override fun call(response: UserConfigResponse): Observable<out ZoneGetResponse> {
                    if (response.result != 0) {
                        LogUtils.d(TAG, "2 response error")
                        return Observable.error(Throwable("2"))
                    }

                    // isCacheData keeps the cached copy from being written back to the cache it
                    // came from.
                    if (!response.isCacheData) {
                        DeviceConfigHelp.cacheConfig(response.data)
                    }

                    resultDatas[1] = response.data

                    LogUtils.d(TAG, "3 request server data")
                    return ApiClient.getInstance()
                        .getActivityZone(ZoneGetEntry().apply {
                            serialNumber = sn
                        })
                }
            })
            .flatMap(object : Func1<ZoneGetResponse, Observable<out PersonDetectionResponse>> {

                override fun call(response: ZoneGetResponse): Observable<out PersonDetectionResponse> {
                    if (response.result != 0) {
                        LogUtils.d(TAG, "3 response error")
                        return Observable.error(Throwable("3"))
                    }

                    resultDatas[2] = response.data

                    LogUtils.d(TAG, "4 request server data")
                    return ApiClient.getInstance()
                        .loadPersonDetectionDetailInfo(PersonDetectEntry().apply {
                            serialNumber = sn
                            this.userId = userId
                        })
                }
            })
            .flatMap(object : Func1<PersonDetectionResponse, Observable<out AiEventResponse>> {
                override fun call(response: PersonDetectionResponse): Observable<out AiEventResponse> {
                    if (response.result != 0) {
                        LogUtils.d(TAG, "4 response error")
                        return Observable.error(Throwable("3"))
                    }

                    // Stores drawable ids for the chosen notification objects, not the raw list.
                    resultDatas[3] = parseNotificationPicture(response.data.list)

                    LogUtils.d(TAG, "5 request server data")
                    return ApiClient.getInstance()
                        .queryAiEventInfo(
                            AiEventEntry(
                                false,
                                listOf(sn)
                            )
                        )
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<AiEventResponse>() {
                // Posts whatever slots were filled before the failure, so the observer has to
                // allow nulls in any slot.
                override fun doOnError(e: Throwable) {
                    LogUtils.e(TAG, "doOnError \uff1a" + e)
                    detailSettingData.postValue(resultDatas)
                }

                override fun doOnNext(baseResponse: AiEventResponse) {
                    // A nonzero result or empty data still posts the array, with slot 4 left null.
                    if (baseResponse.result == 0) {
                        if (!baseResponse.data.isNullOrEmpty()) {
                            // Only the first data entry is read; the request lists a single serial
                            // number.
                            if (!baseResponse.data!![0].list.isNullOrEmpty()) {
                                val aiIdIds = ArrayList<Int>()
                                baseResponse.data!![0].list?.forEach {
                                    // Each known object posts its checked flag to mDetectionData,
                                    // then adds its icon only when checked. setValue dispatches to
                                    // active observers at once, so an observer sees one pair per
                                    // known object. Example: person checked and pet unchecked give
                                    // pairs for both and icons [ai_people].
                                    when (it.eventObject) {
                                        "person" -> {
                                            mDetectionData.value = kotlin.Pair("person", it.checked)
                                            if (!it.checked) return@forEach
                                            aiIdIds.add(R.mipmap.ai_people)
                                        }
                                        "package" -> {
                                            mDetectionData.value = kotlin.Pair("package", it.checked)
                                            if (!it.checked) return@forEach
                                            aiIdIds.add(R.mipmap.ai_package)
                                        }
                                        "vehicle" -> {
                                            mDetectionData.value = kotlin.Pair("vehicle", it.checked)
                                            if (!it.checked) return@forEach
                                            aiIdIds.add(R.mipmap.ai_car)
                                        }
                                        "pet" -> {
                                            mDetectionData.value = kotlin.Pair("pet", it.checked)
                                            if (!it.checked) return@forEach
                                            aiIdIds.add(R.mipmap.ai_dog)
                                        }
                                        else -> {}
                                    }
                                }
                                // Icons follow the server's list order.
                                resultDatas[4] = aiIdIds
                            }
                        }
                    }
                    // Posted after all five steps succeed, even when slot 4 stayed null.
                    detailSettingData.postValue(resultDatas)
                }
            })
        // The handle is kept in mDetailSettingObserverbal and also passed to addSubscription.
        addSubscription(mDetailSettingObserverbal!!)
    }

    /**
     * Turns person-detection choices into icon ids: only entries with choice true count, and
     * unknown names are skipped. "other" has an icon here but not in the AI event step. A null
     * list gives an empty list.
     */
    private fun parseNotificationPicture(dataList: List<PersonDetectionResponse.DataBean.ListBean>?): ArrayList<Int> {
        val aiIdIds = ArrayList<Int>()
        dataList ?: return aiIdIds
        dataList.forEach {
            if (!it.choice) return@forEach
            when (it.name) {
                "person" -> {
                    aiIdIds.add(R.mipmap.ai_people)
                }

                "vehicle" -> {
                    aiIdIds.add(R.mipmap.ai_car)
                }

                "pet" -> {
                    aiIdIds.add(R.mipmap.ai_dog)
                }

                "package" -> {
                    aiIdIds.add(R.mipmap.ai_package)
                }

                "other" -> {
                    aiIdIds.add(R.mipmap.ai_other)
                }

                else -> {}
            }
        }
        return aiIdIds
    }

    /**
     * Guest path: the server removes this user's access; unlike unbindDevice it leaves the cached
     * config and the DeviceManager entry alone and tells the callback false.
     */
    private fun guestDeleteDevice(device: DeviceBean) {
        deleteDeviceLiveData.postValue(Pair(State.LOADING, device))
        addSubscription(ApiClient.getInstance()
           .guestDeleteDevice(SerialNoEntry(device.serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<BaseResponse>() {
                override fun doOnError(e: Throwable) {
                    // The same toast is shown for transport errors and negative results.
                    ToastUtils.showShort(R.string.other_error_with_code)
                    deleteDeviceLiveData.postValue(
                        Pair(
                            State.ERROR,
                            device
                        )
                    )
                }

                override fun doOnNext(baseResponse: BaseResponse) {
                    // Zero or positive result is success.
                    if (baseResponse.result >= 0) {
                        // The RxBus post on "DELETE_DEVICE" goes out before the LiveData, so bus
                        // subscribers learn of the deletion first.
                        RxBus.getDefault().post(device, "DELETE_DEVICE")
                        ADDXSettings.sCallBack?.onDeviceBeDeleteed(
                            device.serialNumber, false
                        )
                        deleteDeviceLiveData.postValue(
                            Pair(
                                State.SUCCESS,
                                device
                            )
                        )
                    } else {
                        ToastUtils.showShort(R.string.other_error_with_code)
                        deleteDeviceLiveData.postValue(
                            Pair(
                                State.ERROR,
                                device
                            )
                        )
                    }
                }
            })
        )
    }

    /**
     * Admin path: on success also drops the device's cached config from disk and its DeviceManager
     * entry, and tells the callback true.
     */
    private fun unbindDevice(device: DeviceBean) {
        deleteDeviceLiveData.postValue(Pair(State.LOADING, device))
        addSubscription(ApiClient.getInstance()
            .unbindDevice(SerialNoEntry(device.serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<BaseResponse>() {
                override fun doOnError(e: Throwable) {
                    ToastUtils.showShort(R.string.other_error_with_code)
                    deleteDeviceLiveData.postValue(
                        Pair(
                            State.ERROR,
                            device
                        )
                    )
                }

                override fun doOnNext(baseResponse: BaseResponse) {
                    if (baseResponse.result >= 0) {
                        RxBus.getDefault().post(device, "DELETE_DEVICE")
                        CacheDiskUtils.getInstance(true).remove("CACHE_USER_CONFIG_" + device.serialNumber)
                        DeviceManager.getInstance().remove(device.serialNumber)
                        ADDXSettings.sCallBack?.onDeviceBeDeleteed(
                            device.serialNumber, true
                        )
                        deleteDeviceLiveData.postValue(
                            Pair(
                                State.SUCCESS,
                                device
                            )
                        )
                    } else {
                        deleteDeviceLiveData.postValue(
                            Pair(
                                State.ERROR,
                                device
                            )
                        )
                        // Here the toast comes after the ERROR post, the reverse of the guest
                        // path; both run on the main thread.
                        ToastUtils.showShort(R.string.other_error_with_code)
                    }
                }
            })
        )
    }

    /**
     * Switches the device's default codec; no LOADING is posted, and SUCCESS carries the codec the
     * server reports back, which may be null.
     */
    open fun undistracted(sn: String, code: String) {
        addSubscription(ApiClient.getInstance()
            .updatedefaultcodec(SwitchEnCodeRequest(sn, code))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<SwitchEnCodeResponse>() {

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    mCodeSwitchData.postValue(Pair(null, State.ERROR))
                }

                override fun doOnNext(baseResponse: SwitchEnCodeResponse) {
                    if (baseResponse.result < 0) {
                        mCodeSwitchData.postValue(Pair(null, State.ERROR))
                    } else {
                        mCodeSwitchData.postValue(Pair(baseResponse.data?.defaultCodec, State.SUCCESS))
                    }
                }

            })
        )
    }

    /** State of the last attribute change, keyed by the attribute's name. */
    val updateAttributesData = MutableLiveData<Pair<String?, State?>>()
    /** Pan-tilt calibration: true once calibrated (ready to start again), false while it runs. */
    private val mRotateCalibrationData = MutableLiveData<Pair<Boolean, Any?>>()
    /**
     * Keyed by the requested switch state, whatever the outcome.
     */
    val mDoorbellAlarmSwitchData = MutableLiveData<Pair<Boolean, State>>()
    /**
     * Keyed by serial number.
     */
    val mAuditionData = MutableLiveData<Pair<String?, State>>()
    /**
     * Pending one-second timer of a followed calibration; rotateCalibration cancels it before each
     * new request.
     */
    private var mCalibrationPoll: Subscription? = null

    /**
     * Returns the same instance rotateCalibration writes to.
     */
    fun getMRotateCalibrationData(): MutableLiveData<Pair<Boolean, Any?>> = mRotateCalibrationData

    /**
     * Sets one attribute of the device whose attributes are shown (DeviceAttributes). Once the
     * device took it, the shown attributes hold the new value, so the pages read it back.
     */
    fun updateAttributes(name: String, value: Any?) {
        // A null serial number or null value posts ERROR without sending any request.
        val sn = DeviceAttributes.INSTANCE.getSerialNumber()
        if (sn == null || value == null) {
            updateAttributesData.value = Pair(name, State.ERROR)
            return
        }
        // Uses setValue rather than postValue, so this method has to be called on the main thread.
        updateAttributesData.value = Pair(name, State.LOADING)
        DeviceSettingCore.instance.updateAttribute(sn, name, value, object : CallBack<BaseResponse> {
            override fun onSuccess(code: Int, msg: String?, data: BaseResponse?) {
                // A negative code is a refusal; the stored attribute keeps its old value.
                if (code < 0) {
                    updateAttributesData.value = Pair(name, State.ERROR)
                    return
                }
                // Only the first attribute with this name is updated; if none matches, SUCCESS is
                // still posted with nothing stored.
                DeviceAttributes.INSTANCE.modifiableAttributes?.firstOrNull { it.name == name }?.let {
                    it.value = chosenOption(it, value)
                }
                updateAttributesData.value = Pair(name, State.SUCCESS)
            }

            override fun onError(code: Int, msg: String?) {
                updateAttributesData.value = Pair(name, State.NET_ERROR)
            }
        })
    }

    /**
     * The value to keep for an accepted change: for options that are objects (a doorbell tone,
     * chosen by its id) the option itself, as the cloud answers it; else the value sent.
     */
    private fun chosenOption(attribute: DeviceAttributesResponse.Modifiable, value: Any): Any {
        // Example: with options [{id: 3, ...}, {id: 7, ...}], value "7" or 7 both match the second
        // map, since ids are compared as strings; the first match wins. Options that are not maps
        // never match, so plain values come back as sent.
        attribute.options?.forEach { option ->
            if (option is Map<*, *> && option["id"] != null && option["id"].toString() == value.toString()) {
                return option
            }
        }
        return value
    }

    /** Turns the doorbell's anti-removal alarm on or off. */
    fun updateDoorbellConfig(sn: String, open: Boolean) {
        mDoorbellAlarmSwitchData.value = Pair(open, State.LOADING)
        // The attribute name is fixed, so this writes the same entry that updateAttributes would
        // for that name.
        DeviceSettingCore.instance.updateAttribute(sn, "antiDisassemblyAlarmSwitch", open, object : CallBack<BaseResponse> {
            override fun onSuccess(code: Int, msg: String?, data: BaseResponse?) {
                if (code < 0) {
                    mDoorbellAlarmSwitchData.value = Pair(open, State.ERROR)
                    return
                }
                // Stores the Boolean directly, without going through chosenOption.
                DeviceAttributes.INSTANCE.modifiableAttributes?.firstOrNull { it.name == "antiDisassemblyAlarmSwitch" }?.value = open
                mDoorbellAlarmSwitchData.value = Pair(open, State.SUCCESS)
            }

            override fun onError(code: Int, msg: String?) {
                mDoorbellAlarmSwitchData.value = Pair(open, State.NET_ERROR)
            }
        })
    }

    /** Lets the doorbell's mechanical chime ring once. */
    fun audition(sn: String) {
        mAuditionData.value = Pair(sn, State.LOADING)
        DeviceSettingCore.instance.doorBellDingDongAudition(sn, object : CallBack<BaseResponse> {
            override fun onSuccess(code: Int, msg: String?, data: BaseResponse?) {
                // Any negative code counts as ERROR.
                mAuditionData.value = Pair(sn, if (code < 0) State.ERROR else State.SUCCESS)
            }

            override fun onError(code: Int, msg: String?) {
                mAuditionData.value = Pair(sn, State.NET_ERROR)
            }
        })
    }

    /**
     * Starts a pan-tilt calibration (start) or asks how far it got; with follow, asks again every
     * second until the device reports it calibrated.
     */
    fun rotateCalibration(sn: String, start: Boolean, follow: Boolean) {
        // Cancels a pending poll first so at most one polling timer is waiting.
        mCalibrationPoll?.unsubscribe()
        // Posts "running" before every request, including each poll round.
        mRotateCalibrationData.value = Pair(false, null)
        val callBack = object : CallBack<RotateCalibrationResponse> {
            override fun onSuccess(code: Int, msg: String?, data: RotateCalibrationResponse?) {
                // Done only when the code is non-negative and the response's data is true.
                val calibrated = code >= 0 && data?.data == true
                if (calibrated) {
                    // The flag is only set true here; failures leave it as it was.
                    DeviceAttributes.INSTANCE.isCalibration = true
                    mRotateCalibrationData.value = Pair(true, data)
                } else if (follow && code >= 0) {
                    // Polls by calling this method again with start false, so later rounds only
                    // query the status, on the main thread. Example: start with follow, device
                    // answers false twice then true: three requests a second apart, then (true,
                    // data) and no new timer.
                    mCalibrationPoll = Observable.timer(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { rotateCalibration(sn, false, true) }
                    addSubscription(mCalibrationPoll)
                } else {
                    // Without follow, or on a negative code, the stored flag is posted and no
                    // timer is set, which ends any polling.
                    mRotateCalibrationData.value = Pair(DeviceAttributes.INSTANCE.isCalibration, data)
                }
            }

            override fun onError(code: Int, msg: String?) {
                // A failed call also stops polling and reports the stored flag.
                mRotateCalibrationData.value = Pair(DeviceAttributes.INSTANCE.isCalibration, null)
            }
        }
        if (start) {
            DeviceSettingCore.instance.startRotateCalibration(sn, callBack)
        } else {
            DeviceSettingCore.instance.getRotateCalibrationStatus(sn, callBack)
        }
    }

    /** Shows the state of a device that was calibrated before: asks it once. */
    fun rotate(sn: String) {
        // A single status query with no polling.
        rotateCalibration(sn, false, false)
    }

    /**
     * The mode chooses which request editSleepPlan builds and comes back with its state.
     */
    enum class SleepPlanEditMode {
        DELETE, ADD, EDIT
    }
}
