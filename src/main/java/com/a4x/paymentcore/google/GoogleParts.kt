/*
 * Holds the small pieces the Google Play path relies on. An extension lets PayHelper stand for its
 * own instance. An abstract listener is tied to the one product whose purchase result is awaited.
 * An adapter turns Google's product details callback into a Result2 and resumes a suspended query
 * with it.
 */
package com.a4x.paymentcore.google

import com.a4x.paymentcore.PayCode
import com.a4x.paymentcore.Product
import com.a4x.paymentcore.Result2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** PayHelper as GoogleExcutorImpl names it. */
internal val PayHelper.instance: PayHelper
    get() = this

/** Waits for the purchase result of one product (GoogleExcutorImpl.onPurchasesUpdated). */
abstract class PayStateListener(val product: Product) {
    /**
     * The store may hand over no list, or a list with null entries, so implementations must check
     * both.
     */
    abstract fun onPayUpdate(billingResult: BillingResult, purchases: List<Purchase?>?)
}

/** Hands Google's product details answer to the waiting query. */
internal class LogFormatter(private val job: CancellableContinuation<Result2>) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(result: BillingResult, list: MutableList<ProductDetails>) {
        // A continuation that is cancelled or already resumed must not be resumed again, since a
        // second resume throws, so a late answer is simply dropped.
        if (!job.isActive) {
            return
        }
        // Only OK counts as success. Any other code becomes Failed with that code as subCode, e.g.
        // 7 gives "query product failed:7". The list is passed on either way.
        val ok = result.responseCode == BillingClient.BillingResponseCode.OK
        job.resume(
            PayHelper.result(
                if (ok) PayCode.Success else PayCode.Failed,
                result.responseCode,
                if (ok) "query product success" else "query product failed:${result.responseCode}",
                list
            )
        )
    }
}
