package com.ai.addxbase

import android.app.Activity
import android.content.Intent

/** The list of the phone's hotspot cameras (the home module's ApDeviceListActivity). */
object WifiGuideNavigator {
    @JvmStatic
    fun jumpToApDeviceList(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, "com.ai.guard.vicohome.modules.home.ApDeviceListActivity")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
