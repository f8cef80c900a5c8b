/*
 * Sends app analytics through two channels: Countly (a third-party analytics SDK) and the app's
 * own backend reporting API. The static get() syncs the current user id into Countly's user data
 * before returning the shared CountlyTrackManager. getBackEndTrackManager() hands out the shared
 * BackEndTrackManager, whose methods each build or take one report entry and send it through
 * ApiClient on RxJava's io scheduler. Those methods log the outcome and return nothing. The nested
 * interfaces only hold constants: event name and code pairs, and player name strings, for callers
 * to pass into tracking calls.
 */
package com.ai.addxvideo.track.other;

import android.util.Pair;

import com.belvovia.common.rxjava.BaseSubscriber;
import com.belvovia.common.utils.LogUtils;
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
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxnet.ApiClient;
import com.ai.addxvideo.track.AddxTrack;
import com.ai.addxvideo.track.CountlyTrackManager;

import java.util.HashMap;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import rx.schedulers.Schedulers;

/**
 * Holds one instance of each tracker in static fields, so every caller shares the same two objects
 * for the life of the process.
 */
public class TrackManager {

    /**
     * Log tag for every success and error line written by BackEndTrackManager's callbacks.
     */
    private static final String TAG = "TrackManager";

    /**
     * Created once when the class is initialised and returned unchanged by
     * getBackEndTrackManager(); it holds no fields, so sharing it across threads leaves no state
     * to guard.
     */
    private static final BackEndTrackManager backEndTrackManager = new BackEndTrackManager();
    /**
     * Shared Countly tracker handed out by get(); only get() touches Countly user data before
     * returning it.
     */
    private static final CountlyTrackManager countlyTrackManager = new CountlyTrackManager();
    /**
     * Returns the shared Countly tracker after making sure Countly's user profile carries the
     * current user id. The user-data write runs only when Countly is initialised and the id
     * differs from the last one pushed, or nothing has been pushed yet. Example: first call with
     * id 42 finds countlyUserId -100, so it pushes "42" and stores 42. A second call with 42 skips
     * the push. A later call with 57 pushes again. The tracker is returned whether or not the push
     * happened.
     */
    public static CountlyTrackManager get() {
        // The id is read before the lock is taken, so two threads can compare different ids. Each
        // one still runs its own check and write under the lock.
        int id = AddxTrack.getInstance().mUserid;
        // Locking on the CountlyTrackManager class object makes the compare, write and store of
        // countlyUserId one step. Without it, two threads could both see a changed id and push
        // twice. Any other code that locks on the same class object also contends for this lock.
        synchronized (CountlyTrackManager.class) {
            // While Countly is not initialised nothing is written and countlyUserId keeps its old
            // value. The push is therefore retried on the first call after initialisation, not
            // lost.
            if (Countly.sharedInstance().isInitialized()) {
                // The second test forces a push when no id has been stored yet. It also covers the
                // case where the current id itself equals -100, in which case the first test alone
                // would be false.
                if (countlyUserId != id || countlyUserId == -100) {
                    // The id is stored as a decimal string, built by concatenation, under the
                    // custom property "userId", replacing any earlier value.
                    Countly.userData.setProperty("userId", id + "");
                    // Adds the id to the "userIds" array property only if it is not already there,
                    // so the array records every user seen on this install without repeats.
                    Countly.userData.pushUniqueValue("userIds", id + "");
                    // Countly queues user-data edits locally; save() submits them, so without this
                    // call the two changes above would not be sent.
                    Countly.userData.save();
                    // Stored only after the save, so a later call with the same id skips the
                    // write. If any earlier line throws, the field keeps its old value and the
                    // next call tries again.
                    countlyUserId = id;
                }
            }
        }
        // The same object is returned on every call. The id sync above is a side effect, not a
        // condition for getting the tracker.
        return countlyTrackManager;
    }

    /**
     * Sentinel meaning no user id has been pushed to Countly yet. get() replaces it with the real
     * id after its first successful write.
     */
    private static int countlyUserId = -100;

    /**
     * Plain accessor. Unlike get(), it performs no user-id sync, so backend reports carry only
     * what their entries hold.
     */
    public static BackEndTrackManager getBackEndTrackManager() {
        return backEndTrackManager;
    }

    /**
     * Constants pairing an event name (first) with a string code (second) for screen-display and
     * button events. Fields declared in an interface are implicitly public, static and final, so
     * callers read them as Bind.X without any instance. Several entries share one code, so the
     * code alone does not identify a single event.
     */
    public interface Bind {
        // <editor-fold defaultstate="collapsed" desc="首页btn开始">

        Pair<String, String> HOME_ADDCAMERA_CLICK = new Pair<>("home_addCamera_click", "00_10_01");
        /**
         * Both home-screen entries share the same code prefix and differ only in the last segment.
         */
        Pair<String, String> HOME_ADDSHAREDCAMERA_CLICK = new Pair<>("home_addSharedCamera_click", "00_10_02");

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="设置btn开始">

        Pair<String, String> SETTING_WIFI_CHANGE_CLICK = new Pair<>("setting_wifi_change_click", "10_00_02");

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="显示对应的blind事件">
        Pair<String, String> ADDCAMERA_BOOTUP_SHOW = new Pair<>("addCamera_bootup_show", "00_00_00");

        /**
         * The setwifi entries form one group: the show event and three actions on that screen,
         * numbered 01 to 04 in their last code segment.
         */
        Pair<String, String> ADDCAMERA_SETWIFI_SHOW = new Pair<>("addCamera_setwifi_show", "00_00_01");
        Pair<String, String> ADDCAMERA_SETWIFI_MORE_CLICK = new Pair<>("addCamera_setwifi_more_click", "00_00_02");
        Pair<String, String> ADDCAMERA_SETWIFI_SAVEWIFI_EXPLAIN_CLICK = new Pair<>("addCamera_setwifi_saveWifi_explain_click", "00_00_03");
        Pair<String, String> ADDCAMERA_SETWIFI_OLDWIFI_DELETE = new Pair<>("addCamera_setwifi_oldWifi_delete", "00_00_04");

        /**
         * QR-code screen events: shown, succeeded, and the click after a failure, numbered 01 to
         * 03 in the last segment.
         */
        Pair<String, String> ADDCAMERA_QRCODE_SHOW = new Pair<>("addCamera_QRcode_show", "00_01_01");
        Pair<String, String> ADDCAMERA_QRCODE_SUCCEED = new Pair<>("addCamera_QRcode_succeed", "00_01_02");
        Pair<String, String> ADDCAMERA_QRCODE_FAILED_CLICK = new Pair<>("addCamera_QRcode_failed_click", "00_01_03");

        /**
         * Each of these pairs is built once when the interface is initialised and then shared by
         * every caller.
         */
        Pair<String, String> ADDCAMERA_CONNECTING_SHOW = new Pair<>("addCamera_connecting_show", "00_03_01");

        Pair<String, String> ADDCAMERA_FAILED_SHOW = new Pair<>("addCamera_failed_show", "00_04_01");

        Pair<String, String> ADDCAMERA_SCANCAMCODE_SHOW = new Pair<>("addCamera_scanCamCode_show", "00_05_01");

        Pair<String, String> ADDCAMERA_CAMUPGRADE_SHOW = new Pair<>("addCamera_CamUpgrade_show", "00_04_01");

        Pair<String, String> ADDCAMERA_SCANCAMCODE_GUIDE_SHOW = new Pair<>("addCamera_scanCamCode_guide_show", "00_04_01");

        Pair<String, String> ADDCAMERA_EDITINFO_SHOW = new Pair<>("addCamera_editInfo_show", "00_04_01");

        Pair<String, String> ADDCAMERA_DINGDONG_SHOW = new Pair<>("addCamera_dingDong_show", "00_04_01");

        Pair<String, String> ADDCAMERA_DINGDONGDETAIL_SHOW = new Pair<>("addCamera_dingDongDetail_show", "00_04_01");

        /**
         * These last two entries use a different leading code segment from the add-camera entries
         * above them, despite the shared name prefix.
         */
        Pair<String, String> ADDCAMERA_SIGNALDETECTION_SHOW = new Pair<>("addCamera_signalDetection_show", "08_01_02");

        Pair<String, String> ADDCAMERA_SELECT_AP_SHOW = new Pair<>("addCamera_select_ap_show", "08_01_03");
        // </editor-fold>
    }

    /**
     * Constants for dialog, live-view, subscription, remote-control and video-library events, in
     * the same (name, code) form as Bind. Some names here repeat a screen from Bind with an
     * "_open" suffix. Codes can collide with Bind entries, so callers must pick by constant, not
     * by code.
     */
    public interface EventPair {

        // <editor-fold defaultstate="collapsed" desc="打开弹窗的事件">
        Pair<String, String> ADDCAMERA_SETWIFI_OPEN = new Pair<>("addCamera_setwifi_open", "00_00_01");
        /**
         * The open events reuse the codes of the matching show events in Bind, such as 00_01_01
         * for the QR-code screen.
         */
        Pair<String, String> ADDCAMERA_QRCODE_OPEN = new Pair<>("addCamera_QRcode_open", "00_01_01");
        Pair<String, String> ADDCAMERA_HELP_OPEN = new Pair<>("addCamera_help_open", "00_02_01");
        Pair<String, String> ADDCAMERA_CONNECTING_OPEN = new Pair<>("addCamera_connecting_open", "00_03_01");
        Pair<String, String> ADDCAMERA_FAILED_OPEN = new Pair<>("addCamera_failed_open", "00_04_01");
        Pair<String, String> ADDCAMERA_SCANCAMCODE_OPEN = new Pair<>("addCamera_scanCamCode_open", "00_05_01");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="直播的一些操作事件">
        // 直播出现的问题
        Pair<String, String> LIVE_EVENT = new Pair<>("live_event", "01_00_01");
        // 直播报错
        Pair<String, String> LIVE_ERROR = new Pair<>("live_error", "01_00_99");
        // 点击重新连接
        Pair<String, String> LIVE_CLICK = new Pair<>("live_click", "01_00_02");
        // 点击重连按钮后后面会有反馈
        Pair<String, String> LIVE_RECONNECT_CLICK = new Pair<>("live_reconnect_click", "01_00_03");

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="订阅和购买的ActionName">
        /**
         * vip订阅购买弹框出现
         */
        Pair<String, String> VIP_DIALOG_SHOW = new Pair<>("vip_dialog_show", "05_01_01");
        /**
         * 点击不再提醒
         */
        Pair<String, String> VIP_DIALOG_NO_REMINDERS_CLICK = new Pair<>("vip_dialog_no_reminders_click", "05_01_02");
        /**
         * 点击免费
         */
        Pair<String, String> VIP_DIALOG_FREE_CLICK = new Pair<>("vip_dialog_free_click", "05_01_03");
        /**
         * 点击购买进入会员界面
         */
        Pair<String, String> VIPSERVER_INTRODUCTION_SHOW_FREE_CLICK = new Pair<>("vipServer_introduction_show_free_click", "05_01_04");
        /**
         * 点击免费办理购买代金卡
         */
        Pair<String, String> REDEEM_CODE_SHOW = new Pair<>("redeem_code_show", "00_00_00");
        /**
         * 会员服务介绍界面展示
         */
        Pair<String, String> VIPSERVER_INTRODUCTION_SHOW = new Pair<>("vipServer_introduction_show", "05_02_01");
        /**
         * 会员服务界面点击立即购买
         */
        Pair<String, String> VIPSERVER_INTRODUCTION_TOPAY_CLICK = new Pair<>("vipServer_introduction_toPay_click", "05_02_02");
        /**
         * 会员订阅商品界面展示
         */
        Pair<String, String> VIPSERVER_SUBSCRIPTION_SHOW = new Pair<>("vipServer_subscription_show", "05_01_03");
        /**
         * 会员订阅商品点击立即支付
         */
        Pair<String, String> VIPSERVER_SUBSCRIPTION_TOPAY_CLICK = new Pair<>("vipserver_subscription_topay_click", "05_01_04");
        /**
         * 订阅本地验证
         */
        Pair<String, String> VIPSERVER_LOCAL_TOPAY_VERIFY = new Pair<>("vipserver_local_topay_verify", "05_01_04");
        /**
         * 订阅购买失败
         */
        Pair<String, String> VIPSERVER_SUBSCRIPTION_TOPAY_ERROR = new Pair<>("vipServer_subscription_toPay_error", "05_01_05");

        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="运动轨迹的事件">
        Pair<String, String> SETTING_SPORTTRACK_SWITCH_CLICK = new Pair<>("setting_sportTrack_switch_click", "06_01_01");
        /**
         * The two sport-track entries above share a code prefix. The live remote-control switch
         * that follows uses the live-view prefix instead.
         */
        Pair<String, String> SETTING_SPORTTRACK_MODE_UPDATE = new Pair<>("setting_sporttrack_mode_update", "06_01_02");
        Pair<String, String> LIVE_REMOTECONTROL_SPORTTRACK_SWITCH_CLICK = new Pair<>("live_remoteControl_sportTrack_switch_click", "01_01_01");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="旋转摄像头的事件">
        Pair<String, String> LIVE_REMOTECONTROL_ROTATE = new Pair<>("live_remotecontrol_rotate", "01_03_01");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="预设点操作的事件">
        Pair<String, String> LIVE_REMOTECONTROL_SAVEPOINT_SHOW = new Pair<>("live_remoteControl_savePoint_show", "01_02_01");
        /**
         * Preset-point add, delete and rotate follow the show event in sequence, numbered 02 to
         * 04.
         */
        Pair<String, String> LIVE_REMOTECONTROL_SAVEPOINT_ADD = new Pair<>("live_remotecontrol_savepoint_add", "01_02_02");
        Pair<String, String> LIVE_REMOTECONTROL_SAVEPOINT_DELETE = new Pair<>("live_remotecontrol_savepoint_delete", "01_02_03");
        Pair<String, String> LIVE_REMOTECONTROL_SAVEPOINT_ROTATE = new Pair<>("live_remotecontrol_savepoint_rotate", "01_02_04");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="更多里面的事件">
        Pair<String, String> LIVE_RECORD_VIDEO = new Pair<>("live_record_video", "01_04_01");
        /**
         * The "more" menu actions in live view are numbered 01 to 07 in the last code segment, in
         * declaration order.
         */
        Pair<String, String> LIVE_SCREENSHOT = new Pair<>("live_screenshot", "01_04_02");
        Pair<String, String> LIVE_VOICE_CALLS = new Pair<>("live_voice_calls", "01_04_03");
        Pair<String, String> LIVE_ALARM_BELL = new Pair<>("live_alarm_bell", "01_04_04");
        Pair<String, String> LIVE_RESOLUTION_CHANGE = new Pair<>("live_resolution_change", "01_04_05");
        Pair<String, String> LIVE_MUTE_SWITCH_CLICK = new Pair<>("live_mute_switch_click", "01_04_06");
        Pair<String, String> LIVE_CAMERA_SETTING_CLICK = new Pair<>("live_camera_setting_click", "01_04_07");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="视频库相关事件">
        Pair<String, String> LIBRARY_VIDEOLIST_VIDEOPLAY = new Pair<>("library_videoList_videoPlay", "08_00_01");
        /**
         * Single-video download and selected (batch) download use different middle code segments.
         */
        Pair<String, String> LIBRARY_VIDEOLIST_VIDEODOWNLOAD = new Pair<>("library_videoList_videoDownload", "08_00_02");
        Pair<String, String> LIBRARY_VIDEOLIST_SELECTEDDOWNLOAD = new Pair<>("library_videoList_selectedDownload", "08_01_01");
        // </editor-fold>

    }

    /**
     * Player name strings. They are plain constants with no pairing code, and the interface has no
     * methods.
     */
    public interface PlayerName {
        /**
         * 主页播放器名称
         */
        String HOME_PLAYER = "home_player";
        /**
         * sdcard回放播放器名称
         */
        String SDCARD_PLAYBACK_PLAYER = "sdcard_playback_player";
        /**
         * 拆分播放器下的
         */
        String HOME_SPLIT_PLAYER = "home_split_player";
        /**
         * 运动轨迹回放的播放器
         */
        String ACTIVITY_ZONE_PLAYER = "activity_zone_player";

    }

    /**
     * Sends report entries to the backend. Each method hands one entry to a matching ApiClient
     * call, subscribes on RxJava's io scheduler and returns at once without a result. The outcome
     * reaches only the log: the error hook prints the stack trace and logs the message, and the
     * next hook logs the response's result code. Nothing is retried, and nothing is passed back to
     * the caller.
     */
    public static class BackEndTrackManager {
        /**
         * Report the completion of the message receiver
         *
         * @param entry model
         */
        public void reportReceiver(ReportPushEntry entry) {
            // The caller's entry is sent as given, with no null check here. Its message id is read
            // again inside both hooks for the log line.
            ApiClient.getInstance()
                    .reportPush(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        // Error hook of the subscriber: it only records the failure, and the
                        // report is not retried.
                        @Override
                        public void doOnError(Throwable t) {
                            // Stack trace goes to standard error, and the formatted line below
                            // goes to the app log under TAG.
                            t.printStackTrace();
                            // Uses %s for the throwable's message, which can be null.
                            LogUtils.df(TAG, "report push msgId=%s ,result=%s", entry.getMsgId(), t.getMessage());
                        }

                        // Next hook: receives the parsed backend response and logs its result code
                        // with the message id.
                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            // The result code is formatted with %d, so it is logged as an integer.
                            LogUtils.df(TAG, "report push msgId=%s ,result=%d", entry.getMsgId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * Report live-stream ticket acquisition results
         *
         * @param msgId
         * @param liveId
         * @param isSuccess
         */
        public void reportLiveGetWebRtcTicket(String msgId, String liveId, boolean isSuccess) {
            // Built from the message id, then the outcome flag and live id are set before the
            // entry reaches ApiClient, so the request carries all three.
            ReportGetWebRtcTicketEntry entry = new ReportGetWebRtcTicketEntry(msgId);
            entry.setSuccess(isSuccess);
            entry.setLiveId(liveId);
            // Same fire-and-forget pattern as reportReceiver: the subscription moves onto RxJava's
            // io scheduler, and this method returns before any response.
            ApiClient.getInstance()
                    .reportLiveGetWebRtcTicket(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        // The log lines in this method print the live id in the slot labelled
                        // msgId.
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveGetWebRtcTicket msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        // A response whose result code signals an error still arrives here, and it
                        // is only logged.
                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveGetWebRtcTicket msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * Report the success of live wss
         *
         * @param msgId
         * @param liveId
         */
        public void reportLiveWebSocketSuccess(String msgId, String liveId) {
            // Carries only the message id and live id; no error fields are set for the success
            // report.
            ReportWebSocketSuccessEntry entry = new ReportWebSocketSuccessEntry(msgId);
            entry.setLiveId(liveId);
            // Subscribed on the io scheduler; the captured entry is read again in both hooks for
            // logging.
            ApiClient.getInstance()
                    .reportLiveWebSocketSuccess(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveWebSocketSuccess msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveWebSocketSuccess msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * Report the failure of the live wss
         *
         * @param msgId
         * @param liveId
         * @param errorState
         * @param errorMsg
         */
        public void reportLiveWebSocketFail(String msgId, String liveId, String errorState, String errorMsg) {
            // Error state and message are copied as given, so null arguments reach the entry
            // unchanged.
            ReportWebSocketFailEntry entry = new ReportWebSocketFailEntry(msgId);
            entry.setLiveId(liveId);
            entry.setErrorState(errorState);
            entry.setErrorMsg(errorMsg);
            // The filled entry is sent through reportLiveWebSocketFail, and the method returns
            // immediately.
            ApiClient.getInstance()
                    .reportLiveWebSocketFail(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveWebSocketFail msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveWebSocketFail msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * Report P2P live success information
         *
         * @param msgId
         * @param liveId
         * @param liveWay
         * @param connectLog
         * @param params
         */
        public void reportLiveP2PLiveSuccess(String msgId, String liveId, String liveWay, String connectLog, HashMap<String, Object> params) {
            // Sets the four explicit arguments first, then copies optional details from params
            // onto the entry's public fields.
            ReportP2PLiveSuccessEntry entry = new ReportP2PLiveSuccessEntry(msgId);
            entry.setLiveId(liveId);
            entry.setLiveWay(liveWay);
            entry.setConnectLog(connectLog);
            // When params is null or empty, this block is skipped, and the optional fields keep
            // whatever the entry starts with.
            if (null != params && !params.isEmpty()) {
                // Each key is looked up. A missing key or a null value becomes the literal text
                // "null", and any other value is sent as its toString(). Example: a Boolean true
                // under current_is_fullscreen becomes "true".
                entry.live_player_type = params.get("live_player_type") == null ? "null" : params.get("live_player_type").toString();
                entry.stream_protocol = params.get("stream_protocol") == null ? "null" : params.get("stream_protocol").toString();
                entry.connect_device = params.get("connect_device") == null ? "null" : params.get("connect_device").toString();
                entry.current_is_fullscreen = params.get("current_is_fullscreen") == null ? "null" : params.get("current_is_fullscreen").toString();
                entry.live_result = params.get("live_result") == null ? "null" : params.get("live_result").toString();
                entry.retry_code = params.get("retry_code") == null ? "null" : params.get("retry_code").toString();
                entry.error_code = params.get("error_code") == null ? "null" : params.get("error_code").toString();
                entry.error_msg = params.get("error_msg") == null ? "null" : params.get("error_msg").toString();
                entry.download_speeds = params.get("download_speeds") == null ? "null" : params.get("download_speeds").toString();
                entry.connect_device_version = params.get("connect_device_version") == null ? "null" : params.get("connect_device_version").toString();
                entry.connect_device_model = params.get("connect_device_model") == null ? "null" : params.get("connect_device_model").toString();
                // wait_time is the only numeric field. A missing key gives 0, and otherwise the
                // value's text is parsed as a long, so 1500 or "1500" gives 1500. Text that is not
                // an integer throws NumberFormatException on the caller's thread, before any
                // request is made.
                entry.wait_time = params.get("wait_time") == null ? 0l : Long.parseLong(Objects.requireNonNull(params.get("wait_time")).toString());
                entry.is_p2p_channel_reconnect = params.get("is_p2p_channel_reconnect") == null ? "null" : params.get("is_p2p_channel_reconnect").toString();
                entry.p2p_connection_type = params.get("p2p_connection_type") == null ? "null" : params.get("p2p_connection_type").toString();
                entry.live_id = params.get("live_id") == null ? "null" : params.get("live_id").toString();
                entry.live_step = params.get("live_step") == null ? "null" : params.get("live_step").toString();
                // This assignment runs after setConnectLog above and reads the "connectLog" key
                // from params.
                entry.connectLog = params.get("connectLog") == null ? "null" : params.get("connectLog").toString();
                entry.stop_way = params.get("stop_way") == null ? "null" : params.get("stop_way").toString();
            }
            // The request is built only after all fields are filled, on the caller's thread; only
            // the subscription moves to the io scheduler.
            ApiClient.getInstance()
                    .reportLiveP2PLiveSuccess(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveP2PLiveSuccess msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveP2PLiveSuccess msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * Report P2P live failure information
         *
         * @param msgId
         * @param liveId
         * @param errorState
         * @param errorMsg
         * @param connectLog
         * @param params
         */
        public void reportLiveP2pLiveFail(String msgId, String liveId, String errorState, String errorMsg, String connectLog, HashMap<String, Object> params) {
            // Same construction as the P2P success report, plus the error state and error message
            // from the arguments.
            ReportP2PLiveFailEntry entry = new ReportP2PLiveFailEntry(msgId);
            entry.setLiveId(liveId);
            entry.setErrorState(errorState);
            entry.setErrorMsg(errorMsg);
            entry.setConnectLog(connectLog);
            // Optional fields follow the same rules as in reportLiveP2PLiveSuccess: missing or
            // null values become "null", and values are converted with toString().
            if (null != params && !params.isEmpty()) {
                entry.live_player_type = params.get("live_player_type") == null ? "null" : params.get("live_player_type").toString();
                entry.stream_protocol = params.get("stream_protocol") == null ? "null" : params.get("stream_protocol").toString();
                entry.connect_device = params.get("connect_device") == null ? "null" : params.get("connect_device").toString();
                entry.current_is_fullscreen = params.get("current_is_fullscreen") == null ? "null" : params.get("current_is_fullscreen").toString();
                entry.live_result = params.get("live_result") == null ? "null" : params.get("live_result").toString();
                entry.retry_code = params.get("retry_code") == null ? "null" : params.get("retry_code").toString();
                entry.error_code = params.get("error_code") == null ? "null" : params.get("error_code").toString();
                entry.error_msg = params.get("error_msg") == null ? "null" : params.get("error_msg").toString();
                entry.download_speeds = params.get("download_speeds") == null ? "null" : params.get("download_speeds").toString();
                entry.connect_device_version = params.get("connect_device_version") == null ? "null" : params.get("connect_device_version").toString();
                entry.connect_device_model = params.get("connect_device_model") == null ? "null" : params.get("connect_device_model").toString();
                // A non-numeric wait_time throws here, so the failure report itself is never sent.
                entry.wait_time = params.get("wait_time") == null ? 0l : Long.parseLong(Objects.requireNonNull(params.get("wait_time")).toString());
                entry.is_p2p_channel_reconnect = params.get("is_p2p_channel_reconnect") == null ? "null" : params.get("is_p2p_channel_reconnect").toString();
                entry.p2p_connection_type = params.get("p2p_connection_type") == null ? "null" : params.get("p2p_connection_type").toString();
                entry.live_id = params.get("live_id") == null ? "null" : params.get("live_id").toString();
                entry.live_step = params.get("live_step") == null ? "null" : params.get("live_step").toString();
                entry.connectLog = params.get("connectLog") == null ? "null" : params.get("connectLog").toString();
                entry.stop_way = params.get("stop_way") == null ? "null" : params.get("stop_way").toString();
            }
            // Sent through reportLiveP2pLiveFail. Errors from the request only reach the log.
            ApiClient.getInstance()
                    .reportLiveP2pLiveFail(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveP2pLiveFail msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveP2pLiveFail msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * p2p reports its end-of-time information
         *
         * @param msgId
         * @param liveId
         * @param endWay
         * @param connectLog
         */
        public void reportLiveP2PLiveEnd(String msgId, String liveId, String endWay, String connectLog) {
            // The end way and connect log are taken as plain strings from the caller and set
            // before sending.
            ReportP2PLiveEndEntry entry = new ReportP2PLiveEndEntry(msgId);
            entry.setLiveId(liveId);
            entry.setEndWay(endWay);
            entry.setConnectLog(connectLog);
            // Sends the end report through reportLiveP2PLiveEnd on the io scheduler, without
            // waiting for it.
            ApiClient.getInstance()
                    .reportLiveP2PLiveEnd(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveP2PLiveEnd msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveP2PLiveEnd msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * Report live-streaming p2p connection information
         *
         * @param msgId
         * @param liveId
         * @param connectLog
         */
        public void reportLiveP2PInfo(String msgId, String liveId, String connectLog) {
            // The smallest P2P report here: message id, live id and connection log only.
            ReportP2PInfoEntry entry = new ReportP2PInfoEntry(msgId);
            entry.setLiveId(liveId);
            entry.setConnectLog(connectLog);
            // Subscribed on the io scheduler; the two hooks log the outcome under TAG.
            ApiClient.getInstance()
                    .reportLiveP2PInfo(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveP2PInfo msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveP2PInfo msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        /**
         * Report the start of live p2p
         *
         * @param msgId
         * @param liveId
         */
        public void reportStartP2PLive(String msgId, String liveId) {
            // Only the live id is set beyond the message id passed to the constructor.
            ReportP2PStartEntry entry = new ReportP2PStartEntry(msgId);
            entry.setLiveId(liveId);
            // Sent through reportStartP2PLive, and the method returns before any response.
            ApiClient.getInstance()
                    .reportStartP2PLive(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportStartP2PLive msgId=%s ,result=%s", entry.getLiveId(), t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportStartP2PLive msgId=%s ,result=%d", entry.getLiveId(), baseResponse.getResult());
                        }
                    });
        }

        // =====以下是日志埋点

        public void reportLiveStart(ReporLiveCommonEntry entry) {
            // The methods from here on take a prebuilt entry. A null entry is dropped silently
            // before any request is made.
            if (entry == null) return;
            // The entry is passed through unchanged. Callers must fill it completely before
            // calling, because nothing is added here.
            ApiClient.getInstance()
                    .reportLiveStart(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveStart  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveStart  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * Same as reportLiveStart, but the common entry goes to the live-success endpoint.
         */
        public void reportLiveSuccess(ReporLiveCommonEntry entry) {
            // A null entry produces neither a request nor a log line.
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveSuccess(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveSuccess  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveSuccess  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * Failure report using the same common entry type as start and success, so any failure
         * detail must already be in the entry.
         */
        public void reportLiveFail(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveFail(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveFail  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveFail  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * Takes an interrupt-specific entry type, unlike the neighbouring methods that share the
         * common entry.
         */
        public void reportLiveInterrupt(ReporLiveInterruptEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveInterrupt(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }


        /**
         * Takes a P2P-connect entry and sends it to the send-offer endpoint.
         */
        public void reportLiveSendOffer(ReporLiveP2pConnectEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveSendOffer(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * Same entry type as reportLiveSendOffer, sent to the P2P-connected endpoint.
         */
        public void reportLivep2pConnected(ReporLiveP2pConnectEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLivep2pConnected(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * WebSocket start report built from a common entry; null input is dropped.
         */
        public void reportLiveWebsocketStart(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveWebsocketStart(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * WebSocket connected report; the same pattern as the start report, with a different
         * endpoint.
         */
        public void reportLiveWebsocketConnected(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveWebsocketConnected(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * Data-channel start report; the entry is sent as given on the io scheduler.
         */
        public void reportLiveDatachannelStart(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveDatachannelStart(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * Data-channel success report; the outcome is only logged.
         */
        public void reportLiveDatachannelSuccess(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportLiveDatachannelSuccess(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * SD-card counterpart of reportLiveStart. It sends to a separate endpoint but logs the
         * same text, so the log alone cannot tell the two apart.
         */
        public void reportSdcardLiveStart(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportSdcardLiveStart(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveStart  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveStart  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * SD-card success report; null entries are dropped, and the result code is logged under
         * the live-success text.
         */
        public void reportSdcardLiveSuccess(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportSdcardLiveSuccess(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveSuccess  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveSuccess  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * SD-card failure report, using the common entry type and sent through
         * reportSdcardLiveFail.
         */
        public void reportSdcardLiveFail(ReporLiveCommonEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportSdcardLiveFail(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveFail  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveFail  ,result=%d", baseResponse.getResult());
                        }
                    });
        }

        /**
         * SD-card interrupt report; it takes the interrupt entry type, as reportLiveInterrupt
         * does.
         */
        public void reportSdcardLiveInterrupt(ReporLiveInterruptEntry entry) {
            if (entry == null) return;
            ApiClient.getInstance()
                    .reportSdcardLiveInterrupt(entry)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new BaseSubscriber<BaseResponse>() {
                        @Override
                        public void doOnError(Throwable t) {
                            t.printStackTrace();
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%s", t.getMessage());
                        }

                        @Override
                        public void doOnNext(BaseResponse baseResponse) {
                            LogUtils.df(TAG, "reportLiveInterrupt  ,result=%d", baseResponse.getResult());
                        }
                    });
        }


    }


}
