/*
 * Gives device-settings screens a single entry point for their server calls (activity zones,
 * locations, sleep plans, OTA, AI event and push switches, device attributes) by forwarding each
 * call to a Retrofit proxy of the same DeviceSettingApi interface. Each call first reads mApi,
 * which returns a proxy built for ApiClient's current base URL. Most methods then pass their
 * request object to ApiClient.wrapBaseEntry before forwarding it. A few forward the body exactly
 * as the caller built it.
 */
package com.ai.settingcore

import com.ai.addx.model.CommonSNRequest
import com.ai.addx.model.DeletePlanCreateData
import com.ai.addx.model.DeviceSleepPlanBean
import com.ai.addx.model.GetAttributesRequest
import com.ai.addx.model.SleepPlanData
import com.ai.addx.model.SleepPlanResponse
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.ZoneBean
import com.ai.addx.model.request.AiBirdUpdateEntry
import com.ai.addx.model.request.AiEventEntry
import com.ai.addx.model.request.AttributesEntry
import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.request.DeleteLocationEntry
import com.ai.addx.model.request.LocationEntry
import com.ai.addx.model.request.MegerPushEntry
import com.ai.addx.model.request.PersonDetectEntry
import com.ai.addx.model.request.SNEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.request.SwitchAiEventEntry
import com.ai.addx.model.request.UpdateLocationEntry
import com.ai.addx.model.request.ZoneDeleteEntry
import com.ai.addx.model.request.ZoneGetEntry
import com.ai.addx.model.response.AddLocationResponse
import com.ai.addx.model.response.AiBirdResponse
import com.ai.addx.model.response.AiEventResponse
import com.ai.addx.model.response.AllDeviceResponse
import com.ai.addx.model.response.AllLocationResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DeleteLocationResponse
import com.ai.addx.model.response.DeviceThumbImageResponse
import com.ai.addx.model.response.GetOtaStatueResponse
import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addx.model.response.MergePushResponse
import com.ai.addx.model.response.PersonDetectionResponse
import com.ai.addx.model.response.ZoneAddResponse
import com.ai.addx.model.response.ZoneDeleteResponse
import com.ai.addx.model.response.ZoneGetResponse
import com.ai.addx.model.response.ZoneUpdateResponse
import com.ai.addxnet.ApiClient
import com.ai.settingcore.model.request.RotateCalibrationRequest
import com.ai.settingcore.model.response.DeviceAttributesResponse
import com.ai.settingcore.model.response.RotateCalibrationResponse
import kotlin.LazyThreadSafetyMode
import rx.Observable

/**
 * Implements the same interface it proxies, so callers can hold a DeviceSettingApi without knowing
 * whether they have this wrapper or a raw Retrofit proxy.
 */
class DeviceSettingApiClient : DeviceSettingApi {
    companion object {
        /**
         * The instance is created on first access under a lock, so concurrent first callers get
         * the same object. The constructor is still public, and each separately constructed object
         * keeps its own proxy cache.
         */
        val sInstance: DeviceSettingApiClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceSettingApiClient()
        }
    }

    /**
     * The Retrofit proxy is built on first use, not when this class is constructed, and again
     * whenever ApiClient has moved to another host (another node after a sign-in), so calls go
     * where the app's other calls go.
     */
    private var mApiDelegate: DeviceSettingApi? = null
    /**
     * Holds the base URL the cached delegate was built with. The getter compares it with
     * ApiClient's current URL to decide whether the cached proxy is stale, so it must always
     * change together with mApiDelegate.
     */
    private var mApiBaseUrl: String? = null

    private val mApi: DeviceSettingApi
        /**
         * The check and the rebuild run under the object's lock, so two threads cannot both build
         * a proxy or see a delegate paired with the wrong URL. For example, the first call with
         * URL A builds a proxy for A, and later calls on A reuse it. After a switch to B, the next
         * call rebuilds for B.
         */
        @Synchronized get() {
            val baseUrl = ApiClient.getInstance().getmBaseUrl()
            if (mApiDelegate == null || baseUrl != mApiBaseUrl) {
                mApiDelegate = ApiClient.getInstance().getRetrofit(baseUrl).create(DeviceSettingApi::class.java)
                mApiBaseUrl = baseUrl
            }
            // Cannot be null here, because the branch above assigns it whenever it was null.
            return mApiDelegate!!
        }

    /**
     * Unlike most methods here, the zone bean is not passed through wrapBaseEntry. It goes out
     * exactly as the caller filled it, and the same holds for updateActivityZone.
     */
    override fun addActivityZone(bean: ZoneBean?): Observable<ZoneAddResponse> {
        return mApi.addActivityZone(bean)
    }

    override fun addLocation(entry: LocationEntry?): Observable<AddLocationResponse> {
        // wrapBaseEntry is called for its effect on this same object, and any return value is
        // ignored. The object is then handed to the proxy, so the wrapping happens when this
        // method is called, not when the Observable is subscribed.
        ApiClient.getInstance().wrapBaseEntry(entry)
        // mApi is resolved at call time, so the returned Observable is tied to the host that was
        // current then. An Observable created before a host switch and subscribed after it still
        // targets the earlier proxy.
        return mApi.addLocation(entry)
    }

    override fun audition(request: CommonSNRequest?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(request)
        return mApi.audition(request)
    }

    /**
     * The Body annotations on these overrides are not read by Retrofit. Retrofit builds its proxy
     * from the DeviceSettingApi interface, not from this class. The sleep-plan bean is forwarded
     * unwrapped here and in editSleepPlan, while deleteSleepPlan and listSleepPlan wrap theirs.
     */
    override fun createSleepPlan(@retrofit2.http.Body bean: DeviceSleepPlanBean?): Observable<BaseResponse> {
        return mApi.createSleepPlan(bean)
    }

    override fun deleteActivityZone(entry: ZoneDeleteEntry?): Observable<ZoneDeleteResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.deleteActivityZone(entry)
    }

    override fun deleteLocation(entry: DeleteLocationEntry?): Observable<DeleteLocationResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.deleteLocation(entry)
    }

    override fun deleteSleepPlan(@retrofit2.http.Body data: DeletePlanCreateData?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(data)
        return mApi.deleteSleepPlan(data)

    }

    /**
     * Forwards the entry untouched. Callers that have no prepared entry should use the no-argument
     * overload at the end of this class, which wraps a new BaseEntry first.
     */
    override fun deviceThumbImage(entry: BaseEntry?): Observable<DeviceThumbImageResponse?> {
        return mApi.deviceThumbImage(entry)
    }

    override fun editSleepPlan(@retrofit2.http.Body bean: DeviceSleepPlanBean?): Observable<BaseResponse> {
        return mApi.editSleepPlan(bean)
    }

    override fun getActivityZone(entry: ZoneGetEntry?): Observable<ZoneGetResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.getActivityZone(entry)
    }

    override fun getDeviceAttributes(request: GetAttributesRequest?): Observable<DeviceAttributesResponse> {
        ApiClient.getInstance().wrapBaseEntry(request)
        return mApi.getDeviceAttributes(request)
    }

    override fun getOtaStatue(entry: SerialNoEntry?): Observable<GetOtaStatueResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.getOtaStatue(entry)
    }

    override fun getSingleDevice(entry: SerialNoEntry?): Observable<GetSingleDeviceResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.getSingleDevice(entry)
    }

    override fun listDevice(entry: BaseEntry?): Observable<AllDeviceResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.listDevice(entry)
    }

    override fun listLocation(entry: BaseEntry?): Observable<AllLocationResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.listLocation(entry)
    }

    override fun listSleepPlan(@retrofit2.http.Body request: CommonSNRequest?): Observable<SleepPlanResponse> {
        ApiClient.getInstance().wrapBaseEntry(request)
        return mApi.listSleepPlan(request)
    }

    override fun loadPersonDetectionDetailInfo(entry: PersonDetectEntry?): Observable<PersonDetectionResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.loadPersonDetectionDetailInfo(entry)
    }

    override fun modifyDeviceAttributes(entry: AttributesEntry?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.modifyDeviceAttributes(entry)
    }

    override fun queryAiEventInfo(@retrofit2.http.Body entry: AiEventEntry?): Observable<AiEventResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.queryAiEventInfo(entry)
    }

    /**
     * Querying the merge-push switch takes a plain BaseEntry, so after wrapping, the request
     * carries only what wrapBaseEntry puts on it.
     */
    override fun queryMargePushSwitch(@retrofit2.http.Body entry: BaseEntry?): Observable<MergePushResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.queryMargePushSwitch(entry)
    }

    override fun queryNotificationAiBird(entry: SNEntry?): Observable<AiBirdResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.queryNotificationAiBird(entry)
    }

    override fun rotateCalibration(request: RotateCalibrationRequest?): Observable<RotateCalibrationResponse> {
        ApiClient.getInstance().wrapBaseEntry(request)
        return mApi.rotateCalibration(request)
    }

    override fun setNotificationAiBird(entry: AiBirdUpdateEntry?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.setNotificationAiBird(entry)
    }

    override fun sleepSwitchSetting(@retrofit2.http.Body data: SleepPlanData?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(data)
        return mApi.sleepSwitchSetting(data)
    }

    /**
     * Starting OTA and unbinding use the same SerialNoEntry shape as getOtaStatue and
     * getSingleDevice. One wrapped entry type serves both the read calls and the state-changing
     * calls.
     */
    override fun startOta(entry: SerialNoEntry?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.startOta(entry)
    }

    override fun unbindDevice(entry: SerialNoEntry?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.unbindDevice(entry)
    }

    override fun updateActivityZone(bean: ZoneBean?): Observable<ZoneUpdateResponse> {
        return mApi.updateActivityZone(bean)
    }

    override fun updateEventObjectSwitch(@retrofit2.http.Body entry: SwitchAiEventEntry?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.updateEventObjectSwitch(entry)
    }

    override fun updateLocation(entry: UpdateLocationEntry?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.updateLocation(entry)
    }

    override fun updateMargePushSwitch(entry: MegerPushEntry?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(entry)
        return mApi.updateMargePushSwitch(entry)
    }

    override fun updateUserConfig(bean: UserConfigBean?): Observable<BaseResponse> {
        ApiClient.getInstance().wrapBaseEntry(bean)
        return mApi.updateUserConfig(bean)
    }

    /**
     * The nested person-event entry is forwarded without wrapBaseEntry, unlike
     * loadPersonDetectionDetailInfo above, which wraps its PersonDetectEntry.
     */
    override fun uploadPersonDetectionDetailInfo(entry: PersonDetectEntry.PersonEventEntry?): Observable<BaseResponse> {
        return mApi.uploadPersonDetectionDetailInfo(entry)
    }

    /**
     * Builds an empty BaseEntry and wraps it, then delegates to the one-argument overload. That
     * overload does not wrap again, so the entry is wrapped exactly once.
     */
    fun deviceThumbImage(): Observable<DeviceThumbImageResponse?> {
        val entry = BaseEntry()
        ApiClient.getInstance().wrapBaseEntry(entry)
        return deviceThumbImage(entry)
    }

}
