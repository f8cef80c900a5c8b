package com.ai.addxbase

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Observable
import kotlin.coroutines.resume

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

    /** The observable's first item, or null when it fails or ends without one; cancelling unsubscribes. */
    suspend fun <T> await(observable: Observable<T>): T? = suspendCancellableCoroutine { continuation ->
        val subscription = observable.first().subscribe({ continuation.resume(it) }, { continuation.resume(null) })
        continuation.invokeOnCancellation { subscription.unsubscribe() }
    }

    fun string(@StringRes resId: Int, context: Context? = null): String =
        (context ?: A4xContext.getInstance().getmContext()).getString(resId)

    /** dp in pixels of this screen. */
    fun dp(value: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value, A4xContext.getInstance().getmContext().resources.displayMetrics).toInt()
}
