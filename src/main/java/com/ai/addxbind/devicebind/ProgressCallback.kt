package com.ai.addxbind.devicebind

import android.graphics.Bitmap

/**
 * A StartBindCallback that also hears the engine's progress: the cloud's operation id of the bind
 * (code 1030x), and every QR code made (the camera's two kinds, or the one of a cabled camera).
 */
interface ProgressCallback : StartBindCallback {
    fun onProcess(process: Int, data: Any?)

    fun onGenerateQrCode(first: Bitmap?, second: Bitmap?, third: Bitmap?)
}
