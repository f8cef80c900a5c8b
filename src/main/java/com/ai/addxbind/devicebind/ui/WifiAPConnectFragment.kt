/*
 * Guides the user to connect to the device's AP hotspot during binding. The view is tracked from
 * both ends: a page view is reported when it is created and a click when it is destroyed. The
 * destroy-time click is named by mDismissBtn. The description shows a configured alert text above
 * the AP SSID held by BleWifiManager. The next button requires Wi-Fi and a usable network before
 * it asks the host ChooseWifiActivity to move on and dismisses this fragment.
 */
package com.ai.addxbind.devicebind.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belvovia.common.utils.NetworkUtil2
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.mvvm.BaseToobarFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.BindTrack
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.helper.ChatInfoHelper

/**
 * 配网时准备连接AP热点界面
 */
class WifiAPConnectFragment : BaseToobarFragment() {

    /**
     * Records which action closed the fragment, for the click reported in onDestroyView; it stays
     * "back_btn" unless the next button passes both checks.
     */
    var mDismissBtn = "back_btn"

    override fun getLayoutId(): Int = R.layout.fragment_wifi_ap_connect

    override fun onDestroyView() {
        super.onDestroyView()
        BindTrack.reportClick(requireActivity(), "page_connect_ap_guide_click", mDismissBtn)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BindTrack.reportPage(requireActivity(), "page_connect_ap_guide_view")
        getMyToolBar()?.apply {
            // Adds a feedback entry to the toolbar; tapping it reports a "feedback_btn" click.
            ChatInfoHelper.setChatInfoIfNeed(this,"wifi_ap_guide") {
                BindTrack.reportClick(
                    requireActivity(),
                    "page_connect_ap_guide_click",
                    "feedback_btn"
                )
            }
        };
        // If the bind item, its wireless device or apSSID is null, the second line is empty.
        requireView().findViewById<TextView>(R.id.ap_connect_desc).text =
            "${AppConfigHolder.resConfig(R.string.bind_ap_alert_descr_android).configAppName()}\r\n${BleWifiManager.INSTANCE.mBindItem?.wirelessDevice?.apSSID ?: ""}"
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
                if (!NetworkUtil2.isWifiConnected(requireActivity())) {
                    ToastUtils.showShort(R.string.open_wifi_ap)
                    return@setOnClickListener
                }
                // Without a usable network, this reports a click but neither changes mDismissBtn
                // nor dismisses.
                if (!NetworkUtil2.isNetworkAvailable(requireActivity())) {
                    ToastUtils.showShort(R.string.phone_no_net)
                    BindTrack.reportClick(
                        requireActivity(),
                        "page_connect_ap_guide_click",
                        "got_it_btn"
                    )
                    return@setOnClickListener
                }
                // This must be set before onDismiss, so the destroy-time report names this button.
                mDismissBtn = "got_it_btn"
                (requireActivity() as? ChooseWifiActivity)?.jumpToConnectPage()
                // The fragment dismisses even when the host is not a ChooseWifiActivity and no
                // jump happens.
                onDismiss()

        }
    }
}
