package com.ai.addxsettings.utils

import android.app.Activity

/**
 * Interim version (the help branch has the working one, which shows the admin's pending share
 * requests; it replaces this file when it lands): a share request pushed while the app is in front
 * shows nothing yet.
 */
object PushHandlerUtils {
    @JvmStatic
    fun getAllShareRequest(activity: Activity?) {
    }
}
