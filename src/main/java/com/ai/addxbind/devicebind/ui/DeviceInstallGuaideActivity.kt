/*
 * Shows the doorbell installation guide, with one entry for the wired guide and one for the
 * battery guide. Each entry opens a URL from ConfigHelper in a WebViewActivity that waits for a
 * result. Either the toolbar Skip action or an OK result from that web view calls
 * ChatInfoHelper.onBindGuideSuccess with this screen's incoming intent.
 */
package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.WebViewActivity
import com.ai.addxbase.util.ConfigHelper
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.helper.ChatInfoHelper

class DeviceInstallGuaideActivity : BaseToolBarActivity(){

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_install
    }

    override fun initView() {
        myToolBar.setRightText(R.string.skip)
            .setOnRightClickListener {
                ChatInfoHelper.onBindGuideSuccess(this, intent)
            }

        findViewById<TextView>(R.id.doorbell_line).setOnClickListener {
            val url = ConfigHelper.getInstance()
                .getDoorbellGuide(false)
            // Request code 1000 must match the check in onActivityResult. This screen's intent is
            // handed on with it.
            WebViewActivity.startResult(this, url, "", 1000, intent)
        }

        findViewById<TextView>(R.id.doorbell_battery).setOnClickListener {
            val url = ConfigHelper.getInstance()
                .getDoorbellGuide(true)
            WebViewActivity.startResult(this, url, "", 1000, intent)
        }
    }
    
    override fun getToolBarTitle(): String {
        return ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A different request code or a cancelled web view leaves the user on this screen.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            ChatInfoHelper.onBindGuideSuccess(this, intent)
        }
    }


    companion object {
        fun start(context: Context, intent: Intent) {
            // Reuses the caller's intent, so its extras stay available to onBindGuideSuccess.
            intent.setClass(context, DeviceInstallGuaideActivity::class.java)
            context.startActivity(intent)
        }
    }
}
