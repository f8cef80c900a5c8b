package com.ai.addxsettings.manager

import com.ai.addx.model.DeviceBean
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.helper.SharePreManager

/**
 * Interim version (owned by the settings area; the real class is DeviceSettingHelper.kt, left out
 * of the build until that area lands it): only the VIP check.
 */
class DeviceSettingHelper {
    companion object {
        /** True for a VIP user, or for a camera with its own VIP plan. */
        @JvmStatic
        fun isVip(deviceBean: DeviceBean? = null): Boolean {
            return SharePreManager.getInstance(MyApp.getInstance()).isVipUserOrDevice(deviceBean)
        }
    }
}
