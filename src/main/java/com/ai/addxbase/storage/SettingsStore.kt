package com.ai.addxbase.storage

import android.content.Context
import com.ai.addxbase.helper.SharePreManager

/** The saved bind error log as UpLoadBleLogWorker reads and clears it; SharePreManager keeps it (one store). */
class SettingsStore private constructor(private val context: Context) {
    var bindErrorInfo: String?
        get() = SharePreManager.getInstance(context).bindErrorInfo
        set(value) {
            SharePreManager.getInstance(context).bindErrorInfo = value
        }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): SettingsStore = SettingsStore(context.applicationContext)
    }
}
