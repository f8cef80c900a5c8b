package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by bind): the scan screen for a friend's share code, as far as the Mine
 * tab and the home screen's "+" menu hand on to it.
 */
class ScanQrCodeOtherActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String = getString(R.string.join_friend_device)

    companion object {
        /** The scan screen, with what the caller put in intent (EXTRA_IS_FLOW_REGISTER). */
        @JvmStatic
        fun startShareQr(context: Context, intent: Intent) {
            intent.setClass(context, ScanQrCodeOtherActivity::class.java)
            context.startActivity(intent)
        }
    }
}
