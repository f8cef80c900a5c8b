package com.a4x.payment.fragment

import com.belvovia.common.utils.DensityUtils

/** Sizes of the plan tabs of CloudSaveFragment. */
object I18nUtils {
    object I18nConstant {
        /** How much neighbouring tabs overlap. */
        val CLOUD_SAVE_TAG_PLAN_OFFSET_FOR_SIZE: Int
            get() = DensityUtils.dp2px(30f)
        val CLOUD_SAVE_TAG_PLAN_HEIGHT: Int
            get() = DensityUtils.dp2px(40f)
        val CLOUD_SAVE_TAG_PLAN_SELECTED_HEIGHT: Int
            get() = DensityUtils.dp2px(45f)
    }
}
