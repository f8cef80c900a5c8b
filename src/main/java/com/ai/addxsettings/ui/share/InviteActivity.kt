/*
 * Shows a QR code that lets another user be invited to the device whose serial number arrives in
 * the intent. loadSharedId asks ApiClient for a share token; on success the shareId is drawn as a
 * QR code with its expiry time, and on any failure onResult swaps the code for a retry control
 * that calls loadSharedId again. A static how-to list is built once in initView. ADDXBind is given
 * the QR view when the code is drawn and is cleared in onDestroy.
 */
package com.ai.addxsettings.ui.share

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belvovia.common.utils.BitmapUtils
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.GetShareTokenResponse
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.util.TimeUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonDetailInfoView
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ProgressSubscriber
import com.ai.addxsettings.R
import com.google.zxing.WriterException

class InviteActivity : BaseToolBarActivity() {

    private var deviceSerialNo: String? = null
    override fun getToolBarTitle(): String = getString(R.string.invite)

    override fun doBeforeSetContentView(savedInstanceState: Bundle?) {
        super.doBeforeSetContentView(savedInstanceState)
        // The serial is null if the extra is missing and is sent as it is in SerialNoEntry.
        deviceSerialNo = intent.getStringExtra("DEVICE_SERIAL_NO")
    }

    override fun getLayoutId(): Int = R.layout.activity_invite

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title_qr).text = getString(R.string.use_app_scan, AppUtils.getAppName())
        findViewById<CommonDetailInfoView>(R.id.detail_container).apply {
            addImageText(R.mipmap.ic_permission_key, getString(R.string.permission), 5f, 0f)
            addText(getString(R.string.invite_title_des), 3f)
            // The colour literal exceeds Int range as a Kotlin Long, so toInt is needed to pass it
            // as an ARGB int.
            addLine(0xFFDADBE0.toInt(), 15f, 10f)
            addImageText(R.mipmap.ic_share_user, getString(R.string.hao_to_invite), 10f, 15f)

            addStepText(1, getString(R.string.invite_info_des, AppUtils.getAppName()))
            addStepText(2, getString(R.string.how_to_add_friend_camera))
            addImage(
                arrayOf(R.mipmap.ic_invite_1, R.mipmap.ic_invite_4), arrayOf(1)
            )
            addStepText(3, getString(R.string.get_use_permission, AppUtils.getAppName()))
            addImage(
                arrayOf(R.mipmap.ic_invite_2, R.mipmap.ic_invite_3),
                arrayOf(1)
            )
        }
        loadSharedId()
    }

    /**
     * Shows either the QR code with its expiry text or the retry control, never both.
     */
    private fun onResult(success: Boolean) {
        findViewById<TextView>(R.id.expired_time).visibility = if (success) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.ll_retry).visibility = if (success) View.INVISIBLE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_qr_code).visibility = if (success) View.VISIBLE else View.INVISIBLE
    }

    private fun loadSharedId() {
        ApiClient.getInstance().getShareToken(SerialNoEntry(deviceSerialNo),
            object : ProgressSubscriber<GetShareTokenResponse>(getContext(), false) {
                override fun doOnNext(t: GetShareTokenResponse) {
                    // A negative result code counts as failure. The data is not read, and retry is
                    // offered.
                    if (t.result < 0) {
                        ToastUtils.showShort(R.string.other_error_with_code)
                        onResult(false)
                        return
                    }
                    onResult(true)
                    val data = t.data
                    generalQrCode(data.shareId)
                    findViewById<TextView>(R.id.expired_time).text = getString(
                        R.string.qr_expire,
                        TimeUtils.formatYearSecondFriendly(data.expireTime * 1000)
                    )
                }

                override fun doOnError(e: Throwable) {
                    super.doOnError(e)
                    onResult(false)
                }

                // Network failures also show retry, then defer to the base handling for the return
                // value.
                override fun onNetworkException(): Boolean {
                    onResult(false)
                    return super.onNetworkException()
                }
            })
    }

    override fun addListeners() {
        super.addListeners()
        findViewById<TextView>(R.id.ll_retry).setOnClickListener { v -> loadSharedId() }
    }

    /**
     * A null shareId leaves the QR view unchanged. Drawing is posted to the view so it runs after
     * layout, when measuredHeight is set and can size the square bitmap. An encoding failure is
     * logged and leaves the image empty.
     */
    private fun generalQrCode(shareId: String?) {
        try {
            if (shareId != null) {
                findViewById<ImageView>(R.id.iv_qr_code).post {
                    try {
                        // Hands the QR view and shareId to ADDXBind. This stays in place until
                        // onDestroy clears it.
                        ADDXBind.setBindQr(findViewById(R.id.iv_qr_code), shareId)
                        findViewById<ImageView>(R.id.iv_qr_code)
                            .setImageBitmap(BitmapUtils.generalQrCodeBitmap(shareId, findViewById<ImageView>(R.id.iv_qr_code).measuredHeight))
                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes null so ADDXBind no longer holds the view of this destroyed activity.
        ADDXBind.setBindQr(null, "")
    }
}
