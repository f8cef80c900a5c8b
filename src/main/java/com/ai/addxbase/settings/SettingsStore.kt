package com.ai.addxbase.settings

import android.content.Context
import com.ai.addxbase.helper.SharePreManager

/**
 * The plan flags as the a4x screens and AccountVipManager write and read them; they are the ones
 * SharePreManager keeps (one store), set only from the cloud's answers.
 */
class SettingsStore private constructor(private val context: Context) {
    fun setIsUserVip(vip: Boolean) = SharePreManager.getInstance(context).setIsUserVip(vip)

    fun setIsUserVipTierReceive(received: Boolean) = SharePreManager.getInstance(context).setIsUserVipTierReceive(received)

    fun isUserVipTierReceive(): Boolean = SharePreManager.getInstance(context).isUserVipTierReceive

    companion object {
        @JvmStatic
        fun getInstance(context: Context): SettingsStore = SettingsStore(context.applicationContext)
    }
}
