package com.ai.addxbase

import androidx.annotation.StringRes

/**
 * Texts that name the kind of device ("camera", "doorbell"): resConfig(id) gives the string, to
 * be filled with a category (DeviceCategoryUtils) or with the plain word "device".
 */
object AppConfigHolder {
    val configs: AppConfigHolder
        get() = this

    fun resConfig(@StringRes resId: Int): ResText = ResText(resId)

    class ResText(@StringRes private val resId: Int) {
        fun configWith(category: String?): String {
            val context = A4xContext.getInstance().getmContext()
            return context.getString(resId, category ?: context.getString(R.string.device_category_device))
        }

        fun configDevice(): String = configWith(null)
    }
}
