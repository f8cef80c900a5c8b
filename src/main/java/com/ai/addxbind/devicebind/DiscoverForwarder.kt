/*
 * Turns device-searcher change events into discovery callbacks by passing each reported device
 * model straight to the wrapped callback.
 */
package com.ai.addxbind.devicebind

import com.ai.addxbind.devicebind.bluetooth.DeviceSearcher
import com.ai.addxbind.devicebind.model.BindDeviceModel

class DiscoverForwarder(private val callback: DisCoverCallBack) : DeviceSearcher.ChangeListener {
    override fun onLoadedInfo(list: MutableList<BindDeviceModel>, bindDeviceModel: BindDeviceModel) {
        // Both handlers ignore the list and forward only the single model.
        if (bindDeviceModel != null)
            callback.onDiscoverDevice(bindDeviceModel)
    }

    override fun onChange(list: MutableList<BindDeviceModel>, data: BindDeviceModel) {
        callback.onDiscoverDevice(data)
    }
}
