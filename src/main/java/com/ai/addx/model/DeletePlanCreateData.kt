package com.ai.addx.model

import com.ai.addx.model.request.BaseEntry

/** Deletes the sleep plan period of device sn. */
class DeletePlanCreateData(var sn: String, var period: Int) : BaseEntry()
