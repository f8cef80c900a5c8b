package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ai.addxbind.R
import com.ai.addxscancode.view.ScanQrCodeBaseActivity

/** Reads the QR code a friend shows to share a camera; the page that asked gets its text ("result"). */
class ScanQrCodeOtherActivity : ScanQrCodeBaseActivity() {
    override var title: String = ""
    override var subTitle: String? = null
    override var bottomTitle: String? = null

    companion object {
        fun startShareQr(context: Context, intent: Intent) {
            intent.setClass(context, ScanQrCodeOtherActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun initView() {
        title = getString(R.string.scan_qr_code_title)
        subTitle = getString(R.string.scan_share_code)
        super.initView()
    }

    override fun handleResult(result: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("result", result))
        finish()
    }
}
