package com.ai.addxbase.addxmonitor

import android.content.Context
import com.belvovia.common.utils.LogUtils

/**
 * Interim version (owned by push; the real monitor is AddxMonitor.java with FileLogUpload, left
 * out of the build until that area lands them with the upload-log database): the home screen's
 * start-up call to send log uploads a former run left unfinished. The interim records no uploads,
 * so none is ever left to send.
 */
class AddxMonitor private constructor() {

    fun startLastNeedUpload() {
        LogUtils.d(TAG, "no unfinished log uploads recorded")
    }

    companion object {
        private const val TAG = "AddxMonitor"
        private val instance = AddxMonitor()

        @JvmStatic
        fun getInstance(context: Context): AddxMonitor = instance
    }
}
