/*
 * Response body with an optional data object: a nullable list of diff entries, each pairing a
 * value with a vipValue, plus a nullable storage day count.
 */
package com.ai.addx.model.response.cloudsave

import com.ai.addx.model.JsonBean
import com.ai.addx.model.response.BaseResponse

class VimContrastResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean : JsonBean {
        var diffList: List<DiffBean>? = null
        var storageDayCount: Int? = null

    }

    class DiffBean : JsonBean {
        var title: String? = null
        var type: String? = null
        var value: String? = null
        var vipValue: String? = null

        /**
         * True only when type is exactly "text"; a null or differently cased type gives false.
         */
        fun typeText(): Boolean {
            return type == "text"
        }

    }



}
