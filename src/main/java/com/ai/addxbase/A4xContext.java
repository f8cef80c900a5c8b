/*
 * Holds the SDK's process-wide settings (build environment, language, country, tenant id, user id,
 * server node) in one singleton and runs its startup. The public initA4xSdk overloads pick the
 * build environment from the chosen node and then call initInternal. initInternal sets up toasts,
 * logging and ApiClient. Outside third-party mode it then only starts tracking. In the third-party
 * mode that initA4xSdk turns on, it chains three network calls: node lookup, account info and
 * support token. Each stage can report failure through the stored init callback, success is
 * reported only after the last stage, and releaseA4xSdk restores the defaults and resets
 * ApiClient.
 */
package com.ai.addxbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.LocalDebugLog;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.Utils;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addx.model.ZenDeskConfig;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.LanguageEntry;
import com.ai.addx.model.request.ServerNodeEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.ServerNodeResponse;
import com.ai.addx.model.response.UserInfoResponse;
import com.ai.addx.model.response.ZenDeskResponse;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.util.ToastUtils;
import com.ai.addxbase.zendesk.ZendeskManager;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.addxvideo.track.AddxTrack;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;
import ly.count.android.sdk.DeviceId;

import rx.schedulers.Schedulers;

public class A4xContext {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * lazy-init locking.
     */
    private static volatile A4xContext mAddxVideoContext = new A4xContext();
    /**
     * Receives fail or success from the third-party init chain; set in initInternal and cleared by
     * releaseA4xSdk, so results that arrive after release find it null and are dropped.
     */
    private AddxVideoContextInitCallBack mAddxVideoContextInitCallBack;
    private String mCountryNo;

    private static final String TAG = "AddxVideoContext";
    /**
     * Reset to STAGING on release; its string form goes to ApiClient, tracking, the log filter and
     * the log file prefix.
     */
    private BuildEnv mBuildEnv = BuildEnv.STAGING;
    private String mLanguage;
    private int mUserid;
    private String mTenantId;
    /**
     * True only from an initA4xSdk call until releaseA4xSdk; it picks the node-lookup branch in
     * initInternal, the default for the support flag, and the server-side language update in
     * setLanguage.
     */
    private boolean mIsThrid;
    private boolean mEnableZendeskSDK;
    /**
     * Region code sent in the node lookup; it keeps its previous value, "US" at first, unless the
     * url given to initInternal matches a CN, US or EU node string, and release does not reset it.
     */
    private String mNode="US";
    private Context mContext;
    private boolean mEnableSetActivityTheme;

    /**
     * Filled from the node-lookup response and read later by initBaseServiceWhenThrid; release
     * swaps in a new empty instance rather than clearing this one.
     */
    private AppConfig mAppConfig = new AppConfig();
    /**
     * Handler bound to the main looper, so work posted through it runs on the UI thread.
     */
    private Handler mApplicationHandler = new Handler(Looper.getMainLooper());//主线程handler


    public Handler getmApplicationHandler(){
        return mApplicationHandler;
    }

    /**
     * The "unknow" values mark fields that init has not yet set; releaseA4xSdk writes the same
     * values back.
     */
    private A4xContext() {
        mBuildEnv = BuildEnv.STAGING;
        mLanguage = "unknow";
        mCountryNo = "unknow";
        mTenantId = "unknow";
        mUserid = 0;
    }

    public static A4xContext getInstance() {
        return mAddxVideoContext;
    }

    /**
     * Order matters: logging is set up before anything logs, and ApiClient is initialised before
     * setLanguage passes the language into it. The caller must set mIsThrid first, because it
     * decides both the support default and which branch runs at the end.
     */
    public void initInternal(Context context, String url, BuildEnv buildEnv, String flavor,
                      String language, String countryNo, String token, Boolean ifEnableZendeskSDK, AddxVideoContextInitCallBack addxVideoContextInitCallBack) {
        ToastUtils.init(Utils.getApp());
        mContext = context;
        mBuildEnv = buildEnv;
        initLogUtils();
        mTenantId = flavor;
        // A null flag means not specified: the support SDK is then enabled in third-party mode and
        // disabled otherwise.
        if (ifEnableZendeskSDK == null) {
            mEnableZendeskSDK = !mIsThrid;
        } else {
            mEnableZendeskSDK = ifEnableZendeskSDK;
        }
        mLanguage = language;
        // Read from the cached login info; AccountManager.getUserId gives -1 when no user is
        // cached.
        mUserid = AccountManager.getInstance().getUserId();
        mCountryNo = countryNo;
        mAddxVideoContextInitCallBack = addxVideoContextInitCallBack;
        ApiClient.getInstance().init(mContext, mLanguage, mCountryNo, url, mBuildEnv.toString(), 0, mTenantId, token);
        // checkLanguage throws IllegalArgumentException for a language outside
        // LanguageUtils.SUPPORT_LANGUAGE other than "he", and by then ApiClient has already been
        // initialised.
        setLanguage(context, language);
        Log.d(TAG, "AddxVideoContext===url===" + url + ", " +
                "String buildEnv===" + buildEnv + ", String flavor===" + mTenantId + ", " +
                "String language===" + language + ", " +
                "String countryNo===" + countryNo);
        // Third-party path: node lookup, then account info, then support token, with each request
        // started only from the success branch of the one before.
        if (mIsThrid) {
            ServerNodeEntry entry = new ServerNodeEntry();
            if (!TextUtils.isEmpty(url)) {
                // The production and staging entries of a region map to the same code, so the
                // staging EU node string also gives "EU"; a null, empty or unmatched url leaves
                // mNode as it was.
                if (url.equals(AddxNode.PROD_NODE_CN.toString()) || url.equals(AddxNode.STRAGE_NODE_CN.toString())) {
                    mNode = "CN";
                } else if (url.equals(AddxNode.PROD_NODE_US.toString()) || url.equals(AddxNode.STRAGE_NODE_US.toString())) {
                    mNode = "US";
                } else if (url.equals(AddxNode.PROD_NODE_EU.toString()) || url.equals(AddxNode.STRAGE_NODE_EU.toString())) {
                    mNode = "EU";
                }
            }
            entry.setServerNode(mNode);
            ApiClient.getInstance().thirdQueryAddxNode(entry, new HttpSubscriber<ServerNodeResponse>() {
                @Override
                public void doOnNext(ServerNodeResponse serverNodeResponse) {
                    // A negative result code counts as a server-side failure and stops the chain
                    // with "server error".
                    if (serverNodeResponse.getResult() < 0) {
                        LogUtils.d(TAG, "thirdQueryAddxNode---doOnNext---fail");
                        if (mAddxVideoContextInitCallBack != null) {
                            LogUtils.d(TAG, "mAddxVideoContextInitCallBack------fail");
                            mAddxVideoContextInitCallBack.fail("server error");
                        }
                    } else {
                        // A response with null data ends the chain here and is reported as fail.
                        if (serverNodeResponse != null && serverNodeResponse.data != null) {
                            // These values are read by initBaseServiceWhenThrid once account info
                            // arrives; the support host and ids are also saved to shared
                            // preferences.
                            mAppConfig.appId = serverNodeResponse.data.appId;
                            mAppConfig.clientId = serverNodeResponse.data.clientId;
                            mAppConfig.zendeskHost = serverNodeResponse.data.zendeskHost;
                            mAppConfig.countlyKey = serverNodeResponse.data.countlyKey;
                            mAppConfig.countlyServer = serverNodeResponse.data.countlyServer;
                            SharePreManager.getInstance(mContext).setZendeskInfo(serverNodeResponse.data.zendeskHost,
                                    serverNodeResponse.data.appId, serverNodeResponse.data.clientId);
                            // ApiClient's host is changed only for a non-empty node url, and this
                            // happens before the account request below is made.
                            if (!TextUtils.isEmpty(serverNodeResponse.data.nodeUrl)) {
                                ApiClient.getInstance().updateAPiHost(serverNodeResponse.data.nodeUrl);
                            }
                            ApiClient.getInstance().getAccountInfo(new HttpSubscriber<UserInfoResponse>() {
                                @Override
                                public void doOnNext(UserInfoResponse userInfoResponse) {
                                    if (userInfoResponse.getResult() < 0) {
                                        LogUtils.d(TAG, "getAccountInfo-----doOnNext-fail" );
                                        if (mAddxVideoContextInitCallBack != null) {
                                            LogUtils.d(TAG, "mAddxVideoContextInitCallBack------fail");
                                            mAddxVideoContextInitCallBack.fail("server error");
                                        }
                                    } else {
                                        // The user record is built from the response, but the
                                        // token is the one passed into initInternal; only the
                                        // token type comes from the server.
                                        UserBean userBean = new UserBean();
                                        userBean.setId(userInfoResponse.getData().getId());
                                        userBean.setName(userInfoResponse.getData().getName());
                                        userBean.setEmail(userInfoResponse.getData().getEmail());
                                        userBean.setPhone(userInfoResponse.getData().getPhone());
                                        TokenBean tokenBean = new TokenBean();
                                        tokenBean.setToken(token);
                                        tokenBean.setTokentype(userInfoResponse.getData().getToken().getTokentype());
                                        userBean.setToken(tokenBean);
                                        // The login is stored before tracking and support start,
                                        // and success reaches the callback only later, from
                                        // initBaseServiceWhenThrid.
                                        AddxOauth.onLoginSuccessSetInfo(mContext, userInfoResponse.getData().getAccount(), userBean);
                                        //userinfo 获取成功
                                        initBaseServiceWhenThrid();
                                        LogUtils.d(TAG, "mAddxVideoContextInitCallBack------success");
                                    }
                                }

                                // Transport errors are reported as "net error", which keeps them
                                // apart from negative result codes, which are reported as "server
                                // error".
                                @Override
                                public void doOnError(Throwable e) {
                                    LogUtils.d(TAG, "getAccountInfo---doOnError---fail");
                                    if (mAddxVideoContextInitCallBack != null) {
                                        LogUtils.d(TAG, "mAddxVideoContextInitCallBack------fail");
                                        mAddxVideoContextInitCallBack.fail("net error");
                                    }
                                }
                                //userinfo 获取失败
                                @Override
                                public void logoutWhenError(int result) {
                                    // Known result codes map to readable labels, so -1025 becomes
                                    // "TOKEN_MISSING"; any other code keeps "unkown". The same
                                    // label is shown as a toast and passed to the callback.
                                    String failServer = "unkown";
                                    switch (result) {
                                        case -1:
                                            failServer = "STATE_LOGIN_EXPIRE";
                                            break;
                                        case -1022:
                                            failServer = "NOT_LOGGED_IN";
                                            break;
                                        case -2:
                                            failServer = "STATE_LOGIN_OTHER_DEVICE";
                                            break;
                                        case -1025:
                                            failServer = "TOKEN_MISSING";
                                            break;
                                    }
                                    ToastUtils.showShort(failServer);
                                    if (mAddxVideoContextInitCallBack != null) {
                                        LogUtils.d(TAG, "mAddxVideoContextInitCallBack------fail");
                                        mAddxVideoContextInitCallBack.fail(failServer);
                                    }
                                }
                            });
                        } else if (mAddxVideoContextInitCallBack != null) {
                            LogUtils.d(TAG, "mAddxVideoContextInitCallBack------fail");
                            mAddxVideoContextInitCallBack.fail("server error");
                        }
                    }
                }
                //获取node失败
                @Override
                public void doOnError(Throwable e) {
                    LogUtils.d(TAG, "thirdQueryAddxNode----doOnError--fail");
                    if (mAddxVideoContextInitCallBack != null) {
                        LogUtils.d(TAG, "mAddxVideoContextInitCallBack------fail");
                        mAddxVideoContextInitCallBack.fail("net error");
                    }
                }
            });
        } else {
            // Non-third-party path: only tracking is started here, and the stored init callback is
            // not called.
            AddxTrack.getInstance().initInternal(mContext, mBuildEnv.toString(), mTenantId, mUserid,
                    mCountryNo);
        }
    }


    /**
     * Can be called after init to switch language: the value goes to ApiClient, is checked, is
     * saved as the supported locale and, in third-party mode, is also sent to the server.
     */
    public void setLanguage(Context context, String language) {
        ApiClient.getInstance().setmLanguage(language);
        checkLanguage(language);
        LanguageUtils.saveSupportLocale(context, LanguageUtils.SUPPORT_LANGUAGE.get(language));
        if (mIsThrid) {
            // Fire-and-forget request: it is subscribed on an io thread, and both the response and
            // any error are ignored.
            ApiClient.getInstance().updateLanguage(new LanguageEntry(language))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable e) {

                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {

                        }
                    });
        }
    }

    public String getCountryNo() {
        return mCountryNo;
    }

    /**
     * Only forwards the country to ApiClient; mCountryNo, and so getCountryNo, keep the old value,
     * which setLanguageAndCounttry is the method to change.
     */
    public void setCountryNo(String countryNo) {
        ApiClient.getInstance().setmCountryNo(countryNo);

    }

    /**
     * Accepts any key of LanguageUtils.SUPPORT_LANGUAGE, plus "he", which returns early whether or
     * not it is a key. A null language throws NullPointerException at the first equals call.
     */
    private void checkLanguage(String language) {
        if (language.equals("he")) {
            return;
        }

        if (TextUtils.isEmpty(language) || !LanguageUtils.SUPPORT_LANGUAGE.containsKey(language)) {
            Set<String> strs = LanguageUtils.SUPPORT_LANGUAGE.keySet();
            StringBuilder sb = new StringBuilder();
            for (String s : strs) {
                // The exception message lists every supported key with a space on each side, so
                // two keys yield "only support  a  b " style text.
                sb.append(" ").append(s).append(" ");
            }
            throw new IllegalArgumentException("only support " + sb.toString());
        }
    }

    /**
     * Configures the Countly analytics SDK so the listed features need consent, adds a custom
     * request header, and takes the server URL and app key from string resources.
     */
    private void initCountly() {
        HashMap<String, String> _customNetworkRequestHeaders = new HashMap<>();
        _customNetworkRequestHeaders.put("addx", "addx");

        String[] _consentFeatures =
                new String[] {
                        "push",
                        "sessions",
                        "location",
                        "attribution",
                        "crashes",
                        "events",
                        "star-rating",
                        "users",
                        "views",
                };

        CountlyConfig _countlyConfig =
                new CountlyConfig()
                        .setContext(mContext)
                        .setServerURL(mContext.getString(R.string.countlyServer))
                        .setAppKey(mContext.getString(R.string.countlyKey))
                        .setIdMode(DeviceId.Type.OPEN_UDID)
                        .enableCrashReporting()
                        .setLoggingEnabled(false)
                        .enableCrashReporting()
                        .setAutoTrackingUseShortName(true)
                        .setRequiresConsent(true)
                        .setConsentEnabled(_consentFeatures)
                        .addCustomNetworkRequestHeaders(_customNetworkRequestHeaders)
                        .setPushIntentAddMetadata(true)
                        .setRemoteConfigAutomaticDownload(
                                true,
                                error -> {
                                    if (error == null) {
                                        LogUtils.d("Countly", "Automatic remote config download has completed");
                                    } else {
                                        LogUtils.d(
                                                "Countly", "Automatic remote config download encountered a problem, " + error);
                                    }
                                })
                        .setRemoteConfigAutomaticDownload(true, null);
        // Initialises the shared Countly instance, so this configuration applies to the whole
        // process.
        Countly.sharedInstance().init(_countlyConfig);
    }

    /**
     * This relies on mAppConfig having been filled from the node response first. A request error
     * leaves the callback uncalled.
     */
    private void initBaseServiceWhenThrid() {
        // Tracking starts with the analytics key and server from the node response, and the
        // support token is requested after that.
        AddxTrack.getInstance().init(mContext, mBuildEnv.toString(), mTenantId, mUserid, mCountryNo, mAppConfig.countlyKey, mAppConfig.countlyServer);
        ApiClient.getInstance().getZendeskToken(new BaseEntry(), new HttpSubscriber<ZenDeskResponse>() {
            @Override
            public void doOnNext(ZenDeskResponse zenDeskResponse) {
                // A negative result fails the init. Otherwise the token, together with the stored
                // host and ids, sets up the support SDK for a non-anonymous user, and only then is
                // success reported.
                if (zenDeskResponse.getResult() < 0) {
                    if (mAddxVideoContextInitCallBack != null) {
                        mAddxVideoContextInitCallBack.fail("server error");
                    }
                } else {
                    ZenDeskConfig config = new ZenDeskConfig();
                    config.setAnonymous(false);
                    config.setAppId(mAppConfig.appId);
                    config.setClientId(mAppConfig.clientId);
                    config.setToken(zenDeskResponse.getData());
                    config.setUrl(mAppConfig.zendeskHost);
                    ZendeskManager.getInstance().initZendeskSdk(config);
                    LogUtils.d("zendesk", "init success");
                    if (mAddxVideoContextInitCallBack != null) {
                        mAddxVideoContextInitCallBack.success();
                    }
                }
            }

            //获取token失败
            @Override
            public void doOnError(Throwable e) {
                super.doOnError(e);
            }
        });
    }

    /**
     * 初始化Addx相关,如果不传，默认为生产环境
     *
     * @param context             当前application
     * @param tenantId            传递自身商家ID，非AddxVideoSDK提供的商家ID
     * @param locale              当前语言(商家方)
     * @param buildEnv            环境(商家方)
     * @param addxNode            服务器(商家方)
     * @param token               token(商家方)
     * @param callBack            回调初始化成功与否
     */
    public void initA4xSdk(Context context, String tenantId, Locale locale, BuildEnv buildEnv, AddxNode addxNode, String token, AddxVideoContextInitCallBack callBack) {
        // Splits the Locale into its language and country codes, so a Locale built from "en" and
        // "US" passes "en" and "US".
        initA4xSdk(context, tenantId, locale.getLanguage(), locale.getCountry(), buildEnv, addxNode, token, callBack);
    }

    /**
     * 初始化Addx相关,如果不传，默认为生产环境
     *
     * @param context             当前application
     * @param tenantId            传递自身商家ID，非AddxVideoSDK提供的商家ID
     * @param language            当前语言(商家方)
     * @param countryNo           国家代码(商家方)
     * @param buildEnv            环境(商家方)
     * @param addxNode            服务器(商家方)
     * @param token               token(商家方)
     * @param callBack            回调初始化成功与否
     */
    public void initA4xSdk(Context context, String tenantId, String language, String countryNo, BuildEnv buildEnv, AddxNode addxNode, String token, AddxVideoContextInitCallBack callBack) {
        // Passes null for the support flag, so initInternal chooses the default from third-party
        // mode.
        initA4xSdk(context, tenantId, language, countryNo, buildEnv, addxNode, token, null, callBack);
    }

    /**
     * 初始化Addx相关,如果不传，默认为生产环境
     *
     * @param context             当前application
     * @param tenantId            传递自身商家ID，非AddxVideoSDK提供的商家ID
     * @param language            当前语言(商家方)
     * @param countryNo           国家代码(商家方)
     * @param EnableZendeskSDK    是否需要使用zendesk相关服务功能
     * @param buildEnv            环境(商家方)
     * @param addxNode            服务器(商家方)
     * @param token               token(商家方)
     * @param callBack            回调初始化成功与否
     */
    public void initA4xSdk(Context context, String tenantId, String language, String countryNo, BuildEnv buildEnv, AddxNode addxNode, String token, Boolean EnableZendeskSDK, AddxVideoContextInitCallBack callBack) {
        // Must be set before initInternal runs, because initInternal reads it to choose the
        // node-lookup path and the support default.
        mIsThrid = true;
        // A listed node overrides the given environment: production nodes give PROD and staging
        // nodes give STAGING. With no node, the given environment is used, or PROD if that is null
        // as well.
        BuildEnv _buildEnv = BuildEnv.PROD;
        if (buildEnv != null) {
            _buildEnv = buildEnv;
        }
        if (addxNode != null) {
            switch (addxNode) {
                case PROD_NODE_CN:
                case PROD_NODE_US:
                case PROD_NODE_EU:
                    _buildEnv = BuildEnv.PROD;
                    break;

                case STRAGE_NODE_CN:
                case STRAGE_NODE_US:
                case STRAGE_NODE_EU:
                    _buildEnv = BuildEnv.STAGING;
                    break;
            }
        }
        // A null node becomes a null url, which leaves mNode unchanged in initInternal.
        initInternal(context, addxNode == null ? null : addxNode.toString(), _buildEnv, tenantId, language, countryNo, token, EnableZendeskSDK, callBack);
    }

    /**
     * 重置Addx相关对象
     */
    public void releaseA4xSdk() {
        // Restores the constructor defaults, and also clears third-party mode, the app config and
        // the callback; mNode, mContext, the support flag and the activity-theme flag keep their
        // values.
        mBuildEnv = BuildEnv.STAGING;
        mLanguage = "unknow";
        mCountryNo = "unknow";
        mTenantId = "unknow";
        mUserid = 0;
        mIsThrid = false;
        mAppConfig = new AppConfig();
        mAddxVideoContextInitCallBack = null;
        ApiClient.getInstance().reset();
    }

    /**
     * toString gives the server-side name, not the constant name; for example PROD prints as
     * "prod-k8s".
     */
    public enum BuildEnv {
        TEST("test"),
        STAGING("staging"),
        PROD("prod-k8s");
        private String mEnv;

        BuildEnv(String env) {
            mEnv = env;
        }

        /**
         * Compares case-insensitively against the server-side names, so "Staging" gives STAGING
         * and "TEST" gives TEST; anything else, including null or "prod-k8s", gives PROD.
         */
        public static BuildEnv parseEnv(String envString) {
            if (BuildEnv.STAGING.toString().equalsIgnoreCase(envString)) {
                return BuildEnv.STAGING;
            } else if (BuildEnv.TEST.toString().equalsIgnoreCase(envString)) {
                return BuildEnv.TEST;
            }
            return BuildEnv.PROD;

        }

        @Override
        public String toString() {
            return mEnv;
        }
    }

    /**
     * Returns the live object. Because release replaces it instead of clearing it, a reference
     * taken before releaseA4xSdk still holds the old values.
     */
    public AppConfig getmAppConfig() {
        return mAppConfig;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    public Context getmContext() {
        return mContext;
    }

    public String getmNode() {
        return mNode;
    }

    /**
     * Returns the server-side name, such as "staging", not the enum constant name.
     */
    public String getBuildEnv() {
        return this.mBuildEnv.toString();
    }

    /**
     * Also copies the value into AddxTrack, so later tracking uses the new tenant.
     */
    public void setmTenantId(String mTenantId) {
        this.mTenantId = mTenantId;
        AddxTrack.getInstance().mFlavor = this.mTenantId;
    }

    public void setEnableSetActivitystyle(boolean enable) {
        mEnableSetActivityTheme = enable;
    }

    public boolean getEnableSetActivitytyle() {
        return mEnableSetActivityTheme;
    }

    public String getmTenantId() {
        return mTenantId;
    }

    /**
     * Also copies the id into AddxTrack, so tracking stays in step with this field.
     */
    public void setmUserid(int mUserid) {
        this.mUserid = mUserid;
        AddxTrack.getInstance().mUserid = this.mUserid;
    }

    public int getmUserid() {
        return mUserid;
    }

    public boolean getmIsThrid() {
        return mIsThrid;
    }

    public boolean isZendeskSDKEnable() {
        return mEnableZendeskSDK;
    }

    /**
     * Updates the two fields and the tracking country but does not touch ApiClient; setLanguage
     * and setCountryNo are what update ApiClient.
     */
    public void setLanguageAndCounttry(String language, String country) {
        mLanguage = language;
        mCountryNo = country;
        AddxTrack.getInstance().mCountry = mCountryNo;
    }

    private void initLogUtils() {
        LocalDebugLog.install(mContext);
        // Production filters console logging to INFO and above; test and staging show VERBOSE.
        int level = mBuildEnv.equals(BuildEnv.PROD) ? Log.INFO : Log.VERBOSE;
        LogUtils.init(mContext);
        // Writing logs to file is switched off, but the directory, seven-day retention and
        // environment-based file prefix are still set.
        LogUtils.getConfig()
                .setLog2FileSwitch(false)
                .setBorderSwitch(false)
                .setLogHeadSwitch(false)
                .setDir(DirManager.getInstance().getLogPath())
                .setSaveDays(7)
                .setConsoleFilter(level)
                .setFilePrefix(mBuildEnv.toString());
    }

    private void resetBaseService() {
    }


}
