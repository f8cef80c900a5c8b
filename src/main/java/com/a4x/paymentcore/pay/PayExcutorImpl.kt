/*
 * Runs one wallet payment per startPay call. It takes the order string that PayProcessManager
 * stored for the product, opens WeChat Pay or Alipay inside the activity's lifecycle scope, and
 * passes the resulting Result2 to the callback. Alipay's blocking call is moved to the IO
 * dispatcher. The WeChat path only hands the request to WeChat and reports whether that handoff
 * worked.
 */
package com.a4x.paymentcore.pay

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.a4x.paymentcore.JobPayObservable
import com.a4x.paymentcore.PayCallback
import com.a4x.paymentcore.PayCode
import com.a4x.paymentcore.PayManager
import com.a4x.paymentcore.PayObservable
import com.a4x.paymentcore.PayType
import com.a4x.paymentcore.PaymentExecutor
import com.a4x.paymentcore.Product
import com.a4x.paymentcore.Result2
import com.alibaba.fastjson.JSON
import com.alipay.sdk.app.PayTask
import com.belvovia.common.utils.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens Alipay or WeChat Pay for the order the cloud made (PayManager.mPayObject). A wallet that
 * is missing, or a user who cancels, ends the purchase as failed; what the wallet reports
 * otherwise is only a claim, which PayProcessManager has the cloud verify.
 */
class PayExcutorImpl : PaymentExecutor {

    /**
     * The coroutine belongs to the activity's lifecycleScope, so a pending Alipay wait is
     * cancelled when the activity is destroyed, and then the callback is not reached.
     */
    override fun startPay(activity: AppCompatActivity, product: Product, callback: PayCallback): PayObservable {
        // The order is removed rather than read, so each stored order serves a single payment.
        // Both a missing entry and a non-String value leave order null, which ends Failed with
        // subCode -1.
        val order = PayManager.get().mPayObject.remove(product.id) as? String
        val job = activity.lifecycleScope.launch {
            callback.onResult(
                if (order == null) result(product, PayCode.Failed, -1, "no order for ${product.id}", null)
                else if (product.payType == PayType.WXPAY) payWeChat(activity, product, order)
                else payAlipay(activity, product, order)
            )
        }
        return JobPayObservable(job)
    }

    private suspend fun payAlipay(activity: AppCompatActivity, product: Product, order: String): Result2 {
        // payV2 blocks until the wallet returns, so it must stay off the main thread.
        val map = withContext(Dispatchers.IO) { PayTask(activity).payV2(order, true) }
        val status = map["resultStatus"]
        Logger.d(TAG, "alipay result $map")
        // Every status other than the cancel code becomes Success here, with the status parsed as
        // subCode, e.g. "4000" gives 4000. A missing or non-numeric status gives -1. The raw map
        // travels in any so the cloud can judge it.
        return if (status == "6001") {
            result(product, PayCode.Failed, USER_CANCELLED, "alipay cancelled by user", map)
        } else {
            result(product, PayCode.Success, status?.toIntOrNull() ?: -1, "alipay returned $status", map)
        }
    }

    private fun payWeChat(activity: AppCompatActivity, product: Product, order: String): Result2 {
        // Each PayReq field is filled from the matching key of the order's JSON, and a missing key
        // leaves that field null.
        val json = JSON.parseObject(order)
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, null)
        api.registerApp(json.getString("appid"))
        val req = PayReq().apply {
            appId = json.getString("appid")
            partnerId = json.getString("partnerid")
            prepayId = json.getString("prepayid")
            nonceStr = json.getString("noncestr")
            packageValue = json.getString("package")
            timeStamp = json.getString("timestamp")
            sign = json.getString("sign")
        }
        // sendReq only tells whether the request reached WeChat, so Success here means the wallet
        // opened. prepayId is carried in any for the later cloud check.
        return if (api.sendReq(req)) {
            result(product, PayCode.Success, 0, "wechat opened", req.prepayId)
        } else {
            result(product, PayCode.Failed, -1, "wechat not available", null)
        }
    }

    private fun result(product: Product, code: PayCode, subCode: Int, message: String, any: Any?) =
        Result2(code, product.payType, subCode, message, any)

    /**
     * USER_CANCELLED is also read by PayProcessManager, which turns a cancel into subCode 1.
     */
    companion object {
        private const val TAG = "PayExcutorImpl"

        /** Alipay's code for a purchase the user cancelled. */
        const val USER_CANCELLED = 6001
    }
}
