/*
 * Shows a device's SD card usage and lets the user format the card after confirming in a dialog,
 * with the view model doing the formatting. Results come back through three LiveData observers set
 * up in addListeners: the format result, a wake-up result and a single-device refresh. Each
 * observer can replace `device` and call updateUi, which redraws the card section through
 * setsdCardDetail. A format error with result -2133 opens a wake-up dialog tagged RETRY_START_SD,
 * and a successful wake-up with that tag starts formatting again. A successful format starts
 * SDFormatService with the returned id, and GlobalViewHelper is attached between onStart and
 * onStop.
 */
package com.ai.addxsettings.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvovia.common.utils.SdcardUtil
import com.ai.addxbase.mvvm.RxViewModel.State
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbase.view.refreshview.AddxPullToRefreshScollView
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.GlobalViewHelper
import com.ai.addxsettings.service.SDFormatService
import com.ai.addxvideo.track.AddxTrack
import com.ai.addxvideo.track.setting.SettingTrackManager
import com.blankj.rxbus.RxBus

class SdcardManageActivity : BaseDeviceConfigActivity(), View.OnClickListener {

    /**
     * Tag passed to showWakeUpDialog. The wake-up observer compares the returned id with it to
     * tell a format retry apart from a view id whose click should be replayed.
     */
    private val RETRY_START_SD = "RETRY_START_SD"

    override fun getToolBarTitle(): String {
        return getString(R.string.sd_management)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sdcard_manage
    }

    override fun updateUi() {
        // The listener from sleepClickListener is given the format item's view id as a string.
        // That is why the wake-up observer later turns a non-tag id back into a view with toInt
        // and clicks it.
        val enable = deviceSettingHelper.isEnabled()
        findViewById<CommonSettingItemView>(R.id.sd_card_format).setItemEnable(
            enable,
            deviceSettingHelper.sleepClickListener(findViewById<CommonSettingItemView>(R.id.sd_card_format).id.toString())
        )
        setsdCardDetail()
        // The format item is grayed out while a firmware update or a format is in progress.
        val isDisableUI = deviceSettingHelper.isFireUpdating() || deviceSettingHelper.isSDCardFormatting()
        findViewById<CommonSettingItemView>(R.id.sd_card_format).setItemColorGray(isDisableUI)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.sd_card_format -> {
                val addxTrackManager = AddxTrack.getInstance().getTrackInstance(SettingTrackManager::class.java)!!
                // The click is traced as "free/all" from SdcardUtil before the updating check, so
                // even clicks that are ignored get recorded.
                addxTrackManager.trace("sdcardFormatClick", "${SdcardUtil.getSDFreeSize()}/${SdcardUtil.getSDAllSize()}")

                // Clicks are ignored while isUpdating is true, so no dialog opens and formatting
                // does not start.
                if (deviceSettingHelper.isUpdating()) {
                    return
                }

                CommonCornerDialog(this)
                    .setMessage(R.string.sd_card_format_remind)
                    .setLeftText(R.string.confirm)
                    .setRightText(R.string.cancel)
                    .setLeftClickListener {
                        // The left button is the confirm button, so only confirming starts
                        // formatting. The third argument is the negation of isKillKeepAlive.
                        deviceConfigViewModel.startSDCardFormat(
                            this,
                            device.serialNumber,
                            !device.isKillKeepAlive
                        )

                        val addxTrackManager =
                            AddxTrack.getInstance().getTrackInstance(SettingTrackManager::class.java)!!
                        addxTrackManager.trace("sdcardFormatClickOk")
                    }
                    .setRightClickListener {
                        val addxTrackManager =
                            AddxTrack.getInstance().getTrackInstance(SettingTrackManager::class.java)!!
                        addxTrackManager.trace("sdcardFormatClickCancel")
                    }
                    .show()
            }
        }
    }

    override fun addListeners() {
       findViewById<CommonSettingItemView>(R.id.sd_card_format).setOnClickListener(this)

        //格式化SDCard 请求结果
        deviceConfigViewModel.mSDCardFormatData.observe(
            this,
            Observer { state ->
                dismissLoadingDialog()
                when (state.first) {
                    State.ERROR, State.NET_ERROR -> {
                        // Only result -2133 leads to the wake-up dialog for a retry. Any other
                        // error reports a failed SD card update through GlobalViewHelper. Both
                        // paths trace the failure as "NET_ERROR", even when the state is ERROR.
                        if (state.second?.result == -2133) {
                            deviceSettingHelper.showWakeUpDialog(RETRY_START_SD)
                        } else {
                            GlobalViewHelper.getInstance().updateView(device.serialNumber,
                                GlobalViewHelper.UpdateType.TYPE_SD_CARD, GlobalViewHelper.State.FAILED, null)
                        }

                        val addxTrackManager =
                            AddxTrack.getInstance().getTrackInstance(SettingTrackManager::class.java)!!
                        addxTrackManager.trace("sdcardFormatClickProgress", "fail",  "NET_ERROR" )
                    }
                    State.LOADING -> showLoadingDialog()
                    State.SUCCESS -> {
                        // A null data becomes an empty string, so the service always gets a
                        // non-null id. The `!!` throws if the state carries no response.
                        val fireSystemId =
                            if (state.second!!.data == null) "" else state.second!!.data

                        SDFormatService.startService(this, fireSystemId, device.serialNumber)

                        val addxTrackManager =
                            AddxTrack.getInstance().getTrackInstance(SettingTrackManager::class.java)!!
                        addxTrackManager.trace("sdcardFormatClickProgress", "ok", "")
                    }
                }
            }
        )

        //观察唤醒接口返回
        deviceConfigViewModel.wakeUpGetDeviceLiveData.observe(
            this,
            Observer { state ->
                dismissLoadingDialog()
                when (state.first) {
                    State.ERROR, State.NET_ERROR -> {
                        ToastUtils.showShort(R.string.open_fail_retry)
                    }
                    State.LOADING -> showLoadingDialog()
                    State.SUCCESS -> {
                        // The pair holds (tag or view id, device). The device is replaced before
                        // updateUi and before any retry, so the redraw and the restarted format
                        // both use the woken device's data.
                        device = state.second!!.second!!
                        updateUi()
                        // Any exception is swallowed, including toInt on a non-numeric id, so a
                        // bad id just skips the retry or replay.
                        try {
                            val id = state.second!!.first
                            if (id != null) {
                                if (id == RETRY_START_SD) {
                                    deviceConfigViewModel.startSDCardFormat(
                                        this,
                                        device.serialNumber,
                                        !device.isKillKeepAlive
                                    )
                                } else {
                                    // For example, the id "2131230999" becomes that view id, and
                                    // performClick replays the tap that was blocked before the
                                    // wake-up. A missing view is skipped.
                                    val itemView = findViewById<View>(id.toInt())
                                    itemView?.performClick()                                }
                            }
                        } catch (_: Exception) {}
                    }
                }
            }
        )

        // Here state.first is a Boolean success flag. The pull-to-refresh spinner is stopped
        // whether or not the refresh succeeded.
        deviceConfigViewModel.mSingleDeviceData.observe(this, Observer { state ->
            findViewById<AddxPullToRefreshScollView>(R.id.refresh_scroll_view).onRefreshComplete()
            if (state.first) {
                val currentDevice = state.second
                if (currentDevice != null) {
                    device = currentDevice
                    updateUi()
                }
            }
        })
        // The subscription is tied to this activity. The event grays the item again and starts
        // formatting at once, without the confirmation dialog.
        RxBus.getDefault().subscribe(this, "event_click_sd_format_retry", object : RxBus.Callback<Any>() {
            override fun onEvent(t: Any?) {
                val isDisableUI = deviceSettingHelper.isFireUpdating() || deviceSettingHelper.isSDCardFormatting()
                findViewById<CommonSettingItemView>(R.id.sd_card_format).setItemColorGray(isDisableUI)
                deviceConfigViewModel.startSDCardFormat(this@SdcardManageActivity, device.serialNumber, !device.isKillKeepAlive)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Attaches by serial number in onStart and detaches in onStop, so GlobalViewHelper updates
        // such as the FAILED report above reach this screen only between those calls.
        GlobalViewHelper.getInstance().attach(this, device.serialNumber)
    }

    override fun onStop() {
        super.onStop()
        GlobalViewHelper.getInstance().detach(this)
    }



    private fun setsdCardDetail() {
        // The whole SD section is hidden when the device is offline or does not support an SD
        // card.
        if (device.isDeviceOnLine) {
            if (device.supportSdCard()) {
                findViewById<LinearLayout>(R.id.sd_card_container).visibility = View.VISIBLE
                // formatStatus 1 shows the "not exist" text and hides the progress bar, the state
                // label and the format button.
                if (device.sdCard.formatStatus
                    == 1
                ) {
                    findViewById<CommonSettingItemView>(R.id.sd_card_detail).setDescText(
                        R.string.sd_card_not_exist
                    )
                    findViewById<CommonSettingItemView>(R.id.sd_card_detail).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.sd_progress).visibility = View.GONE
                    findViewById<TextView>(R.id.sd_card_state).visibility = View.GONE
                    findViewById<CommonSettingItemView>(R.id.sd_card_format).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.sd_progress).visibility = View.VISIBLE
                    // The total > 0 guard avoids dividing by zero. Integer math gives a
                    // percentage: used 3000 and total 8000 give 300000 / 8000 = 37.
                    if (device.sdCard.total > 0) {
                        findViewById<ProgressBar>(R.id.sd_progress).progress =
                            device.sdCard.used * 100 / device.sdCard.total
                    } else {
                        findViewById<ProgressBar>(R.id.sd_progress).progress = 0
                    }
                    // Both values are divided by 1024 and shown to one decimal place. For example,
                    // 3000 and 8000 become "2.9G/7.8G".
                    findViewById<CommonSettingItemView>(R.id.sd_card_detail).setDescText(
                        String.format(
                            "%.1fG/%.1fG",
                            device.sdCard.used / 1024F, device.sdCard.total / 1024F
                        )
                    )
                    // The detail text and the progress bar stay visible only for formatStatus 0.
                    // This overrides the VISIBLE set above, so any other status except 1 hides
                    // them but keeps the format button.
                    findViewById<CommonSettingItemView>(R.id.sd_card_detail).visibility =
                        if (device.sdCard.formatStatus == 0) View.VISIBLE else View.GONE
                    findViewById<ProgressBar>(R.id.sd_progress).visibility =
                        if (device.sdCard.formatStatus == 0) View.VISIBLE else View.GONE
                    // The state label appears only when needFormat() is true.
                    findViewById<TextView>(R.id.sd_card_state).visibility =
                        if (device.sdCard.needFormat()) View.VISIBLE else View.GONE
                    findViewById<CommonSettingItemView>(R.id.sd_card_format).visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.sd_card_container).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.sd_card_container).visibility = View.GONE
        }
    }

}
