package com.ai.addxbase

import com.ai.addx.model.response.TierListResponseV2
import com.belvovia.common.utils.Utils

/** Plan names by plan id, as the cloud's plan list last gave them. */
object VipTierNames {
    private val names = HashMap<String, String>()

    fun remember(tiers: List<TierListResponseV2.DataBean.TierBean>?) {
        tiers?.forEach { tier -> tier.subhead?.let { names[tier.id.toString()] = it } }
    }

    fun nameOf(key: String?): String? = names[key]
}

/**
 * A plan's name by its id (or its uid string); no plan (null or 0) is the basic service. An id the
 * plan list has not named shows as the user's current plan name when it is that plan.
 */
fun vipTierId2String(tierId: Int?, tierUid: String? = null): String {
    val key = tierUid ?: tierId?.toString()
    if (key == null || key == "0") {
        return Utils.getApp().getString(R.string.common_service)
    }
    VipTierNames.nameOf(key)?.let { return it }
    val info = AccountVipManager.get().cacheVipInfo
    if (info != null && info.tierId.toString() == key && info.currentTierName != null) {
        return info.currentTierName
    }
    return key
}
