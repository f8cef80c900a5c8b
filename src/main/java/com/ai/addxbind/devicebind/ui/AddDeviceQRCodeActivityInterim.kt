package com.ai.addxbind.devicebind.ui

import com.ai.addxbase.mvvm.BaseActivity

/**
 * Interim version (owned by bind; the real screen is AddDeviceQRCodeActivity.kt, left out of the
 * build until that area lands it): only the count of QR-code tries, which the home screen resets.
 */
class AddDeviceQRCodeActivity : BaseActivity() {
    companion object {
        /** How often the QR code was shown to the camera in the running bind. */
        @JvmStatic
        var tryCount = 0
            private set

        @JvmStatic
        fun setTryCount(count: Int) {
            tryCount = count
        }
    }
}
