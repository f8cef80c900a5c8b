/*
 * Puts every cloud endpoint behind one shared object. A caller passes a request object,
 * wrapBaseEntry writes the app, version, language, country and tenant into it, and the ApiService
 * method of the same name turns it into an Observable. The OkHttp client is built once and reused
 * by every Retrofit made later, so a host change rebuilds only the services and keeps the
 * interceptor. Token, language, country and tenant are read when a request is built or sent, so
 * the setters and reset() affect later requests without rebuilding anything. init() has to run
 * first, because mAPI stays null until a non-empty base URL is accepted.
 */
package com.ai.addxnet;

import android.content.Context;
import android.text.TextUtils;

import com.ai.addx.model.NodeInfoResponse;
import com.ai.addx.model.SleepPlanData;
import com.ai.addx.model.request.AccountEntry;
import com.ai.addx.model.request.AddPreLocationEntry;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.CheckVCodeEntry;
import com.ai.addx.model.request.CommonPreLocationEntry;
import com.ai.addx.model.request.CountryEntry;
import com.ai.addx.model.request.DevOtaEntry;
import com.ai.addx.model.request.KeepAliveEntry;
import com.ai.addx.model.request.LanguageEntry;
import com.ai.addx.model.request.NodeUrlEntry;
import com.ai.addx.model.request.PreLocationEntity;
import com.ai.addx.model.request.RegisterEntry;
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
import com.ai.addx.model.request.ResetPasswordEntry;
import com.ai.addx.model.request.RockerPositionEntry;
import com.ai.addx.model.request.SDCardEntry;
import com.ai.addx.model.request.SerialNoEntry;
import com.ai.addx.model.request.ServerNodeEntry;
import com.ai.addx.model.request.TokenEntry;
import com.ai.addx.model.request.TraceIdEntry;
import com.ai.addx.model.request.UpdateNameEntry;
import com.ai.addx.model.request.UpdatePasswordEntry;
import com.ai.addx.model.request.VerificationCodeEntry;
import com.ai.addx.model.request.VerifyEntry;
import com.ai.addx.model.request.WebRTCTicketEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.ChangePasswordResponse;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addx.model.response.DataBaseResponse;
import com.ai.addx.model.response.GetOtaStatueResponse;
import com.ai.addx.model.response.GetSingleDeviceResponse;
import com.ai.addx.model.response.LoginResponse;
import com.ai.addx.model.response.NodeUrlResponse;
import com.ai.addx.model.response.PreLocationResponse;
import com.ai.addx.model.response.RegisterResponse;
import com.ai.addx.model.response.ServerNodeResponse;
import com.ai.addx.model.response.SupportAlexaDevicesResponse;
import com.ai.addx.model.response.UserInfoResponse;
import com.ai.addx.model.response.WebRTCTicketResponse;
import com.ai.addx.model.response.ZenDeskResponse;
import com.ai.addx.model.response.ZendeskChatResponse;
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
import com.ai.addxnet.fastjson.FastJsonConverterFactory;
import com.alibaba.fastjson.JSON;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.MatchUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.ai.addx.model.request.LinkageAuthorizationEntry;
import com.ai.addx.model.request.LinkagePlatformEntry;
import com.ai.addx.model.request.LinkageResultEntry;
import com.ai.addx.model.response.LinkageResponse;
import com.ai.addx.model.SharedStatueResponse;
import com.ai.addx.model.request.CancelShareDeviceEntry;
import com.ai.addx.model.request.HandlerShareRequestEntry;
import com.ai.addx.model.request.ShareIdEntry;
import com.ai.addx.model.response.AllSharedRequestResponse;
import com.ai.addx.model.response.GetShareTokenResponse;
import com.ai.addx.model.response.HandlerShareRequestResponse;
import com.ai.addx.model.CommonSNRequest;
import com.ai.addx.model.DeletePlanCreateData;
import com.ai.addx.model.SleepPlanCreateData;
import com.ai.addx.model.SleepPlanResponse;
import com.ai.addx.model.SwitchEnCodeRequest;
import com.ai.addx.model.UserConfigBean;
import com.ai.addx.model.request.CooldownEntry;
import com.ai.addx.model.request.DeleteLocationEntry;
import com.ai.addx.model.request.DeviceNameEntry;
import com.ai.addx.model.request.LocationEntry;
import com.ai.addx.model.request.MegerPushEntry;
import com.ai.addx.model.request.PersonDetectEntry;
import com.ai.addx.model.request.PushSwitchEntry;
import com.ai.addx.model.request.RebindLocationEntry;
import com.ai.addx.model.request.ResolutionEntry;
import com.ai.addx.model.request.SwitchAiEventEntry;
import com.ai.addx.model.request.UpdateLocationEntry;
import com.ai.addx.model.request.UpdateVoiceReiceverEntry;
import com.ai.addx.model.request.ZoneGetEntry;
import com.ai.addx.model.response.AddLocationResponse;
import com.ai.addx.model.response.AllLocationResponse;
import com.ai.addx.model.response.DeleteLocationResponse;
import com.ai.addx.model.response.MergePushResponse;
import com.ai.addx.model.response.OtaCheckResponse;
import com.ai.addx.model.response.PersonDetectionResponse;
import com.ai.addx.model.response.SwitchEnCodeResponse;
import com.ai.addx.model.response.UserConfigResponse;
import com.ai.addx.model.response.VoiceReiceverResponse;
import com.ai.addx.model.response.ZoneGetResponse;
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
import com.ai.addx.model.request.NotDisturbEntry;
import com.ai.addx.model.response.DeviceThumbImageResponse;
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
import com.ai.addx.model.response.ZoneUpdateResponse;
import com.ai.addx.model.response.ZoneAddResponse;
import com.ai.addx.model.response.ZoneDeleteResponse;
import com.ai.addx.model.request.ZoneDeleteEntry;

/**
 * The one client of the cloud API (ApiService over Retrofit + OkHttp, results as RxJava 1
 * Observables). init() sets the base URL (the stored node host), language, country, tenant and
 * token; every request then carries the token in its Authorization header and the common fields
 * in its body (wrapBaseEntry). updateAPiHost() moves all later requests to another node.
 *
 * Adding a call: see ApiService. Each public call method below has the service method's name;
 * those that take a subscriber run on an io thread and deliver on the main thread.
 */
public final class ApiClient {
    private static final String TAG = "ApiClient";

    /**
     * Created when the class loads; getInstance() returns this same object, so both ways in share
     * one configuration.
     */
    public static final ApiClient instance = new ApiClient();

    /**
     * Null until updateAPiHost first gets a non-empty URL; the call methods use it as it is, so
     * init() must come before any of them.
     */
    private ApiService mAPI;
    /** The synchronous calls (Request), on the same host as mAPI. */
    public ApiDirect mDirectAPI;
    /**
     * The last host updateAPiHost accepted, kept as given, without the trailing slash getRetrofit
     * may add.
     */
    private String mBaseUrl;
    /**
     * An empty string means no Authorization header. init(), setmToken() and reset() all turn null
     * into "", so the interceptor only has to test for emptiness.
     */
    private volatile String mToken = "";
    /**
     * Volatile, so a write in init(), a setter or reset() is seen by the next wrapBaseEntry or
     * insertReportParams on any thread. A body built during a change may still mix old and new
     * values.
     */
    private volatile String mLanguage;
    private volatile String mCountryNo;
    private volatile String mBuildEnv;
    private volatile String mTenantId;
    /**
     * Set only in init(). It is empty when the package lookup fails, and null if init() has not
     * run.
     */
    private String mAppVersion;
    /**
     * Created lazily by the first getRetrofit and then shared by every Retrofit, so the timeouts
     * and the token interceptor are set up once.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Private, so the eager instance is the only one.
     */
    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * The settings are stored first and the host last, because updateAPiHost builds the services
     * and, through getRetrofit, the client whose interceptor reads mToken.
     */
    public void init(Context context, String language, String countryNo, String baseUrl, String buildEnv,
                     int appType, String tenantId, String token) {
        mLanguage = language;
        mCountryNo = countryNo;
        mBuildEnv = buildEnv;
        mTenantId = tenantId;
        // A null token becomes empty, which the interceptor treats as no token and sends no
        // header.
        mToken = token == null ? "" : token;
        try {
            // The versionName goes into every body through wrapBaseEntry and insertReportParams;
            // any failure of the lookup leaves it as "" instead of null.
            mAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            mAppVersion = "";
        }
        // An empty baseUrl is only logged here and leaves mAPI as it was, which is null on a first
        // init.
        updateAPiHost(baseUrl);
    }

    /** Sends all later requests to this host (a node of the cloud). */
    public synchronized void updateAPiHost(String baseUrl) {
        // Null or empty is refused: the current host and services stay, and only the log shows it.
        if (TextUtils.isEmpty(baseUrl)) {
            LogUtils.e(TAG, "empty base url");
            return;
        }
        mBaseUrl = baseUrl;
        // mAPI and mDirectAPI are replaced together from two Retrofit instances for the same host,
        // so both move to the new node. Both use the one shared OkHttp client.
        mAPI = getRetrofit(baseUrl).create(ApiService.class);
        mDirectAPI = getRetrofit(baseUrl).create(ApiDirect.class);
        LogUtils.d(TAG, "base url = " + baseUrl);
    }

    /** A Retrofit for the host, sharing this client's OkHttp set-up (token header). */
    public synchronized Retrofit getRetrofit(String baseUrl) {
        // Built inside the synchronized method, so at most one client exists. Every host gets the
        // same timeouts: 15 s to connect, 20 s to read and write.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // The token is read for each request, not when the client is built. That
                        // is why setmToken or reset() applies to requests sent afterwards.
                        Request.Builder request = chain.request().newBuilder();
                        if (!TextUtils.isEmpty(mToken)) {
                            // header() replaces any Authorization header already on the request
                            // instead of adding a second one. A token "abc" is sent as "Bearer
                            // abc".
                            request.header("Authorization", "Bearer " + mToken);
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
        }
        // Retrofit needs a base URL that ends in a slash, so one is added when missing: ".../api"
        // becomes ".../api/". FastJson parses the bodies and the RxJava adapter lets ApiService
        // return Observables.
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(mOkHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /** Forgets language, country, tenant and token (the base URL stays). */
    public void reset() {
        // The host, mAppVersion and mBuildEnv are kept. Until they are set again, wrapBaseEntry
        // sends null language, country and tenant.
        mLanguage = null;
        mCountryNo = null;
        mTenantId = null;
        // Set to empty rather than null, so the interceptor drops the Authorization header from
        // later requests.
        mToken = "";
    }

    /**
     * The host as it was passed to updateAPiHost, possibly without the trailing slash Retrofit
     * gets.
     */
    public String getmBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Null is stored as empty, which removes the Authorization header from later requests.
     */
    public void setmToken(String token) {
        mToken = token == null ? "" : token;
    }

    /**
     * Only request bodies built after this call get the new value; an Observable created earlier
     * keeps the entry it already filled.
     */
    public void setmLanguage(String language) {
        mLanguage = language;
    }

    public void setmCountryNo(String countryNo) {
        mCountryNo = countryNo;
    }

    /** Fills the fields every request body carries. */
    public <T extends BaseEntry> T wrapBaseEntry(T entry) {
        // The five fields are written on the caller's own object, replacing anything set there,
        // and that same object is returned. The bound T extends BaseEntry means every request type
        // passed in here is a BaseEntry subclass.
        entry.setApp("android");
        // The version is empty when init() could not read the package version, and null before
        // init().
        entry.setAppVersion(mAppVersion);
        entry.setLanguage(mLanguage);
        entry.setCountryNo(mCountryNo);
        entry.setTenantId(mTenantId);
        return entry;
    }

    /** The same common fields, for a request whose body is a map. */
    public Map<String, Object> insertReportParams(Map<String, Object> params) {
        // Changes and returns the given map itself. reportLocalEvent passes in a copy, so the
        // caller's map stays as it was.
        params.put("app", "android");
        params.put("appVersion", mAppVersion);
        params.put("language", mLanguage);
        params.put("countryNo", mCountryNo);
        params.put("tenantId", mTenantId);
        return params;
    }

    private static <T> Subscription subscribe(Observable<T> observable, Subscriber<? super T> subscriber) {
        // The request runs on the io scheduler and results arrive on Android's main thread. The
        // returned Subscription lets the caller unsubscribe, for example when a page closes, and
        // stop delivery.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private static VerificationCodeEntry codeEntry(String account) {
        VerificationCodeEntry entry = new VerificationCodeEntry();
        // A match of the phone-number check fills the phone field; anything else is treated as an
        // email. Only one of the two fields is set.
        if (MatchUtils.checkPhoneNumber(account)) {
            entry.phone = account;
        } else {
            entry.setEmail(account);
        }
        return entry;
    }

    // ---- account ----

    public Subscription login(AccountEntry entry, Subscriber<? super LoginResponse> subscriber) {
        // Unlike the Observable-returning methods, this one subscribes right away, so the request
        // is sent when it is called.
        return subscribe(mAPI.login(wrapBaseEntry(entry)), subscriber);
    }

    /**
     * Returns a cold Observable: nothing is sent until the caller subscribes, and the caller picks
     * the threads.
     */
    public Observable<BaseResponse> getLoginCode(AccountEntry entry) {
        return mAPI.getLoginCode(wrapBaseEntry(entry));
    }

    /**
     * The caller builds the VerificationCodeEntry itself; only sendRegisterVerificationCode
     * decides between phone and email through codeEntry.
     */
    public Observable<BaseResponse> getCodeWhenPasswordWrong(VerificationCodeEntry entry) {
        return mAPI.getCodeWhenPasswordWrong(wrapBaseEntry(entry));
    }

    public Subscription sendRegisterVerificationCode(String account, Subscriber<? super BaseResponse> subscriber) {
        // The caller passes a bare phone number or email, and codeEntry files it in the right
        // field before wrapping.
        return subscribe(mAPI.sendRegisterVerificationCode(wrapBaseEntry(codeEntry(account))), subscriber);
    }

    public Subscription checkVCode(CheckVCodeEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.checkVCode(wrapBaseEntry(entry)), subscriber);
    }

    public Subscription register(RegisterEntry entry, Subscriber<? super RegisterResponse> subscriber) {
        return subscribe(mAPI.register(wrapBaseEntry(entry)), subscriber);
    }

    /**
     * As in getCodeWhenPasswordWrong, the entry comes filled by the caller.
     */
    public Subscription sendForgotVerificationCode(VerificationCodeEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.sendForgotVerificationCode(wrapBaseEntry(entry)), subscriber);
    }

    public Subscription resetPassword(ResetPasswordEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.resetPassword(wrapBaseEntry(entry)), subscriber);
    }

    public Subscription updatePassword(UpdatePasswordEntry entry, Subscriber<? super ChangePasswordResponse> subscriber) {
        return subscribe(mAPI.updatePassword(wrapBaseEntry(entry)), subscriber);
    }

    public Observable<BaseResponse> verifyPassword(VerifyEntry entry) {
        return mAPI.verifyPassword(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> getVCodeForBindPhoneEmail(VerificationCodeEntry entry) {
        return mAPI.getVCodeForBindPhoneEmail(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> checkVCodeForBindPhoneEmail(CheckVCodeEntry entry) {
        return mAPI.checkVCodeForBindPhoneEmail(wrapBaseEntry(entry));
    }

    public Subscription getAccountInfo(Subscriber<? super UserInfoResponse> subscriber) {
        // A new BaseEntry is sent, so the body holds what wrapBaseEntry fills in plus BaseEntry's
        // own defaults. The token goes in the header as for every call.
        return subscribe(mAPI.getAccountInfo(wrapBaseEntry(new BaseEntry())), subscriber);
    }

    public Observable<UserInfoResponse> updateUserName(UpdateNameEntry entry) {
        return mAPI.updateUserName(wrapBaseEntry(entry));
    }

    /**
     * Changes the language stored on the account. mLanguage, which goes into every body, changes
     * only through init() or setmLanguage.
     */
    public Observable<BaseResponse> updateLanguage(LanguageEntry entry) {
        return mAPI.updateLanguage(wrapBaseEntry(entry));
    }

    /**
     * Does not clear mToken; clearing it with setmToken or reset() is the caller's job.
     */
    public Observable<BaseResponse> logOut() {
        return mAPI.logOut(wrapBaseEntry(new BaseEntry()));
    }

    public Observable<BaseResponse> deleteAccount(BaseEntry entry) {
        return mAPI.deleteAccount(wrapBaseEntry(entry));
    }

    /**
     * Unrelated to mToken: the header token changes only through init(), setmToken or reset().
     */
    public Observable<BaseResponse> setPushToken(TokenEntry entry) {
        return mAPI.setPushToken(wrapBaseEntry(entry));
    }

    // ---- regions and nodes ----

    public Observable<CountryListResponse> getCountryList(BaseEntry entry) {
        return mAPI.getCountryList(wrapBaseEntry(entry));
    }

    public Observable<CountryListResponse> getCountry(CountryEntry entry) {
        return mAPI.getCountry(wrapBaseEntry(entry));
    }

    /**
     * The node returned here is not applied; requests move to it only when updateAPiHost is called
     * with its host.
     */
    public Observable<NodeInfoResponse> getNode() {
        return mAPI.getNode(wrapBaseEntry(new BaseEntry()));
    }

    /**
     * As with getNode, the host in the response is only used once it is passed to updateAPiHost.
     */
    public Observable<NodeUrlResponse> queryNodeHost(NodeUrlEntry entry) {
        return mAPI.queryNodeHost(wrapBaseEntry(entry));
    }

    public Subscription thirdQueryAddxNode(ServerNodeEntry entry, Subscriber<? super ServerNodeResponse> subscriber) {
        return subscribe(mAPI.thirdQueryAddxNode(wrapBaseEntry(entry)), subscriber);
    }

    // ---- help desk ----

    public Observable<ZenDeskResponse> getZendeskToken(BaseEntry entry) {
        return mAPI.getZendeskToken(wrapBaseEntry(entry));
    }

    /**
     * Goes through the Observable overload above, which does the wrapping, and then through
     * subscribe(), so the body is wrapped once.
     */
    public Subscription getZendeskToken(BaseEntry entry, Subscriber<? super ZenDeskResponse> subscriber) {
        return subscribe(getZendeskToken(entry), subscriber);
    }

    public Observable<ZendeskChatResponse> isSupportZendeskChat(BaseEntry entry) {
        return mAPI.isSupportZendeskChat(wrapBaseEntry(entry));
    }

    // ---- app ----

    public Observable<GetLastAppResponse> getLastApp(BaseEntry entry) {
        return mAPI.getLastApp(wrapBaseEntry(entry));
    }

    // ---- device ----

    public Observable<GetSingleDeviceResponse> getSingleDevice(SerialNoEntry entry) {
        return mAPI.getSingleDevice(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> startOta(SerialNoEntry entry) {
        return mAPI.startOta(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> startDevOta(DevOtaEntry entry) {
        return mAPI.startDevOta(wrapBaseEntry(entry));
    }

    /**
     * The same request as the Observable getOtaStatue in the sdk part, here subscribed at once.
     */
    public Subscription getOtaStatue(SerialNoEntry entry, Subscriber<? super GetOtaStatueResponse> subscriber) {
        return subscribe(mAPI.getOtaStatue(wrapBaseEntry(entry)), subscriber);
    }

    public Observable<DataBaseResponse> startSDCardFormat(SDCardEntry entry) {
        return mAPI.startSDCardFormat(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> keepAlive(KeepAliveEntry entry) {
        return mAPI.keepAlive(wrapBaseEntry(entry));
    }

    /**
     * Takes the same SleepPlanData as sleepPlanSwitchSetting but sends it to its own endpoint; the
     * two methods are not interchangeable.
     */
    public Observable<BaseResponse> sleepSwitchSetting(SleepPlanData entry) {
        return mAPI.sleepSwitchSetting(wrapBaseEntry(entry));
    }

    // ---- live video: the WebRTC ticket, the siren, pan/tilt and its preset positions; live reports ----

    public Observable<WebRTCTicketResponse> deviceWebRTCTicket(WebRTCTicketEntry entry) {
        return mAPI.deviceWebRTCTicket(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> stopLive(SerialNoEntry entry) {
        return mAPI.stopLive(wrapBaseEntry(entry));
    }

    /** Sounds the camera's siren through the cloud. */
    public Subscription doAlarm(String serialNumber, Subscriber<? super BaseResponse> subscriber) {
        // The bare serial number is put in a new SerialNoEntry before wrapping, so the caller
        // needs no request object.
        return subscribe(mAPI.doAlarm(wrapBaseEntry(new SerialNoEntry(serialNumber))), subscriber);
    }

    public Observable<BaseResponse> uploadCameraRockerInfo(RockerPositionEntry entry) {
        return mAPI.uploadCameraRockerInfo(wrapBaseEntry(entry));
    }

    public Observable<PreLocationResponse> loadPreLoacation(SerialNoEntry entry) {
        return mAPI.loadPreLoacation(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> addPreLocation(AddPreLocationEntry entry) {
        return mAPI.addPreLocation(wrapBaseEntry(entry));
    }

    /**
     * Saves a preset position with its picture (the JPEG at imagePath, sent as a data URL in the
     * field "image").
     */
    public Observable<BaseResponse> uploadPreLocation(String imagePath, PreLocationEntity entity) {
        // The wrapped entity is written to JSON with fastjson and parsed back into a map, so its
        // own fields and the common fields become top-level keys next to "image". The HashMap copy
        // gives a plain mutable map.
        Map<String, Object> body = new HashMap<>(JSON.parseObject(JSON.toJSONString(wrapBaseEntry(entity))));
        try {
            // The whole file is read into memory on the calling thread when this method is called,
            // not when the Observable is subscribed. java.nio.file.Files exists on Android from
            // API level 26.
            byte[] image = java.nio.file.Files.readAllBytes(new java.io.File(imagePath).toPath());
            // NO_WRAP keeps the Base64 on one line. A 3,000-byte file becomes 4,000 characters
            // after the 23-character prefix.
            body.put("image", "data:image/jpeg;base64," + android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP));
        } catch (java.io.IOException e) {
            // A missing or unreadable file reaches the subscriber as an error instead of a thrown
            // exception, and no request is sent.
            return Observable.error(e);
        }
        // The map is passed on unchanged; the common fields are already in it from the wrapped
        // entity.
        return mAPI.uploadPreLocation(body);
    }

    public Observable<BaseResponse> deletePreLocation(CommonPreLocationEntry entry) {
        return mAPI.deletePreLocation(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportPush(ReportPushEntry entry) {
        return mAPI.reportPush(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLocalEvent(Map<String, Object> event) {
        // The common fields go into a copy of the caller's map, which stays untouched. A key the
        // caller already set, such as "language", is overwritten.
        return mAPI.reportLocalEvent(insertReportParams(new HashMap<>(event)));
    }

    /**
     * Each live report posts one stage of a live attempt; they differ only in endpoint and entry
     * type. Adding a stage takes one ApiService method and one wrapper here.
     */
    public Observable<BaseResponse> reportLiveGetWebRtcTicket(ReportGetWebRtcTicketEntry entry) {
        return mAPI.reportLiveGetWebRtcTicket(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveWebSocketSuccess(ReportWebSocketSuccessEntry entry) {
        return mAPI.reportLiveWebSocketSuccess(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveWebSocketFail(ReportWebSocketFailEntry entry) {
        return mAPI.reportLiveWebSocketFail(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportStartP2PLive(ReportP2PStartEntry entry) {
        return mAPI.reportStartP2PLive(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveP2PLiveSuccess(ReportP2PLiveSuccessEntry entry) {
        return mAPI.reportLiveP2PLiveSuccess(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveP2pLiveFail(ReportP2PLiveFailEntry entry) {
        return mAPI.reportLiveP2pLiveFail(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveP2PLiveEnd(ReportP2PLiveEndEntry entry) {
        return mAPI.reportLiveP2PLiveEnd(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveP2PInfo(ReportP2PInfoEntry entry) {
        return mAPI.reportLiveP2PInfo(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveStart(ReporLiveCommonEntry entry) {
        return mAPI.reportLiveStart(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveSuccess(ReporLiveCommonEntry entry) {
        return mAPI.reportLiveSuccess(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveFail(ReporLiveCommonEntry entry) {
        return mAPI.reportLiveFail(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveInterrupt(ReporLiveInterruptEntry entry) {
        return mAPI.reportLiveInterrupt(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveSendOffer(ReporLiveP2pConnectEntry entry) {
        return mAPI.reportLiveSendOffer(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLivep2pConnected(ReporLiveP2pConnectEntry entry) {
        return mAPI.reportLivep2pConnected(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveWebsocketStart(ReporLiveCommonEntry entry) {
        return mAPI.reportLiveWebsocketStart(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveWebsocketConnected(ReporLiveCommonEntry entry) {
        return mAPI.reportLiveWebsocketConnected(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveDatachannelStart(ReporLiveCommonEntry entry) {
        return mAPI.reportLiveDatachannelStart(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportLiveDatachannelSuccess(ReporLiveCommonEntry entry) {
        return mAPI.reportLiveDatachannelSuccess(wrapBaseEntry(entry));
    }

    /**
     * The SD-card playback reports match the live ones above but have their own endpoints.
     */
    public Observable<BaseResponse> reportSdcardLiveStart(ReporLiveCommonEntry entry) {
        return mAPI.reportSdcardLiveStart(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportSdcardLiveSuccess(ReporLiveCommonEntry entry) {
        return mAPI.reportSdcardLiveSuccess(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportSdcardLiveFail(ReporLiveCommonEntry entry) {
        return mAPI.reportSdcardLiveFail(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportSdcardLiveInterrupt(ReporLiveInterruptEntry entry) {
        return mAPI.reportSdcardLiveInterrupt(wrapBaseEntry(entry));
    }

    // ---- library ----

    public Observable<FilterResponse> getRecordByFilter(FilterEntry entry) {
        // getEventRecordByFilter and getLibraryStatus take the same FilterEntry but call different
        // endpoints.
        return mAPI.getRecordByFilter(wrapBaseEntry(entry));
    }

    public Observable<FilterResponse> getEventRecordByFilter(FilterEntry entry) {
        return mAPI.getEventRecordByFilter(wrapBaseEntry(entry));
    }

    public Subscription getLibraryStatus(FilterEntry entry, Subscriber<? super LibraryStatusResponse> subscriber) {
        return subscribe(mAPI.getLibraryStatus(wrapBaseEntry(entry)), subscriber);
    }

    public Observable<SingleLibraryResponse> getLibraryByLibraryId(LibraryIdEntry entry) {
        return mAPI.getLibraryByLibraryId(wrapBaseEntry(entry));
    }

    public Subscription deleteRecord(DeleteRecordEntry entry, Subscriber<? super DeleteRecordResponse> subscriber) {
        return subscribe(mAPI.deleteRecord(wrapBaseEntry(entry)), subscriber);
    }

    public Subscription setMarkStatue(SetMarkEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.setMarkStatue(wrapBaseEntry(entry)), subscriber);
    }

    public Subscription setReadStatue(SetReadStatueEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.setReadStatue(wrapBaseEntry(entry)), subscriber);
    }

    public Observable<LibraryFeedbackResponse> getLibraryFeedback(LibraryFeedbackEntry entry) {
        return mAPI.getLibraryFeedback(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> uploadFeedbackInfo(LibraryFeedbackEntry entry) {
        return mAPI.uploadFeedbackInfo(wrapBaseEntry(entry));
    }

    /**
     * Takes only a BaseEntry; getActivityZone further down takes a ZoneGetEntry and calls another
     * endpoint.
     */
    public Observable<UserAllAZResponse> queryUserActivityZone(BaseEntry entry) {
        return mAPI.queryUserActivityZone(wrapBaseEntry(entry));
    }

    public Observable<AiEventResponse> queryAiEventInfo(AiEventEntry entry) {
        return mAPI.queryAiEventInfo(wrapBaseEntry(entry));
    }

    public Observable<CarMarkLabelResponse> queryCarMarks(BaseEntry entry) {
        return mAPI.queryCarMarks(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateCarMarks(UpdateCarMarkEntry entry) {
        return mAPI.updateCarMarks(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateCarMarkName(UpdateCarLabelEntry entry) {
        return mAPI.updateCarMarkName(wrapBaseEntry(entry));
    }

    public Observable<CarMarkLabelResponse> queryNotPushedCarMark(BaseEntry entry) {
        return mAPI.queryNotPushedCarMark(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updatePushedCarMark(UpdateCarPushedEntry entry) {
        return mAPI.updatePushedCarMark(wrapBaseEntry(entry));
    }

    /**
     * Takes a SerialNumberEntry, not the SerialNoEntry used elsewhere; each method needs the entry
     * type it declares.
     */
    public Observable<NotifyLabelResponse> queryNotifySetting(SerialNumberEntry entry) {
        return mAPI.queryNotifySetting(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateNotifySetting(UpdateNotifyLabelEntry entry) {
        return mAPI.updateNotifySetting(wrapBaseEntry(entry));
    }

    // ---- interim (owned by home): the user's cameras ----

    public Observable<AllDeviceResponse> listDevice(BaseEntry entry) {
        return mAPI.listDevice(wrapBaseEntry(entry));
    }

    // ---- pay: cloud plans, products, orders, purchase verification, free tier, exchange codes,
    // plan-to-device assignment ----

    public Observable<UserVipResponse> getUserVipInfo(BaseEntry entry) {
        return mAPI.getUserVipInfo(wrapBaseEntry(entry));
    }

    public Observable<TierListResponseV2> getTierListV2(BaseEntry entry) {
        return mAPI.getTierListV2(wrapBaseEntry(entry));
    }

    public Observable<ProductDescReponse> getTierDesc(BaseEntry entry) {
        return mAPI.getTierDesc(wrapBaseEntry(entry));
    }

    public Observable<VimContrastResponse> queryVipContrastInfo(BaseEntry entry) {
        return mAPI.queryVipContrastInfo(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> getFreeVip(BaseEntry entry) {
        return mAPI.getFreeVip(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> getBirdFreeProduct(BirdFreeProductEntry entry) {
        return mAPI.getBirdFreeProduct(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> reportVipTierReminder(QueryIdEntry entry) {
        return mAPI.reportVipTierReminder(wrapBaseEntry(entry));
    }

    public Observable<PayhistoryResponse> getPayHistory(BaseEntry entry) {
        return mAPI.getPayHistory(wrapBaseEntry(entry));
    }

    public Observable<PaymentServiceResponse> getCurrentVipDetail(BaseEntry entry) {
        return mAPI.getCurrentVipDetail(wrapBaseEntry(entry));
    }

    public Observable<VipManagerResponse> queryVipDevicePosition(BaseEntry entry) {
        return mAPI.queryVipDevicePosition(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateVipDevicePosition(VipPositionManagerData entry) {
        return mAPI.updateVipDevicePosition(wrapBaseEntry(entry));
    }

    public Observable<GoogleOrderResponse> getGoogleOrder(OrderEntry entry) {
        return mAPI.getGoogleOrder(wrapBaseEntry(entry));
    }

    public Observable<PayResultResponse> uploadGooglePayInfo(OrderEntry entry) {
        return mAPI.uploadGooglePayInfo(wrapBaseEntry(entry));
    }

    public Observable<AliPayResponse> getAlipayOrder(OrderEntry entry) {
        return mAPI.getAlipayOrder(wrapBaseEntry(entry));
    }

    public Observable<PayResultResponse> getPayResultAlipay(PayResultAlipayEntry entry) {
        return mAPI.getPayResultAlipay(wrapBaseEntry(entry));
    }

    public Observable<AliPayResponse> getWeChatPayOrder(OrderEntry entry) {
        return mAPI.getWeChatPayOrder(wrapBaseEntry(entry));
    }

    public Observable<PayResultResponse> getPayResultWeChatPay(PayResultWeChatPayEntry entry) {
        return mAPI.getPayResultWeChatPay(wrapBaseEntry(entry));
    }

    public Observable<DataBaseResponse> consumeExchangeCode(ExchangeCode entry) {
        return mAPI.consumeExchangeCode(wrapBaseEntry(entry));
    }

    public Observable<ExchangeCodeDetail> queryExchangeCode(ExchangeCodeId entry) {
        return mAPI.queryExchangeCode(wrapBaseEntry(entry));
    }

    // ---- linkage (interim, written by pay for MineViewModel; owned by help) ----

    public Observable<SupportAlexaDevicesResponse> getSupportAlexaDevices(BaseEntry entry) {
        return mAPI.getSupportAlexaDevices(wrapBaseEntry(entry));
    }

    // ---- bind ----

    public Observable<DataBaseResponse> queryBindCode() {
        // A new BaseEntry is sent, so only the common fields and the token identify the request.
        return mAPI.queryBindCode(wrapBaseEntry(new BaseEntry()));
    }

    /**
     * getSimpleQrImageNew takes the same QrCodeEntry but calls another endpoint.
     */
    public Observable<SimpleImageResponse> getSimpleQrImage(QrCodeEntry entry) {
        return mAPI.getSimpleQrImage(wrapBaseEntry(entry));
    }

    public Observable<SimpleImageResponse> getSimpleQrImageNew(QrCodeEntry entry) {
        return mAPI.getSimpleQrImageNew(wrapBaseEntry(entry));
    }

    /**
     * queryCableOptionId and queryDeviceBindCodeByte below take the same QrCodeEntry and return a
     * BindCableResponse.
     */
    public Observable<BindApResponse> queryDeviceBindByApText(QrCodeEntry entry) {
        return mAPI.queryDeviceBindByApText(wrapBaseEntry(entry));
    }

    public Observable<BindCableResponse> queryCableOptionId(QrCodeEntry entry) {
        return mAPI.queryCableOptionId(wrapBaseEntry(entry));
    }

    public Observable<BindCableResponse> queryDeviceBindCodeByte(QrCodeEntry entry) {
        return mAPI.queryDeviceBindCodeByte(wrapBaseEntry(entry));
    }

    public Observable<UserSnResponseData> queryDeviceUserSn(UserSnEntry entry) {
        return mAPI.queryDeviceUserSn(wrapBaseEntry(entry));
    }

    public Observable<CheckBindResponse> bindCheck(CheckBindEntry entry) {
        return mAPI.bindCheck(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> bindComplete(BindCompleteEntry entry) {
        return mAPI.bindComplete(wrapBaseEntry(entry));
    }

    public Observable<DeviceBindInitResponse> deviceBindInit(BindInitEntry entry) {
        return mAPI.deviceBindInit(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> setDeviceName(DeviceNameEntry entry) {
        return mAPI.setDeviceName(wrapBaseEntry(entry));
    }

    /**
     * The Subscriber overloads subscribe the same request as the Observable form; the Observable
     * addLocation further down builds the same body.
     */
    public Subscription addLocation(LocationEntry entry, Subscriber<? super AddLocationResponse> subscriber) {
        return subscribe(mAPI.addLocation(wrapBaseEntry(entry)), subscriber);
    }

    /**
     * Same endpoint as the Observable setDeviceName above, subscribed through subscribe().
     */
    public Subscription setDeviceName(DeviceNameEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.setDeviceName(wrapBaseEntry(entry)), subscriber);
    }

    /**
     * Returned unsubscribed; unbindDevice(String, Subscriber) in the sdk part builds the entry and
     * subscribes this same Observable.
     */
    public Observable<BaseResponse> unbindDevice(SerialNoEntry entry) {
        return mAPI.unbindDevice(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> guestDeleteDevice(SerialNoEntry entry) {
        return mAPI.guestDeleteDevice(wrapBaseEntry(entry));
    }

    /**
     * The Observable otaCheck in the sdk part calls the same ApiService method, oatCheck.
     */
    public Subscription oatCheck(SerialNoEntry entry, Subscriber<? super OtaCheckResponse> subscriber) {
        return subscribe(mAPI.oatCheck(wrapBaseEntry(entry)), subscriber);
    }

    public Observable<UserConfigResponse> getUserConfig(SerialNoEntry entry) {
        return mAPI.getUserConfig(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateUserConfig(UserConfigBean entry) {
        return mAPI.updateUserConfig(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateCooldown(CooldownEntry entry) {
        return mAPI.updateCooldown(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateVideoResulution(ResolutionEntry entry) {
        return mAPI.updateVideoResulution(wrapBaseEntry(entry));
    }

    public Observable<SwitchEnCodeResponse> updatedefaultcodec(SwitchEnCodeRequest entry) {
        return mAPI.updatedefaultcodec(wrapBaseEntry(entry));
    }

    public Observable<VoiceReiceverResponse> queryDeviceAudio(SerialNumberEntry entry) {
        return mAPI.queryDeviceAudio(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateDeviceAudio(UpdateVoiceReiceverEntry entry) {
        return mAPI.updateDeviceAudio(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updatePushSwitch(PushSwitchEntry entry) {
        return mAPI.updatePushSwitch(wrapBaseEntry(entry));
    }

    public Observable<PersonDetectionResponse> loadPersonDetectionDetailInfo(PersonDetectEntry entry) {
        return mAPI.loadPersonDetectionDetailInfo(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> uploadPersonDetectionDetailInfo(PersonDetectEntry.PersonEventEntry entry) {
        return mAPI.uploadPersonDetectionDetailInfo(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateEventObjectSwitch(SwitchAiEventEntry entry) {
        return mAPI.updateEventObjectSwitch(wrapBaseEntry(entry));
    }

    public Observable<MergePushResponse> queryMargePushSwitch(BaseEntry entry) {
        return mAPI.queryMargePushSwitch(wrapBaseEntry(entry));
    }

    /** The app's name for ApiService.updateMargePushSwitch (merged push on/off). */
    public Observable<BaseResponse> updateMegerPushSwitch(MegerPushEntry entry) {
        return mAPI.updateMargePushSwitch(wrapBaseEntry(entry));
    }

    public Observable<SleepPlanResponse> listSleepPlan(CommonSNRequest entry) {
        return mAPI.listSleepPlan(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> createSleepPlan(SleepPlanCreateData entry) {
        return mAPI.createSleepPlan(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> editSleepPlan(SleepPlanCreateData entry) {
        return mAPI.editSleepPlan(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> deleteSleepPlan(DeletePlanCreateData entry) {
        return mAPI.deleteSleepPlan(wrapBaseEntry(entry));
    }

    /**
     * The same SleepPlanData as sleepSwitchSetting, sent to a different endpoint.
     */
    public Observable<BaseResponse> sleepPlanSwitchSetting(SleepPlanData entry) {
        return mAPI.sleepPlanSwitchSetting(wrapBaseEntry(entry));
    }

    public Observable<DataBaseResponse> getSleepPlanSwitchSetting(CommonSNRequest entry) {
        return mAPI.getSleepPlanSwitchSetting(wrapBaseEntry(entry));
    }

    public Observable<ZoneGetResponse> getActivityZone(ZoneGetEntry entry) {
        return mAPI.getActivityZone(wrapBaseEntry(entry));
    }

    public Observable<AllLocationResponse> listLocation(BaseEntry entry) {
        return mAPI.listLocation(wrapBaseEntry(entry));
    }

    /**
     * Builds an empty BaseEntry and goes through the Observable overload, which does the wrapping,
     * so the body is wrapped once.
     */
    public Subscription listLocation(Subscriber<? super AllLocationResponse> subscriber) {
        return subscribe(listLocation(new BaseEntry()), subscriber);
    }

    public Observable<AddLocationResponse> addLocation(LocationEntry entry) {
        return mAPI.addLocation(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> updateLocation(UpdateLocationEntry entry) {
        return mAPI.updateLocation(wrapBaseEntry(entry));
    }

    public Observable<DeleteLocationResponse> deleteLocation(DeleteLocationEntry entry) {
        return mAPI.deleteLocation(wrapBaseEntry(entry));
    }

    public Subscription rebindLocation(RebindLocationEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.rebindLocation(wrapBaseEntry(entry)), subscriber);
    }

    // ---- help: sharing a camera ----

    public Subscription getShareToken(SerialNoEntry entry, Subscriber<? super GetShareTokenResponse> subscriber) {
        return subscribe(mAPI.getShareToken(wrapBaseEntry(entry)), subscriber);
    }

    /**
     * requestShare in the sdk part sends the same request but returns the Observable unsubscribed.
     */
    public Subscription requestShare(ShareIdEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.requestShare(wrapBaseEntry(entry)), subscriber);
    }

    /**
     * A new BaseEntry is sent; the requests listed are picked by the token in the header.
     */
    public Subscription getAllShareRequest(Subscriber<? super AllSharedRequestResponse> subscriber) {
        return subscribe(mAPI.getAllShareRequest(wrapBaseEntry(new BaseEntry())), subscriber);
    }

    public Subscription handlerShareRequest(HandlerShareRequestEntry entry, Subscriber<? super HandlerShareRequestResponse> subscriber) {
        return subscribe(mAPI.handlerShareRequest(wrapBaseEntry(entry)), subscriber);
    }

    public Subscription getDeviceSharedStatue(SerialNoEntry entry, Subscriber<? super SharedStatueResponse> subscriber) {
        return subscribe(mAPI.getDeviceSharedStatue(wrapBaseEntry(entry)), subscriber);
    }

    public Subscription cancelShareDevice(CancelShareDeviceEntry entry, Subscriber<? super BaseResponse> subscriber) {
        return subscribe(mAPI.cancelShareDevice(wrapBaseEntry(entry)), subscriber);
    }

    public Observable<LinkageResponse> linkPlatform(LinkagePlatformEntry entry) {
        return mAPI.linkPlatform(wrapBaseEntry(entry));
    }

    public Observable<LinkageResponse> unlinkPlatform(LinkagePlatformEntry entry) {
        return mAPI.unlinkPlatform(wrapBaseEntry(entry));
    }

    public Observable<LinkageResponse> linkageAuthorize(LinkageAuthorizationEntry entry) {
        return mAPI.linkageAuthorize(wrapBaseEntry(entry));
    }

    public Observable<LinkageResponse> linkageResult(LinkageResultEntry entry) {
        return mAPI.linkageResult(wrapBaseEntry(entry));
    }

    /** The latest pushed picture of each of the user's cameras. */
    public Subscription deviceThumbImage(Subscriber<? super DeviceThumbImageResponse> subscriber) {
        return subscribe(mAPI.deviceThumbImage(wrapBaseEntry(new BaseEntry())), subscriber);
    }

    /** Silences every camera of the user for timeSlot seconds. */
    public Observable<NotDisturbResponse> setNotDisturb(NotDisturbEntry entry) {
        return mAPI.setNotDisturb(wrapBaseEntry(entry));
    }

    public Observable<NotDisturbResponse> getNotDisturbStatue(BaseEntry entry) {
        return mAPI.getNotDisturbStatue(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> closeNotDisturb(BaseEntry entry) {
        return mAPI.closeNotDisturb(wrapBaseEntry(entry));
    }

    // ---- zones: activity zones, SD card, bird recognition, AI capability ----

    public Observable<ZoneAddResponse> addActivityZone(ZoneAddEntry entry) {
        return mAPI.addActivityZone(wrapBaseEntry(entry));
    }

    public Observable<ZoneUpdateResponse> updateActivityZone(ZoneUpdateEntry entry) {
        return mAPI.updateActivityZone(wrapBaseEntry(entry));
    }

    public Observable<ZoneDeleteResponse> deleteActivityZone(ZoneDeleteEntry entry) {
        return mAPI.deleteActivityZone(wrapBaseEntry(entry));
    }

    public Observable<DataBaseResponse> querySDCardFormat(SDCardEntry entry) {
        return mAPI.querySDCardFormat(wrapBaseEntry(entry));
    }

    public Observable<AiBirdSimilarResponse> querySimilarBird(TraceIdEntry entry) {
        return mAPI.querySimilarBird(wrapBaseEntry(entry));
    }

    public Observable<AiBirdSearchResponse> querySearchBird(AiBirdSearchEntry entry) {
        return mAPI.querySearchBird(wrapBaseEntry(entry));
    }

    public Observable<BaseResponse> uploadBirdFeedback(AiBirdUploadEntry entry) {
        return mAPI.uploadBirdFeedback(wrapBaseEntry(entry));
    }

    public Observable<AiCapabilityResponse> queryAiCapability(AiCapabilityEntry entry) {
        return mAPI.queryAiCapability(wrapBaseEntry(entry));
    }

    // ---- push ----

    public Observable<SingleLibraryResponse> getLibraryByTraceId(TraceIdEntry entry) {
        return mAPI.getLibraryByTraceId(wrapBaseEntry(entry));
    }

    // ---- sdk: entry points for host apps (DeviceClicent, DeviceOTACore) ----

    public Subscription unbindDevice(String serialNumber, Subscriber<? super BaseResponse> subscriber) {
        // Uses the Observable unbindDevice, which wraps the new SerialNoEntry, and then
        // subscribe() sets the threads.
        return subscribe(unbindDevice(new SerialNoEntry(serialNumber)), subscriber);
    }

    public Observable<BaseResponse> requestShare(ShareIdEntry entry) {
        return mAPI.requestShare(wrapBaseEntry(entry));
    }

    /**
     * The same ApiService method as the subscriber-based oatCheck, returned as a cold Observable.
     */
    public Observable<OtaCheckResponse> otaCheck(SerialNoEntry entry) {
        return mAPI.oatCheck(wrapBaseEntry(entry));
    }

    /**
     * The same request as the subscriber-based getOtaStatue in the device part.
     */
    public Observable<GetOtaStatueResponse> getOtaStatue(SerialNoEntry entry) {
        return mAPI.getOtaStatue(wrapBaseEntry(entry));
    }

    /**
     * Calls ApiService.otaStart, a different method from startOta in the device part, and returns
     * a GetOtaStatueResponse instead of a BaseResponse.
     */
    public Observable<GetOtaStatueResponse> otaStart(SerialNoEntry entry) {
        return mAPI.otaStart(wrapBaseEntry(entry));
    }
}
