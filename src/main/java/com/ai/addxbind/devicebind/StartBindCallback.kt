package com.ai.addxbind.devicebind

import android.graphics.Bitmap

/** What the bind engine (BindCore) tells whoever started a bind. */
interface StartBindCallback {
    fun onError(code: Int, message: String)

    /** The camera is bound and initialised. */
    fun onSuccess(code: Int, serialNumber: String)

    /** The QR code for the camera to read is ready. */
    fun onGenerateQrCode(newQRCode: Bitmap)

    /** The camera reached bind step step (1 Wi-Fi joined .. 4 initialised). */
    fun onStepChange(step: Int)
}
