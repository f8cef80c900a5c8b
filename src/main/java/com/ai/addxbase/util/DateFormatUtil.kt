package com.ai.addxbase.util

/** Dates as the a4x plan screens show them. */
object DateFormatUtil {
    /** A time in seconds (as the cloud gives plan times) as "yyyy-MM-dd". */
    @JvmStatic
    fun formatYearDaySecond(seconds: Long): String = TimeUtils.formatYearDaySecond(seconds)
}
