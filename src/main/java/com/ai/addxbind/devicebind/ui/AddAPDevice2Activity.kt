/*
 * Shows the second page of access-point binding. In Wi-Fi mode its button starts a direct AP
 * connection through BindFlowLauncher and keeps the returned Cancelable. Otherwise the button sets
 * LOCAL_AP and opens AddDevice1Activity. The pending Cancelable is cancelled before a new one
 * replaces it and again on destroy, and onStop reports a tracking event only in Wi-Fi mode.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.belvovia.common.utils.StatusBarUtils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.bluetooth.APSocketManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.BindFlowLauncher
import com.ai.addxbind.devicebind.BindTrack
import com.ai.addxbind.devicebind.helper.ChatInfoHelper
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel

class AddAPDevice2Activity: BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_add_ap_device_2
    override fun getToolBarTitle(): String {
        return ""
    }
    /**
     * Kept as a Lazy object and read through .value; the key matches the extra that startFromWifi
     * sets.
     */
    private val fromWifiLazy = lazy { intent.getBooleanExtra("FROM_WIFI_DEVICE", false) }
    /**
     * Holds only the most recent request and stays null until the first click in Wi-Fi mode.
     */
    private var sendMessageCancelable: APSocketManager.Cancelable? = null

    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context, AddAPDevice2Activity::class.java))
        }

        fun startFromWifi(context: Context) {
            val intent = Intent(context, AddAPDevice2Activity::class.java)
            intent.putExtra("FROM_WIFI_DEVICE", true)
            context.startActivity(intent)
        }
    }

    // Reported as "end_way" when the page stops
    private var endWay: String = "back"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChatInfoHelper.setChatInfoIfNeed(myToolBar,"ap_first_page")
        StatusBarUtils.setStatusBarColor(this, -591879)
        findViewById<TextView>(R.id.connect_ap_bind).setOnClickListener {
            if(fromWifiLazy.value){
                endWay = "apConnect"
                // Cancelling before reassigning keeps a repeated tap from losing the handle to an
                // earlier, still running request.
                sendMessageCancelable?.cancel()
                sendMessageCancelable = BindFlowLauncher.connectApDirect(this)
            }else{
                // Set here as well because this page can also be opened directly through start().
                ADDXBind.setBindType(ADDXBind.BindType.LOCAL_AP)
                AddDevice1Activity.start(this, false)
            }
        }
        ViewModelUtils.get(DeviceBindViewModel::class.java, this).queryBindCode(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Still null if the button was never pressed in Wi-Fi mode, in which case nothing is
        // cancelled.
        sendMessageCancelable?.cancel()
    }

    override fun onStop() {
        super.onStop()
        // endWay stays "back" unless the connect button was pressed before the page stopped.
        if(fromWifiLazy.value){
            val enterWay = endWay
            BindTrack.Event("addCamera_bindmode_compare_show")
                .with("launch_way",intent.getStringExtra("PAGE_ACTION_FROM").let { if(it.isNullOrEmpty())"other" else it })
                .with("launch_button",intent.getStringExtra("PAGE_ACTION_FROM") ?: "")
                .with("end_way", enterWay)
                .report()
        }
    }
}
