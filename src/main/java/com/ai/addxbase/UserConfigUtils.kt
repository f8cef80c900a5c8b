package com.ai.addxbase

import com.ai.addx.model.UserConfigBean

/** Reads of the cached device settings (DeviceConfigHelp). */
object UserConfigUtils {
    @JvmStatic
    fun getCacheConfigOrNull(sn: String): UserConfigBean? = DeviceConfigHelp.getCacheConfigOrNull(sn)

    /** Whether the doorbell rings the house's mechanical chime. */
    @JvmStatic
    fun isMechanicalDingDongSwitch(config: UserConfigBean?): Boolean = config?.mechanicalDingDongSwitch == 1
}
