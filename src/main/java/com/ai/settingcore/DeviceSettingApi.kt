/*
 * Each method is a Retrofit POST: its argument is serialised as the request body, and the reply is
 * decoded into the declared response type. The result reaches the caller as an RxJava 1 Observable
 * that sends the request when subscribed to. Paths have no leading slash, so each is resolved
 * under the path of the base URL the Retrofit instance was built with.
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
import com.ai.settingcore.model.request.RotateCalibrationRequest
import com.ai.settingcore.model.response.DeviceAttributesResponse
import com.ai.settingcore.model.response.RotateCalibrationResponse
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * The settings SDK's cloud calls (Retrofit). Each path is the one the app's ApiService gives the
 * method of the same name, so both clients reach the same call.
 */
interface DeviceSettingApi {
    @POST("device/zone/add")
    fun addActivityZone(@Body bean: ZoneBean?): Observable<ZoneAddResponse>

    /**
     * Adding, listing, updating and deleting locations each use their own body type; only
     * listLocation takes the plain BaseEntry.
     */
    @POST("location/add")
    fun addLocation(@Body entry: LocationEntry?): Observable<AddLocationResponse>

    @POST("device/doorbell/audition")
    fun audition(@Body request: CommonSNRequest?): Observable<BaseResponse>

    /**
     * Creating and editing a sleep plan send the same DeviceSleepPlanBean and differ only by path;
     * deleteSleepPlan takes DeletePlanCreateData instead.
     */
    @POST("device/sleepPlan/create")
    fun createSleepPlan(@Body bean: DeviceSleepPlanBean?): Observable<BaseResponse>

    @POST("device/zone/delete")
    fun deleteActivityZone(@Body entry: ZoneDeleteEntry?): Observable<ZoneDeleteResponse>

    @POST("location/delete")
    fun deleteLocation(@Body entry: DeleteLocationEntry?): Observable<DeleteLocationResponse>

    @POST("device/sleepPlan/delete")
    fun deleteSleepPlan(@Body data: DeletePlanCreateData?): Observable<BaseResponse>

    /**
     * Only this method declares its emitted response as nullable.
     */
    @POST("device/thumbImage")
    fun deviceThumbImage(@Body entry: BaseEntry?): Observable<DeviceThumbImageResponse?>

    @POST("device/sleepPlan/edit")
    fun editSleepPlan(@Body bean: DeviceSleepPlanBean?): Observable<BaseResponse>

    @POST("device/zone/list")
    fun getActivityZone(@Body entry: ZoneGetEntry?): Observable<ZoneGetResponse>

    /**
     * Reading attributes takes a GetAttributesRequest, while writing them (modifyDeviceAttributes)
     * takes an AttributesEntry.
     */
    @POST("device/attributes")
    fun getDeviceAttributes(@Body request: GetAttributesRequest?): Observable<DeviceAttributesResponse>

    /**
     * getOtaStatue, getSingleDevice, startOta and unbindDevice all identify the camera with the
     * same SerialNoEntry body type.
     */
    @POST("device/ota/status")
    fun getOtaStatue(@Body entry: SerialNoEntry?): Observable<GetOtaStatueResponse>

    @POST("device/single")
    fun getSingleDevice(@Body entry: SerialNoEntry?): Observable<GetSingleDeviceResponse>

    @POST("device/list")
    fun listDevice(@Body entry: BaseEntry?): Observable<AllDeviceResponse>

    @POST("location/list")
    fun listLocation(@Body entry: BaseEntry?): Observable<AllLocationResponse>

    @POST("device/sleepPlan/list")
    fun listSleepPlan(@Body request: CommonSNRequest?): Observable<SleepPlanResponse>

    /**
     * The load and upload calls share the path prefix device/notification/detail but send
     * different bodies: the outer PersonDetectEntry to read, and its nested PersonEventEntry to
     * write.
     */
    @POST("device/notification/detail")
    fun loadPersonDetectionDetailInfo(@Body entry: PersonDetectEntry?): Observable<PersonDetectionResponse>

    @POST("device/attributes/modify")
    fun modifyDeviceAttributes(@Body entry: AttributesEntry?): Observable<BaseResponse>

    @POST("device/ai/events")
    fun queryAiEventInfo(@Body entry: AiEventEntry?): Observable<AiEventResponse>

    /**
     * The merged-push switch is read from user/mergePush and written to user/mergePush/update,
     * with MegerPushEntry as the written body.
     */
    @POST("user/mergePush")
    fun queryMargePushSwitch(@Body entry: BaseEntry?): Observable<MergePushResponse>

    @POST("device/ai/bird")
    fun queryNotificationAiBird(@Body entry: SNEntry?): Observable<AiBirdResponse>

    /**
     * Both the request and the response types come from this SDK's own model package; among the
     * other calls, only getDeviceAttributes' response does the same.
     */
    @POST("device/rotateCalibration")
    fun rotateCalibration(@Body request: RotateCalibrationRequest?): Observable<RotateCalibrationResponse>

    @POST("device/ai/bird/update")
    fun setNotificationAiBird(@Body entry: AiBirdUpdateEntry?): Observable<BaseResponse>

    /**
     * sleepSwitchSetting sends SleepPlanData to device/sleep, a path apart from the
     * device/sleepPlan group.
     */
    @POST("device/sleep")
    fun sleepSwitchSetting(@Body data: SleepPlanData?): Observable<BaseResponse>

    @POST("device/ota/start")
    fun startOta(@Body entry: SerialNoEntry?): Observable<BaseResponse>

    @POST("device/unbind")
    fun unbindDevice(@Body entry: SerialNoEntry?): Observable<BaseResponse>

    /**
     * Adding and updating a zone send the same ZoneBean but decode into different response types;
     * deleting sends a ZoneDeleteEntry.
     */
    @POST("device/zone/update")
    fun updateActivityZone(@Body bean: ZoneBean?): Observable<ZoneUpdateResponse>

    @POST("device/ai/events/update")
    fun updateEventObjectSwitch(@Body entry: SwitchAiEventEntry?): Observable<BaseResponse>

    @POST("location/update")
    fun updateLocation(@Body entry: UpdateLocationEntry?): Observable<BaseResponse>

    @POST("user/mergePush/update")
    fun updateMargePushSwitch(@Body entry: MegerPushEntry?): Observable<BaseResponse>

    /**
     * Device-level user config goes to device/config/update, not under user/.
     */
    @POST("device/config/update")
    fun updateUserConfig(@Body bean: UserConfigBean?): Observable<BaseResponse>

    @POST("device/notification/detail/update")
    fun uploadPersonDetectionDetailInfo(@Body entry: PersonDetectEntry.PersonEventEntry?): Observable<BaseResponse>
}
