package com.ai.addxbase

import android.content.Context
import com.ai.addxbase.helper.SharePreManager

/** The help-desk settings as the SDK cores read them; SharePreManager keeps them (one store). */
class SettingsStore private constructor(private val context: Context) {
    val zendeskUrl: String
        get() = SharePreManager.getInstance(context).zendeskUrl

    val zendeskAppid: String
        get() = SharePreManager.getInstance(context).zendeskAppid

    val zendeskClientid: String
        get() = SharePreManager.getInstance(context).zendeskClientid

    companion object {
        @JvmStatic
        fun getInstance(context: Context): SettingsStore = SettingsStore(context.applicationContext)
    }
}
