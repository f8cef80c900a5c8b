/*
 * A toolbar page listing the cameras passed in under DEVICE_BEAN_LIST. Tapping a row opens the
 * feedback page for that camera's serial, with the question and origin that came in this page's
 * intent.
 */
package com.ai.feedbackui.ui

import android.widget.ArrayAdapter
import android.widget.ListView
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.feedbackcore.Question
import com.ai.feedbackui.FeedbackUI
import com.ai.feedbackui.R

/** Which camera the feedback is about: picking one opens the feedback page for it. */
class SelectionDeviceActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_selection_device

    override fun getToolBarTitle(): String = getString(R.string.service_center)

    override fun initView() {
        super.initView()
        @Suppress("UNCHECKED_CAST")
        val devices = intent.getSerializableExtra("DEVICE_BEAN_LIST") as? ArrayList<DeviceBean> ?: ArrayList()
        // A missing or wrongly typed question falls back to OTHERS.
        val question = intent.getSerializableExtra("SELECTTION_QUESTION") as? Question ?: Question.OTHERS
        val list = findViewById<ListView>(R.id.lv_device)
        // Rows show the device name, or its serial when it has none. The row order matches
        // devices, so a click position indexes it directly.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, devices.map { it.deviceName ?: it.serialNumber })
        list.setOnItemClickListener { _, _, position, _ ->
            FeedbackUI.getInstance().toFeedbackActivity(this, devices[position].serialNumber, question, intent.getStringExtra("FROM") ?: "MY")
        }
    }
}
