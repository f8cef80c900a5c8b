package com.ai.addx.model

import com.ai.addx.model.request.BaseEntry

/** Turns sleep (or the sleep plan) of device sn on (enable 1) or off (0). */
class SleepPlanData(var sn: String?, var enable: Int) : BaseEntry()
