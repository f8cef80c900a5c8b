/*
 * Drives the cloud's side of a wallet purchase in two calls. dealPayProcessProduct asks the cloud
 * for an order and stores it in PayManager.mPayObject under the product id, where
 * PayExcutorImpl.startPay later takes it. dealPayResultAndCallback turns the wallet's result into
 * a Response for the screen, asking the cloud to confirm whenever the wallet reported success.
 * Each outcome is reported to PaymentTrack before the callback. The store-related steps answer at
 * once: there is nothing to recheck, the server's list passes unchanged, and product details give
 * 2020.
 */
package com.a4x.paymentcore.pay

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
import com.ai.addx.model.OrderEntry
import com.ai.addx.model.PayResultAlipayEntry
import com.ai.addx.model.PayResultWeChatPayEntry
import com.ai.addx.model.response.PayResultResponse
import com.ai.addx.model.response.ProductDescReponse
import com.ai.addx.model.response.TierListResponseV2
import com.ai.addxbase.AppConfigHolder
import com.ai.addxnet.ApiClient
import kotlinx.coroutines.launch

/**
 * The cloud's side of paying through Alipay or WeChat Pay (China): the cloud makes the order
 * before the wallet opens (handed to PayExcutorImpl through PayManager.mPayObject), and afterwards
 * says whether the order was paid. Only the cloud's "true" counts as paid.
 */
class PayProcessManager : IPayProcessManager {

    /**
     * Returns false only after it has already answered the callback with 3010. True means the
     * order is stored and the wallet may open. productCore.id must be a decimal integer, because
     * toInt() throws otherwise.
     */
    override suspend fun dealPayProcessProduct(productCore: Product, callback: ResultListener<Int>): Boolean {
        val order = OrderEntry().apply { productId = productCore.id.toInt() }
        // WXPAY asks for a WeChat order, and every other pay type asks for an Alipay order.
        val response = AppConfigHolder.await(
            if (productCore.payType == PayType.WXPAY) ApiClient.getInstance().getWeChatPayOrder(order)
            else ApiClient.getInstance().getAlipayOrder(order)
        )
        // A null response, a nonzero result or empty data all count as failure. The message
        // carries the cloud's result, or null when there was no response at all.
        if (response == null || response.result != 0 || response.data.isNullOrEmpty()) {
            callback.onResult(Response(3010, "server order failed code:${response?.result}"))
            return false
        }
        // The order is keyed by product id, and startPay removes it when it reads it, so a retry
        // needs a fresh call here.
        PayManager.get().mPayObject[productCore.id] = response.data
        return true
    }

    override fun dealPayResultAndCallback(
        activity: AppCompatActivity, payer: PaymentExecutor, source: Int, callback: ResultListener<Int>,
        product: Product, result: Result
    ) {
        activity.lifecycleScope.launch {
            // A failed wallet result never reaches the cloud. Alipay's cancel code maps to subCode
            // 1, e.g. subCode 6001 becomes 3010 with subCode 1. Any other failure keeps subCode 0.
            val response = if (!result.isSuccess()) {
                Response<Int>(3010, result.message).apply {
                    if (result.subCode == PayExcutorImpl.USER_CANCELLED) subCode = 1
                }
            } else {
                // For WeChat, the String carried in any is sent. For Alipay, three entries of the
                // wallet's map are sent. A missing or wrongly typed value goes as null.
                val verify: PayResultResponse? = AppConfigHolder.await(
                    if (result.payType == PayType.WXPAY) {
                        ApiClient.getInstance().getPayResultWeChatPay(PayResultWeChatPayEntry().apply {
                            outTradeNo = result.any as? String
                        })
                    } else {
                        val map = result.any as? Map<*, *>
                        ApiClient.getInstance().getPayResultAlipay(PayResultAlipayEntry().apply {
                            setResult(map?.get("result") as? String)
                            setResultStatus(map?.get("resultStatus") as? String)
                            setMemo(map?.get("memo") as? String)
                        })
                    }
                )
                // Only result 0 with data exactly "true" counts as paid. Anything else, including
                // no answer, gives 3010 with the cloud's code in the message.
                if (verify == null || verify.result != 0 || verify.data != "true") {
                    Response(3010, "server verify failed code:${verify?.result}")
                } else {
                    Response(0, "pay success")
                }
            }
            // The event is recorded with the very response the callback receives, before the
            // screen hears of it.
            PaymentTrack.get().reportPayResultEvent(
                paySuccess = response.isSuccess(), product = product, result = result,
                response = response, source = source
            )
            callback.onResult(response)
        }
    }

    /** The wallets keep no unsettled purchase on the phone, so there is nothing to recheck. */
    override suspend fun dealUnVerifyProduct(payer: PaymentExecutor) {
    }

    /** The cloud's own prices are the prices here. */
    override suspend fun dealServerProductList(
        payer: PaymentExecutor,
        pairData: Pair<TierListResponseV2.DataBean?, ProductDescReponse.DataBean?>
    ): Response<Pair<TierListResponseV2.DataBean?, ProductDescReponse.DataBean?>> {
        // Callers get the same pair back under code 0, with no store prices merged in.
        return Response<Pair<TierListResponseV2.DataBean?, ProductDescReponse.DataBean?>>(0, "server prices")
            .apply { data = pairData }
    }

    override suspend fun queryGoogleProduct(payer: PaymentExecutor, product: Product): Response<GoogleProductDetail> {
        // This manager has no store listing to give, so every query answers 2020 with no data.
        return Response(2020, "not a Google Play product")
    }
}
