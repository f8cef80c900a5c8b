/*
 * Lets the user choose between wireless and wired camera setup and records which path was taken.
 * The static start() puts the AP-connect flag and a launch source into the caller's intent.
 * initView wires each row to a BindFlowLauncher flow and stores the chosen way in countlyEndWay
 * before launching it. onStop then reports a tracking event that combines that way with the stored
 * source.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Intent
import android.widget.RelativeLayout
import com.belvovia.common.utils.StatusBarUtils
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.BindFlowLauncher
import com.ai.addxbind.devicebind.BindTrack
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.helper.ChatInfoHelper
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel

class CableWireChooseActivity : BaseToolBarActivity() {

    /**
     * Stays "other" until a row is tapped, so onStop reports "other" when the screen stops without
     * a choice.
     */
    private var countlyEndWay = "other"
    private lateinit var deviceBindViewModel: DeviceBindViewModel
    companion object {

        /**
         * The caller's intent is retargeted and reused, so its existing extras reach this screen.
         * Example: with from null and BindCameraActivity as the caller, PAGE_ACTION_FROM becomes
         * "addCamera_find_device_show".
         */
        fun start(context: BaseActivity, intent: Intent, isApConnect: Boolean, from: String? = null) {
            intent.setClass(context, CableWireChooseActivity::class.java)
            intent.putExtra("BIND_TYPE_IS_AP_CONNECT", isApConnect)
            // Without an explicit source, derive it from the calling screen
            val pageFrom = if (!from.isNullOrEmpty()) {
                from
            } else if (context is BindCameraActivity) {
                "addCamera_find_device_show"
            } else if (context is ConnResultActivity) {
                "addCamera_connecting_show"
            } else {
                "other"
            }
            intent.putExtra("PAGE_ACTION_FROM", pageFrom)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_choose_cable_wire
    }

    override fun initView() {
        StatusBarUtils.setStatusBarColor(this, 0xFFF6F7F9.toInt())
        myToolBar!!.let {
            // The feedback button added here reports its tap under "feedback_btn".
            ChatInfoHelper.setChatInfoIfNeed(it, "cable_wire_choose") {
                reportPageClick("feedback_btn")
            }
        }
        BindCheckManager.get().initBindCheckIfNeed(CableWireChooseActivity::class.java.name)
        deviceBindViewModel =
            ViewModelUtils.get(DeviceBindViewModel::class.java, this)
        // Both rows read the AP-connect flag, defaulting to false when start() was bypassed and
        // the extra is missing.
        findViewById<RelativeLayout>(R.id.wire_title_root).setOnClickListener {
            countlyEndWay = "wireless"
            BindFlowLauncher.startWifiApBindFlow(
                this,
                intent.getBooleanExtra("BIND_TYPE_IS_AP_CONNECT", false)
            )
            reportPageClick("wifi")
        }

        findViewById<RelativeLayout>(R.id.cable_title_root).setOnClickListener {
            countlyEndWay = "wired"
            // Unlike the wireless flow, the wired flow also receives the bind view model.
            BindFlowLauncher.startCableBindFlow(
                this,
                deviceBindViewModel,
                intent.getBooleanExtra("BIND_TYPE_IS_AP_CONNECT", false)
            )
            reportPageClick("ethernet")
        }
    }

    override fun getToolBarTitle(): String = ""

    override fun clickBackButton(): Boolean {
        reportPageClick("back_btn")
        // Only reports the tap; it returns false and adds no back handling of its own.
        return false
    }

    private fun reportPageClick(button: String) {
        BindTrack.reportClick(this, "page_connection_type_click", button)
    }

    override fun onStart() {
        super.onStart()
        BindTrack.reportPage(this, "page_connection_type_view")
    }

    override fun onStop() {
        super.onStop()
        val pageFrom = intent.getStringExtra("PAGE_ACTION_FROM")
        // Sent on every stop, so leaving and returning reports again. A null or empty source
        // becomes "other" for launch_way, while launch_button only replaces null, with an empty
        // string.
        BindTrack.Event("addCamera_find_device_show")
            .with("end_way", countlyEndWay)
            .with("launch_way", if (pageFrom.isNullOrEmpty()) "other" else pageFrom)
            .with("launch_button", intent.getStringExtra("PAGE_ACTION_FROM") ?: "")
            .report()
    }
}
