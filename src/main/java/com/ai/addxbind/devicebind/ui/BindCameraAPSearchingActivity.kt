/*
 * Looks for a camera over Bluetooth only, for up to SEARCH_TIMEOUT_MS. The first camera found that
 * supportAPDirectConnect accepts ends the search and the timer. It becomes BleWifiManager's
 * current item, and BindFlowLauncher.connectApDirect starts the hotspot connection. mConnecting
 * then blocks any further finds. If the timer fires first, the search stops and a retry button
 * appears; tapping it restarts both the search and the timer. The page finishes on the
 * "CLOSE_AP_BIND_ACTIVITYS" bus event.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ai.addxbase.bluetooth.APSocketManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.BindFlowLauncher
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.bluetooth.DeviceSearcher
import com.ai.addxbind.devicebind.model.BindDeviceModel
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.blankj.rxbus.RxBus

/**
 * Looks over Bluetooth for the camera that is to become a hotspot camera of this phone (it said
 * ding-dong); the first one found that can be kept that way is joined over its hotspot
 * (BindFlowLauncher.connectApDirect). When none turns up in time the user may search again. The
 * page closes with the other hotspot bind pages once the camera is named.
 */
class BindCameraAPSearchingActivity : BaseToolBarActivity(), DeviceSearcher.ChangeListener {

    companion object {
        const val SEARCH_TIMEOUT_MS = 40_000L

        fun start(context: Context, intent: Intent) {
            intent.setClass(context, BindCameraAPSearchingActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null from the moment the connection starts. onFound returns early while it is set, so
     * later discovery events cannot start a second connection.
     */
    private var mConnecting: APSocketManager.Cancelable? = null
    /**
     * Runs on the main looper after the wait. It stops this page's search and swaps the status
     * text for "not found" plus the retry button.
     */
    private val mTimeoutRunnable = Runnable {
        DeviceSearcher.get().removeListenerAndStopSearchIfListenerNull(this)
        findViewById<TextView>(R.id.tv_state).setText(R.string.ap_searching_not_found)
        findViewById<TextView>(R.id.tv_retry).visibility = View.VISIBLE
    }

    override fun getLayoutId() = R.layout.activity_bind_camera_ap_searching

    override fun getToolBarTitle() = ""

    override fun initView() {
        super.initView()
        BindJumpUtils.setChatInfoIfNeed(myToolBar, "ap_searching")
        findViewById<TextView>(R.id.tv_retry).setOnClickListener { search() }
        RxBus.getDefault().subscribe(this, "CLOSE_AP_BIND_ACTIVITYS", object : RxBus.Callback<String>() {
            override fun onEvent(t: String) {
                finish()
            }
        })
        search()
    }

    private fun search() {
        findViewById<TextView>(R.id.tv_state).setText(R.string.ap_searching_title)
        findViewById<TextView>(R.id.tv_retry).visibility = View.GONE
        // Clears any pending timeout before posting a new one, so a retry leaves only one 40 000
        // ms timer running.
        mHandler.removeCallbacks(mTimeoutRunnable)
        mHandler.postDelayed(mTimeoutRunnable, SEARCH_TIMEOUT_MS)
        DeviceSearcher.get().startSearchInternal(this, DeviceSearcher.StartType.BLUETOOTH)
    }

    private fun onFound(data: BindDeviceModel) {
        // A camera that does not support direct hotspot connection is skipped, and the search
        // keeps running for another.
        if (mConnecting != null || !data.supportAPDirectConnect()) return
        mHandler.removeCallbacks(mTimeoutRunnable)
        DeviceSearcher.get().removeListenerAndStopSearchIfListenerNull(this)
        // Set before connectApDirect, which is given only the activity.
        BleWifiManager.INSTANCE.currentItem = data
        mConnecting = BindFlowLauncher.connectApDirect(this)
    }

    /**
     * Both a changed device and one with its details loaded go through onFound, so a camera is
     * taken on whichever event arrives first.
     */
    override fun onChange(list: MutableList<BindDeviceModel>, data: BindDeviceModel) {
        onFound(data)
    }

    override fun onLoadedInfo(list: MutableList<BindDeviceModel>, data: BindDeviceModel) {
        onFound(data)
    }

    /**
     * Stops the timer, the bus subscription and this page's search, and cancels a connection still
     * under way. Without this, a late callback could reach a destroyed page.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(mTimeoutRunnable)
        RxBus.getDefault().unregister(this)
        DeviceSearcher.get().removeListenerAndStopSearchIfListenerNull(this)
        mConnecting?.cancel()
        mConnecting = null
    }
}
