package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ai.addxbase.CallBack
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbind.R
import com.ai.addxscancode.view.ScanQrCodeBaseActivity
import com.ai.devicesharecore.DeviceShareCore
import com.belvovia.common.Const

/**
 * Reads the QR code a friend shows to share a camera and asks the friend for it (a share
 * request); the page that asked gets the code's text ("result"). A code the cloud refuses
 * (expired, unknown, the user's own camera) is reported and the scan goes on.
 */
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
        showLoadingDialog()
        DeviceShareCore.instance.startShareDeviceByUser(result, object : CallBack<Any> {
            override fun onSuccess(code: Int, msg: String?, data: Any?) {
                dismissLoadingDialog()
                ToastUtils.showShort(R.string.share_request_sent)
                setResult(Activity.RESULT_OK, Intent().putExtra("result", result))
                finish()
            }

            override fun onError(code: Int, msg: String?) {
                dismissLoadingDialog()
                ToastUtils.showShort(
                    when (code) {
                        Const.ResponseCode.SHARE_ID_EXPIRED -> R.string.share_qr_expired
                        Const.ResponseCode.INVALID_SHARE_ID -> R.string.share_qr_invalid
                        Const.ResponseCode.SHARE_TO_ITSELF -> R.string.share_qr_own_camera
                        else -> R.string.other_error_with_code
                    }
                )
                resetScanAnimAndUi()
            }
        })
    }
}
