package com.ai.addxbase

import com.ai.addx.model.DeviceBean

/** The word for a kind of device, for texts such as "The %s will not record". */
object DeviceCategoryUtils {
    /** modelCategory of a doorbell (device attributes) */
    const val CATEGORY_DOORBELL = 2

    val categories: DeviceCategoryUtils
        get() = this

    fun getDeviceCategray(modelCategory: Int?): String {
        val context = A4xContext.getInstance().getmContext()
        return context.getString(
            if (modelCategory == CATEGORY_DOORBELL) R.string.device_category_doorbell else R.string.device_category_camera
        )
    }

    /** A device from the list: its kind is not in the list entry, so it is called a camera. */
    fun getDeviceCategray(device: DeviceBean?): String = getDeviceCategray(null as Int?)
}
