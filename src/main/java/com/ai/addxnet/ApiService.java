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

    @POST("account/loginCode")
    Observable<BaseResponse> getLoginCode(@Body AccountEntry entry);

    @POST("account/loginErrorCode")
    Observable<BaseResponse> getCodeWhenPasswordWrong(@Body VerificationCodeEntry entry);

    @POST("account/registerCode")
    Observable<BaseResponse> sendRegisterVerificationCode(@Body VerificationCodeEntry entry);

    @POST("account/checkCode")
    Observable<BaseResponse> checkVCode(@Body CheckVCodeEntry entry);

    @POST("account/register")
    Observable<RegisterResponse> register(@Body RegisterEntry entry);

    @POST("account/forgotCode")
    Observable<BaseResponse> sendForgotVerificationCode(@Body VerificationCodeEntry entry);

    @POST("account/resetPassword")
    Observable<BaseResponse> resetPassword(@Body ResetPasswordEntry entry);

    @POST("account/updatePassword")
    Observable<ChangePasswordResponse> updatePassword(@Body UpdatePasswordEntry entry);

    @POST("account/verifyPassword")
    Observable<BaseResponse> verifyPassword(@Body VerifyEntry entry);

    @POST("account/bindCode")
    Observable<BaseResponse> getVCodeForBindPhoneEmail(@Body VerificationCodeEntry entry);

    @POST("account/bindCheckCode")
    Observable<BaseResponse> checkVCodeForBindPhoneEmail(@Body CheckVCodeEntry entry);

    @POST("account/info")
    Observable<UserInfoResponse> getAccountInfo(@Body BaseEntry entry);

    @POST("account/updateName")
    Observable<UserInfoResponse> updateUserName(@Body UpdateNameEntry entry);

    @POST("account/language")
    Observable<BaseResponse> updateLanguage(@Body LanguageEntry entry);

    @POST("account/logout")
    Observable<BaseResponse> logOut(@Body BaseEntry entry);

    @POST("account/delete")
    Observable<BaseResponse> deleteAccount(@Body BaseEntry entry);

    @POST("account/pushToken")
    Observable<BaseResponse> setPushToken(@Body TokenEntry entry);

    // ---- regions and nodes ----

    @POST("region/countries")
    Observable<CountryListResponse> getCountryList(@Body BaseEntry entry);

    @POST("region/country")
    Observable<CountryListResponse> getCountry(@Body CountryEntry entry);

    @POST("region/byAddress")
    Observable<NodeInfoResponse> getNode(@Body BaseEntry entry);

    @POST("region/nodeHost")
    Observable<NodeUrlResponse> queryNodeHost(@Body NodeUrlEntry entry);

    @POST("region/thirdNode")
    Observable<ServerNodeResponse> thirdQueryAddxNode(@Body ServerNodeEntry entry);

    // ---- help desk ----

    @POST("help/zendeskToken")
    Observable<ZenDeskResponse> getZendeskToken(@Body BaseEntry entry);

    @POST("help/zendeskChat")
    Observable<ZendeskChatResponse> isSupportZendeskChat(@Body BaseEntry entry);

    // ---- app ----

    @POST("app/lastVersion")
    Observable<BaseResponse> getLastApp(@Body BaseEntry entry);

    // ---- device (RxViewModel's shared device calls) ----

    @POST("device/single")
    Observable<GetSingleDeviceResponse> getSingleDevice(@Body SerialNoEntry entry);

    @POST("device/ota/start")
    Observable<BaseResponse> startOta(@Body SerialNoEntry entry);

    @POST("device/ota/startDev")
    Observable<BaseResponse> startDevOta(@Body DevOtaEntry entry);

    @POST("device/ota/status")
    Observable<GetOtaStatueResponse> getOtaStatue(@Body SerialNoEntry entry);

    @POST("device/sdcard/format")
    Observable<DataBaseResponse> startSDCardFormat(@Body SDCardEntry entry);

    @POST("device/keepAlive")
    Observable<BaseResponse> keepAlive(@Body KeepAliveEntry entry);

    @POST("device/sleep")
    Observable<BaseResponse> sleepSwitchSetting(@Body SleepPlanData entry);

    // ---- live video: the WebRTC ticket, the siren, pan/tilt and its preset positions ----

    @POST("device/webrtcTicket")
    Observable<WebRTCTicketResponse> deviceWebRTCTicket(@Body WebRTCTicketEntry entry);

    @POST("device/stopLive")
    Observable<BaseResponse> stopLive(@Body SerialNoEntry entry);

    @POST("device/alarm")
    Observable<BaseResponse> doAlarm(@Body SerialNoEntry entry);

    @POST("device/rocker")
    Observable<BaseResponse> uploadCameraRockerInfo(@Body RockerPositionEntry entry);

    @POST("device/preLocation/list")
    Observable<PreLocationResponse> loadPreLoacation(@Body SerialNoEntry entry);

    @POST("device/preLocation/add")
    Observable<BaseResponse> addPreLocation(@Body AddPreLocationEntry entry);

    @POST("device/preLocation/upload")
    Observable<BaseResponse> uploadPreLocation(@Body Map<String, Object> body);

    @POST("device/preLocation/delete")
    Observable<BaseResponse> deletePreLocation(@Body CommonPreLocationEntry entry);

    // ---- live reports (TrackManager, CountlyTrackManager) ----

    @POST("report/push")
    Observable<BaseResponse> reportPush(@Body ReportPushEntry entry);

    @POST("report/event")
    Observable<BaseResponse> reportLocalEvent(@Body Map<String, Object> event);

    @POST("report/live/webrtcTicket")
    Observable<BaseResponse> reportLiveGetWebRtcTicket(@Body ReportGetWebRtcTicketEntry entry);

    @POST("report/live/webSocketSuccess")
    Observable<BaseResponse> reportLiveWebSocketSuccess(@Body ReportWebSocketSuccessEntry entry);

    @POST("report/live/webSocketFail")
    Observable<BaseResponse> reportLiveWebSocketFail(@Body ReportWebSocketFailEntry entry);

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

    @POST("report/live/start")
    Observable<BaseResponse> reportLiveStart(@Body ReporLiveCommonEntry entry);

    @POST("report/live/success")
    Observable<BaseResponse> reportLiveSuccess(@Body ReporLiveCommonEntry entry);

    @POST("report/live/fail")
    Observable<BaseResponse> reportLiveFail(@Body ReporLiveCommonEntry entry);

    @POST("report/live/interrupt")
    Observable<BaseResponse> reportLiveInterrupt(@Body ReporLiveInterruptEntry entry);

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

    @POST("library/events")
    Observable<FilterResponse> getEventRecordByFilter(@Body FilterEntry entry);

    @POST("library/status")
    Observable<LibraryStatusResponse> getLibraryStatus(@Body FilterEntry entry);

    @POST("library/record")
    Observable<SingleLibraryResponse> getLibraryByLibraryId(@Body LibraryIdEntry entry);

    @POST("library/delete")
    Observable<DeleteRecordResponse> deleteRecord(@Body DeleteRecordEntry entry);

    @POST("library/mark")
    Observable<BaseResponse> setMarkStatue(@Body SetMarkEntry entry);

    @POST("library/read")
    Observable<BaseResponse> setReadStatue(@Body SetReadStatueEntry entry);

    @POST("library/feedback")
    Observable<LibraryFeedbackResponse> getLibraryFeedback(@Body LibraryFeedbackEntry entry);

    @POST("library/feedback/upload")
    Observable<BaseResponse> uploadFeedbackInfo(@Body LibraryFeedbackEntry entry);

    @POST("library/activityZones")
    Observable<UserAllAZResponse> queryUserActivityZone(@Body BaseEntry entry);

    @POST("ai/eventObjects")
    Observable<AiEventResponse> queryAiEventInfo(@Body AiEventEntry entry);

    @POST("ai/carMarks")
    Observable<CarMarkLabelResponse> queryCarMarks(@Body BaseEntry entry);

    @POST("ai/carMarks/update")
    Observable<BaseResponse> updateCarMarks(@Body UpdateCarMarkEntry entry);

    @POST("ai/carMarks/name")
    Observable<BaseResponse> updateCarMarkName(@Body UpdateCarLabelEntry entry);

    @POST("ai/carMarks/notPushed")
    Observable<CarMarkLabelResponse> queryNotPushedCarMark(@Body BaseEntry entry);

    @POST("ai/carMarks/pushed")
    Observable<BaseResponse> updatePushedCarMark(@Body UpdateCarPushedEntry entry);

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

    @POST("vip/tierList")
    Observable<TierListResponseV2> getTierListV2(@Body BaseEntry entry);

    @POST("vip/productDesc")
    Observable<ProductDescReponse> getTierDesc(@Body BaseEntry entry);

    @POST("vip/contrast")
    Observable<VimContrastResponse> queryVipContrastInfo(@Body BaseEntry entry);

    @POST("vip/freeTier")
    Observable<BaseResponse> getFreeVip(@Body BaseEntry entry);

    @POST("vip/birdFreeProduct")
    Observable<BaseResponse> getBirdFreeProduct(@Body BirdFreeProductEntry entry);

    @POST("vip/reminderShown")
    Observable<BaseResponse> reportVipTierReminder(@Body QueryIdEntry entry);

    @POST("vip/history")
    Observable<PayhistoryResponse> getPayHistory(@Body BaseEntry entry);

    @POST("vip/currentDetail")
    Observable<PaymentServiceResponse> getCurrentVipDetail(@Body BaseEntry entry);

    @POST("vip/devicePosition")
    Observable<VipManagerResponse> queryVipDevicePosition(@Body BaseEntry entry);

    @POST("vip/updateDevicePosition")
    Observable<BaseResponse> updateVipDevicePosition(@Body VipPositionManagerData entry);

    @POST("pay/google/order")
    Observable<GoogleOrderResponse> getGoogleOrder(@Body OrderEntry entry);

    @POST("pay/google/verify")
    Observable<PayResultResponse> uploadGooglePayInfo(@Body OrderEntry entry);

    @POST("pay/alipay/order")
    Observable<AliPayResponse> getAlipayOrder(@Body OrderEntry entry);

    @POST("pay/alipay/result")
    Observable<PayResultResponse> getPayResultAlipay(@Body PayResultAlipayEntry entry);

    @POST("pay/wechat/order")
    Observable<AliPayResponse> getWeChatPayOrder(@Body OrderEntry entry);

    @POST("pay/wechat/result")
    Observable<PayResultResponse> getPayResultWeChatPay(@Body PayResultWeChatPayEntry entry);

    @POST("pay/exchange/consume")
    Observable<DataBaseResponse> consumeExchangeCode(@Body ExchangeCode entry);

    @POST("pay/exchange/detail")
    Observable<ExchangeCodeDetail> queryExchangeCode(@Body ExchangeCodeId entry);

    // ---- linkage (interim, written by pay for MineViewModel; owned by help) ----

    @POST("linkage/supportDevices")
    Observable<SupportAlexaDevicesResponse> getSupportAlexaDevices(@Body BaseEntry entry);

    // ---- push: the recording a motion message names by its trace id ----

    @POST("library/recordByTrace")
    Observable<SingleLibraryResponse> getLibraryByTraceId(@Body TraceIdEntry entry);
}
