/*
 * Gathers the app's shared constants into nested interfaces, one per use: intent extra keys,
 * activity request codes, server and device response codes, event-bus tags, broadcast action
 * suffixes, cache and preference keys, notification types and device timing values. Every field in
 * an interface is implicitly public static final, and every nested interface is implicitly public
 * and static, so callers read values such as Const.Extra.DATA without creating anything. Senders
 * and receivers agree only through these shared values, so one side should never use a copied
 * literal.
 */
package com.belvovia.common;

public interface Const {

    interface Screen{
        /**
         * The 9f makes this float division, so RATIO is about 1.7778; written as 16/9 it would be
         * integer division and give 1 before widening.
         */
        float RATIO = 16/9f;
    }

    /**
     * Keys for values placed in and read from intents or bundles. Readers match on the string
     * value, not the constant name, and several values differ from their names:
     * IS_EDIT_LAST_POSITION is "IS_LAST_POSITION", AI_DEMO_MODE is "DEMO_TYPE" and EXTRA_FORM is
     * "FROM". Each value here is distinct, so no two extras overwrite each other in one bundle.
     */
    interface Extra {

        String EXTRA_RECORDS ="EXTRA_RECORDS";
        String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";
        String PAGE_ACTION_FROM = "PAGE_ACTION_FROM";
        String EXTRA_NAME = "EXTRA_NAME";
        String FLAG_GUIDE_BOOT = "FLAG_GUIDE_BOOT";
        String FIREWARE_VERSION = "FIREWARE_VERSION";
        String IS_FRAGMENT_ADMIN = "IS_FRAGMENT_ADMIN";
        String LOCATION_ACTIVITY_FLAG = "LOCATION_ACTIVITY_FLAG";
        String LOCATION_MANAGER_FLAG = "LOCATION_MANAGER_FLAG";
        String LOGIN_ACTIVITY_FLAG = "LOGIN_ACTIVITY_FLAG";
        String MAIN_ACTIVITY_FLAG = "MAIN_ACTIVITY_FLAG";
        String LOCATION_ID = "LOCATION_ID";
        String LOCATION_BEAN = "LOCATION_BEAN";
        String IS_EDIT_LAST_POSITION = "IS_LAST_POSITION";
        String IS_REBIND_WIFI = "IS_REBIND_WIFI";
        String DEVICE_SERIAL_NO = "DEVICE_SERIAL_NO";
        String WIFI_SSID = "WIFI_SSID";
        String LOCALE = "LOCALE";
        String MERGE_PUSH = "MERGE_PUSH";
        String WIFI_AUTH = "WIFI_AUTH";
        /**
         * BIND_CODE, DATA and COMMON_TYPE use lowercase values, unlike most keys here, so match
         * these values exactly as written.
         */
        String BIND_CODE = "bind_code";
        String DATA = "data";
        String BIND_DEVICE_OPERATION_ID = "BIND_DEVICE_OPERATION_ID";
        String BIND_DEVICE_FAILED_PAGE = "BIND_DEVICE_FAILED_PAGE";
        String BIND_DEVICE_FAILED_TYPE = "BIND_DEVICE_FAILED_TYPE";
        String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
        String RECORD_BEAN = "RECORD_BEAN";
        String EXTRA_BUNDLE = "EXTRA_BUNDLE";
        String TRACE_ID = "TRACE_ID";
        String TIME_ZONE_ID = "TIME_ZONE_ID";
        String COMMON_TYPE = "common_type";
        String VIDEO_EVENT = "VIDEO_EVENT";
        String EXTRA_BITMAP = "EXTRA_BITMAP";
        String QR_TOKEN = "QR_TOKEN";
        String WIFI_PASSWORD = "WIFI_PASSWORD";
        String WEB_VIEW_URL = "WEBVIEW_URL";
        String DEVICE_NAME = "DEVICE_NAME";
        String SELECTTION_QUESTION = "SELECTTION_QUESTION";
        String DEVICE_BEAN_LIST = "DEVICE_BEAN_LIST";
        String DEVICE_BEAN = "DEVICE_BEAN";
        String AI_DEMO_MODE = "DEMO_TYPE";
        String EXTRA_PERSON = "EXTRA_PERSON";
        String EXTRA_POSITION_IN_ARRAY = "EXTRA_POSITION_IN_ARRAY";
        String EXTRA_VEHICLE = "EXTRA_VEHICLE";
        String EXTRA_LIBRARY_ID = "EXTRA_LIBRARY_ID";
        String EXTRA_REGION_CODE = "extra_country_code";
        String EXTRA_PET = "EXTRA_PET";
        String EXTRA_FILTER_LIST = "EXTRA_FILTER_LIST";
        String EXTRA_VERIFICATION_CODE  ="EXTRA_VERIFICATION_CODE";
        String EXTRA_VERIFY_TYPE  ="EXTRA_VERIFY_TYPE";
        String EXTRA_PACKGET_ ="EXTRA_PACKGET_";
        String EXTRA_IS_FLOW_REGISTER="EXTRA_IS_FLOW_REGISTER";
        String EXTRA_VERIFICATION_CODE_RESENT_SEC = "EXTRA_VERIFICATION_CODE_RESENT_SEC";
        String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
        String AUTO_LIVING_SN = "AUTO_LIVING_SN";
        String EXTRA_NOTIFICATION_START_ACTIVITY = "EXTRA_NOTIFICATION_START_ACTIVITY";
        String EXTRA_NOTIFICATION_DO_ALARM = "EXTRA_NOTIFICATION_DO_ALARM";
        /**
         * The value uses a KEY_ prefix, not EXTRA_, so a search for the value will not find it by
         * its constant name.
         */
        String EXTRA_NOTIFY_BEAN= "KEY_NOTIFY_BEAN";
        String EXTRA_MEDIA_URL= "EXTRA_MEDIA_URI";
        String IS_BLUETOOTH_PAIR = "IS_BLUETOOTH_PAIR";
        String EXTRA_COUNTRY_NAME = "EXTRA_COUNTRY_NAME_EN";
        String EXTRA_FORM ="FROM";

    }

    /**
     * Codes passed when starting an activity for a result and matched again when the result
     * returns. The values 1 to 8 and 1000 to 1010 are all distinct, so a new code must avoid every
     * existing one, or two results get handled by the same branch.
     */
    interface RequestCode{
        int REQUEST_CHOOSE_FILTER = 1;
        int REQUEST_PERMISSION_LOCATION = 2;
        int REQUEST_SELECT_REGION = 3;
        int REQUEST_PLAY_ACTIVITY = 4;
        int REQUEST_CODE_CHOOSE_IMAGE = 5;
        int REQUEST_CODE_CHOOSE_FIREWARE = 6;
        int INSTALL_APP_FORCE = 7;
        int INSTALL_APP = 8;
        int REQUEST_SYSTEM_ABLUM = 1000;
        int REQUEST_SYSTEM_LOCATION_SERVICE = 1001;
        int REQUEST_SYSTEM_NOTIFICATION_SETTING  = 1002;
        int REQUEST_BACK_FOR_NOT_ORIENTITION = 1003;
        int REQUEST_SYSTEM_WIFI_SERVICE = 1004;
        int REQUEST_CODE_FEED_BACK_ZENDESK = 1005;
        int REQUEST_CODE_DEVICE_LANGUAGE = 1006;
        int REQUEST_FILE_PERMISSION= 1010;
    }

    /**
     * Result codes: 0 means success and every failure is negative. Values are grouped by range:
     * -1xxx for account, login and confirm-code results, -2xxx for device and share states, -3xxx
     * for request handling and OTA, plus -101, -102, -4111 and the catch-all -99999. All values
     * are distinct, so a switch over them has no clashing cases.
     */
    interface ResponseCode {
        int CODE_OK = 0;
        int NOT_REPLIED = -1;
        int UDP_AWAKE_FAILED = -101;
        int DEVICE_2_NO_ACCESS = -102;
        int UNKNOWN_ERROR = -99999;
        int DEVICE_NO_RESPONSE = -3021;
        int INVALID_REQUEST_ID = -3011;
        int REQUEST_EXPIRED = -3012;
        int REQUEST_NOT_HANDLED = -3013;
        int DEVICE_SLEEP = -2133;
        int DEVICE_STATUS_UNKOWN = -2121;
        int DEVICE_SUSPENDED = -2102;
        int DEVICE_SHUTDOWN = -2103;
        int DEVICE_UNACTIVATED = -2112;
        /**
         * DEVICE_ACTIVATED is negative like the error codes, so a plain "less than zero" test
         * would treat it as a failure too.
         */
        int DEVICE_ACTIVATED = -2111;

        int SHARE_ID_NOT_IN_NODE = -2014;
        int SHARE_TO_ITSELF = -2013;
        int INVALID_SHARE_ID = -2012;
        int SHARE_ID_EXPIRED = -2011;
        int LOCATION_NAME_USED = -2201;

        int DEVICE_AUTH_LIMITATION = -2001;
        int DEVICE_NO_ACCESS = -2002;
        int DEVICE_1_NO_ACCESS = -2132;
        int DEVICE_OFFLINE = -2131;

        int INVALID_EMAIL = -1011;
        int INVALID_PASSWORD = -1012;
        int ACCOUNT_NOT_REGISTERED = -1001;
        int ACCOUNT_IN_USE = -1002;
        int ACCOUNT_GET_KICKED = -1024;
        int ACCOUNT_NEED_TRANSFER = -1051;

        int WRONG_PASSWORD = -1021;
        int NOT_LOGGED_IN = -1022;
        int LOG_IN_EXPIRED = -1023;
        int TOKEN_MISSING = -1025;
        //密码或验证码错误。
        int PASSWORD_OR_CODE_ERROR = -1026;
        //密码或验证码尝试次数过多。
        int TOO_MAY_ERROR = -1027;
        /**
         * -1028 sits next to -1027, so code that handles both limits needs to test each value
         * separately.
         */
        int CODE_TOO_MAY_ERROR = -1028;

        int ACCOUNT_IS_DELETE = -1050;

        /**
         * The space after the minus is only formatting; the value is -4111, the only code in the
         * -4xxx range.
         */
        int VIDEO_OVER_DAY = - 4111;

        int FREQUENT_CONFIRM = -1033;
        int CONFIRM_BEYOND_LIMIT = -1035;
        int CONFIRM_EXPIRED = -1036;
        int CONFIRM_CODE_REQUIRED = -1032;
        int WRONG_CONFIRM_CODE = -1031;
        int CONFIRM_NOT_REQUESTED = -1034;

        int OTA_START_REFUSED = -3111;
        int OTA_NEED_TIMES = -3112;
    }

    /**
     * Event tags sent over the event bus; a subscriber receives an event only when its tag equals
     * the sender's string. Some values differ from their names, such as DELETE_LIBRARY being
     * "REFRESH_LIBRARY" and REGISTER_PUSH being "SET_PUSH_RETRY_TIME". All values are distinct, so
     * no two events share a tag.
     */
    interface Rxbus{

        String LOG_ADD_INFO = "LOG_ADD_INFO";
        String FILTER_RECORD = "FILTER_RECORD";
        String CLICK_GO_BUY = "CLICK_GO_BUY";
        String SD_FORMAT_SUCCESS = "SD_FORMAT_SUCCESS";

        String SDCARD_MANAGER_FORMAT_SUC = "sdcard_manager_format_suc";
        String PLAY_LOAD_MORE = "PLAY_LOAD_MORE";

        String NOTIFY_CAR_MARK = "notify_car_mark";
        String PERSION_AUTO_UPDATE = "PERSION_AUTO_UPDATE";
        String EVENT_CLICK_FIRE_UPDATE_STATE  ="event_click_fire_update_state";
        String EVENT_CLICK_FIRE_UPDATE_RETRY= "event_click_fire_update_retry";
        String EVENT_DEVICE_OTA_TIMEOUT  ="event_device_ota_timeout";
        String EVENT_CLICK_SD_FORMAT_RETRY = "event_click_sd_format_retry";
        String EVENT_DISMISS_ACTIVITY_DIALOG = "EVENT_DISMISS_ACTIVITY_DIALOG";
        String EVENT_SET_NOT_DISTURB = "EVENT_SET_NOT_DISTURB";
        String DELETE_LIBRARY = "REFRESH_LIBRARY";

        String REFRESH_DEVICE_LIST = "REFRESH_DEVICE_LIST";
        String RETRY_GET_PUSH_TOKEN= "RETRY_GET_PUSH_TOKEN";
        String DISMISS_REQUEST_SHARE_DIALOG_OTHER_CONTEXT= "DISMISS_REQUEST_SHARE_DIALOG_OTHER_CONTEXT";
        String RENAME_DEVICE= "RENAME_DEVICE";
        String VIP_INFO_CHANGE = "VIP_INFO_CHANGE";
        String DELETE_DEVICE = "DELETE_DEVICE";
        String RESET_DEVICE_TIMEZONE = "RESET_DEVICE_TIMEZONE";
        String RESET_DEVICE_LOCATION = "RESET_DEVICE_LOCATION";
        String REGISTER_PUSH = "SET_PUSH_RETRY_TIME";
        String REGISTER_COMPLETED = "REGISTER_COMPLETED";
        String NOTIFY_WIFI_CHANGE_BIND_BLE = "NOTIFY_WIFI_CHANGE_BIND_BLE";
        String DISMISS_RED_POINT_FIREWARE = "DISMISS_RED_POINT_FIREWARE";

        String EVENT_WAKE_UP_SLEEP_DEVICE = "EVENT_WAKE_UP_SLEEP_DEVICE";
        String EVENT_AUTO_LIVEING_BY_PIR = "EVENT_AUTO_LIVEING_BY_PIR";
    }

    /**
     * The constant names mark these values as suffixes, so any full action built from them must
     * use the same text on both the sending and receiving side.
     */
    interface Broadcast{

        String ACTION_SCAN_SHARED_QR_SUCCESS_SUFFIX = "action.global.SCAN_SHARED_QR_SUCCESS";
        String ACTION_TOKEN_EXPIRE_SUFFIX = "action.global.SDK_USER_LOGIN_EXPIRED";
    }

    /**
     * Keys for cached entries. Changing a value stops reads from finding data saved under the old
     * key. CACHE_SHARE_USER_LIST is stored as "CACHE_SHARE_DEVICE_LIST".
     */
    interface Cache {

        String LIVE_RATIO_ALIAS ="LIVE_RATIO_ALIAS";
        String FILTER_CONDITION = "FILTER_CONDITION";
        String NOTIFY_TOKEN = "NOTIFY_TOKEN";
        String CACHE_APP_LAST_VERSION  ="CACHE_APP_LAST_VERSION";
        String LIVE_RATIO = "LIVE_RATIO";
        String CACHE_LOGIN_INFO = "CACHE_LOGIN_INFO";
        String CACHE_DEVICE = "CACHE_DEVICE";
        String CACHE_USER_CONFIG = "CACHE_USER_CONFIG";
        String CACHE_NODE_URL = "CACHE_NODE_URL";
        String CACHE_LOCATION_LIST = "CACHE_LOCATION_LIST";
        String CACHE_LIVE_WIFI_TIPS_SHOW = "CACHE_LIVE_WIFI_TIPS_SHOW";
        String CACHE_SHARE_USER_LIST = "CACHE_SHARE_DEVICE_LIST";
        String KEY_ZENDESK_REQUESTS = "key_zendesk_requests";
        String KEY_HAS_READ_ZENDESK_REQUESTS = "key_has_read_zendesk_requests";
        String CACHE_NODE_LOCALE = "CACHE_NODE_LOCALE";

    }

    /**
     * Names and keys for preferences. As with cache keys, the string value is what gets stored, so
     * renaming a value orphans saved settings. Two values differ from their names:
     * KEY_IGNORE_ROOT_WARNING is "KEY_NOT_SHOW_ROOT_WARNING" and KEY_LAST_VERSION_CODE is
     * "VERSION_CODE".
     */
    interface Sp {
        String NAME_SP_APP = "NAME_SP_APP";
        String BUILD_ENV = "build_env";
        String KEY_NODE = "KEY_NODE";
        String KEY_IGNORE_ROOT_WARNING = "KEY_NOT_SHOW_ROOT_WARNING";
        String KEY_LANGUAGE = "SP_LANGUAGE";
        String KEY_LOCALE ="SP_LOCALE";
        String KEY_LAST_VERSION_CODE = "VERSION_CODE";
        String KEY_RECORD_LAST_UPDATE_TIME = "SP_RECORD_LAST_UPDATE_TIME";
        String PLAYBACK_LAST_POS = "PLAYBACK_LAST_POS";
        String KEY_CLOUD_SAVE_FRAGMENT_SHOW_TIMES = "key_cloud_save_fragment_show_times";
        String KEY_PURCHASE_DIALOG_SHOW_TIMES =  "key_purchase_dialog_show_times";
        String KEY_USER_LOGIN_INFO = "key_user_login_info";
        String KEY_TIRE_CONTRAST_ACTIVITY_SHOW_TIMES = "key_tire_contrast_activity_show_times";
        String KEY_ZEN_DESK_RED_POINT_VISIABLE  ="KEY_ZEN_DESK_RED_POINT_VISIABLE";
        String KEY_NOT_SHOW_FAST_CLOSE_NOT_DISTRUB = "key_not_show_fast_close_not_distrub";
        String KEY_FCM_TOKEN = "KEY_FCM_TOKEN";
        String PRIVACY_POLICY_AGREE = "PRIVACY_POLICY_AGREE";
    }

    /**
     * Keys and values used when building and reading notifications. UI_TYPE_SINGLE and
     * UI_TYPE_GROUP are the two values defined here for the NOTIFICATION_UI_TYPE entry.
     */
    interface Notification {
        String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
        String NOTIFY_TYPE = "NOTIFY_TYPE";
        String NOTIFICATION_UI_TYPE = "NOTIFICATION_UI_TYPE";
        String UI_TYPE_SINGLE = "UI_TYPE_SINGLE";
        String NOTIFY_OBJ ="NOTIFY_OBJ";
        String UI_TYPE_GROUP = "UI_TYPE_GROUP";

        /**
         * Push channel identifiers kept as strings, so compare them with equals rather than as
         * numbers.
         */
        interface PushType{
            String CHANNEL_XG = "301";
            String CHANNEL_FIREBASE= "101";
            String CHANNEL_UMENG= "102";
        }

        /**
         * Notification type codes as ints; all seven values are distinct. TYPE_LOW_BATTERY is the
         * int 301, while PushType.CHANNEL_XG is the string "301", so the two never compare equal.
         */
        interface  Type{
            int TYPE_PIR_OLD_VERSION = 1;
            int TYPE_PIR_SLICE = 2;

            int TYPE_VIP_OVERDAY = 401;
            int TYPE_VIP_CHANGE = 402;
            int TYPE_LOW_BATTERY = 301;
            int TYPE_HANDLER_SHARE_REQUEST = 101;
            int TYPE_RESULT_SHARE_REQUEST = 102;
        }

        interface AliasType{
            String TYPE_ADDX ="addx";
        }
    }


    /**
     * Timing values for device connections; units are not given here. If the first two share a
     * unit, one KEEP_KEEP_ALIVE_TIME of 30 covers six KEEP_ALIVE_PERIOD steps of 5.
     */
    interface DEVICE{
        int KEEP_ALIVE_PERIOD = 5;
        int KEEP_KEEP_ALIVE_TIME = 30;
        int DEVICE_SLEEP_COUNT_DOWN_TIME = 5;


    }
}
