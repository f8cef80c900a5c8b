/*
 * Lists region-style time zones sorted by id and checks the device's current zone. A tap on
 * another zone keeps it in chosen and sends it through the shared device-config view model. The
 * observer on setConfigLiveData shows a loader while the request runs. On success it posts chosen
 * and closes the page; on any other state it shows a retry toast and stays open.
 */
package com.ai.addxsettings.ui

import android.widget.ArrayAdapter
import android.widget.ListView
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.blankj.rxbus.RxBus
import java.util.TimeZone

/**
 * The device's time zone, chosen from the zones the phone knows (by id, with their UTC offset).
 * Once the device took it, "RESET_DEVICE_TIMEZONE" carries the new zone and the page closes.
 */
class SelectTimeZoneActivity : BaseDeviceConfigActivity() {
    /**
     * Only ids with a slash that are outside the Etc/ group are kept. The list is built once on
     * first use, and its order is the row order, so a row position indexes straight into it.
     */
    private val zones: List<String> by lazy {
        TimeZone.getAvailableIDs().filter { it.contains('/') && !it.startsWith("Etc/") }.sorted()
    }
    private var chosen: String? = null

    override fun getToolBarTitle(): String = getString(R.string.time_zone)

    override fun getLayoutId(): Int = R.layout.activity_select_time_zone

    override fun shouldLoadDeviceConfigOnCreate(): Boolean = false

    override fun initView() {
        super.initView()
        val list = findViewById<ListView>(R.id.lv_time_zone)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, zones.map { label(it) })
        // indexOf gives -1 when the device's zone is not in the list (for example an Etc/ zone or
        // null), and then no row is checked.
        val current = zones.indexOf(device.timeZone)
        if (current >= 0) {
            list.setItemChecked(current, true)
            list.setSelection(current)
        }
    }

    override fun addListeners() {
        findViewById<ListView>(R.id.lv_time_zone).setOnItemClickListener { _, _, position, _ ->
            val zone = zones[position]
            // The zone already set needs no request, so the page just closes.
            if (zone == device.timeZone) {
                finish()
                return@setOnItemClickListener
            }
            // Set before the request so that the success branch can post the zone once the result
            // arrives.
            chosen = zone
            deviceConfigViewModel.setDeviceConfig("KEY_DEVICE_TIME_ZONE", UserConfigBean().apply {
                serialNumber = device.serialNumber
                timeZone = zone
            })
        }
        deviceConfigViewModel.setConfigLiveData.observe(this) {
            when (it.second) {
                RxViewModel.State.LOADING -> showLoadingDialog()
                RxViewModel.State.SUCCESS -> {
                    dismissLoadingDialog()
                    RxBus.getDefault().post(chosen!!, "RESET_DEVICE_TIMEZONE")
                    finish()
                }
                else -> {
                    dismissLoadingDialog()
                    // Failure keeps the page open; the next tap overwrites chosen.
                    ToastUtils.showShort(R.string.open_fail_retry)
                }
            }
        }
    }

    override fun updateUi() {
    }

    private fun label(id: String): String {
        // rawOffset leaves out daylight saving. For example, -12600000 ms gives -210 minutes, so
        // the sign is "-", hours are 210/60 = 3 and minutes are 210%60 = 30, giving UTC-03:30.
        val minutes = TimeZone.getTimeZone(id).rawOffset / 60000
        val sign = if (minutes < 0) "-" else "+"
        return String.format("%s (UTC%s%02d:%02d)", id, sign, Math.abs(minutes) / 60, Math.abs(minutes) % 60)
    }
}
