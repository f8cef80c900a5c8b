/*
 * Checks the AP details passed in the launching intent, makes sure the device uses the given AP
 * password, then logs in over the local socket and sends the user on. initView checks the extras
 * and calls setPassword. If the locally saved password already matches, setPassword goes straight
 * to connectWifi. Otherwise it sends an ApPasswordMessage, and on success saves the password and
 * calls connectWifi after a delay. A successful login either opens the AP device list or posts the
 * close event, and a failed one opens UserOptionFragment.
 */
package com.ai.addxbind.devicebind.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.StatusBarUtils
import com.ai.addxbase.WifiGuideNavigator
import com.ai.addxbase.bluetooth.APDeviceManager
import com.ai.addxbase.bluetooth.APSocketManager
import com.ai.addxbase.bluetooth.LocalWebSocketClient
import com.ai.addxbase.bluetooth.SocketMessageConfig
import com.ai.addxbase.bluetooth.response.BaseResponseData
import com.ai.addxbase.bluetooth.request.BaseRequestData
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.message.ApPasswordMessage
import com.blankj.rxbus.RxBus

class APSetPasswordActivity : BaseToolBarActivity() {

    /**
     * Handles for in-flight socket requests; each is cancelled before a new request of the same
     * kind is sent and again in onDestroy, so at most one of each stays pending.
     */
    private var setPasswordMessage: APSocketManager.Cancelable? = null
    private var loginMessage: APSocketManager.Cancelable? = null

    private var apPassword: String? = null
    /**
     * A value of 1 makes a successful login open the AP device list; any other value posts the
     * close event instead.
     */
    private var fromPage = 0
    private var userSn: String? = null
    private var apSsid: String? = null
    private var serialNumber: String? = null
    /**
     * Not checked by initView; when absent it is replaced with an empty string before going into
     * the socket config.
     */
    private var safePassword: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_ap_set_password
    }


    @SuppressLint("InflateParams")
    override fun initView() {
        fromPage = intent.getIntExtra("EXTRA_APLIST", 0)
        userSn = intent.getStringExtra("USERSN")
        serialNumber = intent.getStringExtra("DEVICE_SERIAL_NO")
        apSsid = intent.getStringExtra("WIFI_SSID")
        safePassword = intent.getStringExtra("WIFI_PASSWORD")
        apPassword = intent.getStringExtra("WIFI_SAVE_PASSWORD")
        // safePassword is not among the required extras; if any required one is missing the screen
        // closes before setPassword runs, which is what the later non-null assertions rely on.
        if (userSn.isNullOrEmpty()
            || serialNumber.isNullOrEmpty()
            || apSsid.isNullOrEmpty()
            || apPassword.isNullOrEmpty()
        ) {
            Logger.e("intent args is error")
            finish()
            return
        }
        StatusBarUtils.setStatusBarColor(this, -591879)
        myToolBar.setBgColor(Color.TRANSPARENT).setLeftShowDrawable(false)
        findViewById<TextView>(R.id.tv_next)
            .setOnClickListener(this::onNextClick)
        findViewById<TextView>(R.id.ap_ssid_password).text = apPassword
        findViewById<TextView>(R.id.ap_ssid_name).text = apSsid
        // The saved AP password for this user is kept; the new one is written back only after the
        // device accepts it.
        setPassword()
    }


    fun setPassword() {
        showLoadingDialog()
        val apDevice = APDeviceManager.INSTANCE.getLocalApDeviceInfo(userSn!!)
        Logger.d(TAG, "password matches saved: ${apPassword == apDevice?.apDeviceSSIDPassword}")
        // With no saved device info the right side is null while apPassword is non-null, so the
        // password message is sent; for example saved "abc" and given "abc" skip straight to
        // login.
        if (apPassword == apDevice?.apDeviceSSIDPassword) {
            connectWifi(apPassword)
            return
        }
        setPasswordMessage?.cancel()
        val message = ApPasswordMessage()
        message.setPassword(apPassword!!)
        setPasswordMessage = APSocketManager.INSTANCE
            .sendMessage(message, SocketMessageConfig.defaultConfig(userSn!!, serialNumber!!, apSsid!!, safePassword
                ?: ""), object : APSocketManager.Callback() {
                override fun onSuccessMessage(result: BaseResponseData, message: String) {
                    // A response without success only hides the loading dialog, leaving the user
                    // on this screen with no message.
                    if (result.isSuccess) {
                        APDeviceManager.INSTANCE.updateAPPassword(userSn!!, apPassword!!)
                        // give the device time to apply the new password before reconnecting
                        handler.postDelayed({ connectWifi(apPassword) }, 2000)
                    } else {
                        dismissLoadingDialog()
                    }
                }

                // A transport failure posts the close event for the AP bind screens and shows a
                // retry toast.
                override fun onFailed(requestData: BaseRequestData, message: APSocketManager.Message) {
                    dismissLoadingDialog()
                    RxBus.getDefault().post("", "CLOSE_AP_BIND_ACTIVITYS")
                    ToastUtils.showShort(R.string.open_fail_retry)
                }
            })
    }

    /**
     * Created during construction on the constructing thread's looper, before initView runs, even
     * though it is declared below setPassword.
     */
    private val handler = Handler()

    fun connectWifi(apPassword: String?) {
        showLoadingDialog()
        Logger.e(TAG, "connectWifi start onSuccessMessage connected ${LocalWebSocketClient.INSTANCE.isConnected()}")
        loginMessage?.cancel()
        // Unlike the password request, this config is built from userSn alone.
        val config = SocketMessageConfig
            .defaultConfig(userSn!!)
            .apply {
                connectWifiWithBSSID = false
            }

        // The apPassword parameter shadows the field and is only used on failure, to fill
        // UserOptionFragment.
        loginMessage = APSocketManager.INSTANCE.sendLoginMessage(config,
            object : APSocketManager.Callback() {
                override fun onSuccessMessage(result: BaseResponseData, message: String) {
                    dismissLoadingDialog()
                    Logger.e(TAG, "connectWifi end connectWifi $message")
                    if (result.isSuccess) {
                        if(fromPage == 1) {
                            WifiGuideNavigator.jumpToApDeviceList(this@APSetPasswordActivity);
                        } else {
                            RxBus.getDefault().post("", "CLOSE_AP_BIND_ACTIVITYS")
                        }
                    }
                }

                override fun onFailed(requestData: BaseRequestData, message: APSocketManager.Message) {
                    // Login failure hands the SSID and password to UserOptionFragment; a null
                    // password is passed as an empty string.
                    UserOptionFragment.start(this@APSetPasswordActivity, apSsid!!, apPassword ?: "")
                    dismissLoadingDialog()
                }
            })
    }


    override fun getToolBarTitle(): String? {
        return null
    }

    companion object {
        /**
         * The caller's own intent is reused, so the extras initView requires must already be on
         * it.
         */
        fun start(context: Context, intent: Intent) {
            intent.setClass(context, APSetPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Cancelling the requests and clearing the handler stops callbacks and the delayed connectWifi
     * from running after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        setPasswordMessage?.cancel()
        loginMessage?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Opens the device list at once, whatever state the socket requests are in.
     */
    private fun onNextClick(view: View) {
        WifiGuideNavigator.jumpToApDeviceList(this@APSetPasswordActivity)
    }
}
