/*
 * Shows the first page of access-point binding, which offers a Wi-Fi bind button and an AP bind
 * button. What each button does depends on whether the page was opened with startFromWifi. In that
 * mode, the Wi-Fi button passes BleWifiManager's current bind item to BindFlowLauncher, and the AP
 * button opens AddAPDevice2Activity in the same mode. Otherwise, the Wi-Fi button clears the bind
 * and posts an RxBus tab-switch event, and the AP button opens page 2 normally. Only in the Wi-Fi
 * mode does onStop report a tracking event naming the choice made.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.belvovia.common.utils.StatusBarUtils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.BindFlowLauncher
import com.ai.addxbind.devicebind.BindTrack
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.helper.ChatInfoHelper
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.blankj.rxbus.RxBus

class AddAPDevice1Activity: BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_add_ap_device_1
    override fun getToolBarTitle(): String {
        return ""
    }

    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context, AddAPDevice1Activity::class.java))
        }

        fun startFromWifi(context: Context) {
            val intent = Intent(context, AddAPDevice1Activity::class.java)
            intent.putExtra("FROM_WIFI_DEVICE", true)
            context.startActivity(intent)
        }
    }
    /**
     * Read lazily because the activity's intent is not yet set when properties are initialised; it
     * is false when the page was opened through start().
     */
    private val fromWifi: Boolean by lazy { intent.getBooleanExtra("FROM_WIFI_DEVICE", false) }
    // Reported as "end_way" when the page stops
    private var endWay: String = "other"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ChatInfoHelper.setChatInfoIfNeed(myToolBar,"ap_first_page")
        StatusBarUtils.setStatusBarColor(this, -591879)
        // Keyed by the class name; onDestroy clears with the same key, so the two calls pair up.
        BindCheckManager.get().initBindCheckIfNeed(this::class.java.name)
        findViewById<TextView>(R.id.connect_wifi_bind).setOnClickListener {
            if(fromWifi){
                endWay = "wireless"
                // When mBindItem is null the click only changes endWay and starts nothing.
                BleWifiManager.INSTANCE.mBindItem?.let {bindItem->
                    BindFlowLauncher.jumpToBindFlow(this@AddAPDevice1Activity,bindItem,ViewModelUtils.get(DeviceBindViewModel::class.java, this),false)
                }
            }else{
                // In this mode endWay keeps its default "other", which is never reported because
                // onStop only reports in Wi-Fi mode.
                BlankFinishActivity.clearBind(this)
                RxBus.getDefault().post("", "CHANGE_DEVICEMANAGER_SELECTION_TAB_TO_WIFI")
            }
        }
        findViewById<TextView>(R.id.connect_ap_bind).setOnClickListener {
            // Set before branching so page 2 starts with the LOCAL_AP bind type in both modes.
            ADDXBind.setBindType(ADDXBind.BindType.LOCAL_AP)
            if(fromWifi){
                endWay = "apDirect"
                AddAPDevice2Activity.startFromWifi(this)
            } else {
                AddAPDevice2Activity.start(this)
            }
        }
        ViewModelUtils.get(DeviceBindViewModel::class.java, this).queryBindCode(this)
    }
    override fun onDestroy() {
        BindCheckManager.get().clearIfNeed(this::class.java.name);
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // onStop runs every time the page leaves the screen, for example on opening page 2 and
        // again after coming back, so the event can be sent more than once with the endWay current
        // at that moment.
        if(fromWifi){
            val enterWay = endWay
            // launch_way falls back to "other" for a null or empty extra, while launch_button
            // falls back to "" only for null; with the extra absent the values are "other" and "".
            BindTrack.Event("addCamera_find_device_show")
                .with("launch_way",intent.getStringExtra("PAGE_ACTION_FROM").let { if(it.isNullOrEmpty())"other" else it })
                .with("launch_button",intent.getStringExtra("PAGE_ACTION_FROM") ?: "")
                .with("end_way", enterWay)
                .report()
        }
    }

}
