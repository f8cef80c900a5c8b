package com.a4x.paymentcore

import com.ai.addx.model.request.BaseEntry
import com.ai.addx.model.response.ProductDescReponse
import com.ai.addx.model.response.TierListResponseV2
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.VipTierNames
import com.ai.addxnet.ApiClient

/** The cloud's plans and purchase texts, asked for together. */
object PayServerHelper {
    /** The plans (null when the cloud did not answer them) and the texts (null likewise). */
    suspend fun queryProducts(): Pair<TierListResponseV2.DataBean?, ProductDescReponse.DataBean?> {
        val tiers = AppConfigHolder.await(ApiClient.getInstance().getTierListV2(BaseEntry()))
        val desc = AppConfigHolder.await(ApiClient.getInstance().getTierDesc(BaseEntry()))
        VipTierNames.remember(tiers?.data?.list)
        return Pair(
            if (tiers != null && tiers.result >= 0) tiers.data else null,
            if (desc != null && desc.result >= 0) desc.data else null
        )
    }
}
