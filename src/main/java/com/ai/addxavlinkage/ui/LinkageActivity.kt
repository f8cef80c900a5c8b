/*
 * Screen that shows whether Alexa and Google Home are linked and opens PlatformActivity for either
 * one. Each onResume shows a loading dialog and asks MineViewModel for the supported devices. The
 * observer hides the dialog, keeps the answer only on success and redraws both status labels. The
 * tap handlers read that kept answer to build the camera list and the status they pass on.
 */
package com.ai.addxavlinkage.ui

import android.content.Intent
import android.widget.TextView
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.response.SupportAlexaDevicesResponse
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.MineViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.belvovia.common.utils.ViewModelHelper
import com.example.addxavlinkage.R

/**
 * The voice assistants (Mine's "linkage" item): whether each is linked; a tap opens the
 * assistant's page with its state ("STATUS": -1 linked with cameras, 1 not linked, 2 linked without
 * a camera that works with it) and its cameras ("SUPPORT_PLATFORM").
 */
class LinkageActivity : BaseToolBarActivity() {
    private lateinit var mineViewModel: MineViewModel
    private var data: SupportAlexaDevicesResponse.DataBean? = null

    override fun getLayoutId(): Int = R.layout.activity_linkage

    override fun getToolBarTitle(): String = getString(R.string.voice_assistant)

    override fun initView() {
        super.initView()
        mineViewModel = ViewModelHelper.get(MineViewModel::class.java, this)
        mineViewModel.mSupportAlexaDevices.observe(this) { pair ->
            dismissLoadingDialog()
            // On error, data becomes null, so both assistants show as not linked, and a tap opens
            // PlatformActivity with status 1 and an empty list.
            data = if (pair.first == RxViewModel.State.SUCCESS) pair.second else null
            findViewById<TextView>(R.id.tv_alexa_status).setText(if (linked("alexa")) R.string.linked else R.string.not_linked)
            findViewById<TextView>(R.id.tv_google_status).setText(if (linked("googlehome")) R.string.linked else R.string.not_linked)
        }
        findViewById<TextView>(R.id.tv_alexa).setOnClickListener { open("alexa") }
        findViewById<TextView>(R.id.tv_google).setOnClickListener { open("googlehome") }
    }

    override fun onResume() {
        super.onResume()
        showLoadingDialog()
        mineViewModel.getSupportAlexaDevices()
    }

    private fun devices(map: SupportAlexaDevicesResponse.PlatformDevices?, platform: String): List<DeviceBean>? =
        if (platform == "googlehome") map?.googlehome else map?.alexa

    /**
     * A platform counts as linked when the cloud returned any list for it, even an empty one; a
     * missing map or entry counts as not linked.
     */
    private fun linked(platform: String): Boolean = devices(data?.platformLinkedDevicesMap, platform) != null

    private fun open(platform: String) {
        val cameras = ArrayList<DeviceBean>()
        devices(data?.platformLinkedDevicesMap, platform)?.let { cameras.addAll(it) }
        devices(data?.firmwareNotSupportDeviceInfoMap, platform)?.let { cameras.addAll(it) }
        // Example: a linked platform with an empty linked list and no firmwareNotSupport entries
        // gives 2; a single camera in either list gives -1.
        val status = when {
            !linked(platform) -> 1
            cameras.isEmpty() -> 2
            else -> -1
        }
        startActivity(Intent(this, PlatformActivity::class.java)
            .putExtra("STATUS", status)
            .putExtra("SUPPORT_PLATFORM", cameras)
            .putExtra("PLATFORM", platform))
    }
}
