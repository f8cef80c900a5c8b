package com.a4x.payment.fragment

import com.ai.addx.model.request.BirdFreeProductEntry
import com.ai.addxbase.AppConfigHolder
import com.ai.addxnet.ApiClient

/** The cloud's plan calls of CloudSaveFragment that are not purchases. */
object VicoServer {
    /** Has the cloud give the user the plan tierUid's free product of that type; throws when it refuses. */
    suspend fun setTier(tierUid: String, type: Int) {
        val response = AppConfigHolder.await(ApiClient.getInstance().getBirdFreeProduct(BirdFreeProductEntry(tierUid, type)))
        if (response == null || response.result != 0) {
            throw IllegalStateException("set tier $tierUid failed: ${response?.result}")
        }
    }
}
