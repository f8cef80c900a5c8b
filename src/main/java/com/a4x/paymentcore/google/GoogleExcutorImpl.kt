/*
 * Runs purchases and product queries on top of the Play Billing client, connecting the client
 * whenever it is not ready. The query and pay methods check readiness, connect through PayHelper
 * if needed, and then pass the billing call to PayHelper. Purchase results arrive later through
 * onPurchasesUpdated, which forwards them to listeners stored by product. startPay suspends on one
 * such listener until the first update comes in. The callback-style methods launch a coroutine and
 * return its job wrapped in a JobPayObservable.
 */
package com.a4x.paymentcore.google

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.a4x.paymentcore.JobPayObservable
import com.a4x.paymentcore.PayCallback
import com.a4x.paymentcore.PayCode
import com.a4x.paymentcore.PayObservable
import com.a4x.paymentcore.PaymentExecutor
import com.a4x.paymentcore.Product
import com.a4x.paymentcore.Result
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.Utils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class GoogleExcutorImpl : PaymentExecutor, PurchasesUpdatedListener {
    /**
     * The client's listener is this object, so every purchase update from the billing library goes
     * to onPurchasesUpdated.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(Utils.getApp().applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    /**
     * Used by the callback query methods, so their callbacks run on the main dispatcher and are
     * not bound to any activity lifecycle, unlike startPay.
     */
    private val mMainScope = MainScope()
    /**
     * Keyed by Product, so a second registration for an equal product replaces the first listener
     * instead of adding another.
     */
    private val mStateChangeListeners = ConcurrentHashMap<Any, PayStateListener>()

    private fun isClientReady() = billingClient.isReady

    private fun registerStateChangeListener(key: Any, listener: PayStateListener) {
        mStateChangeListeners.put(key, listener)
    }

    private fun unRegisterStateChangelistener(key: Any) {
        mStateChangeListeners.remove(key)
    }

    // Suspends until the billing client reports the purchase result for this product
    private suspend fun listenerPayState(product: Product): Result {
        // The coroutine is resumed exactly once, by the first purchase update after registration,
        // or it ends through cancellation.
        return suspendCancellableCoroutine<Result> { continuation ->

            registerStateChangeListener(product, object :
                PayStateListener(product) {
                override fun onPayUpdate(
                    billingResult: BillingResult,
                    purchases: List<Purchase?>?
                ) {
                    Logger.d("Payment_Google", "listenerPayState result code:${billingResult.responseCode}")
                    // Removing the listener before resuming keeps a later update from resuming the
                    // same continuation again, which would throw.
                    unRegisterStateChangelistener(product)
                    // Any non-OK code, for example the user cancelling the flow, becomes a Failed
                    // result that keeps the billing code as subCode.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        continuation.resume(
                            PayHelper.instance.result(
                                PayCode.Failed,
                                billingResult.responseCode,
                                "get pay result failed :${billingResult.responseCode}"
                            )
                        )
                    } else {
                        // An OK code with a null or empty list is still reported as Failed, since
                        // there is no purchase to return.
                        if (purchases.isNullOrEmpty()) {
                            continuation.resume(
                                PayHelper.instance.result(
                                    PayCode.Failed,
                                    billingResult.responseCode,
                                    "pay state change empty list :${billingResult.responseCode}"
                                )
                            )
                        } else {
                            // Only the first purchase is passed on, even if the update lists
                            // several.
                            continuation.resume(
                                PayHelper.instance.result(
                                    PayCode.Success,
                                    billingResult.responseCode,
                                    "pay state change success",
                                    purchases[0]
                                )
                            )
                        }
                    }
                }
            })
            // If the waiting coroutine is cancelled, for example because the activity scope in
            // startPay ends, the listener is removed so it is not left in the map.
            continuation.invokeOnCancellation {
                unRegisterStateChangelistener(product)
            }
        }
    }

    /**
     * Subscriptions are only acknowledged and one-time products are consumed. Unlike the query
     * methods, this does not connect the client first.
     */
    suspend fun consumeOrAcknowledgePurchase(isSub: Boolean, purchase: Purchase): Result {
        if (isSub) {
            return PayHelper.instance.acknowledgePurchase(billingClient, purchase)
        } else {
            return PayHelper.instance.consumePurchase(billingClient, purchase)
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase?>?
    ) {
        Logger.d("Payment_Google","onPurchasesUpdated size:${purchases?.size ?:0} product:${purchases?.getOrNull(0)?.originalJson}")
        // Every registered listener receives every update, whatever product it was registered for.
        // A listener may remove itself during this loop because ConcurrentHashMap iteration
        // tolerates concurrent removal.
        for ((_, v) in mStateChangeListeners) {
            v.onPayUpdate(billingResult, purchases)
        }
    }

    /**
     * If connecting fails, that failure result is returned unchanged and no query is made.
     */
    suspend fun queryProductListSync(products: List<Product>): Result {
        if (isClientReady()) {
            Logger.d("Payment_Google", "client ready")
            return PayHelper.instance.queryProductList(billingClient, products)
        } else {
            Logger.d("Payment_Google", "connect client")
            val connectResult = PayHelper.instance.connectClientService(billingClient)
            if (!connectResult.isSuccess) {
                Logger.d("Payment_Google", "connect client, and connect failed")
                return connectResult
            } else {
                Logger.d("Payment_Google", "connect client, and connect success")
                return PayHelper.instance.queryProductList(billingClient, products)
            }
        }
    }

    private fun queryProductList(
        products: List<Product>,
        callback: PayCallback
    ): PayObservable {
        // Runs in MainScope, so the callback is invoked on the main dispatcher.
        val job = mMainScope.launch {
            val result = queryProductListSync(products)
            callback.onResult(result)
        }
        return JobPayObservable(job)
    }

    fun queryUnVerifyPurchase(
        callback: PayCallback,
        isSub: Boolean
    ): PayObservable {
        val job = mMainScope.launch {
            val result = queryUnVerifyPurchaseSync(isSub)
            callback.onResult(result)
        }
        return JobPayObservable(job)
    }

    /**
     * Uses the same connect-then-query pattern as queryProductListSync, but asks PayHelper for
     * unfinished purchases of the subscription or one-time type.
     */
    suspend fun queryUnVerifyPurchaseSync(isSub: Boolean): Result {
        if (isClientReady()) {
            Logger.d("Payment_Google", "client ready")
            return PayHelper.instance.queryUnPurchaseProducts(billingClient, isSub)
        } else {
            Logger.d("Payment_Google", "connect client")
            val connectResult = PayHelper.instance.connectClientService(billingClient)
            if (!connectResult.isSuccess) {
                Logger.d("Payment_Google", "connect client, and connect failed")
                return connectResult
            } else {
                Logger.d("Payment_Google", "connect client, and connect success")
                return PayHelper.instance.queryUnPurchaseProducts(billingClient, isSub)
            }
        }
    }

    override fun startPay(
        activity: AppCompatActivity,
        product: Product,
        callback: PayCallback
    ): PayObservable {
        // Uses the activity's lifecycleScope, so the whole flow, including the wait for the
        // purchase result, is cancelled with the activity.
        val job = activity.lifecycleScope.launch {
            if (isClientReady()) {
                Logger.d("Payment_Google", "client ready")
                startPayInternal(activity, product, callback)
            } else {
                Logger.d("Payment_Google", "connect client")
                val connectResult = PayHelper.instance.connectClientService(billingClient)
                if (connectResult.isSuccess) {
                    Logger.d("Payment_Google", "connect client, and connect success")
                    startPayInternal(activity, product, callback)
                } else {
                    Logger.d("Payment_Google", "connect client, and connect failed")
                    callback.onResult(connectResult)
                }
            }
        }
        return JobPayObservable(job)
    }

    private suspend fun startPayInternal(
        activity: AppCompatActivity,
        product: Product,
        callback: PayCallback
    ) {
        Logger.d("Payment_Google", "startPayInternal product:${product}")
        // The lookup must succeed and hold at least one ProductDetails before the billing flow is
        // launched.
        val ret = PayHelper.instance.querySingleProductUseCacheForPay(billingClient, product)
        // If ret.any is not a List this becomes null and is handled as a missing product. The
        // element type is not checked.
        val products = ret.any as? List<ProductDetails>
        if (!ret.isSuccess) {
            callback.onResult(ret)
        } else if (products.isNullOrEmpty()) {
            // The lookup result is changed in place into a Failed result with subCode -1000,
            // reusing the same object.
            ret.message = "pay failed product:${product.id} not exist"
            ret.subCode = -1000
            ret.code = PayCode.Failed
            callback.onResult(ret)
        } else {
            Logger.d("Payment_Google", "startPayInternal launchBillingFlow product:${product}")
            val launchRet = billingClient.launchBillingFlow(
                activity,
                PayHelper.instance.buildPayParam(products[0])
            )
            // 0 is BillingResponseCode.OK. Any other code means the purchase screen was not shown,
            // so no listener is registered.
            if (launchRet.responseCode != 0) {
                Logger.d("Payment_Google", "launchBillingFlow result:${launchRet.responseCode}")
                callback.onResult(
                    PayHelper.instance.result(
                        PayCode.Failed,
                        launchRet.responseCode,
                        "launch billing flow failed:${launchRet.responseCode}"
                    )
                )
            } else {
                Logger.d("Payment_Google", "launchBillingFlow result success,start listenerPayState")
                // Suspends until onPurchasesUpdated delivers the next update, or until the
                // activity scope is cancelled.
                val payRet = listenerPayState(product)
                if (payRet.isSuccess) {
                    // Here launchRet.responseCode is always 0. The purchase from the listener
                    // result is copied into any so the caller can pass it to
                    // consumeOrAcknowledgePurchase.
                    val paySuccessRet = PayHelper.instance.result(
                        PayCode.Success,
                        launchRet.responseCode,
                        "user pay success"
                    )
                    paySuccessRet.any = payRet.any
                    callback.onResult(paySuccessRet)
                } else {
                    callback.onResult(payRet)
                }

            }
        }
    }
}
