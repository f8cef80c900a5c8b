package com.ai.addxbase.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.WiFiBean;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/** The app's own preferences: remembered sign-in, help-desk settings and UI flags. */
public final class SharePreManager {
    private static final String NAME = "addx_share_pre";
    private static final String KEY_ACCOUNT = "KEY_REMEMBER_ACCOUNT";
    private static final String KEY_PASSWORD = "KEY_REMEMBER_PASSWORD";
    private static final String KEY_SHOW_NETWORK_DIALOG = "KEY_SHOW_NETWORK_DIALOG";
    private static final String KEY_ZENDESK_URL = "KEY_ZENDESK_URL";
    private static final String KEY_ZENDESK_APP_ID = "KEY_ZENDESK_APP_ID";
    private static final String KEY_ZENDESK_CLIENT_ID = "KEY_ZENDESK_CLIENT_ID";
    // library
    private static final String KEY_LIBRARY_MODE = "KEY_LIBRARY_MODE";
    private static final String KEY_LIBRARY_GUIDE_SHOWN = "KEY_LIBRARY_GUIDE_SHOWN";
    private static final String KEY_IS_USER_VIP = "KEY_IS_USER_VIP";

    private static volatile SharePreManager sInstance;
    private final Context appContext;
    private final SharedPreferences sp;

    private SharePreManager(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharePreManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        SharePreManager instance = sInstance;
        if (instance == null || instance.appContext != appContext) {
            synchronized (SharePreManager.class) {
                instance = sInstance;
                if (instance == null || instance.appContext != appContext) {
                    instance = new SharePreManager(appContext);
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    /** Remembers the account and password for the next sign-in ("" and "" forget them). */
    public void setAccountPassword(String account, String password) {
        sp.edit().putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password).apply();
    }

    /** The remembered account and password; both "" when none is remembered. */
    public Pair<String, String> getAccountPassword() {
        return new Pair<>(sp.getString(KEY_ACCOUNT, ""), sp.getString(KEY_PASSWORD, ""));
    }

    /** Whether playing video over mobile data should first ask the user. */
    public void setShowNetworkDialog(boolean show) {
        sp.edit().putBoolean(KEY_SHOW_NETWORK_DIALOG, show).apply();
    }

    public boolean showNetworkDialog() {
        return sp.getBoolean(KEY_SHOW_NETWORK_DIALOG, true);
    }

    public void setZendeskInfo(String url, String appId, String clientId) {
        sp.edit().putString(KEY_ZENDESK_URL, url)
                .putString(KEY_ZENDESK_APP_ID, appId)
                .putString(KEY_ZENDESK_CLIENT_ID, clientId)
                .apply();
    }

    public String getZendeskUrl() {
        return sp.getString(KEY_ZENDESK_URL, "");
    }

    public String getZendeskAppid() {
        return sp.getString(KEY_ZENDESK_APP_ID, "");
    }

    public String getZendeskClientid() {
        return sp.getString(KEY_ZENDESK_CLIENT_ID, "");
    }

    // ---- live video: one-time guides and the live resolution

    private static final String KEY_SHOW_PRELOCATION_GUIDE = "KEY_SHOW_PRELOCATION_GUIDE";
    private static final String KEY_SHOW_SPORT_TRACK_GUIDE = "KEY_SHOW_SPORT_TRACK_GUIDE";

    /** Whether the preset-position guide is still to be shown (once). */
    public boolean shouldShowPrelocationGuide() {
        return sp.getBoolean(KEY_SHOW_PRELOCATION_GUIDE, true);
    }

    public void setShowPreLocationGuide(boolean show) {
        sp.edit().putBoolean(KEY_SHOW_PRELOCATION_GUIDE, show).apply();
    }

    /** Whether the motion-tracking guide is still to be shown (once). */
    public boolean shouldShowSportTrackGuide() {
        return sp.getBoolean(KEY_SHOW_SPORT_TRACK_GUIDE, true);
    }

    public void setShouldShowSportTrackGuide(boolean show) {
        sp.edit().putBoolean(KEY_SHOW_SPORT_TRACK_GUIDE, show).apply();
    }

    /** The live resolution chosen for a camera (kept by VideoSharePreManager). */
    public com.ai.addx.model.Ratio getLiveRatio(com.ai.addx.model.DeviceBean bean) {
        return com.ai.addxvideo.addxvideoplay.VideoSharePreManager.getInstance(appContext).getLiveRatio(bean);
    }

    /** Whether the chosen live resolution is HD or better. */
    public boolean getLiveRatioHd(com.ai.addx.model.DeviceBean bean) {
        com.ai.addx.model.Ratio ratio = getLiveRatio(bean);
        return ratio != com.ai.addx.model.Ratio.AUTO && ratio.getWight() >= com.ai.addx.model.Ratio.P1080.getWight();
    }

    // ---- library ----

    /** The library list's mode: 0 one row per recording, 1 one row per event. */
    public void setLibraryMode(int mode) {
        sp.edit().putInt(KEY_LIBRARY_MODE, mode).apply();
    }

    public int getLibraryMode() {
        return sp.getInt(KEY_LIBRARY_MODE, 0);
    }

    /** True until the library's first-run guide has been shown. */
    public boolean getIsFirstMode() {
        return !sp.getBoolean(KEY_LIBRARY_GUIDE_SHOWN, false);
    }

    /** The first-run guide has been shown. */
    public void setIsFirstMode() {
        sp.edit().putBoolean(KEY_LIBRARY_GUIDE_SHOWN, true).apply();
    }


    // ---- pay: the plan flags the cloud last gave, and the plan popups shown ----

    private static final String KEY_IS_USER_VIP_TIER_RECEIVE = "KEY_IS_USER_VIP_TIER_RECEIVE";
    private static final String KEY_BUY_REMINDER_OFF_DAY = "KEY_BUY_REMINDER_OFF_DAY";
    private static final String KEY_SHOWN_VIP_CHANGE = "KEY_SHOWN_VIP_CHANGE";

    // ---- bind: remembered Wi-Fi networks ----

    private static final String KEY_SAVED_WIFI = "KEY_SAVED_WIFI";
    private static final String KEY_SHOULD_SAVE_WIFI = "KEY_SHOULD_SAVE_WIFI";
    private static final String KEY_SKIP_BIND_OTA_PAGE = "KEY_SKIP_BIND_OTA_PAGE";

    /** Whether a network a camera was bound to is remembered (name and password). */
    public boolean shouldSaveWifi() {
        return sp.getBoolean(KEY_SHOULD_SAVE_WIFI, true);
    }

    public void setShouldSaveWifi(boolean save) {
        sp.edit().putBoolean(KEY_SHOULD_SAVE_WIFI, save).apply();
    }

    /** The remembered networks, the last saved first. */
    public List<WiFiBean> getSavedWifiList() {
        String json = sp.getString(KEY_SAVED_WIFI, null);
        List<WiFiBean> list = json == null ? null : JSON.parseArray(json, WiFiBean.class);
        return list == null ? new ArrayList<>() : list;
    }

    /** Remembers the network (replacing one of the same name), or forgets it when delete is true. */
    public void saveOrDeleteWifi(WiFiBean wifi, boolean delete) {
        List<WiFiBean> list = getSavedWifiList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).ssid != null && list.get(i).ssid.equals(wifi.ssid)) {
                list.remove(i);
            }
        }
        if (!delete) {
            WiFiBean saved = new WiFiBean();
            saved.ssid = wifi.ssid;
            saved.password = wifi.password;
            list.add(0, saved);
        }
        sp.edit().putString(KEY_SAVED_WIFI, JSON.toJSONString(list)).apply();
    }

    /** Whether the firmware-update offer after binding a camera is skipped. */
    public boolean shouldSkipBindOtaPage() {
        return sp.getBoolean(KEY_SKIP_BIND_OTA_PAGE, false);
    }

    // ---- bind: the saved bind error log (UpLoadBleLogWorker uploads it) ----

    private static final String KEY_BIND_ERROR_INFO = "KEY_BIND_ERROR_INFO";

    /** The saved bind error log, or null when none is saved. */
    public String getBindErrorInfo() {
        return sp.getString(KEY_BIND_ERROR_INFO, null);
    }

    /** Saves the bind error log (null forgets it). */
    public void setBindErrorInfo(String info) {
        sp.edit().putString(KEY_BIND_ERROR_INFO, info).apply();
    }

    // ---- settings ----

    private static final String KEY_HIDE_DELETE_DEVICE = "KEY_HIDE_DELETE_DEVICE";
    private static final String KEY_PACKAGE_DETECTION_SHOWED = "KEY_PACKAGE_DETECTION_SHOWED";

    /** Whether the signed-in user has a paid plan, as the cloud last said. */
    public boolean isUserVip() {
        return sp.getBoolean(KEY_IS_USER_VIP, false);
    }

    public void setIsUserVip(boolean vip) {
        sp.edit().putBoolean(KEY_IS_USER_VIP, vip).apply();
    }

    /** A VIP user, or a camera with its own plan. */
    public boolean isVipUserOrDevice(DeviceBean deviceBean) {
        return sp.getBoolean(KEY_IS_USER_VIP, false) || (deviceBean != null && deviceBean.isDeviceVip());
    }

    /** Whether the user has claimed the free plan, as the cloud last said. */
    public boolean isUserVipTierReceive() {
        return sp.getBoolean(KEY_IS_USER_VIP_TIER_RECEIVE, false);
    }

    public void setIsUserVipTierReceive(boolean received) {
        sp.edit().putBoolean(KEY_IS_USER_VIP_TIER_RECEIVE, received).apply();
    }

    /** Whether the buy reminder may show: not after "don't remind me" on the same day. */
    public boolean shouldShownOverDay() {
        return !today().equals(sp.getString(KEY_BUY_REMINDER_OFF_DAY, ""));
    }

    /** shown true: no more buy reminders today. */
    public void setShownOverDay(boolean shown) {
        sp.edit().putString(KEY_BUY_REMINDER_OFF_DAY, shown ? today() : "").apply();
    }

    /** Whether the plan-change popup may show: only until the user has answered it once. */
    public boolean shouldShownProtection() {
        return !sp.getBoolean(KEY_SHOWN_VIP_CHANGE, false);
    }

    public void setShownVipChange(boolean shown) {
        sp.edit().putBoolean(KEY_SHOWN_VIP_CHANGE, shown).apply();
    }

    // ---- push ----

    /** Whether the user lets the app post notifications (on until turned off). */
    public boolean getNotifySwitch() {
        return sp.getBoolean("KEY_NOTIFY_SWITCH", true);
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    /** A developer switch (About page) that hides "delete device" in the device settings. */
    public boolean shouldHideDeleteDeviceFuntion() {
        return sp.getBoolean(KEY_HIDE_DELETE_DEVICE, false);
    }

    public void setHideDeleteDeviceFuntion(boolean hide) {
        sp.edit().putBoolean(KEY_HIDE_DELETE_DEVICE, hide).apply();
    }

    /** Whether the package-detection explanation was shown once already. */
    public boolean isPackageDetectionShowed() {
        return sp.getBoolean(KEY_PACKAGE_DETECTION_SHOWED, false);
    }

    public void setPackageDetectionShowed(boolean showed) {
        sp.edit().putBoolean(KEY_PACKAGE_DETECTION_SHOWED, showed).apply();
    }

    // ---- help: voice-assistant linkage ----
    private static final String KEY_ALEXA_NOTIFICATION = "KEY_ALEXA_NOTIFICATION";
    private static final String KEY_AUTHORIZATION = "KEY_AUTHORIZATION";

    public void setAppAlexaNotification(boolean show) {
        sp.edit().putBoolean(KEY_ALEXA_NOTIFICATION, show).apply();
    }

    /** An assistant's link request (its consent link) that waits for the user to sign in; null when none. */
    public String getAuthorization() {
        return sp.getString(KEY_AUTHORIZATION, null);
    }

    public void setAuthorization(android.net.Uri link) {
        if (link == null) {
            sp.edit().remove(KEY_AUTHORIZATION).apply();
        } else {
            sp.edit().putString(KEY_AUTHORIZATION, link.toString()).apply();
        }
    }

    // ---- home ----

    private static final String KEY_FIRST_OPEN = "KEY_HOME_FIRST_OPEN";
    private static final String KEY_LINKAGE_SHOW = "KEY_APP_LINKAGE_SHOW";

    /** True once the home screen's first-start guide (notifications) was offered. */
    public boolean getIsFirstOpen() {
        return sp.getBoolean(KEY_FIRST_OPEN, false);
    }

    public void setIsFirstOpen() {
        sp.edit().putBoolean(KEY_FIRST_OPEN, true).apply();
    }

    /** Whether the Alexa-link prompt may still be shown (until the user closes it). */
    public boolean getAppAlexaNotification() {
        return sp.getBoolean(KEY_ALEXA_NOTIFICATION, true);
    }

    /** Whether the user's cameras are linked to a voice assistant (as the cloud last said). */
    public boolean getAppLinkageShow() {
        return sp.getBoolean(KEY_LINKAGE_SHOW, false);
    }

    public void setAppLinkageShow(boolean show) {
        sp.edit().putBoolean(KEY_LINKAGE_SHOW, show).apply();
    }

    public void setSkipBindOtaPage(boolean skip) {
        sp.edit().putBoolean(KEY_SKIP_BIND_OTA_PAGE, skip).apply();
    }

    // ---- zones ----

    private static final String KEY_FIRST_OPEN_PACKAGE = "KEY_FIRST_OPEN_PACKAGE";

    /** Whether the package-detection guide was opened once by its switch (later toggles send the change). */
    public boolean getFirstOpenPackage() {
        return sp.getBoolean(KEY_FIRST_OPEN_PACKAGE, false);
    }

    public void setFirstOpenPackage(boolean opened) {
        sp.edit().putBoolean(KEY_FIRST_OPEN_PACKAGE, opened).apply();
    }
}
