package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.bluetooth.BlueToothSearcher
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxbind.devicebind.view.BindFindDeviceDialog

/**
 * Looks for the camera over Bluetooth. The cameras whose details the cloud knows are collected for
 * a moment after the first; one is taken as it is, several are offered in BindFindDeviceDialog.
 * The chosen camera is then bound over Bluetooth: a camera with an Ethernet port first asks how
 * it is connected (CableWireChooseActivity), any other goes on to its power-up check. When
 * Bluetooth may not be used, or nothing is found in time, the camera reads the Wi-Fi from a QR
 * code instead.
 */
class BindCameraActivity : BaseToolBarActivity() {

    companion object {
        /** How long more cameras are awaited after the first one found. */
        const val COLLECT_MS = 3_000L
        /** How long the search runs before the QR code is offered instead. */
        const val SEARCH_TIMEOUT_MS = 40_000L

        fun start(activity: Activity, intent: Intent, havePermission: Boolean) {
            if (ADDXBind.getBuilder()?.bindType == ADDXBind.BindType.LOCAL_AP) {
                // a camera to be kept as a hotspot camera: it first says it is ready (ding-dong)
                BindCameraAPDingDongActivity.start(activity, intent)
                return
            }
            intent.setClass(activity, BindCameraActivity::class.java)
            intent.putExtra("HAVE_PERMISSION", havePermission)
            activity.startActivity(intent)
        }
    }

    private val mHandler = Handler(Looper.getMainLooper())
    private val mFound = LinkedHashMap<String, BlueToothSearcher.ScanData>()
    private var mDialog: BindFindDeviceDialog? = null
    private var mDecided = false

    private val mListener = object : BleWifiManager.BlueStateListener {
        override fun onDataChange(serverData: MutableList<BlueToothSearcher.ScanData>, localData: BlueToothSearcher.ScanData?) {
            localData ?: return
            val isNew = mFound.put(localData.sn, localData) == null
            if (mFound.size == 1 && isNew) {
                mHandler.postDelayed(mChooseRunnable, COLLECT_MS)
            }
            if (isNew) mDialog?.addData(localData)
        }

        override fun onLocalDataChange(localData: MutableList<BlueToothSearcher.ScanData>, data: BlueToothSearcher.ScanData?) {
        }
    }

    private val mChooseRunnable = Runnable {
        mHandler.removeCallbacks(mTimeoutRunnable)
        if (mFound.size == 1) {
            onChosen(mFound.values.first())
        } else {
            mDialog = BindFindDeviceDialog.Builder(this)
                .setData(mFound.values.toList())
                .itemClick(object : BindFindDeviceDialog.OnItemClickListener {
                    override fun onItemClick(position: Int, itemData: BlueToothSearcher.ScanData) {
                        onChosen(itemData)
                    }
                })
                .show()
            // closed without a choice: lead on as when nothing is found in time
            mDialog?.setOnDismissListener { if (!mDecided) mTimeoutRunnable.run() }
        }
    }

    private val mTimeoutRunnable = Runnable {
        findViewById<TextView>(R.id.tv_state).setText(R.string.bind_no_device_found)
        findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
    }

    override fun getLayoutId() = R.layout.activity_bind_camera

    override fun getToolBarTitle() = ""

    override fun initView() {
        super.initView()
        BindJumpUtils.setChatInfoIfNeed(myToolBar, "find_device")
        findViewById<TextView>(R.id.tv_next).setOnClickListener { toQrCodeBind() }
        if (!intent.getBooleanExtra("HAVE_PERMISSION", false)) {
            toQrCodeBind()
            finish()
            return
        }
        BleWifiManager.INSTANCE.addListener(mListener)
        BleWifiManager.INSTANCE.startScanWifi()
        mHandler.postDelayed(mTimeoutRunnable, SEARCH_TIMEOUT_MS)
    }

    private fun onChosen(data: BlueToothSearcher.ScanData) {
        if (mDecided) return
        mDecided = true
        val model = BleWifiManager.INSTANCE.select(data)
        intent.putExtra("PAGE_ACTION_FROM", "find_device")
        when {
            // it can also be kept as a hotspot camera: the user chooses
            model.supportAPDirectConnect() -> AddAPDevice1Activity.startFromWifi(this)
            // it has a cable port: the user chooses how it is connected
            !data.userApInfo?.wiredMacAddress.isNullOrEmpty() -> CableWireChooseActivity.start(this, intent, false)
            else -> {
                ADDXBind.setBindMode(ADDXBind.BindTypeEnum.AP, ADDXBind.BindTypeWifiAPSub.BLUETOOTH)
                BindCameraNextActivity.start(this, intent)
            }
        }
        finish()
    }

    /** The camera will read the Wi-Fi from a QR code shown on the phone. */
    private fun toQrCodeBind() {
        mDecided = true
        ADDXBind.setBindMode(ADDXBind.BindTypeEnum.ScanCode)
        BleWifiManager.INSTANCE.mBindItem = null
        BindCameraNextActivity.start(this, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        mDialog?.dismiss()
        BleWifiManager.INSTANCE.removeAllListener(mListener)
        BleWifiManager.INSTANCE.stopSearch()
    }
}
