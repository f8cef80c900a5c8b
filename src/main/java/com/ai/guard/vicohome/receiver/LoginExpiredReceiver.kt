/*
 * Handles a login-expired broadcast by clearing the stored account info and, when the foreground
 * activity is a BaseActivity, showing a single non-cancelable notice. When the dialog is
 * dismissed, the login screen opens and the activity that showed the notice is finished.
 */
package com.ai.guard.vicohome.receiver

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.belvovia.common.utils.LogUtils
import com.ai.addxbase.AccountManager
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.view.NotificationDialog
import com.ai.guard.vicohome.R
import com.ai.guard.vicohome.utils.JumpUtils
import com.ai.guard.vicohome.utils.Utils

class LoginExpiredReceiver : BroadcastReceiver() {
    /**
     * Stays non-null while a notice is showing and is reset only in the dismiss listener, so any
     * broadcast that arrives before then is logged and ignored.
     */
    private var loginDialog: NotificationDialog? = null
    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.d(TAG, "LoginExpiredReceiver onReceive")
        val topActivity = Utils.getTopActivity()
        val accountInfo = AccountManager.getInstance().info
        // Account info is cleared even when no dialog can be shown, for example when the top
        // activity is not a BaseActivity.
        if (accountInfo != null) {
            AccountManager.getInstance().clearInfo()
        }
        if (topActivity is BaseActivity) {
            // A missing "data" extra becomes 0, which selects the login-expired message.
            showLoginDialog(topActivity, intent.getIntExtra("data", 0))
        }
    }

    /**
     * Locks the null check and the creation together, so two calls cannot both create a dialog.
     */
    @Synchronized
    fun showLoginDialog(activity: Activity?, type: Int) {
        if (loginDialog == null) {
            LogUtils.d(TAG, "LoginExpiredReceiver should log here type : $type")
            loginDialog = NotificationDialog(activity!!)
            loginDialog!!.setCancelable(false)
            // -1024: the account was signed in on another device
            val message: Int = if (type == -1024) {
                R.string.login_other_device
            } else {
                R.string.login_expired
            }
            loginDialog!!.setMessage(R.string.resign_in)
            loginDialog!!.setMessage(message)
            loginDialog!!.setOnButtonClickedListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Dismissing the dialog here triggers the dismiss listener below, which does
                    // the navigation.
                    loginDialog!!.dismiss()
                }
            })
            loginDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    // Clearing the field before navigating lets a later broadcast show a new
                    // dialog.
                    loginDialog = null
                    JumpUtils.toLoginAndRegisterActivity(activity)
                    activity.finish()
                }
            })
            loginDialog!!.show()
        } else {
            LogUtils.e(TAG, "LoginExpiredReceiver should not log error  type : $type")
        }
    }

    companion object {
        private const val TAG = "LoginExpiredReceiver"
    }
}
