/*
 * Shows how strong the Wi-Fi signal of a newly added device is, then sends the user on to naming
 * it. With a serial number in the intent, it asks the view model for that device; each result
 * updates the signal icon and text, and also posts another query 3 seconds later, so the check
 * keeps repeating. Each displayed result reports a signal-detection tracking event. A missing
 * serial, a null device or the next button forwards the same intent to the name screen, and the
 * back arrow and back key are both disabled.
 */
package com.ai.addxbind.devicebind.ui

import android.net.wifi.WifiManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.Observer

import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.withBindCommon
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.ai.addxvideo.track.other.TrackManager
import kotlinx.android.synthetic.main.activity_network_detail.*

class BindNetworkActivity : BaseToolBarActivity() {
    // Assigned only when a serial number is present; on the early-return path in initView it is
    // never set.
    private lateinit var mBindViewModel: DeviceBindViewModel
    override fun getToolBarTitle(): String? {
        return null
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_network_detail
    }

    override fun initToolBar() {
        super.initToolBar()
        // Hiding the back arrow, together with the swallowed back key below, means the only way
        // forward is the next page.
        myToolBar.leftImageView.visibility = View.GONE
    }

    override fun initView() {
        super.initView()
        val serialNo = intent?.getStringExtra("DEVICE_SERIAL_NO")
        // An empty or missing serial skips the check entirely; returning here also leaves tv_next
        // without a click listener.
        if (TextUtils.isEmpty(serialNo)) {
            gotoNextPage()
            return
        }
        mBindViewModel = ViewModelHelper.get(DeviceBindViewModel::class.java, this)
        // setInfo runs only when the first value of the pair is true, but a new query is posted
        // after 3000 ms either way, so failed queries are retried too.
        mBindViewModel.mSingleDeviceData.observe(this, Observer { pair ->
            if (pair.first) {
                setInfo(pair.second)
            }
            // 3 秒后再次查询设备信号
            wifi_ret_icon.postDelayed({ mBindViewModel.getSingleDevice(serialNo!!) }, 3000)
        })
        mBindViewModel.getSingleDevice(serialNo!!)
        tv_next.setOnClickListener { gotoNextPage() }
    }

    fun setInfo(device: DeviceBean?) {
        wifi_level_icon.visibility = View.VISIBLE
        wifi_ret_icon.visibility = View.INVISIBLE
        // With no device data, the screen moves straight on and reports the literal string "null"
        // for every device field.
        if (device == null) {
            gotoNextPage()
            val manager = TrackManager.get()
            manager.reportEvent(
                manager.getSegmentation(TrackManager.Bind.ADDCAMERA_SIGNALDETECTION_SHOW).apply {
                    put("signal_strength", "null")
                    put("wifi_signal_value", "null")
                    put("bind_code", DeviceViewModel.sBindCode)
                    put("connect_device", "null")
                }.withBindCommon()
            )
        } else {
            // Maps the device's signalStrength reading into levels 0 to 3.
            val signalLevel = WifiManager.calculateSignalLevel(device.signalStrength, 4)
            val wifiStr = getString(R.string.check_wifi_2)
            var wifiLevelStr: String
            var color: Int

            // Stays "strong" only in the level-3 branch; each other branch overwrites it.
            var signalStrength = "strong"
            // Being offline outranks any level: icon level 0, red text and "no". Otherwise level 3
            // gives icon 3 and strong, level 2 gives icon 2, good and "meduim", and levels 0 or 1
            // give icon 1, red, weak and "low".
            if (!device.isDeviceOnLine) {
                wifiLevelStr = getString(R.string.no_wifi_signal)
                color = resources.getColor(R.color.dialog_button_red)
                wifi_level_icon.setImageLevel(0)
                wifi_desc_text.setText(R.string.check_wifi_4)
                signalStrength = "no"
            } else if (signalLevel >= 3) {
                wifi_level_icon.setImageLevel(3)
                color = resources.getColor(R.color.theme_color)
                wifiLevelStr = getString(R.string.strong)
                wifi_desc_text.setText(R.string.check_wifi_3)
            } else if (signalLevel >= 2) {
                color = resources.getColor(R.color.theme_color)
                wifi_level_icon.setImageLevel(2)
                wifiLevelStr = getString(R.string.good)
                wifi_desc_text.setText(R.string.check_wifi_3)
                signalStrength = "meduim"
            } else {
                color = resources.getColor(R.color.dialog_button_red)
                wifi_level_icon.setImageLevel(1)
                wifiLevelStr = getString(R.string.weak)
                wifi_desc_text.setText(R.string.check_wifi_4)
                signalStrength = "low"
            }

            // The second argument is always a substring of the first, because both are built from
            // the same wifiLevelStr with spaces around it.
            wifi_level_text.text = StringUtils.getSingleSpan(
                "$wifiStr $wifiLevelStr ",
                " $wifiLevelStr ",
                color
            )
            val manager = TrackManager.get()
            manager.reportEvent(
                manager.getSegmentation(TrackManager.Bind.ADDCAMERA_SIGNALDETECTION_SHOW).withBindCommon().apply {
                    put("signal_strength", signalStrength)
                    put("wifi_signal_value", device.signalStrength)
                    put("bind_code", DeviceViewModel.sBindCode)
                    put("connect_device", device.serialNumber)
                }
            )
        }
    }

    // Forwards this screen's own intent with its extras and does not finish this activity.
    fun gotoNextPage() {
        intent.setClass(this, SetDeviceNameActivity::class.java)
        startActivity(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the user cannot go back from this screen.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
