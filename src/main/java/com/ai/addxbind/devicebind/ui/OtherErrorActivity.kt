package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.utils.BindJumpUtils

/**
 * A bind that failed for a reason the Wi-Fi page cannot fix: "connect_failed_desc" -2 when the
 * camera does not power up (or does not beep), -3 when the cable bind failed, anything else when
 * the camera could not get online. Lists what to check; Retry goes back to the step to repeat,
 * Help asks support.
 */
class OtherErrorActivity : BaseToolBarActivity() {

    companion object {
        const val DESC_NO_POWER = -2
        const val DESC_CABLE = -3

        fun start(activity: Activity, intent: Intent) {
            intent.setClass(activity, OtherErrorActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private val desc by lazy { intent.getIntExtra("connect_failed_desc", 0) }

    override fun getLayoutId() = R.layout.activity_other_error

    override fun getToolBarTitle() = ""

    override fun initView() {
        super.initView()
        BindJumpUtils.setChatInfoIfNeed(myToolBar, "other_error")
        val noPower = desc == DESC_NO_POWER
        findViewById<TextView>(R.id.tv_title).setText(if (noPower) R.string.can_not_power_up else R.string.connection_failed)
        val tips = if (desc == DESC_CABLE) arrayOf(getString(R.string.bind_cable_failed))
            else resources.getStringArray(if (noPower) R.array.power_up_failed else R.array.connect_other_failed)
        val container = findViewById<LinearLayout>(R.id.error_msg_container)
        tips.forEachIndexed { index, tip ->
            container.addView(LayoutInflater.from(this).inflate(R.layout.item_choose_wifi_failed_info, container, false).apply {
                findViewById<TextView>(R.id.title).text = "${index + 1}"
                findViewById<TextView>(R.id.content).text = tip
            })
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // A camera without power goes back to the power-up page, a cable bind to the cable
            // guide; any other failure picks the Wi-Fi again.
            if (!noPower && desc != DESC_CABLE) {
                ChooseWifiActivity.start(this, intent)
            }
            finish()
        }
        findViewById<TextView>(R.id.tv_help).setOnClickListener {
            BindJumpUtils.toSelectionQuestionActivity(this, "other_error")
        }
    }
}
