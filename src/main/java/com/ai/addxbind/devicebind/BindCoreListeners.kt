package com.ai.addxbind.devicebind

import com.ai.addx.model.DeviceBean
import com.ai.addx.model.response.CheckBindResponse
import com.ai.addxbase.bluetooth.APDeviceManager
import com.ai.addxbase.bluetooth.APSocketManager
import com.ai.addxbase.bluetooth.request.BaseRequestData
import com.ai.addxbase.bluetooth.response.BaseResponseData
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.belvovia.common.utils.Logger
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Tells the bind's caller each bind-check step; at the last one the bind has succeeded and its check ends. */
internal class BindCheckObserver(
    private val continuation: CancellableContinuation<Unit>,
    private val callback: StartBindCallback
) : BindCheckManager.DeviceCheckListener {
    override fun onCheckSuccess(state: DeviceBindViewModel.BindState, result: CheckBindResponse.DataBean) {
        if (!continuation.isActive) return
        callback.onStepChange(result.deviceBindStep.toInt())
        if (state == DeviceBindViewModel.BindState.DEVICE_INITED_OK) {
            BindCheckManager.get().stopBindCheckAndClearData()
            callback.onSuccess(0, result.serialNumber ?: "")
            continuation.resume(Unit)
        }
    }
}

/** A bind that is stopped stops polling the cloud for it. */
internal class ListenerCancelHandler(
    private val continuation: CancellableContinuation<Unit>,
    private val callback: StartBindCallback
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        Logger.w("BindCore", "bind check of $callback stopped: ${cause?.message}, active ${continuation.isActive}")
        BindCheckManager.get().stopBindCheckAndClearData()
    }
}

/**
 * The camera's answer to joining it over its hotspot: it is then the phone's hotspot camera (kept
 * on the phone, APDeviceManager), and the bind has succeeded; otherwise it failed.
 */
internal class ApDirectSendCallback(
    private val continuation: CancellableContinuation<Unit>,
    private val core: BindCore,
    private val callback: StartBindCallback,
    private val deviceInfo: DeviceBean
) : APSocketManager.Callback() {
    override fun onSuccessMessage(result: BaseResponseData, message: String) {
        if (!continuation.isActive) return
        if (result.isSuccess) {
            deviceInfo.mApType = true
            APDeviceManager.INSTANCE.saveAPDeviceToLocal(deviceInfo)
            callback.onSuccess(0, deviceInfo.serialNumber ?: "")
        } else {
            core.callbackError(callback, -10310, "AP_DIRECT bind refused: $message")
        }
        continuation.resume(Unit)
    }

    override fun onFailed(requestData: BaseRequestData, message: APSocketManager.Message) {
        if (!continuation.isActive) return
        core.callbackError(callback, -10310, "AP_DIRECT bind failed: $message")
        continuation.resume(Unit)
    }
}

/** Stopping the hotspot bind withdraws its message. */
internal class ApDirectCancelHandler(private val job: APSocketManager.Cancelable) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        job.cancel()
    }
}
