package com.ai.addxbind.devicebind

import com.ai.addxbind.devicebind.model.BindDeviceModel

/** The cameras the bind engine finds (over Bluetooth and on the local network). */
interface DisCoverCallBack {
    fun onDiscoverDevice(model: BindDeviceModel)

    fun onDiscoverError(code: Int, msg: String)
}
