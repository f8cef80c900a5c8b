/*
 * Runs a QR code scanning screen, leaving subclasses to supply the header texts and to act on each
 * decoded result through handleResult. A reader view is built on first use and placed inside the
 * layout's root frame. Scanning runs only after the camera permission is granted in onStart. A
 * result or onStop turns scanning off. Scanning resumes on a later onStart or through
 * resetScanAnimAndUi. Images can also be picked from an album screen; the returned path goes to
 * the same reader view, so album and camera results both end in onQRCodeRead.
 */
package com.ai.addxscancode.view

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvovia.common.permission.PermissionHelper
import com.belvovia.common.steps.PageStep
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.ScreenUtils
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.permission.PermissionRequest
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.util.AppUtils
import com.ai.addxscancode.R
import com.yzq.zxing.android.BeepManager

abstract class ScanQrCodeBaseActivity : BaseActivity(), QRCodeReaderView.OnQRCodeReadListener {

    /**
     * The first access adds this view to qrcoderview_root, so it must come after the content view
     * is set. This activity receives its read callbacks.
     */
    private val qrcoderview: QRCodeReaderView by lazy {
        QRCodeReaderView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            setOnQRCodeReadListener(this@ScanQrCodeBaseActivity)
            this@ScanQrCodeBaseActivity.findViewById<FrameLayout>(R.id.qrcoderview_root).addView(this)
        }
    }

    /**
     * initView writes this into title_tv.
     */
    abstract var title: String

    /**
     * When this is null, content_tv is made INVISIBLE, so it keeps its space in the layout.
     */
    abstract var subTitle: String?

    abstract var bottomTitle: String?

    override fun setStatusBarToTranslucent(): Boolean {
        return true
    }

    private val permissionHelper by lazy {
        PermissionHelper.newInstance(this)
    }

    override fun doBeforeSetContentView(savedInstanceState: Bundle?) {
        super.doBeforeSetContentView(savedInstanceState)
        // Keeps the screen awake for the whole time the activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_qr_code
    }


    /**
     * The distance is measured once, when the animator is first built. For example, a parent 800
     * px tall with a 40 px label gives a 760 px sweep. If layout has not been measured yet (0 or
     * less), the screen width is used instead. The animator starts inside apply as soon as it is
     * created.
     */
    private val scanAnim: ObjectAnimator by lazy {
        val parent = (findViewById<ImageView>(R.id.iv_scan_label).parent as View)
        var distance = parent.measuredHeight - findViewById<ImageView>(R.id.iv_scan_label).measuredHeight
        if (distance <= 0) distance = ScreenUtils.getScreenWidth(this@ScanQrCodeBaseActivity)
        ObjectAnimator.ofPropertyValuesHolder(
            findViewById<ImageView>(R.id.iv_scan_label),
            PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f, 0.0f),
            PropertyValuesHolder.ofFloat("translationY", 0f, distance.toFloat())
        ).apply {
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000
            start()
        }
    }

    /**
     * resetScanAnimAndUi posts this with a 2000 ms delay; it hides the spinner and then enables
     * scanning.
     */
    private val mToRunScanDelayRunable = Runnable {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
        startScanAnim()
    }

    private fun startScanAnim() {
        findViewById<ImageView>(R.id.iv_scan_label).visibility = View.VISIBLE
        // The two nested posts put off the first build of scanAnim until after layout, so the
        // measured heights are real.
        findViewById<ImageView>(R.id.iv_scan_label).post() {
            findViewById<RelativeLayout>(R.id.rl_rect).post() { scanAnim.start() }
        }
        qrcoderview?.setCanScan(true) //  可以扫码了
    }

    /**
     * Turning scanning off keeps the reader from delivering more results until startScanAnim runs
     * again.
     */
    private fun stopScanAnim() {
        scanAnim.cancel()
        findViewById<ImageView>(R.id.iv_scan_label).visibility = View.INVISIBLE
        qrcoderview?.setCanScan(false)
    }

    private val mBeepManager: BeepManager by lazy {
        BeepManager(this).apply {
            setPlayBeep(true)
            setVibrate(true) // 设置震动
            updatePrefs()
        }
    }

    /**
     * A null or empty result is ignored and scanning keeps running. A non-empty result stops
     * scanning before handleResult, so the same code is not handled twice.
     */
    override fun onQRCodeRead(s: String?, bytes: ByteArray?, parameters: Camera.Parameters?) {
        Logger.e(TAG, "result : $s")
        if (!TextUtils.isEmpty(s)) {
            stopScanAnim()
            mBeepManager.playBeepSoundAndVibrate()
            s?.let {
                handleResult(s)
            }
        }
    }

    /**
     * This receives only non-empty text. Scanning stays off afterwards until onStart or
     * resetScanAnimAndUi turns it back on.
     */
    abstract fun handleResult(result: String)

    override fun onStart() {
        super.onStart()
        // Runtime request CAMERA permission.
        if (findViewById<LinearLayout>(R.id.permission_root).visibility != View.VISIBLE) {
            // No request is made while the permission panel is visible. If the permission is
            // granted, scanning starts and the panel is hidden; if it is denied, the panel is
            // shown, which blocks requests on later onStart calls.
            permissionHelper.requestPermissionsSkipRationale(arrayOf(Manifest.permission.CAMERA), findViewById<TextView>(R.id.tv_open_permission)
            ) { permissions ->
                if (permissions[0].granted) {
                    startScanAnim()
                    findViewById<LinearLayout>(R.id.permission_root).visibility = View.INVISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.permission_root).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Scanning stops whenever the activity leaves the foreground.
        stopScanAnim()
    }

    /**
     * Only the picture case shows a toast; a failed camera image gives no message.
     */
    override fun QRCodeNotFoundOnCamImage(isPic: Boolean) {
        if (isPic) {
            ToastUtils.showShort(R.string.no_qr_code)
        }
    }

    override fun cameraNotFound() {}

    /**
     * With the camera permission, the spinner stays up for 2000 ms and then scanning starts.
     * Without it, the spinner is hidden and scanning does not start.
     */
    fun resetScanAnimAndUi() {
        if (permissionHelper.isGranted(Manifest.permission.CAMERA)) {
            findViewById<ProgressBar>(R.id.pb_loading).postDelayed(mToRunScanDelayRunable, 2000)
        } else {
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { this.finish() }
        findViewById<TextView>(R.id.title_tv).text = title
        subTitle?.let {
            findViewById<TextView>(R.id.content_tv).text = it
            findViewById<TextView>(R.id.content_tv).visibility = View.VISIBLE
        } ?: run { findViewById<TextView>(R.id.content_tv).visibility = View.INVISIBLE }
        bottomTitle?.let {
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.scan_help).text = it
        } ?: run {
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.choose_qr_code).apply {
            setOnClickListener {
                // A Failed permission result does nothing. Any other result opens the album screen
                // by class name, using request code 5, which onActivityResult checks for.
                val callback = PageStep.StepResultCallback { pageStep, result ->
                    when (result) {
                        PageStep.PageStepResult.Failed -> {
                        }
                        else -> {
                            activity.startActivityForResult(
                                Intent().apply { setClassName(this@ScanQrCodeBaseActivity.context, "com.ai.addxsettings.ui.share.AlbumActivity") },
                                5
                            )
                        }
                    }
                }
                PermissionRequest(this@ScanQrCodeBaseActivity)
                    .setRequestedPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
                    .setRationaleMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                    .setSettingsMessage(R.string.photos_permission_tips, AppUtils.getAppName())
                    .setTitleMessage(R.string.android_photos_permission, AppUtils.getAppName())
                    .setmNxp()
                    .execute(callback)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the delayed runnable, so it cannot reach the views after the activity is
        // destroyed.
        findViewById<ProgressBar>(R.id.pb_loading).removeCallbacks(mToRunScanDelayRunable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing data or a missing EXTRA_MEDIA_URI extra ends the method with no message. A path
        // that is present goes to the reader view to be decoded.
        if (requestCode == 5) { //相册 返回地址  扫描
            data ?: return
            val path: String? = data.getStringExtra("EXTRA_MEDIA_URI")
            path ?: return
            qrcoderview.scanBitmap(path)
        }
    }
}
