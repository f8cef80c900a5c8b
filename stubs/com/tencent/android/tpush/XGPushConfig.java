// Stand-in for Tencent Push (TPNS, com.tencent.tpns, not served by any registry): the settings
// TPNSManager makes before registering. Vendor channels are only recorded; there is no push
// server here.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class XGPushConfig {
    static final Map<String, String> SETTINGS = new HashMap<>();
    static boolean debug;
    static boolean otherPush;

    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void setMiPushAppId(Context context, String appId) {
        SETTINGS.put("miAppId", appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        SETTINGS.put("miAppKey", appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        SETTINGS.put("oppoAppId", appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        SETTINGS.put("oppoAppKey", appKey);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static void resetHuaweiBadgeNum(Context context) {
        SETTINGS.remove("badge");
    }
}
