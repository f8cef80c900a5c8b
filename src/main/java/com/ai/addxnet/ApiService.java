/*
 * Declares the cloud API as a Retrofit interface, where each abstract method binds one relative
 * POST path to a JSON request body type and an answer type. Retrofit generates the implementation,
 * which serializes the argument as the body and parses the reply into the declared type. Every
 * method returns an RxJava 1 Observable, so nothing is sent until something subscribes, and each
 * new subscription sends the request again. The interface holds no state and enforces no call
 * order, so sequences such as asking for a code before checking it are kept by callers. A few
 * paths are declared by more than one method with different body or answer types, so one endpoint
 * can be reached through differing Java signatures.
 */
package com.ai.addxnet;

import com.ai.addx.model.NodeInfoResponse;
import com.ai.addx.model.SleepPlanData;
import com.ai.addx.model.request.AccountEntry;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.CheckVCodeEntry;
import com.ai.addx.model.request.CountryEntry;
import com.ai.addx.model.request.DevOtaEntry;
import com.ai.addx.model.request.KeepAliveEntry;
import com.ai.addx.model.request.LanguageEntry;
import com.ai.addx.model.request.NodeUrlEntry;
import com.ai.addx.model.request.RegisterEntry;
import com.ai.addx.model.request.ResetPasswordEntry;
import com.ai.addx.model.request.SDCardEntry;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.request.ServerNodeEntry;
import com.ai.addx.model.request.TokenEntry;
import com.ai.addx.model.request.TraceIdEntry;
import com.ai.addx.model.request.UpdateNameEntry;
import com.ai.addx.model.request.UpdatePasswordEntry;
import com.ai.addx.model.request.VerificationCodeEntry;
import com.ai.addx.model.request.VerifyEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.ChangePasswordResponse;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addx.model.response.DataBaseResponse;
import com.ai.addx.model.response.GetOtaStatueResponse;
import com.ai.addx.model.response.GetSingleDeviceResponse;
import com.ai.addx.model.response.LoginResponse;
import com.ai.addx.model.response.NodeUrlResponse;
import com.ai.addx.model.response.RegisterResponse;
import com.ai.addx.model.response.ServerNodeResponse;
import com.ai.addx.model.response.SupportAlexaDevicesResponse;
import com.ai.addx.model.response.UserInfoResponse;
import com.ai.addx.model.response.ZenDeskResponse;
import com.ai.addx.model.response.ZendeskChatResponse;

import com.ai.addx.model.request.AddPreLocationEntry;
import com.ai.addx.model.request.CommonPreLocationEntry;
import com.ai.addx.model.request.ReporLiveCommonEntry;
import com.ai.addx.model.request.ReporLiveInterruptEntry;
import com.ai.addx.model.request.ReporLiveP2pConnectEntry;
import com.ai.addx.model.request.ReportGetWebRtcTicketEntry;
import com.ai.addx.model.request.ReportP2PInfoEntry;
import com.ai.addx.model.request.ReportP2PLiveEndEntry;
import com.ai.addx.model.request.ReportP2PLiveFailEntry;
import com.ai.addx.model.request.ReportP2PLiveSuccessEntry;
import com.ai.addx.model.request.ReportP2PStartEntry;
import com.ai.addx.model.request.ReportPushEntry;
import com.ai.addx.model.request.ReportWebSocketFailEntry;
import com.ai.addx.model.request.ReportWebSocketSuccessEntry;
import com.ai.addx.model.request.RockerPositionEntry;
import com.ai.addx.model.request.WebRTCTicketEntry;
import com.ai.addx.model.response.PreLocationResponse;
import com.ai.addx.model.response.WebRTCTicketResponse;
import com.ai.addx.model.request.AiEventEntry;
import com.ai.addx.model.request.DeleteRecordEntry;
import com.ai.addx.model.request.DeleteRecordResponse;
import com.ai.addx.model.request.FilterEntry;
import com.ai.addx.model.request.LibraryFeedbackEntry;
import com.ai.addx.model.request.LibraryIdEntry;
import com.ai.addx.model.request.SerialNumberEntry;
import com.ai.addx.model.request.SetMarkEntry;
import com.ai.addx.model.request.SetReadStatueEntry;
import com.ai.addx.model.request.UpdateCarLabelEntry;
import com.ai.addx.model.request.UpdateCarMarkEntry;
import com.ai.addx.model.request.UpdateCarPushedEntry;
import com.ai.addx.model.request.UpdateNotifyLabelEntry;
import com.ai.addx.model.response.AiEventResponse;
import com.ai.addx.model.response.AllDeviceResponse;
import com.ai.addx.model.response.CarMarkLabelResponse;
import com.ai.addx.model.response.FilterResponse;
import com.ai.addx.model.response.LibraryFeedbackResponse;
import com.ai.addx.model.response.LibraryStatusResponse;
import com.ai.addx.model.response.NotifyLabelResponse;
import com.ai.addx.model.response.SingleLibraryResponse;
import com.ai.addx.model.response.UserAllAZResponse;

import com.ai.addx.model.ExchangeCode;
import com.ai.addx.model.ExchangeCodeDetail;
import com.ai.addx.model.ExchangeCodeId;
import com.ai.addx.model.OrderEntry;
import com.ai.addx.model.PayResultAlipayEntry;
import com.ai.addx.model.PayResultWeChatPayEntry;
import com.ai.addx.model.PayhistoryResponse;
import com.ai.addx.model.PaymentServiceResponse;
import com.ai.addx.model.VipManagerResponse;
import com.ai.addx.model.VipPositionManagerData;
import com.ai.addx.model.request.BirdFreeProductEntry;
import com.ai.addx.model.request.QueryIdEntry;
import com.ai.addx.model.response.AliPayResponse;
import com.ai.addx.model.response.GoogleOrderResponse;
import com.ai.addx.model.response.PayResultResponse;
import com.ai.addx.model.response.ProductDescReponse;
import com.ai.addx.model.response.TierListResponseV2;
import com.ai.addx.model.response.cloudsave.UserVipResponse;
import com.ai.addx.model.response.cloudsave.VimContrastResponse;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;
import com.ai.addx.model.request.BindCompleteEntry;
import com.ai.addx.model.request.BindInitEntry;
import com.ai.addx.model.request.CheckBindEntry;
import com.ai.addx.model.request.DeviceNameEntry;
import com.ai.addx.model.request.FindIconEntry;
import com.ai.addx.model.request.LocationEntry;
import com.ai.addx.model.request.QrCodeEntry;
import com.ai.addx.model.request.UpdateLocationEntry;
import com.ai.addx.model.request.UserSnEntry;
import com.ai.addx.model.response.AddLocationResponse;
import com.ai.addx.model.response.BindCableResponse;
import com.ai.addx.model.response.CheckBindResponse;
import com.ai.addx.model.response.DeviceBindInitResponse;
import com.ai.addx.model.response.FindIconResponse;
import com.ai.addx.model.response.SimpleImageResponse;
import com.ai.addx.model.BindApResponse;
import com.ai.addx.model.UserSnResponseData;
import com.ai.addx.model.SharedStatueResponse;
import com.ai.addx.model.request.CancelShareDeviceEntry;
import com.ai.addx.model.request.HandlerShareRequestEntry;
import com.ai.addx.model.request.ShareIdEntry;
import com.ai.addx.model.response.AllSharedRequestResponse;
import com.ai.addx.model.response.GetShareTokenResponse;
import com.ai.addx.model.response.HandlerShareRequestResponse;
import com.ai.addx.model.request.LinkageAuthorizationEntry;
import com.ai.addx.model.request.LinkagePlatformEntry;
import com.ai.addx.model.request.LinkageResultEntry;
import com.ai.addx.model.response.LinkageResponse;
import com.ai.addx.model.CommonSNRequest;
import com.ai.addx.model.DeletePlanCreateData;
import com.ai.addx.model.GetAttributesRequest;
import com.ai.addx.model.SleepPlanCreateData;
import com.ai.addx.model.SleepPlanResponse;
import com.ai.addx.model.SwitchEnCodeRequest;
import com.ai.addx.model.UserConfigBean;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.request.AiBirdUpdateEntry;
import com.ai.addx.model.request.AttributesEntry;
import com.ai.addx.model.request.CooldownEntry;
import com.ai.addx.model.request.DeleteLocationEntry;
import com.ai.addx.model.request.DeviceNameEntry;
import com.ai.addx.model.request.LocationEntry;
import com.ai.addx.model.request.MegerPushEntry;
import com.ai.addx.model.request.PersonDetectEntry;
import com.ai.addx.model.request.PushSwitchEntry;
import com.ai.addx.model.request.RebindLocationEntry;
import com.ai.addx.model.request.ResolutionEntry;
import com.ai.addx.model.request.SNEntry;
import com.ai.addx.model.request.SwitchAiEventEntry;
import com.ai.addx.model.request.UpdateLocationEntry;
import com.ai.addx.model.request.UpdateVoiceReiceverEntry;
import com.ai.addx.model.request.ZoneDeleteEntry;
import com.ai.addx.model.request.ZoneGetEntry;
import com.ai.addx.model.response.AddLocationResponse;
import com.ai.addx.model.response.AiBirdResponse;
import com.ai.addx.model.response.AllLocationResponse;
import com.ai.addx.model.response.DeleteLocationResponse;
import com.ai.addx.model.response.DeviceThumbImageResponse;
import com.ai.addx.model.response.MergePushResponse;
import com.ai.addx.model.response.OtaCheckResponse;
import com.ai.addx.model.response.PersonDetectionResponse;
import com.ai.addx.model.response.SwitchEnCodeResponse;
import com.ai.addx.model.response.UserConfigResponse;
import com.ai.addx.model.response.VoiceReiceverResponse;
import com.ai.addx.model.response.ZoneAddResponse;
import com.ai.addx.model.response.ZoneDeleteResponse;
import com.ai.addx.model.response.ZoneGetResponse;
import com.ai.addx.model.response.ZoneUpdateResponse;
import com.ai.settingcore.model.request.RotateCalibrationRequest;
import com.ai.settingcore.model.response.DeviceAttributesResponse;
import com.ai.settingcore.model.response.RotateCalibrationResponse;
import com.ai.addx.model.request.NotDisturbEntry;
import com.ai.addx.model.response.GetLastAppResponse;
import com.ai.addx.model.response.NotDisturbResponse;
import com.ai.addx.model.request.ZoneAddEntry;
import com.ai.addx.model.request.ZoneUpdateEntry;
import com.ai.addx.model.request.AiBirdSearchEntry;
import com.ai.addx.model.request.AiBirdUploadEntry;
import com.ai.addx.model.request.AiCapabilityEntry;
import com.ai.addx.model.response.AiBirdSimilarResponse;
import com.ai.addx.model.response.AiBirdSearchResponse;
import com.ai.addx.model.response.AiCapabilityResponse;

/**
 * The cloud's HTTP API, one method per call. How to add a call:
 * <ol>
 * <li>Here: one method, {@code @POST("<area>/<call>") Observable<XxxResponse> name(@Body XxxEntry entry);}.
 * The path is relative (no leading "/": the base URL may carry a node prefix) and is written only
 * in this annotation; nothing else in the app or the cloud stand-in spells it.</li>
 * <li>In ApiClient: one public method of the same name that wraps the entry
 * ({@code mAPI.name(wrapBaseEntry(entry))}) and returns the Observable, or, where callers pass a
 * subscriber, {@code subscribe(mAPI.name(wrapBaseEntry(entry)), subscriber)}.</li>
 * <li>In the cloud stand-in (stubs/cloud): {@code router.on("name", call -> ...)} in the area's
 * route class; the stand-in finds the path from this method's annotation.</li>
 * </ol>
 * Every body is a BaseEntry (JSON); every answer extends BaseResponse.
 */
public interface ApiService {

    // ---- account: sign-up, sign-in, password, profile ----

    @POST("account/login")
    Observable<LoginResponse> login(@Body AccountEntry entry);

    /**
     * Takes the same AccountEntry body type as login, but the answer is parsed only as a
     * BaseResponse, so no login payload is read here.
     */
    @POST("account/loginCode")
    Observable<BaseResponse> getLoginCode(@Body AccountEntry entry);

    /**
     * VerificationCodeEntry is shared by this call, the register code, the forgot-password code
     * and the bind code, so a field added to it is sent on all four paths.
     */
    @POST("account/loginErrorCode")
    Observable<BaseResponse> getCodeWhenPasswordWrong(@Body VerificationCodeEntry entry);

    @POST("account/registerCode")
    Observable<BaseResponse> sendRegisterVerificationCode(@Body VerificationCodeEntry entry);

    /**
     * CheckVCodeEntry is also the body of checkVCodeForBindPhoneEmail, so both check calls send
     * the same shape and differ only in path.
     */
    @POST("account/checkCode")
    Observable<BaseResponse> checkVCode(@Body CheckVCodeEntry entry);

    /**
     * The only account call whose answer is parsed as a RegisterResponse; the code requested
     * through sendRegisterVerificationCode is not tied to it by this interface.
     */
    @POST("account/register")
    Observable<RegisterResponse> register(@Body RegisterEntry entry);

    @POST("account/forgotCode")
    Observable<BaseResponse> sendForgotVerificationCode(@Body VerificationCodeEntry entry);

    /**
     * A reset goes through ResetPasswordEntry, while an update for a signed-in user goes through
     * UpdatePasswordEntry below; the two share no body type.
     */
    @POST("account/resetPassword")
    Observable<BaseResponse> resetPassword(@Body ResetPasswordEntry entry);

    /**
     * The only call in this interface whose answer is parsed into ChangePasswordResponse.
     */
    @POST("account/updatePassword")
    Observable<ChangePasswordResponse> updatePassword(@Body UpdatePasswordEntry entry);

    /**
     * Answers with a bare BaseResponse, so a caller learns the outcome only from what BaseResponse
     * carries.
     */
    @POST("account/verifyPassword")
    Observable<BaseResponse> verifyPassword(@Body VerifyEntry entry);

    /**
     * Reuses VerificationCodeEntry, the same body type as the sign-up and forgot-password code
     * requests.
     */
    @POST("account/bindCode")
    Observable<BaseResponse> getVCodeForBindPhoneEmail(@Body VerificationCodeEntry entry);

    /**
     * Pairs with getVCodeForBindPhoneEmail through the shared CheckVCodeEntry shape; nothing here
     * links the two requests.
     */
    @POST("account/bindCheckCode")
    Observable<BaseResponse> checkVCodeForBindPhoneEmail(@Body CheckVCodeEntry entry);

    @POST("account/info")
    Observable<UserInfoResponse> getAccountInfo(@Body BaseEntry entry);

    /**
     * Answers with UserInfoResponse, the same type as getAccountInfo, so one parsing path can
     * handle both replies.
     */
    @POST("account/updateName")
    Observable<UserInfoResponse> updateUserName(@Body UpdateNameEntry entry);

    /**
     * LanguageEntry is the body type used by this call alone.
     */
    @POST("account/language")
    Observable<BaseResponse> updateLanguage(@Body LanguageEntry entry);

    /**
     * logOut and deleteAccount both send a bare BaseEntry and answer with BaseResponse; the path
     * is the only thing that tells them apart, so swapping the annotation would turn a sign-out
     * into a deletion.
     */
    @POST("account/logout")
    Observable<BaseResponse> logOut(@Body BaseEntry entry);

    /**
     * Shares its exact signature shape with logOut; only the path differs.
     */
    @POST("account/delete")
    Observable<BaseResponse> deleteAccount(@Body BaseEntry entry);

    /**
     * TokenEntry appears in this interface only as this call's body.
     */
    @POST("account/pushToken")
    Observable<BaseResponse> setPushToken(@Body TokenEntry entry);

    // ---- regions and nodes ----

    @POST("region/countries")
    Observable<CountryListResponse> getCountryList(@Body BaseEntry entry);

    /**
     * Takes a CountryEntry but answers with CountryListResponse, the same type as getCountryList,
     * so a single country comes back in the list shape.
     */
    @POST("region/country")
    Observable<CountryListResponse> getCountry(@Body CountryEntry entry);

    /**
     * The answer type NodeInfoResponse comes from the model package rather than model.response,
     * and the body is a bare BaseEntry.
     */
    @POST("region/byAddress")
    Observable<NodeInfoResponse> getNode(@Body BaseEntry entry);

    /**
     * NodeUrlEntry and NodeUrlResponse are used by this call alone in this interface.
     */
    @POST("region/nodeHost")
    Observable<NodeUrlResponse> queryNodeHost(@Body NodeUrlEntry entry);

    /**
     * ServerNodeEntry and ServerNodeResponse are used by this call alone.
     */
    @POST("region/thirdNode")
    Observable<ServerNodeResponse> thirdQueryAddxNode(@Body ServerNodeEntry entry);

    // ---- help desk ----

    @POST("help/zendeskToken")
    Observable<ZenDeskResponse> getZendeskToken(@Body BaseEntry entry);

    /**
     * Like getZendeskToken, it sends a bare BaseEntry and differs from it in path and answer type.
     */
    @POST("help/zendeskChat")
    Observable<ZendeskChatResponse> isSupportZendeskChat(@Body BaseEntry entry);

    // ---- app ----

    @POST("app/lastVersion")
    Observable<GetLastAppResponse> getLastApp(@Body BaseEntry entry);

    // ---- device (RxViewModel's shared device calls) ----

    @POST("device/single")
    Observable<GetSingleDeviceResponse> getSingleDevice(@Body SerialNoEntry entry);

    /**
     * Answers with a plain BaseResponse; otaStart posts to the same path but parses the answer as
     * GetOtaStatueResponse.
     */
    @POST("device/ota/start")
    Observable<BaseResponse> startOta(@Body SerialNoEntry entry);

    /**
     * Uses its own DevOtaEntry body, unlike startOta and getOtaStatue, which both send
     * SerialNoEntry.
     */
    @POST("device/ota/startDev")
    Observable<BaseResponse> startDevOta(@Body DevOtaEntry entry);

    /**
     * Its answer type, GetOtaStatueResponse, is also the type otaStart declares for the start
     * path.
     */
    @POST("device/ota/status")
    Observable<GetOtaStatueResponse> getOtaStatue(@Body SerialNoEntry entry);

    /**
     * SDCardEntry and DataBaseResponse are shared with querySDCardFormat, so both calls send and
     * parse the same shapes.
     */
    @POST("device/sdcard/format")
    Observable<DataBaseResponse> startSDCardFormat(@Body SDCardEntry entry);

    /**
     * KeepAliveEntry is used only by this call.
     */
    @POST("device/keepAlive")
    Observable<BaseResponse> keepAlive(@Body KeepAliveEntry entry);

    /**
     * Sends SleepPlanData, the same body type as sleepPlanSwitchSetting, but posts to the
     * device/sleep path instead of the sleep-plan one.
     */
    @POST("device/sleep")
    Observable<BaseResponse> sleepSwitchSetting(@Body SleepPlanData entry);

    // ---- live video: the WebRTC ticket, the siren, pan/tilt and its preset positions ----

    @POST("device/webrtcTicket")
    Observable<WebRTCTicketResponse> deviceWebRTCTicket(@Body WebRTCTicketEntry entry);

    /**
     * Sends the same SerialNoEntry shape as doAlarm; only the path separates them.
     */
    @POST("device/stopLive")
    Observable<BaseResponse> stopLive(@Body SerialNoEntry entry);

    @POST("device/alarm")
    Observable<BaseResponse> doAlarm(@Body SerialNoEntry entry);

    /**
     * RockerPositionEntry is used only by this call.
     */
    @POST("device/rocker")
    Observable<BaseResponse> uploadCameraRockerInfo(@Body RockerPositionEntry entry);

    /**
     * Lists preset positions through SerialNoEntry; adding one, uploading one and deleting one
     * each use a different body type.
     */
    @POST("device/preLocation/list")
    Observable<PreLocationResponse> loadPreLoacation(@Body SerialNoEntry entry);

    @POST("device/preLocation/add")
    Observable<BaseResponse> addPreLocation(@Body AddPreLocationEntry entry);

    /**
     * The body is a raw Map rather than an entry class, so whatever keys the caller puts in become
     * the JSON fields, and nothing checks them at compile time.
     */
    @POST("device/preLocation/upload")
    Observable<BaseResponse> uploadPreLocation(@Body Map<String, Object> body);

    /**
     * CommonPreLocationEntry is used only by this call.
     */
    @POST("device/preLocation/delete")
    Observable<BaseResponse> deletePreLocation(@Body CommonPreLocationEntry entry);

    // ---- live reports (TrackManager, CountlyTrackManager) ----

    @POST("report/push")
    Observable<BaseResponse> reportPush(@Body ReportPushEntry entry);

    /**
     * Like uploadPreLocation, the body is an untyped Map; ApiDirect.reportLocalEvent posts the
     * same path and Map shape synchronously.
     */
    @POST("report/event")
    Observable<BaseResponse> reportLocalEvent(@Body Map<String, Object> event);

    /**
     * Each report call answers with a bare BaseResponse. Because the Observable is cold, a retry
     * or a second subscription sends the report again.
     */
    @POST("report/live/webrtcTicket")
    Observable<BaseResponse> reportLiveGetWebRtcTicket(@Body ReportGetWebRtcTicketEntry entry);

    /**
     * ReportWebSocketSuccessEntry and ReportWebSocketFailEntry are separate types, so success and
     * failure reports may carry different fields.
     */
    @POST("report/live/webSocketSuccess")
    Observable<BaseResponse> reportLiveWebSocketSuccess(@Body ReportWebSocketSuccessEntry entry);

    @POST("report/live/webSocketFail")
    Observable<BaseResponse> reportLiveWebSocketFail(@Body ReportWebSocketFailEntry entry);

    /**
     * Each p2p report from here through p2pInfo has its own entry type, so none of these bodies is
     * shared.
     */
    @POST("report/live/p2pStart")
    Observable<BaseResponse> reportStartP2PLive(@Body ReportP2PStartEntry entry);

    @POST("report/live/p2pSuccess")
    Observable<BaseResponse> reportLiveP2PLiveSuccess(@Body ReportP2PLiveSuccessEntry entry);

    @POST("report/live/p2pFail")
    Observable<BaseResponse> reportLiveP2pLiveFail(@Body ReportP2PLiveFailEntry entry);

    @POST("report/live/p2pEnd")
    Observable<BaseResponse> reportLiveP2PLiveEnd(@Body ReportP2PLiveEndEntry entry);

    @POST("report/live/p2pInfo")
    Observable<BaseResponse> reportLiveP2PInfo(@Body ReportP2PInfoEntry entry);

    /**
     * ReporLiveCommonEntry is the body for ten report calls, covering live start, success and
     * fail, websocket start and connected, datachannel start and success, and sdcardLive start,
     * success and fail.
     */
    @POST("report/live/start")
    Observable<BaseResponse> reportLiveStart(@Body ReporLiveCommonEntry entry);

    @POST("report/live/success")
    Observable<BaseResponse> reportLiveSuccess(@Body ReporLiveCommonEntry entry);

    @POST("report/live/fail")
    Observable<BaseResponse> reportLiveFail(@Body ReporLiveCommonEntry entry);

    /**
     * ReporLiveInterruptEntry is shared with reportSdcardLiveInterrupt, so both interrupt reports
     * send one shape.
     */
    @POST("report/live/interrupt")
    Observable<BaseResponse> reportLiveInterrupt(@Body ReporLiveInterruptEntry entry);

    /**
     * ReporLiveP2pConnectEntry is shared only with reportLivep2pConnected.
     */
    @POST("report/live/sendOffer")
    Observable<BaseResponse> reportLiveSendOffer(@Body ReporLiveP2pConnectEntry entry);

    @POST("report/live/p2pConnected")
    Observable<BaseResponse> reportLivep2pConnected(@Body ReporLiveP2pConnectEntry entry);

    @POST("report/live/websocketStart")
    Observable<BaseResponse> reportLiveWebsocketStart(@Body ReporLiveCommonEntry entry);

    @POST("report/live/websocketConnected")
    Observable<BaseResponse> reportLiveWebsocketConnected(@Body ReporLiveCommonEntry entry);

    @POST("report/live/datachannelStart")
    Observable<BaseResponse> reportLiveDatachannelStart(@Body ReporLiveCommonEntry entry);

    @POST("report/live/datachannelSuccess")
    Observable<BaseResponse> reportLiveDatachannelSuccess(@Body ReporLiveCommonEntry entry);

    /**
     * The sdcardLive reports reuse the live report body types under a separate path prefix.
     */
    @POST("report/sdcardLive/start")
    Observable<BaseResponse> reportSdcardLiveStart(@Body ReporLiveCommonEntry entry);

    @POST("report/sdcardLive/success")
    Observable<BaseResponse> reportSdcardLiveSuccess(@Body ReporLiveCommonEntry entry);

    @POST("report/sdcardLive/fail")
    Observable<BaseResponse> reportSdcardLiveFail(@Body ReporLiveCommonEntry entry);

    @POST("report/sdcardLive/interrupt")
    Observable<BaseResponse> reportSdcardLiveInterrupt(@Body ReporLiveInterruptEntry entry);

    // ---- library: recordings, events, marks, read state, feedback, vehicle marks ----

    @POST("library/records")
    Observable<FilterResponse> getRecordByFilter(@Body FilterEntry entry);

    /**
     * Takes the same FilterEntry as getRecordByFilter and answers with the same FilterResponse, so
     * the two differ only in path.
     */
    @POST("library/events")
    Observable<FilterResponse> getEventRecordByFilter(@Body FilterEntry entry);

    /**
     * Also takes FilterEntry, but parses the answer into LibraryStatusResponse.
     */
    @POST("library/status")
    Observable<LibraryStatusResponse> getLibraryStatus(@Body FilterEntry entry);

    /**
     * Answers with SingleLibraryResponse, the same type getLibraryByTraceId uses for a lookup by
     * trace id.
     */
    @POST("library/record")
    Observable<SingleLibraryResponse> getLibraryByLibraryId(@Body LibraryIdEntry entry);

    /**
     * The answer type DeleteRecordResponse is imported from the model.request package, not
     * model.response.
     */
    @POST("library/delete")
    Observable<DeleteRecordResponse> deleteRecord(@Body DeleteRecordEntry entry);

    /**
     * Mark and read updates each have their own entry type and answer with a bare BaseResponse.
     */
    @POST("library/mark")
    Observable<BaseResponse> setMarkStatue(@Body SetMarkEntry entry);

    @POST("library/read")
    Observable<BaseResponse> setReadStatue(@Body SetReadStatueEntry entry);

    /**
     * LibraryFeedbackEntry is the body of both this query and uploadFeedbackInfo.
     */
    @POST("library/feedback")
    Observable<LibraryFeedbackResponse> getLibraryFeedback(@Body LibraryFeedbackEntry entry);

    @POST("library/feedback/upload")
    Observable<BaseResponse> uploadFeedbackInfo(@Body LibraryFeedbackEntry entry);

    /**
     * Sends a bare BaseEntry and parses UserAllAZResponse, a different answer type from the
     * per-device getActivityZone.
     */
    @POST("library/activityZones")
    Observable<UserAllAZResponse> queryUserActivityZone(@Body BaseEntry entry);

    /**
     * Posts under the ai/ prefix although it sits in the library group; AiEventEntry and
     * AiEventResponse are the same types ApiDirect's synchronous queryAiEventInfo uses.
     */
    @POST("ai/eventObjects")
    Observable<AiEventResponse> queryAiEventInfo(@Body AiEventEntry entry);

    /**
     * queryCarMarks and queryNotPushedCarMark both send a bare BaseEntry and parse
     * CarMarkLabelResponse.
     */
    @POST("ai/carMarks")
    Observable<CarMarkLabelResponse> queryCarMarks(@Body BaseEntry entry);

    /**
     * Mark updates and name updates take different entry types even though both answer with
     * BaseResponse.
     */
    @POST("ai/carMarks/update")
    Observable<BaseResponse> updateCarMarks(@Body UpdateCarMarkEntry entry);

    @POST("ai/carMarks/name")
    Observable<BaseResponse> updateCarMarkName(@Body UpdateCarLabelEntry entry);

    @POST("ai/carMarks/notPushed")
    Observable<CarMarkLabelResponse> queryNotPushedCarMark(@Body BaseEntry entry);

    /**
     * UpdateCarPushedEntry is used only here.
     */
    @POST("ai/carMarks/pushed")
    Observable<BaseResponse> updatePushedCarMark(@Body UpdateCarPushedEntry entry);

    /**
     * Sends SerialNumberEntry, the same type as queryDeviceAudio, not the SerialNoEntry most
     * device calls use.
     */
    @POST("ai/carMarks/notify")
    Observable<NotifyLabelResponse> queryNotifySetting(@Body SerialNumberEntry entry);

    @POST("ai/carMarks/notify/update")
    Observable<BaseResponse> updateNotifySetting(@Body UpdateNotifyLabelEntry entry);

    // ---- interim (owned by home): the user's cameras, for the library's filter ----

    @POST("device/list")
    Observable<AllDeviceResponse> listDevice(@Body BaseEntry entry);
    // ---- pay: cloud plans, products, orders, purchase verification, free tier, exchange codes,
    // plan-to-device assignment ----

    @POST("vip/userInfo")
    Observable<UserVipResponse> getUserVipInfo(@Body BaseEntry entry);

    /**
     * Most vip queries send a bare BaseEntry, so the path alone selects the data returned.
     */
    @POST("vip/tierList")
    Observable<TierListResponseV2> getTierListV2(@Body BaseEntry entry);

    @POST("vip/productDesc")
    Observable<ProductDescReponse> getTierDesc(@Body BaseEntry entry);

    @POST("vip/contrast")
    Observable<VimContrastResponse> queryVipContrastInfo(@Body BaseEntry entry);

    @POST("vip/freeTier")
    Observable<BaseResponse> getFreeVip(@Body BaseEntry entry);

    /**
     * BirdFreeProductEntry is used only by this call.
     */
    @POST("vip/birdFreeProduct")
    Observable<BaseResponse> getBirdFreeProduct(@Body BirdFreeProductEntry entry);

    /**
     * QueryIdEntry is used only by this call.
     */
    @POST("vip/reminderShown")
    Observable<BaseResponse> reportVipTierReminder(@Body QueryIdEntry entry);

    @POST("vip/history")
    Observable<PayhistoryResponse> getPayHistory(@Body BaseEntry entry);

    @POST("vip/currentDetail")
    Observable<PaymentServiceResponse> getCurrentVipDetail(@Body BaseEntry entry);

    /**
     * Reads assignments as VipManagerResponse, while updateVipDevicePosition sends a
     * VipPositionManagerData body of a different type.
     */
    @POST("vip/devicePosition")
    Observable<VipManagerResponse> queryVipDevicePosition(@Body BaseEntry entry);

    @POST("vip/updateDevicePosition")
    Observable<BaseResponse> updateVipDevicePosition(@Body VipPositionManagerData entry);

    /**
     * OrderEntry is the body of four calls: the Google order and verification, the Alipay order
     * and the WeChat Pay order.
     */
    @POST("pay/google/order")
    Observable<GoogleOrderResponse> getGoogleOrder(@Body OrderEntry entry);

    @POST("pay/google/verify")
    Observable<PayResultResponse> uploadGooglePayInfo(@Body OrderEntry entry);

    /**
     * Both getAlipayOrder and getWeChatPayOrder parse their answers into AliPayResponse.
     */
    @POST("pay/alipay/order")
    Observable<AliPayResponse> getAlipayOrder(@Body OrderEntry entry);

    /**
     * The three payment-result calls all answer with PayResultResponse, and each has its own entry
     * type for the result body.
     */
    @POST("pay/alipay/result")
    Observable<PayResultResponse> getPayResultAlipay(@Body PayResultAlipayEntry entry);

    @POST("pay/wechat/order")
    Observable<AliPayResponse> getWeChatPayOrder(@Body OrderEntry entry);

    @POST("pay/wechat/result")
    Observable<PayResultResponse> getPayResultWeChatPay(@Body PayResultWeChatPayEntry entry);

    /**
     * ExchangeCode, ExchangeCodeId and ExchangeCodeDetail come from the model package, and the
     * detail type is the declared answer of queryExchangeCode.
     */
    @POST("pay/exchange/consume")
    Observable<DataBaseResponse> consumeExchangeCode(@Body ExchangeCode entry);

    @POST("pay/exchange/detail")
    Observable<ExchangeCodeDetail> queryExchangeCode(@Body ExchangeCodeId entry);

    // ---- linkage (interim, written by pay for MineViewModel; owned by help) ----

    @POST("linkage/supportDevices")
    Observable<SupportAlexaDevicesResponse> getSupportAlexaDevices(@Body BaseEntry entry);

    // ---- bind: bind codes, QR and Bluetooth texts, bind-check steps, naming a new camera ----

    @POST("bind/code")
    Observable<DataBaseResponse> queryBindCode(@Body BaseEntry entry);

    /**
     * QrCodeEntry is the body of five bind calls, from this image request through
     * queryDeviceBindCodeByte, each answering with a different or shared type.
     */
    @POST("bind/qrImage")
    Observable<SimpleImageResponse> getSimpleQrImage(@Body QrCodeEntry entry);

    @POST("bind/qrImageNew")
    Observable<SimpleImageResponse> getSimpleQrImageNew(@Body QrCodeEntry entry);

    @POST("bind/apText")
    Observable<BindApResponse> queryDeviceBindByApText(@Body QrCodeEntry entry);

    /**
     * queryCableOptionId and queryDeviceBindCodeByte both parse BindCableResponse and differ only
     * in path.
     */
    @POST("bind/cableOption")
    Observable<BindCableResponse> queryCableOptionId(@Body QrCodeEntry entry);

    @POST("bind/cableQrImage")
    Observable<BindCableResponse> queryDeviceBindCodeByte(@Body QrCodeEntry entry);

    /**
     * UserSnEntry and UserSnResponseData are used only by this call.
     */
    @POST("bind/userSn")
    Observable<UserSnResponseData> queryDeviceUserSn(@Body UserSnEntry entry);

    /**
     * ApiDirect.queryFoundDeviceInfo posts the same path with the same body and answer types as a
     * synchronous Call.
     */
    @POST("bind/foundDevices")
    Observable<FindIconResponse> queryFoundDeviceInfo(@Body FindIconEntry entry);

    /**
     * CheckBindEntry, BindCompleteEntry and BindInitEntry give each bind step its own body type.
     */
    @POST("bind/check")
    Observable<CheckBindResponse> bindCheck(@Body CheckBindEntry entry);

    @POST("bind/complete")
    Observable<BaseResponse> bindComplete(@Body BindCompleteEntry entry);

    @POST("bind/init")
    Observable<DeviceBindInitResponse> deviceBindInit(@Body BindInitEntry entry);

    /**
     * DeviceNameEntry is imported twice, which Java allows for an identical single-type import.
     */
    @POST("device/rename")
    Observable<BaseResponse> setDeviceName(@Body DeviceNameEntry entry);

    /**
     * Sends the same SerialNoEntry as guestDeleteDevice; only the path decides which removal
     * happens.
     */
    @POST("device/unbind")
    Observable<BaseResponse> unbindDevice(@Body SerialNoEntry entry);

    @POST("device/guestDelete")
    Observable<BaseResponse> guestDeleteDevice(@Body SerialNoEntry entry);

    @POST("device/thumbImage")
    Observable<DeviceThumbImageResponse> deviceThumbImage(@Body BaseEntry entry);

    /**
     * Uses SerialNoEntry and parses OtaCheckResponse.
     */
    @POST("device/ota/check")
    Observable<OtaCheckResponse> oatCheck(@Body SerialNoEntry entry);

    /**
     * Parses UserConfigResponse, while the update call sends a UserConfigBean body.
     */
    @POST("device/config")
    Observable<UserConfigResponse> getUserConfig(@Body SerialNoEntry entry);

    @POST("device/config/update")
    Observable<BaseResponse> updateUserConfig(@Body UserConfigBean entry);

    @POST("device/cooldown/update")
    Observable<BaseResponse> updateCooldown(@Body CooldownEntry entry);

    @POST("device/resolution/update")
    Observable<BaseResponse> updateVideoResulution(@Body ResolutionEntry entry);

    /**
     * Among the device setting updates it is the one whose answer has its own type,
     * SwitchEnCodeResponse, rather than BaseResponse.
     */
    @POST("device/codec/update")
    Observable<SwitchEnCodeResponse> updatedefaultcodec(@Body SwitchEnCodeRequest entry);

    /**
     * Reads with SerialNumberEntry and writes with UpdateVoiceReiceverEntry.
     */
    @POST("device/audio")
    Observable<VoiceReiceverResponse> queryDeviceAudio(@Body SerialNumberEntry entry);

    @POST("device/audio/update")
    Observable<BaseResponse> updateDeviceAudio(@Body UpdateVoiceReiceverEntry entry);

    /**
     * The read sends GetAttributesRequest and the write sends AttributesEntry; the answer type
     * comes from the settingcore package.
     */
    @POST("device/attributes")
    Observable<DeviceAttributesResponse> getDeviceAttributes(@Body GetAttributesRequest entry);

    @POST("device/attributes/modify")
    Observable<BaseResponse> modifyDeviceAttributes(@Body AttributesEntry entry);

    /**
     * CommonSNRequest is also the body of listSleepPlan and getSleepPlanSwitchSetting.
     */
    @POST("device/doorbell/audition")
    Observable<BaseResponse> audition(@Body CommonSNRequest entry);

    /**
     * Both the request and answer types come from the settingcore package.
     */
    @POST("device/rotateCalibration")
    Observable<RotateCalibrationResponse> rotateCalibration(@Body RotateCalibrationRequest entry);

    @POST("device/push/switch")
    Observable<BaseResponse> updatePushSwitch(@Body PushSwitchEntry entry);

    @POST("device/notification/detail")
    Observable<PersonDetectionResponse> loadPersonDetectionDetailInfo(@Body PersonDetectEntry entry);

    /**
     * The body is the nested PersonDetectEntry.PersonEventEntry, not the outer PersonDetectEntry
     * that loadPersonDetectionDetailInfo sends.
     */
    @POST("device/notification/detail/update")
    Observable<BaseResponse> uploadPersonDetectionDetailInfo(@Body PersonDetectEntry.PersonEventEntry entry);

    @POST("device/ai/events/update")
    Observable<BaseResponse> updateEventObjectSwitch(@Body SwitchAiEventEntry entry);

    /**
     * SNEntry is the same body type ApiDirect.querySettingOptions sends.
     */
    @POST("device/ai/bird")
    Observable<AiBirdResponse> queryNotificationAiBird(@Body SNEntry entry);

    @POST("device/ai/bird/update")
    Observable<BaseResponse> setNotificationAiBird(@Body AiBirdUpdateEntry entry);

    /**
     * Reads with a bare BaseEntry under the user/ prefix, not device/, so it takes no serial
     * number.
     */
    @POST("user/mergePush")
    Observable<MergePushResponse> queryMargePushSwitch(@Body BaseEntry entry);

    @POST("user/mergePush/update")
    Observable<BaseResponse> updateMargePushSwitch(@Body MegerPushEntry entry);

    /**
     * Create and edit share SleepPlanCreateData, and delete uses DeletePlanCreateData.
     */
    @POST("device/sleepPlan/list")
    Observable<SleepPlanResponse> listSleepPlan(@Body CommonSNRequest entry);

    @POST("device/sleepPlan/create")
    Observable<BaseResponse> createSleepPlan(@Body SleepPlanCreateData entry);

    @POST("device/sleepPlan/edit")
    Observable<BaseResponse> editSleepPlan(@Body SleepPlanCreateData entry);

    @POST("device/sleepPlan/delete")
    Observable<BaseResponse> deleteSleepPlan(@Body DeletePlanCreateData entry);

    /**
     * Sends SleepPlanData like sleepSwitchSetting but to the sleep-plan switch path; the state
     * read below answers as DataBaseResponse.
     */
    @POST("device/sleepPlan/switch")
    Observable<BaseResponse> sleepPlanSwitchSetting(@Body SleepPlanData entry);

    @POST("device/sleepPlan/switchState")
    Observable<DataBaseResponse> getSleepPlanSwitchSetting(@Body CommonSNRequest entry);

    /**
     * ApiDirect.getActivityZone uses the same ZoneGetEntry and ZoneGetResponse types as a
     * synchronous Call.
     */
    @POST("device/zone/list")
    Observable<ZoneGetResponse> getActivityZone(@Body ZoneGetEntry entry);

    /**
     * Overloaded with a ZoneAddEntry version posting the same path. Java picks the overload from
     * the argument's static type at compile time, so a bare null argument would not compile as
     * ambiguous.
     */
    @POST("device/zone/add")
    Observable<ZoneAddResponse> addActivityZone(@Body ZoneBean entry);

    /**
     * Like addActivityZone, it has a ZoneUpdateEntry overload on the same path; both versions
     * parse ZoneUpdateResponse.
     */
    @POST("device/zone/update")
    Observable<ZoneUpdateResponse> updateActivityZone(@Body ZoneBean entry);

    @POST("device/zone/delete")
    Observable<ZoneDeleteResponse> deleteActivityZone(@Body ZoneDeleteEntry entry);

    /**
     * Location add and update use different entry types, while delete and rebind each have their
     * own as well.
     */
    @POST("location/list")
    Observable<AllLocationResponse> listLocation(@Body BaseEntry entry);

    @POST("location/add")
    Observable<AddLocationResponse> addLocation(@Body LocationEntry entry);

    @POST("location/update")
    Observable<BaseResponse> updateLocation(@Body UpdateLocationEntry entry);

    @POST("location/delete")
    Observable<DeleteLocationResponse> deleteLocation(@Body DeleteLocationEntry entry);

    @POST("location/rebind")
    Observable<BaseResponse> rebindLocation(@Body RebindLocationEntry entry);

    // ---- help: sharing a camera (share QR token, requests, approvals, shared users) ----

    @POST("share/token")
    Observable<GetShareTokenResponse> getShareToken(@Body SerialNoEntry entry);

    /**
     * ShareIdEntry is used only by this call.
     */
    @POST("share/request")
    Observable<BaseResponse> requestShare(@Body ShareIdEntry entry);

    @POST("share/requests")
    Observable<AllSharedRequestResponse> getAllShareRequest(@Body BaseEntry entry);

    @POST("share/handle")
    Observable<HandlerShareRequestResponse> handlerShareRequest(@Body HandlerShareRequestEntry entry);

    /**
     * getShareToken and this call both send SerialNoEntry but parse different answer types.
     */
    @POST("share/users")
    Observable<SharedStatueResponse> getDeviceSharedStatue(@Body SerialNoEntry entry);

    @POST("share/cancel")
    Observable<BaseResponse> cancelShareDevice(@Body CancelShareDeviceEntry entry);

    /**
     * linkPlatform and unlinkPlatform share LinkagePlatformEntry, and all four linkage calls parse
     * LinkageResponse.
     */
    @POST("linkage/link")
    Observable<LinkageResponse> linkPlatform(@Body LinkagePlatformEntry entry);

    @POST("linkage/unlink")
    Observable<LinkageResponse> unlinkPlatform(@Body LinkagePlatformEntry entry);

    @POST("linkage/authorize")
    Observable<LinkageResponse> linkageAuthorize(@Body LinkageAuthorizationEntry entry);

    @POST("linkage/result")
    Observable<LinkageResponse> linkageResult(@Body LinkageResultEntry entry);

    /**
     * setNotDisturb and getNotDisturbStatue both parse NotDisturbResponse, while closeNotDisturb
     * answers with a bare BaseResponse.
     */
    @POST("user/notDisturb/set")
    Observable<NotDisturbResponse> setNotDisturb(@Body NotDisturbEntry entry);

    @POST("user/notDisturb/status")
    Observable<NotDisturbResponse> getNotDisturbStatue(@Body BaseEntry entry);

    @POST("user/notDisturb/close")
    Observable<BaseResponse> closeNotDisturb(@Body BaseEntry entry);

    // ---- zones: activity zones, SD card, bird recognition, AI capability ----

    @POST("device/zone/add")
    Observable<ZoneAddResponse> addActivityZone(@Body ZoneAddEntry entry);

    /**
     * This is the overload of updateActivityZone whose ZoneUpdateEntry body posts to the same path
     * as the ZoneBean version.
     */
    @POST("device/zone/update")
    Observable<ZoneUpdateResponse> updateActivityZone(@Body ZoneUpdateEntry entry);

    /**
     * Shares SDCardEntry and DataBaseResponse with startSDCardFormat, so status reads use the same
     * shapes as the format request.
     */
    @POST("device/sdcard/format/status")
    Observable<DataBaseResponse> querySDCardFormat(@Body SDCardEntry entry);

    /**
     * TraceIdEntry is also the body of getLibraryByTraceId.
     */
    @POST("ai/bird/similar")
    Observable<AiBirdSimilarResponse> querySimilarBird(@Body TraceIdEntry entry);

    /**
     * Search and feedback each have their own entry type; only search parses a typed answer.
     */
    @POST("ai/bird/search")
    Observable<AiBirdSearchResponse> querySearchBird(@Body AiBirdSearchEntry entry);

    @POST("ai/bird/feedback")
    Observable<BaseResponse> uploadBirdFeedback(@Body AiBirdUploadEntry entry);

    /**
     * AiCapabilityEntry and AiCapabilityResponse are used only by this call.
     */
    @POST("ai/capability")
    Observable<AiCapabilityResponse> queryAiCapability(@Body AiCapabilityEntry entry);

    // ---- push: the recording a motion message names by its trace id ----

    @POST("library/recordByTrace")
    Observable<SingleLibraryResponse> getLibraryByTraceId(@Body TraceIdEntry entry);

    // ---- sdk: entry points for host apps (DeviceOTACore) ----

    /** startOta's call, read as the status answer DeviceOTACore hands its callback. */
    @POST("device/ota/start")
    Observable<GetOtaStatueResponse> otaStart(@Body SerialNoEntry entry);
}
