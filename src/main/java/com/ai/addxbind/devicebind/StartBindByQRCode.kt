/*
 * Starts a QR-code bind: a non-empty SSID selects wireless mode, which fetches a master and a
 * slave QR code, and otherwise wired mode fetches one master code. The decoded bitmaps go to the
 * callback through the core, each code's operation id is registered with the bind-check manager,
 * and the function then suspends in the core's check loop.
 */
package com.ai.addxbind.devicebind

import com.belvovia.common.utils.Logger
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.network.BindNetwork

internal suspend fun startBindByQRCode(
    ssid: String?,
    ssidPassword: String?,
    core: BindCore,
    mCallback: StartBindCallback
) {
    val isWirelessBind = !ssid.isNullOrEmpty()
    if (isWirelessBind) {
        //获取主副设备的二维码
        val qrCodeList = BindNetwork.getQRCodeBitmap(ssid!!, ssidPassword ?: "", null)
        // Both codes must be present; if either is missing, the bind fails with -10302 and no
        // operation id is registered.
        if (qrCodeList.first != null && qrCodeList.second != null) {
            val masterQrInfo = qrCodeList.first!!
            val masterBitmap = QrBitmapDecoder.parseBitmapFromBase64(masterQrInfo.image!!)
            val slaveQrInfo = qrCodeList.second!!
            val slaveBitmap = QrBitmapDecoder.parseBitmapFromBase64(slaveQrInfo.image!!)
            //回调给主副的扫描界面
            core.callbackOnGenerateQRCode(mCallback, masterBitmap, slaveBitmap, null)
            //添加主副设备的操作码
            BindCheckManager.get().startBindCheck(masterQrInfo.operationId, ssid, ssidPassword)
            BindCheckManager.get().startBindCheck(slaveQrInfo.operationId, ssid, ssidPassword)
        } else {
            core.callbackError(mCallback, -10302, "qr acquire error")
            return
        }
    } else {
        //有线模式
        //获取有线模式包含主设备的qrcode
        val qrCodeInfo = BindNetwork.getQRCodeCableBitmap()
        if (qrCodeInfo == null) {
            core.callbackError(mCallback, -10302, "wire qr acquire error")
            return
        }
        //回调给主的扫描界面
        core.callbackOnGenerateQRCode(
            mCallback,
            null,
            null,
            QrBitmapDecoder.parseBitmapFromBase64(qrCodeInfo.image!!)
        )
        //添加主设备的操作码
        BindCheckManager.get().startBindCheck(qrCodeInfo.operationId)
    }
    // This is reached only after the operation ids are registered; the finally block logs whether
    // the loop returns, throws or is cancelled.
    try {
        core.listenerBindCheckLooper(mCallback)
    } finally {
        Logger.w(
            "BindCore",
            "finally startWirelessQRBind stoped"
        )
    }
}
