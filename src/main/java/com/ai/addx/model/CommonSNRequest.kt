package com.ai.addx.model

import com.ai.addx.model.request.BaseEntry

/** A request about one device. */
class CommonSNRequest(var sn: String?) : BaseEntry()
