package com.ai.addxbase

import android.content.Context
import com.ai.addxbase.helper.SharePreManager

/** Whether the user has a paid plan, as the cloud last said (kept by SharePreManager). */
class UserVipStore private constructor(private val context: Context) {
    fun isUserVip(): Boolean = SharePreManager.getInstance(context).isUserVip

    companion object {
        @JvmStatic
        fun getInstance(context: Context): UserVipStore = UserVipStore(context.applicationContext)
    }
}
