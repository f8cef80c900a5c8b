/*
 * Binds a wired device: it fetches an operation id for the device's user serial, registers it for
 * bind checking, connects to the device with the returned contents, then waits in the core's check
 * loop.
 */
package com.ai.addxbind.devicebind

import com.belvovia.common.utils.Logger
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.model.BindDeviceModel
import com.ai.addxbind.devicebind.network.BindNetwork

internal suspend fun startBindByWire(
    model: BindDeviceModel,
    core: BindCore,
    callback: StartBindCallback
) {
    //添加操作码
    val userSn = model.wireDevice!!.userSn!!
    val bindOptionInfo = BindNetwork.getOptionIdForCable(userSn)
    if (bindOptionInfo == null) {
        core.callbackError(callback, -10304, "wire bind ,wire bind info query failed,please retry start bind")
        return
    }
    (callback as? ProgressCallback)?.onProcess(10304, bindOptionInfo.operationId)
    BindCheckManager.get().startBindCheck(bindOptionInfo.operationId)
    //连接有线设备，并发送信息
    val clearAction = BleWifiManager.INSTANCE.startConnectWireDevice(model, bindOptionInfo.contents!!)
    try {
        //监听绑定信息，结束后释放socket
        core.listenerBindCheckLooper(callback)
    } finally {
        Logger.w("BindCore", "finally socket release")
        // Runs the connect call's cleanup even if the loop throws or is cancelled.
        clearAction.run()
    }
}
