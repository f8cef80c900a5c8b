/*
 * Turns the power_up_failed string array into a numbered list of steps and wires two links,
 * install guide and Help. The page name from "PAGE_ACTION_FROM" goes to the toolbar's chat info
 * and to both links, so the next pages get the same origin.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Intent
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.utils.BindJumpUtils

/**
 * How to get a camera ready for binding (power, reset), for the camera whose serial number was
 * read from its label ("serialNumber"); a doorbell's installation guide (DeviceInstallGuaideActivity);
 * Help asks support about it.
 */
class BindDeviceCourseActivity : BaseToolBarActivity() {

    override fun getLayoutId() = R.layout.activity_bind_device_course

    override fun getToolBarTitle() = ""

    override fun initView() {
        super.initView()
        // With no extra the page calls itself "course", and that name is what the two links pass
        // on.
        val from = intent.getStringExtra("PAGE_ACTION_FROM") ?: "course"
        BindJumpUtils.setChatInfoIfNeed(myToolBar, from)
        val sn = intent.getStringExtra("serialNumber")
        // A missing or empty serial number leaves the label blank rather than showing "S/N:"
        // alone; "ABC" shows "S/N:ABC".
        findViewById<TextView>(R.id.tv_sn).text = if (sn.isNullOrEmpty()) "" else "S/N:$sn"
        val container = findViewById<LinearLayout>(R.id.course_container)
        resources.getStringArray(R.array.power_up_failed).forEachIndexed { index, step ->
            container.addView(LayoutInflater.from(this).inflate(R.layout.item_choose_wifi_failed_info, container, false).apply {
                // Numbering starts at 1: the third entry, index 2, is labelled "3".
                findViewById<TextView>(R.id.title).text = "${index + 1}"
                findViewById<TextView>(R.id.content).text = step
            })
        }
        findViewById<TextView>(R.id.tv_install_guide).setOnClickListener {
            // A new Intent carries only the page name, none of this page's extras such as the
            // serial number.
            DeviceInstallGuaideActivity.start(this, Intent().putExtra("PAGE_ACTION_FROM", from))
        }
        findViewById<TextView>(R.id.tv_help).setOnClickListener {
            BindJumpUtils.toSelectionQuestionActivity(this, from)
        }
    }
}
