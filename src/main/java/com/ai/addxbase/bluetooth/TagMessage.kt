package com.ai.addxbase.bluetooth

import com.ai.addxbase.bluetooth.response.BaseResponseData
import com.alibaba.fastjson.annotation.JSONField

/** A subscription of LocalWebSocketClient: who hears the answers of type key. */
class TagMessage<T : BaseResponseData>(
    @JSONField(serialize = false) val callback: LocalWebSocketClient.Callback<T>,
    val key: String,
    @JSONField(serialize = false) val tag: Any
)
