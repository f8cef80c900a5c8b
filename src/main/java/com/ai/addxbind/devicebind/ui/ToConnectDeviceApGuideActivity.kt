/*
 * Shows a guide screen for joining the device's Wi-Fi hotspot. initView reads the hotspot SSID
 * from the "WIFI_SSID" intent extra and shows it in two text views. It also plays two animated
 * guide images and wires a button that opens the system Wi-Fi settings.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbind.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

class ToConnectDeviceApGuideActivity : BaseToolBarActivity() {

    override fun getToolBarTitle(): String = getString(R.string.home_wifi_hotspot)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int = R.layout.activity_to_connect_device_ap_guide
    override fun addListeners() {
    }

    override fun initView() {
        getMyToolBar().titleToMiddle()
        // The extra can be absent, so bindItem may be null; the SSID view is then empty.
        val bindItem = intent.getStringExtra("WIFI_SSID")
        findViewById<TextView>(R.id.ssid_name).text = bindItem

        // A "res" URI whose path is the resource ID lets Fresco load a local mipmap. Auto-play
        // starts animated images without a tap.
        findViewById<SimpleDraweeView>(R.id.iv_guide_image_step1).setController(
            Fresco.newDraweeControllerBuilder()
                .setUri(
                    Uri.Builder()
                        .scheme("res")
                        .path(R.mipmap.rock_reboot_device.toString())
                        .build()
                )
                .setAutoPlayAnimations(true)
                .build()
        )

        findViewById<SimpleDraweeView>(R.id.iv_guide_image_step2).setController(
            Fresco.newDraweeControllerBuilder()
                .setUri(
                    Uri.Builder()
                        .scheme("res")
                        .path(R.mipmap.press_reboot_device.toString())
                        .build()
                )
                .setAutoPlayAnimations(true)
                .build()
        )

        findViewById<TextView>(R.id.tv_btn_changewifi).setOnClickListener {
            // 跳转到手机设置界面
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            // Opens system Wi-Fi settings with request code 1000 so the user can join the hotspot
            // by hand.
            startActivityForResult(intent, 1000)
        }

        // The format string gets the SSID and a fixed second argument.
        findViewById<TextView>(R.id.tv_setwifi).text =
            getString(R.string.home_hotspot_goconnect, bindItem, "Sample Home")
    }
}
