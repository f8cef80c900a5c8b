package com.ai.addxbind.devicebind.ui

import android.content.Intent
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxbind.devicebind.zendesk.Question
import com.ai.addxscancode.view.ScanQrCodeBaseActivity
import com.ai.feedbackui.ui.FeedbackActivity

/**
 * While asking support for help ("SELECTTION_QUESTION"): reads the QR code on the camera's label,
 * then goes on to the request about that camera (its serial number, "USERSN") and that problem.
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
        val feedback = Intent(this, FeedbackActivity::class.java)
        BindJumpUtils.getFrom(this, feedback)
        feedback.putExtra("USERSN", result)
        (intent.getSerializableExtra("SELECTTION_QUESTION") as? Question)?.let {
            feedback.putExtra("SELECTTION_QUESTION", com.ai.feedbackcore.Question.parse(it.issue))
        }
        startActivity(feedback)
        finish()
    }
}
