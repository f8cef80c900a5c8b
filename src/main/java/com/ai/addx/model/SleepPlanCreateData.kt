package com.ai.addx.model

import com.ai.addx.model.request.BaseEntry

/** A sleep plan to create, or with period set, to replace. */
class SleepPlanCreateData(
    var serialNumber: String,
    var planDay: List<Int>,
    var startHour: Int,
    var startMinute: Int,
    var endHour: Int,
    var endMinute: Int,
    var period: Int? = null
) : BaseEntry()
