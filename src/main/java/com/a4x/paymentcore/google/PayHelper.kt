/*
 * Wraps Google Play Billing's callback-based calls (connect, query product details, query
 * purchases, acknowledge, consume) as suspending functions that each resume once with a Result2
 * built by result(), which stamps PayType.Google. A caller is expected to await
 * connectClientService before the other calls, since they all use the same BillingClient. Product
 * details returned by the mixed subscription-plus-in-app path of queryProductList are cached in
 * productDetailsMap. querySingleProductUseCacheForPay and getProductDetailByProductId read that
 * cache, and buildPayParam turns a cached ProductDetails into launch parameters.
 */
package com.a4x.paymentcore.google

import com.a4x.paymentcore.PayCode
import com.a4x.paymentcore.PayType
import com.a4x.paymentcore.Product
import com.belvovia.common.utils.Logger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal object PayHelper {

    private const val TAG = "Payment_Google_PayHelper"

    /**
     * Cache keyed by productId; a later query returning the same id overwrites the entry. It is a
     * plain HashMap written from queryProductList, so concurrent callers share it without locking.
     * It is filled only when a query mixes subscription and in-app products.
     */
    private val productDetailsMap = HashMap<String, ProductDetails>()

    /**
     * Purchases are queried one product type at a time, so the caller picks SUBS or INAPP with the
     * flag.
     */
    private fun buildPurchaseParam(isSub: Boolean): QueryPurchasesParams {
        return QueryPurchasesParams.newBuilder().setProductType(
            if (isSub) BillingClient.ProductType.SUBS
            else BillingClient.ProductType.INAPP
        ).build()
    }

    /**
     * Each Product becomes one entry typed SUBS or INAPP from its own isSub flag, so a mixed list
     * would build a mixed request; queryProductList splits lists before calling this.
     */
    private fun buildQueryParam(list: List<Product>): QueryProductDetailsParams {
        val products = mutableListOf<QueryProductDetailsParams.Product>()
        list.forEach {
            products.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(it.id)
                    .setProductType(
                        if (it.isSub) BillingClient.ProductType.SUBS
                        else BillingClient.ProductType.INAPP
                    ).build()
            )
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build()
    }

    private fun onServiceResume(
        job: CancellableContinuation<com.a4x.paymentcore.Result2>,
        code: PayCode,
        subCode: Int,
        message: String,
    ) {
        // The continuation may be resumed only once; callers check job.isActive before reaching
        // here when a callback could arrive late.
        job.resume(result(code, subCode, message))
    }

    /**
     * 查询商品详情，结果由监听器返回
     */
    private suspend fun queryProductsInternal(billingClient: BillingClient, products: List<Product>): com.a4x.paymentcore.Result2 = suspendCancellableCoroutine { job ->
        billingClient.queryProductDetailsAsync(buildQueryParam(products), LogFormatter(job))
    }

    /**
     * Suspends until Play answers the acknowledge request; a response code of 0 (OK) maps to
     * Success, and any other code to Failed with that code kept as subCode.
     */
    suspend fun acknowledgePurchase(billingClient: BillingClient, purchase: Purchase): com.a4x.paymentcore.Result2 =
        suspendCancellableCoroutine { job ->
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener {
                override fun onAcknowledgePurchaseResponse(it: BillingResult) {
                    if (it.responseCode == 0) {
                        // The message names only the first product of the purchase.
                        job.resume(result(PayCode.Success, it.responseCode, "acknownledge success:" + (purchase.products[0] ?: "none")))
                    } else {
                        job.resume(result(PayCode.Failed, it.responseCode, "acknownledge failed product:" + (purchase.products[0] ?: "none") + ",code:" + it.responseCode))
                    }
                }
            })
        }

    /**
     * Uses the first subscription offer's token. In-app products have no subscriptionOfferDetails,
     * so the fallback is an empty string.
     */
    fun buildPayParam(product: ProductDetails): BillingFlowParams {
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product).setOfferToken(product.subscriptionOfferDetails?.get(0)?.offerToken ?: "")
            .build()
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParams)).build()
    }

    /**
     * 这个方法确保我们连接上了google的客户端
     */
    suspend fun connectClientService(
        billingClient: BillingClient,
    ): com.a4x.paymentcore.Result2 = suspendCancellableCoroutine { job ->

        if (billingClient.isReady) {
            onServiceResume(
                job,
                PayCode.Success,
                BillingClient.BillingResponseCode.OK,
                "google service ready"
            )
            return@suspendCancellableCoroutine
        }

        // Shared by both listener callbacks through the closure; it allows exactly one reconnect
        // attempt before giving up.
        var retry = 0
        Logger.d(TAG, "start connect google service")
        // 连接客户端
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Logger.d(TAG, "google service disconnected")
                // Once the continuation has resumed or been cancelled, a later disconnect, for
                // example after a successful setup, is ignored rather than resuming a second time.
                if (!job.isActive) {
                    return
                }
                // 自己重试一次
                if (retry < 1) {
                    retry++
                    Logger.d(TAG, "retry times $retry")
                    // Reuses this same listener, so the retry's outcome arrives in these same two
                    // callbacks with retry already at 1.
                    billingClient.startConnection(this)
                } else {
                    // A second disconnect reports Failed with subCode 0, since there is no
                    // BillingResult here to supply a code.
                    onServiceResume(
                        job,
                        PayCode.Failed,
                        0,
                        "google service disconnected"
                    )
                }
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                Logger.w(TAG, "connect gs finish code: ${result.responseCode}")
                // Guards against resuming twice if setup finishes after cancellation or after the
                // disconnect path already resumed.
                if (!job.isActive) {
                    return
                }
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    onServiceResume(
                        job,
                        PayCode.Success,
                        result.responseCode,
                        "google service connected"
                    )
                } else {
                    onServiceResume(
                        job,
                        PayCode.Failed,
                        result.responseCode,
                        "google service connect failed:${result.responseCode}"
                    )
                }
            }

        })
    }

    /**
     * Same flow as acknowledgePurchase but consumes the token, and 0 (OK) again means Success. The
     * purchaseToken argument of the callback is not used; the message is built from the captured
     * purchase.
     */
    suspend fun consumePurchase(billingClient: BillingClient, purchase: Purchase): com.a4x.paymentcore.Result2 =
        suspendCancellableCoroutine { job ->
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
                override fun onConsumeResponse(it: BillingResult, purchaseToken: String) {
                    if (it.responseCode == 0) {
                        job.resume(result(PayCode.Success, it.responseCode, "consume success:" + (purchase.products[0] ?: "none")))
                    } else {
                        job.resume(result(PayCode.Failed, it.responseCode, "consume failed product:" + (purchase.products[0] ?: "none") + ",code:" + it.responseCode))
                    }
                }
            })
        }

    /**
     * Returns null when the id has never been cached by queryProductList.
     */
    fun getProductDetailByProductId(productId: String): ProductDetails? {
        return productDetailsMap[productId]
    }

    /**
     * 分别查询订阅和普通产品的详情，并更新缓存
     */
    suspend fun queryProductList(billingClient: BillingClient, list: List<Product>): com.a4x.paymentcore.Result2 = coroutineScope {
        Logger.d(TAG, "queryProductsInternal products $list")
        // 先分类
        val subList = mutableListOf<Product>()
        // Products are split by isSub so that each Play query carries only one product type.
        val normalList = mutableListOf<Product>()
        list.forEach {
            if (it.isSub) {
                subList.add(it)
            } else {
                normalList.add(it)
            }
        }

        // Picks the only non-empty group, e.g. two subscription products with no in-app ones give
        // subList. An empty input leaves both empty, and normalList (empty) is queried.
        val reallyNeedProductResult = subList.ifEmpty {
            normalList
        }
        if (subList.isEmpty() || normalList.isEmpty()) {
            // The single-type path returns the raw query result directly, so it does not write to
            // productDetailsMap.
            return@coroutineScope queryProductsInternal(billingClient, reallyNeedProductResult)
        }

        // 订阅和普通产品同时调用
        val subPDsDeferred = async {
            queryProductsInternal(billingClient, subList)
        }
        val normalPDsDeferred = async {
            queryProductsInternal(billingClient, normalList)
        }

        val subResult = subPDsDeferred.await()
        val normalResult = normalPDsDeferred.await()

        // 存整体结果
        val msg: String
        val finalResult: com.a4x.paymentcore.Result2
        val result = mutableListOf<ProductDetails>()
        // Only when both queries fail is the whole call Failed (subCode 0). One success yields
        // Success with only that side's details, and the message says which side failed.
        if (!subResult.isSuccess && !normalResult.isSuccess) {
            return@coroutineScope result(PayCode.Failed, 0, "query product failed :sub or inapp or all")
        } else if (subResult.isSuccess && normalResult.isSuccess) {
            // The payload is untyped, so it is cast; a non-list payload becomes null and adds
            // nothing.
            val result1 = subResult.any as? List<ProductDetails>
            if (!result1.isNullOrEmpty()) {
                result.addAll(result1)
            }
            val result2 = normalResult.any as? List<ProductDetails>
            if (!result2.isNullOrEmpty()) {
                result.addAll(result2)
            }
            msg = "query product success"
        } else if (subResult.isSuccess) {
            val result1 = subResult.any as? List<ProductDetails>
            if (!result1.isNullOrEmpty()) {
                result.addAll(result1)
            }
            msg = "sub query success,inapp failed"
        } else {
            val result1 = normalResult.any as? List<ProductDetails>
            if (!result1.isNullOrEmpty()) {
                result.addAll(result1)
            }
            msg = "inapp query success,sub failed"
        }
        // subCode is fixed at 0 here whatever codes the two queries returned.
        finalResult = com.a4x.paymentcore.Result2(
            PayCode.Success,
            PayType.Google,
            0,
            msg,
            result
        )

        // 更新到缓存到map
        if (result.isNotEmpty()){
            // Entries are keyed by productId, so re-queried products replace older details.
            result.forEach {
                val productId = it.productId
                productDetailsMap[productId] = it
            }
        }

        return@coroutineScope finalResult
    }

    /**
     * 优先使用缓存中的商品详情，缓存中没有时才去查询
     */
    suspend fun querySingleProductUseCacheForPay(billingClient: BillingClient, product: Product): com.a4x.paymentcore.Result2 = coroutineScope {
        // A cache hit answers without contacting Play, wrapping the single cached detail in a list
        // to match the query result's payload shape.
        getProductDetailByProductId(product.id)?.let {
            return@coroutineScope result(PayCode.Success, 0,
                "query product success user cache", arrayListOf(it))
        }

        // On a miss this queries a one-element list, which goes through the single-type path of
        // queryProductList and so does not fill the cache.
        return@coroutineScope queryProductList(billingClient, arrayListOf(product))
    }

    /**
     * 查询已购买的商品：isSub 为 true 时只保留自动续订的，否则只保留非自动续订的
     */
    suspend fun queryUnPurchaseProducts(
        billingClient: BillingClient,
        isSub: Boolean,
    ): com.a4x.paymentcore.Result2 = suspendCancellableCoroutine { job ->
        billingClient.queryPurchasesAsync(buildPurchaseParam(isSub),
            object : PurchasesResponseListener {

                override fun onQueryPurchasesResponse(
                    result: BillingResult,
                    purchaseList: MutableList<Purchase>,
                ) {
                    // Filtering keeps only PURCHASED items, so pending purchases are dropped in
                    // both modes.
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        Logger.w(TAG, "query product success : $purchaseList")
                        val tmp = mutableListOf<Purchase>()
                        if (isSub) {
                            purchaseList.forEach {
                                Logger.df(TAG, "all things in purchase : %s", it.toString())
                                // In subscription mode only auto-renewing, purchased subscriptions
                                // are returned.
                                if (it.isAutoRenewing &&
                                    it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    tmp.add(it)
                                }
                            }

                        } else {
                            purchaseList.forEach {
                                Logger.df(TAG, "all things in purchase : %s", it.toString())
                                // 过滤使用中的订阅产品
                                if (!it.isAutoRenewing &&
                                    it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    tmp.add(it)
                                }
                            }
                        }
                        // 成功返回
                        val finalResult =
                            result(PayCode.Success,
                                result.responseCode,
                                "query product success:${purchaseList.size}",
                                tmp)
                        // The message counts every purchase Play returned, not the filtered list.
                        // For example, 3 purchases with 1 pending report 3 while tmp holds at most
                        // 2.
                        job.resume(finalResult)
                    } else {
                        Logger.e(TAG, "query product failed : $purchaseList")
                        // 失败返回
                        val finalResult =
                            result(PayCode.Failed,
                                result.responseCode,
                                "query product failed:${result.responseCode}",
                            )
                        // Failure carries no payload; the Play response code goes in subCode.
                        job.resume(finalResult)
                    }
                }
            })
    }

    /**
     * Central factory for every result in this object, so all carry PayType.Google; any defaults
     * to null when there is no payload.
     */
    fun result(
        result: PayCode,
        subCode: Int,
        message: String,
        any: Any? = null,
    ): com.a4x.paymentcore.Result2 {
        return com.a4x.paymentcore.Result2(result, PayType.Google, subCode, message, any)
    }


}
