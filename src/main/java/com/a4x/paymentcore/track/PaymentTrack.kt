/*
 * Builds and sends analytics events for payment flows. An Event gathers key/value properties in a
 * map, then passes them to the single lazily created PaymentTrack instance. That instance picks a
 * page or simple reporter from its tracker factory, adds the current user id, and tracks the event
 * key. The reporting methods turn numeric source and status codes into fixed labels, and any
 * unlisted code becomes "unknown".
 */
package com.a4x.paymentcore.track

import com.a4x.log.CommonReporter
import com.a4x.log.track.DefaultTrackerProvider
import com.a4x.paymentcore.PayType
import com.a4x.paymentcore.Product
import com.a4x.paymentcore.Response
import com.a4x.paymentcore.Result
import com.ai.addxbase.AccountManager
import kotlin.LazyThreadSafetyMode

/**
 * Payment相关埋点
 */
class PaymentTrack {
    // region Event框架
    private var mTracker: CommonReporter.Factory = CommonReporter.Factory.instance
        .with(DefaultTrackerProvider(), "payment")

    /**
     * A fluent builder: properties pile up until report or reportPage is called.
     */
    class Event(var eventKey: String) {
        private val values: HashMap<String, Any?> = HashMap()

        fun report() {
            get().report(eventKey, values, null)
        }

        fun reportPage() {
            get().report(eventKey, values, "onShow")
        }

        fun with(key: String, o: Any?): Event {
            // A repeated key overwrites the earlier value, so the last with call for a key wins.
            values[key] = o
            return this
        }
    }

    /**
     * Only whether pageAction is null matters here; its text is not passed to the tracker.
     */
    private fun report(key: String, values: java.util.HashMap<String, Any?>, pageAction: String? = null) {
        (if (pageAction != null) mTracker.page() else mTracker.simple())
            .with("property_user_id", AccountManager.getInstance().userId.toString())
            .extras(values).track(key)
    }
    // endregion

    // region Track Event
    fun parsePaymentSource(source: Int?): String =
        when (source) {
            // For example, source 2 yields "storage_full_banner", while 5 or null falls to
            // "unknown".
            0 -> "vip_purchase_page"
            2 -> "storage_full_banner"

            1 -> "bind_success"
            3 -> "vip_compare_page"
            else -> "unknown"
        }

    fun reportPayResultEvent(
        paySuccess: Boolean, product: Product, result: Result, response: Response<*>?, source: Int, purchase: String? = null
    ) {
        // This when has no else, so adding a PayType constant breaks compilation until it is
        // mapped here.
        val iAPText = when (result.payType) {
            PayType.ANDROID -> "Android内购"
            PayType.ALIPAY -> "支付宝"
            PayType.WXPAY -> "微信"
        }

        // A null response sends error_info "none" and error_key "response_code_null".
        Event("vipserver_subscription_topay_click")
            .with("property_pay_result", if (paySuccess) 1 else 0)
            .with("pay_type", iAPText)
            .with("pay_content", product.id)
            .with("product_id", product.id)
            .with("property_error_code", result.code)
            .with("error_info", response?.message ?: "none")
            .with("error_key", "response_code_${response?.code}")
            .with("order_info", purchase ?: "none")
            .with("pay_position", parsePaymentSource(source))
            .report()
    }

    fun reportProfileEvent(isShow: Boolean, status: Int) {
        val des = when (status) {
            0 -> "vip"
            1 -> "non_vip_try_free"
            2 -> "non_vip_upgrade"
            else -> "unknown"
        }
        if (isShow) {
            Event("profile_premium_entry_show")
                .with("user_status", des)
                .report()
        } else {
            Event("profile_premium_entry_click")
                .with("user_status", des)
                .report()
        }
    }

    /**
     * A null reason is sent as an empty string, unlike the "none" used for payment results.
     */
    fun reportQueryFreeProductResult(result: Boolean, reason: String?, source: Int) {
        Event("dev_fetch_product_from_store_result")
            .with("fetch_result", if (result) "success" else "fail")
            .with("error_info", reason ?: "")
            .with("source", parsePaymentSource(source))
            .report()
    }
    // endregion

    // region 静态方法
    companion object {
        /**
         * SYNCHRONIZED keeps the first get() calls from several threads down to one instance.
         */
        private val INSTANCE: PaymentTrack by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PaymentTrack() }

        fun get(): PaymentTrack = INSTANCE

        fun reportPageEvent(launchWay: String) {
            Event("vipServer_subscription_show").with("launch_way", launchWay).report()
        }
    }
    // endregion
}
