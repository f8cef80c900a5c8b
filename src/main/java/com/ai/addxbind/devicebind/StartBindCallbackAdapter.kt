package com.ai.addxbind.devicebind

import android.graphics.Bitmap

/** A ProgressCallback that ignores everything it is not made to hear. */
open class StartBindCallbackAdapter : ProgressCallback {
    override fun onError(code: Int, message: String) {
    }

    override fun onSuccess(code: Int, serialNumber: String) {
    }

    override fun onGenerateQrCode(newQRCode: Bitmap) {
    }

    override fun onStepChange(step: Int) {
    }

    override fun onProcess(process: Int, data: Any?) {
    }

    override fun onGenerateQrCode(first: Bitmap?, second: Bitmap?, third: Bitmap?) {
    }
}
