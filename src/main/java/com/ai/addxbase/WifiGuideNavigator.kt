package com.ai.addxbase

import android.app.Activity
import android.content.Context
import android.content.Intent

/** The hotspot camera pages: the list of the phone's hotspot cameras (the home module's ApDeviceListActivity) and the guide to join a hotspot. */
object WifiGuideNavigator {
    @JvmStatic
    fun jumpToApDeviceList(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, "com.ai.guard.vicohome.modules.home.ApDeviceListActivity")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /** The guide to join the hotspot ssid of camera userSn in the phone's Wi-Fi settings. */
    @JvmStatic
    fun jumpToChangeWifiGuide(context: Context, userSn: String, ssid: String?) {
        val intent = Intent().setClassName(context, "com.ai.addxbind.devicebind.ui.ToConnectDeviceApGuideActivity")
            .putExtra("WIFI_SSID", ssid)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
