package com.ai.addxbind.devicebind.ui

import com.ai.addxbind.R
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxscancode.view.ScanQrCodeBaseActivity

/**
 * While asking support for help ("SELECTTION_QUESTION"): reads the QR code on the camera's label,
 * then goes on to the request.
 */
class ScanQrCodeActivity : ScanQrCodeBaseActivity() {
    override var title: String = ""
    override var subTitle: String? = null
    override var bottomTitle: String? = null

    override fun initView() {
        title = getString(R.string.scan_qr_code_title)
        subTitle = getString(R.string.scan_camera_code)
        super.initView()
    }

    override fun handleResult(result: String) {
        BindJumpUtils.toFeedbackActivity(this)
        finish()
    }
}
