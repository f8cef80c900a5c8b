package com.ai.addxbase

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import com.belvovia.common.utils.Utils
import rx.Observable

/**
 * The app's texts and sizes as the a4x screens ask for them, and cloud calls awaited from a
 * coroutine. resConfig(id) gives a string to fill in (configWith a value, configAppName with the
 * app's name, configDevice with the word "device").
 */
object AppConfigHolder {
    val configs: AppConfigHolder
        get() = this

    fun resConfig(@StringRes resId: Int): ResText = ResText(resId)

    class ResText(@StringRes private val resId: Int) {
        private val context: Context
            get() = Utils.getApp()

        fun configWith(value: String?): String = context.getString(resId, value ?: "")

        fun configAppName(): String = configWith(com.ai.addxbase.util.UiThread.getAppName())

        /** Filled with the plain word for a device (no category). */
        fun configDevice(): String = configWith(context.getString(R.string.device_category_device))

        /** The text as it is. */
        fun config(): String = context.getString(resId)
    }

    /** The call's answer, or null when it failed (see RxCoroutineHelper). */
    suspend fun <T> await(observable: Observable<T>): T? = RxCoroutineHelper.await(observable)

    fun string(@StringRes resId: Int, context: Context? = null): String =
        (context ?: Utils.getApp()).getString(resId)

    /** The string resource of that name (as the cloud names texts), or the name itself. */
    fun stringValue(name: String, context: Context): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) name else context.getString(id)
    }

    fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Utils.getApp().resources.displayMetrics).toInt()

    /**
     * A store's formatted price split into currency and amount: "US$4.99" gives ("US$", "4.99"),
     * "4,99 €" gives ("€", "4,99"); a price without digits is all currency.
     */
    fun priceSplit(price: String): Pair<String, String> {
        val first = price.indexOfFirst { it.isDigit() }
        if (first < 0) {
            return Pair(price.trim(), "")
        }
        val last = price.indexOfLast { it.isDigit() }
        val amount = price.substring(first, last + 1)
        val currency = (price.substring(0, first) + price.substring(last + 1)).trim()
        return Pair(currency, amount)
    }
}
