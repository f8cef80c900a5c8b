package com.a4x.payment

import com.a4x.payment.fragment.CloudSaveFragment
import com.a4x.paymentcore.PayManager
import com.a4x.paymentcore.PayType
import com.a4x.paymentcore.Product
import com.a4x.paymentcore.ResultListener
import com.ai.addx.model.ProductBean
import com.ai.addx.model.response.ProductDescReponse
import com.ai.addx.model.response.TierListResponseV2.DataBean.TierBean
import com.ai.addxbase.AccountVipManager
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.util.ToastUtils

/** Buying a product of the plan list, and its purchase text. */
object PayFlowHelper {
    /**
     * Pays for the product through the store of this region (Google Play, or Alipay in China);
     * once the cloud has verified the purchase, the plan is asked for again, so the screens show it.
     */
    fun startListPayNormal(activity: CloudSaveFragment, product: ProductBean) {
        val payType = if (AppFuntionHelper.isChinaPay()) PayType.ALIPAY else PayType.Google
        activity.showLoadingDialog()
        PayManager.get().startPay(
            activity, 0,
            Product.create(payType, product.productId.toString(), product.productType == 1),
            ResultListener { result ->
                activity.dismissLoadingDialog()
                if (result.code == 0) {
                    ToastUtils.showShort(R.string.payment_pay_success)
                    AccountVipManager.get().queryVipInfoAutoCancel(activity)
                } else {
                    when (result.subCode) {
                        1 -> ToastUtils.showShort(R.string.payment_user_cancel)
                        2 -> ToastUtils.showShort(activity.getString(R.string.payment_product_already_paid, activity.getString(R.string.app_name)))
                        3 -> ToastUtils.showShort(R.string.payment_product_not_exist)
                        else -> ToastUtils.showShort(R.string.payment_pay_failed)
                    }
                }
            })
    }

    /**
     * The purchase text of the product from the cloud's texts: one line per entry, each after a
     * "-" (an upgrade names the plan it upgrades from and to, and the months). Null when there is
     * none to show (an unknown product type, or an upgrade without a current plan).
     */
    fun buildVipListDescText(
        bean: ProductBean, desc: ProductDescReponse.DataBean, usingTier: TierBean?, selectedTier: TierBean?
    ): String? {
        return when (bean.productType) {
            0 -> desc.common?.joinToString("\n\n-", "-")
            1 -> desc.sub?.joinToString("\n\n-", "-")
            2 -> {
                val from = usingTier?.subhead ?: return null
                desc.upgrade?.joinToString("\n\n-", "-")
                    ?.replace("\${fromTier}", from)
                    ?.replace("\${toTier}", selectedTier?.subhead ?: "")
                    ?.replace("\${month}", bean.month ?: "")
            }
            else -> null
        }
    }
}
