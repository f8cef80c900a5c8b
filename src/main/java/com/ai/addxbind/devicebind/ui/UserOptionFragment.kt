/*
 * Shows a camera hotspot's name and password in a dialog and offers two ways on. Joining by hand
 * opens ToConnectDeviceApGuideActivity with the name and closes the dialog. Retry closes it and,
 * when the host is APSetPasswordActivity, calls that page's connectWifi with the password. start()
 * puts both values in the fragment's arguments, which Android keeps when it re-creates the
 * fragment.
 */
package com.ai.addxbind.devicebind.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ai.addxbind.R

/**
 * Offered when the phone could not join (or log in over) a camera's hotspot: the hotspot's name
 * and password, to join it in the phone's settings (ToConnectDeviceApGuideActivity), or to try
 * again.
 */
class UserOptionFragment : DialogFragment() {

    companion object {
        private const val TAG = "UserOptionFragment"

        fun start(activity: FragmentActivity, apSsid: String, apPassword: String) {
            // Does nothing when the activity is closing or a dialog with this tag is already
            // attached, so repeated failures do not stack dialogs.
            if (activity.isFinishing || activity.supportFragmentManager.findFragmentByTag(TAG) != null) return
            val fragment = UserOptionFragment()
            fragment.arguments = Bundle().apply {
                putString("WIFI_SSID", apSsid)
                putString("WIFI_PASSWORD", apPassword)
            }
            fragment.show(activity.supportFragmentManager, TAG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_user_option, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments show as empty text instead of failing.
        val ssid = requireArguments().getString("WIFI_SSID") ?: ""
        val password = requireArguments().getString("WIFI_PASSWORD") ?: ""
        view.findViewById<TextView>(R.id.ap_ssid_name).text = ssid
        view.findViewById<TextView>(R.id.ap_ssid_password).text = password
        view.findViewById<TextView>(R.id.tv_manual).setOnClickListener {
            val intent = Intent(requireContext(), ToConnectDeviceApGuideActivity::class.java)
            intent.putExtra("WIFI_SSID", ssid)
            // Only the hotspot name is passed on; the guide does not get the password.
            startActivity(intent)
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            // The dialog closes first. Under any host other than APSetPasswordActivity, Retry only
            // closes it.
            dismiss()
            (activity as? APSetPasswordActivity)?.connectWifi(password)
        }
    }
}
