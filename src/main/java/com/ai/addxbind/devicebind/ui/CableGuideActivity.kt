/*
 * Guides the user through plugging in an Ethernet cable during device binding, in one of two modes
 * chosen by the IS_NOT_NET_PAGE extra: the plain cable guide, or a page asking the user to restore
 * the wired internet connection. The next button is selected only while the confirm checkbox is
 * ticked; otherwise a dialog asks for confirmation before going on. goToNextPage checks the
 * capabilities of the shared BleWifiManager bind item and then either jumps into cable binding,
 * reopens this page in no-network mode, or searches for the device. A search registers this page
 * with DeviceSearcher and posts a 50-second timeout on the main handler; onChange and the timeout
 * race to move the flow forward.
 */
package com.ai.addxbind.devicebind.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.BindFlowLauncher
import com.ai.addxbind.devicebind.BindTrack
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.bluetooth.DeviceSearcher
import com.ai.addxbind.devicebind.helper.ChatInfoHelper
import com.ai.addxbind.devicebind.model.BindDeviceModel
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.checkbox.MaterialCheckBox

class CableGuideActivity : BaseToolBarActivity(), DeviceSearcher.ChangeListener {
    private val viewModelDelegate: Lazy<DeviceBindViewModel> = lazy {
        ViewModelUtils.get<DeviceBindViewModel>(
            DeviceBindViewModel::class.java,
            this
        )
    }
    companion object{
        /**
         * A null findDevice is stored as false. The caller's intent is reused, so every extra it
         * already carries is passed on to the new page.
         */
        fun start(context: Activity, findDevice : Boolean? = false , intent: Intent){
            intent.setClass(context, CableGuideActivity::class.java)
            intent.putExtra("IS_NOT_NET_PAGE",findDevice?:false)
            context.startActivity(intent)
        }
    }
    private val isRebindWiif: Boolean by lazy {
        intent.getBooleanExtra("IS_REBIND_WIFI", false)
    }

    private var isNoNetPage = false
    /**
     * Stops onChange from navigating more than once when the matching device is reported several
     * times. It is cleared in onResume so that a new search can succeed after the user comes back.
     */
    var findDeviceSuccess = false
    val mHandler = Handler(Looper.getMainLooper())
    // Device not found in time: continue with the next bind page
    val timeoutRunnable = Runnable {
        dismissLoadingDialog()
        DeviceSearcher.get().removeListener(this)
        BindCameraNextActivity.start(this,intent,"wired_guide_page")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cable_guide
    }

    override fun initView() {
        ChatInfoHelper.setChatInfoIfNeed(myToolBar!!, "connect_way")
        BindCheckManager.get().initBindCheckIfNeed(CableGuideActivity::class.java.name)
        isNoNetPage = intent?.getBooleanExtra("IS_NOT_NET_PAGE", false) ?: false
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // isSelected mirrors the checkbox through the listener below. When the box is
            // unticked, confirming the dialog's right button still proceeds.
            if (it.isSelected) {
                goToNextPage()
            } else {
                CommonCornerDialog(this).setMessage(
                    if (isNoNetPage) R.string.ethernet_wire_connect_confirm_window else
                        R.string.ethernet_wire_connect_check_box).setRightClickListener {
                    goToNextPage()
                }.show()
            }
        }
        findViewById<MaterialCheckBox>(R.id.ensure_cable_connected_cb).setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.tv_next).isSelected = isChecked
        }
        // Tapping the label toggles the checkbox, and that change reaches the next button through
        // the checked-change listener.
        findViewById<TextView>(R.id.checkbox_text).setOnClickListener {
            findViewById<MaterialCheckBox>(R.id.ensure_cable_connected_cb).isChecked =
                !findViewById<MaterialCheckBox>(R.id.ensure_cable_connected_cb).isChecked
        }
        updateUi()
    }

    private fun goToNextPage() {
        if (ADDXBind.isInCableQRBindFlow()) {
            AddDeviceQRCodeActivity.start(this, intent)
        }else {
            // If there is no bind item, the method returns and nothing happens.
            val item = BleWifiManager.INSTANCE.mBindItem ?: return
            if (isNoNetPage) {
                if (item.isNetoworkEnabled()) {
                    jumpToCableBind()
                } else {
                    startDeviceSearch()
                }
            } else {
                if (item.cableEnabled()) {
                    if (item.isNetoworkEnabled()) {
                        jumpToCableBind()
                    } else {
                        // The device supports cable but has no network, so this page is opened
                        // again in no-network mode, which asks the user to fix the internet
                        // connection.
                        start(this, true, intent = intent)
                    }
                } else {
                    startDeviceSearch()
                }
            }
        }
    }
    private fun startDeviceSearch() {
        showLoadingDialog()
        // Removing before posting keeps only one timeout pending when a search is started again.
        // The delay is 50 * 1000 = 50,000 ms.
        mHandler.removeCallbacks(timeoutRunnable)
        mHandler.postDelayed(timeoutRunnable, 50 * 1000)
        DeviceSearcher.get().addListener(this)
    }

    private fun updateUi() {
        if (isNoNetPage) {
            findViewById<TextView>(R.id.title_text).setText(R.string.ethernet_internet_failed_title)
            findViewById<TextView>(R.id.context_text).text =
                AppConfigHolder.resConfig(R.string.ethernet_internet_failed_content).configDevice()
            findViewById<TextView>(R.id.checkbox_text).setText(R.string.ethernet_internet_failed_check_box)
            findViewById<SimpleDraweeView>(R.id.camera_voice).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.nonet_ic).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.title_text).setText(R.string.ethernet_wire_connect_title)
            findViewById<TextView>(R.id.context_text).text =
                AppConfigHolder.resConfig(R.string.ethernet_wire_connect_content).configDevice()
            findViewById<TextView>(R.id.checkbox_text).setText(R.string.ethernet_wire_connect_check_box)
            findViewById<SimpleDraweeView>(R.id.camera_voice).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.nonet_ic).visibility = View.INVISIBLE
            // Loads the animated guide image from a res: URI whose path is the resource id, and
            // plays it automatically.
            findViewById<SimpleDraweeView>(R.id.camera_voice).controller =
                Fresco.newDraweeControllerBuilder()
                    .setUri(
                        Uri.Builder().scheme(
                            "res"
                        ).path(R.mipmap.git_cable_guide.toString()).build()
                    )
                    .setAutoPlayAnimations(true).build()
        }
    }

    override fun getToolBarTitle() = ""

    override fun onStart() {
        super.onStart()
        BindTrack.reportPage(this, "page_ethernet_guide_show")
    }

    override fun onResume() {
        super.onResume()
        findDeviceSuccess = false
    }

    override fun onDestroy() {
        super.onDestroy()
        DeviceSearcher.get().removeListener(this)
        mHandler.removeCallbacks(timeoutRunnable)
    }

    override fun onChange(list: MutableList<BindDeviceModel>, data: BindDeviceModel) {
        // Only reports for the serial of the current bind item count. For example, on the
        // no-network page a report for that serial with network enabled saves it as currentItem
        // and moves to cable binding, while reports without network are ignored and the search
        // keeps waiting.
        if (data.userSN == BleWifiManager.INSTANCE.mBindItem?.userSN && !findDeviceSuccess) {
            if (isNoNetPage) {
                if (data.isNetoworkEnabled()) {
                    BleWifiManager.INSTANCE.currentItem = data
                    findDeviceSuccess = true
                    dismissLoadingDialog()
                    jumpToCableBind()
                }
            } else {
                if (data.cableEnabled()) {
                    BleWifiManager.INSTANCE.currentItem = data
                    findDeviceSuccess = true
                    dismissLoadingDialog()
                    if (data.isNetoworkEnabled()) {
                        jumpToCableBind()
                    } else {
                        // The timeout is cancelled so that it cannot open BindCameraNextActivity
                        // while the no-network page is showing.
                        mHandler.removeCallbacks(timeoutRunnable)
                        CableGuideActivity.start(this, true, intent = intent)
                    }
                }
            }
        }
    }

    override fun onLoadedInfo(list: MutableList<BindDeviceModel>, newData: BindDeviceModel) {
        // Nothing to do on this page
    }

    private fun jumpToCableBind() {
        // Cancelling the timeout first keeps it from also opening BindCameraNextActivity after the
        // cable bind flow has started. The view model is created lazily here, at the first jump.
        mHandler.removeCallbacks(timeoutRunnable)
        val item = BleWifiManager.INSTANCE.mBindItem ?: return
        BindFlowLauncher.jumpToCableBindFlow(this, item, viewModelDelegate.value)
    }



    /**
     * An existing instance that is given a new intent re-reads the mode from it and redraws the
     * texts and image.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isNoNetPage = intent?.getBooleanExtra("IS_NOT_NET_PAGE", false) ?: false
        updateUi()
    }
}
