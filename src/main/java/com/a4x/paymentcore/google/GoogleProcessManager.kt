/*
 * Handles the Google Play side of payment. When a purchase comes back, it sends the purchase token
 * to the server for verification and only consumes or acknowledges the purchase once the server
 * accepts it. dealUnVerifyProduct queries leftover subscription and in-app purchases and runs each
 * one through that same verify-then-consume step. It also trims the server's tier lists down to
 * the products Google returns, writing a currency and price into each remaining bean. Methods that
 * use the executor cast it to GoogleExcutorImpl, so any other PaymentExecutor type throws
 * ClassCastException at that point.
 */
package com.a4x.paymentcore.google

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.a4x.paymentcore.GoogleProductDetail
import com.a4x.paymentcore.IPayProcessManager
import com.a4x.paymentcore.PayManager
import com.a4x.paymentcore.PayType
import com.a4x.paymentcore.PaymentExecutor
import com.a4x.paymentcore.Product
import com.a4x.paymentcore.Response
import com.a4x.paymentcore.Result
import com.a4x.paymentcore.ResultListener
import com.a4x.paymentcore.track.PaymentTrack
import com.belvovia.common.utils.Logger
import com.ai.addx.model.CommonProductBean
import com.ai.addx.model.OrderEntry
import com.ai.addx.model.SubProductBean
import com.ai.addx.model.UpgradeProductBean
import com.ai.addx.model.response.PayResultResponse
import com.ai.addx.model.response.ProductDescReponse
import com.ai.addx.model.response.TierListResponseV2.DataBean
import com.ai.addxbase.AppConfigHolder
import com.ai.addxnet.ApiClient
import com.alibaba.fastjson.JSON
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.launch

class GoogleProcessManager : IPayProcessManager {

    /**
     * Always returns true without touching the product or invoking callback.
     */
    override suspend fun dealPayProcessProduct(productCore: Product, callback: ResultListener<Int>): Boolean {
        return true
    }

    override fun dealPayResultAndCallback(activity: AppCompatActivity, payer: PaymentExecutor, source: Int, callback: ResultListener<Int>
        , product: Product, result: Result
    ) {
        // Runs in the activity's lifecycleScope. If the activity is destroyed before server
        // verification finishes, the coroutine is cancelled and neither the tracking event nor
        // callback runs.
        activity.lifecycleScope.launch {
            val response = if (!result.isSuccess()) {
                Response<Int>(3010, result.message)
                    .apply {
                        // Maps billing sub-codes to app sub-codes: -1000 becomes 3, 1 stays 1, and
                        // 7 becomes 2. Any other code leaves subCode at whatever Response sets by
                        // default.
                        when (result.subCode) {
                            -1000 -> subCode = 3
                            1 -> subCode = 1
                            7 -> subCode = 2
                        }
                    }
            } else {
                dealAfterLocalGooglePay(result, source, payer, product)
            }

            // Both branches reach this point, so failures and successes are tracked before the
            // caller is notified.
            PaymentTrack.get()
                .reportPayResultEvent(
                    paySuccess = response.isSuccess(),
                    product = product,
                    result = result,
                    response = response,
                    source = source
                )
            callback.onResult(response)
        }
    }

    /**
     * Returns 0 only after two steps succeed in order: the server verifies the token, then the
     * purchase is consumed or acknowledged. Every other outcome returns 3010 with a message.
     */
    private suspend fun dealAfterLocalGooglePay(resultGoogle: Result, source: Int, payer: PaymentExecutor, product: Product
    ): Response<Int> {
        // result.any must carry the Purchase. Any other type fails before the server is contacted.
        val purchase = resultGoogle.any as? Purchase
            ?: return Response(3010, "google purchase failed,purchase not exist")

        val order = OrderEntry().apply {
            // Uses only the first product of the purchase. It must be a numeric id, otherwise
            // toInt throws NumberFormatException, and an empty product list throws
            // IndexOutOfBoundsException.
            productId = purchase.products[0].toInt()
            guidanceSource = source
            purchaseToken = purchase.purchaseToken
            outTradeNo = purchase.orderId
        }
        // A null response from the awaited upload counts as a failure in the check below.
        val response: PayResultResponse? = AppConfigHolder.await(ApiClient.getInstance().uploadGooglePayInfo(order))
        // Verification needs result == 0 and data exactly the string "true". For example, result 0
        // with data "false" still yields 3010 with "code:0".
        return if (response == null || response.result != 0 || response.data != "true") {
            Response(3010, "server verify failed code:${response?.result}")
        } else {
            // Consumption happens only after the server accepts the order. If it fails, the caller
            // gets 3010 even though the server already recorded the order.
            val consumeResultGoogle = (payer as GoogleExcutorImpl).consumeOrAcknowledgePurchase(product.isSub(), purchase)
            if (consumeResultGoogle.isSuccess()) {
                Response(0, "google pay success")
            } else {
                Response(3010, consumeResultGoogle.message)
            }
        }
    }

    /**
     * Processes subscriptions first, then in-app purchases. A failed query for either type is
     * skipped silently and does not stop the other.
     */
    override suspend fun dealUnVerifyProduct(payer: PaymentExecutor) {
        // 处理订阅类型的
        val queryUnVerifySubs = (payer as GoogleExcutorImpl).queryUnVerifyPurchaseSync(true)
        if (queryUnVerifySubs.isSuccess()) {
            (queryUnVerifySubs.any as? List<*>)?.run {
                forEach { any ->
                    if (any is Purchase) {
                        Logger.d("GoogleProcessManager", "deal un verify purchase sub：" + any.originalJson)
                        dealProduct(payer, any, true)
                    }
                }
            }
        }
        // 处理常规产品
        val queryUnVerifyInapp = payer.queryUnVerifyPurchaseSync(false)
        if (queryUnVerifyInapp.isSuccess()) {
            (queryUnVerifyInapp.any as? List<*>)?.run {
                forEach { any ->
                    if (any is Purchase) {
                        Logger.d("GoogleProcessManager", "deal un verify purchase inapp：" + any.originalJson)
                        dealProduct(payer, any, false)
                    }
                }
            }
        }
    }

    /**
     * Recovery path for a single leftover purchase. It builds the same order as
     * dealAfterLocalGooglePay but with guidanceSource 0, because no UI source is known here.
     */
    private suspend fun dealProduct(payer: PaymentExecutor, purchase: Purchase, sub: Boolean) {
        val order = OrderEntry().apply {
            productId = purchase.products[0].toInt()
            guidanceSource = 0
            purchaseToken = purchase.purchaseToken
            outTradeNo = purchase.orderId
        }
        val t: PayResultResponse? = AppConfigHolder.await(ApiClient.getInstance().uploadGooglePayInfo(order))
        // Reported before the verification check, so every leftover purchase produces an event,
        // with local_verify_result set to "true" or "false".
        PaymentTrack.Event("vipserver_local_topay_verify")
            .with("local_verify_result", (t?.data == "true").toString())
            .with("order_info", purchase.originalJson)
            .report()

        // Unverified purchases are left unconsumed, so a later query returns them again.
        if (t == null || t.result != 0 || t.data != "true") {
            return
        }
        (payer as GoogleExcutorImpl).consumeOrAcknowledgePurchase(sub, purchase)
    }

    /**
     * Removes server products that Google does not return and fills currency and price on the
     * rest. It mutates the tier list inside pairData in place and returns that same pair.
     */
    override suspend fun dealServerProductList(payer: PaymentExecutor
        , pairData: Pair<DataBean?, ProductDescReponse.DataBean?>
    ): Response<Pair<DataBean?, ProductDescReponse.DataBean?>> {
        if (pairData.first?.list.isNullOrEmpty()) return Response(2020, "server product list is null")
        val list = pairData.first?.list!!

        // 1. 拼接google的products
        val queryProducts: MutableList<Product> = mutableListOf<Product>()
        // Common and upgrade products are queried as non-subscriptions and sub products as
        // subscriptions, all in one batch query.
        list.forEach {
            it.commomProductList?.forEach { bean ->
                queryProducts.add(Product.create(PayType.Google, bean.productId.toString(), false))
            }
            it.subProductList?.forEach { bean ->
                queryProducts.add(Product.create(PayType.Google, bean.productId.toString(), true))
            }
            it.upgradeProductList?.forEach { bean ->
                queryProducts.add(Product.create(PayType.Google, bean.productId.toString(), false))
            }
        }
        val queryProductResult = (payer as GoogleExcutorImpl).queryProductListSync(queryProducts)

        if (queryProductResult.isSuccess()) {
            val iterator = list.iterator()
            val allProducts = HashMap<String, ProductDetails>()
            (queryProductResult.any as List<ProductDetails>).forEach {
                allProducts[it.productId] = it
            }

            // An explicit iterator lets tiers be removed while the loop is still walking the list.
            while (iterator.hasNext()) {
                val tier = iterator.next()
                val commomProductList = mutableListOf<CommonProductBean>()
                val subProductList = mutableListOf<SubProductBean>()
                val upgradeProductList = mutableListOf<UpgradeProductBean>()

                tier.commomProductList?.forEach { bean ->
                    val productId = bean.productId.toString()
                    // When the tier has a free bird item, a bean flagged as the current free item
                    // is kept as-is, without a Google lookup or price.
                    if (tier.birdFreeItemExit() && bean.localCurrentFreeBirdItem) { //免费的
                        commomProductList.add(bean)
                        return@forEach
                    }
                    // Beans whose id Google did not return are dropped from the rebuilt list.
                    if (allProducts.containsKey(productId)) {
                        val pair = parseGooglePrice(productId, allProducts[productId]!!)
                        bean.currency = pair.first
                        bean.currentPrice = pair.second
                        commomProductList.add(bean)
                    }
                }
                tier.subProductList?.forEach { bean ->
                    val productId = bean.productId.toString()
                    if (allProducts.containsKey(productId)) {
                        val pair = parseGooglePrice(productId, allProducts[productId]!!)
                        bean.currency = pair.first
                        bean.currentPrice = pair.second
                        subProductList.add(bean)
                    }
                }
                tier.upgradeProductList?.forEach { bean ->
                    val productId = bean.productId.toString()
                    if (allProducts.containsKey(productId)) {
                        val pair = parseGooglePrice(productId, allProducts[productId]!!)
                        bean.currency = pair.first
                        bean.currentPrice = pair.second
                        upgradeProductList.add(bean)
                    }
                }
                // The fresh lists replace the originals, so beans left out here vanish from
                // pairData itself.
                tier.commomProductList = commomProductList
                tier.subProductList = subProductList
                tier.upgradeProductList = upgradeProductList

                // 如果前后列表都为空
                if (tier.commomProductList.isNullOrEmpty()
                    && tier.subProductList.isNullOrEmpty()
                    && tier.upgradeProductList.isNullOrEmpty()
                ) {
                    // A tier with no priced or free products left is removed from the server list
                    // entirely.
                    iterator.remove()
                }
            }

            return Response<Pair<DataBean?, ProductDescReponse.DataBean?>>(0, queryProductResult.message)
                .apply {
                    data = pairData
                }
        } else {
            // When the Google query fails, pairData is returned untouched and unpriced, with code
            // 2020.
            return Response<Pair<DataBean?, ProductDescReponse.DataBean?>>(2020, queryProductResult.message)
                .apply {
                    data = pairData
                }
        }
    }

    /**
     * Looks up one product and returns its price and currency unit. It returns 2020 when the query
     * fails or comes back empty.
     */
    override suspend fun queryGoogleProduct(payer: PaymentExecutor, product: Product): Response<GoogleProductDetail> {
        val queryProductResult = (payer as GoogleExcutorImpl).queryProductListSync(listOf(product))
        if (!queryProductResult.isSuccess()) return Response(2020, queryProductResult.message)
        // Only the first returned detail is used.
        return (queryProductResult.any as? List<*>).let {
            if (it.isNullOrEmpty()) return Response(2020, "query success , but google do not have product")
            Response<GoogleProductDetail>(0, "query success").apply {
                data = (it[0] as ProductDetails).let{detail->
                    GoogleProductDetail()
                        .apply {
                            // The pair from parseGooglePrice holds the unit (currency) in first
                            // and the price in second.
                            parseGooglePrice(product.id, detail).run {
                                price = second
                                unit = first
                            }
                        }
                }
            }
        }
    }

    /**
     * Produces Google's formatted price for a product, then splits it into a pair through
     * AppConfigHolder.priceSplit. Callers read first as the currency and second as the amount.
     */
    private fun parseGooglePrice(productId: String, sku: ProductDetails): Pair<String, String> {
        Logger.d("GoogleProcessManager", "sku = ${JSON.toJSONString(sku)}")
        // Any product type other than INAPP is handled as a subscription.
        val isInApp: Boolean = sku.productType == BillingClient.ProductType.INAPP
        var price = ""
        if (isInApp) {
            price = sku.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        } else {
            try {
                // Only the first subscription offer is examined. The NullPointerException catch
                // leaves price as "".
                val pricePhaseList = sku.subscriptionOfferDetails
                    ?.get(0)
                    ?.pricingPhases
                    ?.pricingPhaseList

                if (!pricePhaseList.isNullOrEmpty()) {
                    // first phase with a non-zero price, "0" when every phase is free
                    var phasePrice: String? = null
                    for (pricePhase in pricePhaseList) {
                        // Skips free phases. For example, with phases [trial at 0 micros, paid
                        // phase], the paid phase's formatted price is used.
                        if (pricePhase.priceAmountMicros <= 0) continue
                        phasePrice = pricePhase.formattedPrice
                        break
                    }
                    // Gives "0" when every phase is free. A missing or empty phase list leaves
                    // price as "".
                    price = phasePrice ?: "0"
                }
            } catch (e: NullPointerException) {
            }
        }
        Logger.d(PayManager.TAG, "product:$productId price:$price")
        return AppConfigHolder.priceSplit(price)
    }
}
