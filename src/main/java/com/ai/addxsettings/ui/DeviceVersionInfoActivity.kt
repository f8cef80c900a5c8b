/*
 * Shows a device's firmware version and drives firmware (OTA) updates from this screen. A click on
 * the check item asks the server for a newer firmware and shows an update dialog, or the chooser
 * screen returns a chosen version. Either path goes through an optional 30-second keep-alive
 * request to the device before the view model starts the OTA. OTA states come back through
 * mOtaData and are drawn on the shared GlobalViewHelper, which is attached in onStart and detached
 * in onStop. Every device refresh replaces the shared `device` field and re-runs updateUi, which
 * also fires the one-shot automatic check requested by startNeedOtaCheck.
 */
package com.ai.addxsettings.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.belvovia.common.utils.FileUtils
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtils
import com.belvovia.common.utils.SizeUnit
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.KeepAliveEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.GetOtaStatueResponse
import com.ai.addx.model.response.OtaCheckResponse
import com.ai.addxbase.A4xContext
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.BuildEnvUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ProgressSubscriber
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.FirewareUpdateDialog
import com.ai.addxsettings.manager.GlobalViewHelper
import com.ai.addxsettings.manager.GlobalViewHelper.State.FAILED
import com.ai.addxsettings.manager.GlobalViewHelper.State.SUCCESS
import com.ai.addxsettings.manager.GlobalViewHelper.State.UPDATING
import com.ai.addxsettings.manager.GlobalViewHelper.UpdateType.TYPE_FIRE_UPDATE
import com.blankj.rxbus.RxBus
import java.io.Serializable
import java.util.Locale
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeviceVersionInfoActivity : BaseDeviceConfigActivity(), View.OnClickListener {
    /**
     * checkUpdate returns early while this is true; the code shown never sets it.
     */
    var isCheckAndUpgrade: Boolean = false
    /**
     * Holds the subscription from the latest oatCheck request; it is only stored here.
     */
    private var otaCheckSub: Subscription? = null
    /**
     * Key passed to the wake-up dialog so that, once the device is awake, the wake-up observer
     * restarts the OTA instead of clicking a view.
     */
    val RETRY_START_OTA: String="RETRY_START_OTA"
    override fun getToolBarTitle(): String {
        return getString(R.string.firmware_info)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_version_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Attaching here and detaching in onStop means progress reaches this screen only while it
        // is visible. The device refresh is answered in the mSingleDeviceData observer, which
        // calls updateUi; `!!` throws if the serial number is null.
        GlobalViewHelper.getInstance().attach(this, device.serialNumber)
        deviceConfigViewModel.getSingleDevice(device.serialNumber!!)
    }

    override fun onStop() {
        super.onStop()
        GlobalViewHelper.getInstance().detach(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d(TAG, "onActivityResult========")
        // Request code 6 matches the one used in onClick. The chosen version is non-null, so
        // startOta later uses the versioned overload.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
            LogUtils.d(TAG, "onActivityResult========startOtaWithKeepAliveInternal")
            startOtaWithKeepAliveInternal(null, data.getStringExtra("FIREWARE_VERSION"))
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.rl__check_firware_update) {
            // Both items ignore clicks while an update is running.
            if (deviceSettingHelper.isUpdating()) return
            checkUpdate()
        } else if (id == R.id.rl_choose_firmware_update) {
            if (deviceSettingHelper.isUpdating()) return
            val intent = Intent(activity, ChooseFirmwareActivity::class.java)
            intent.putExtra("sn", device.serialNumber)
            activity.startActivityForResult(intent, 6)
        }
    }

    override fun addListeners() {
        findViewById<CommonSettingItemView>(R.id.rl__check_firware_update).setOnClickListener(this)
        findViewById<CommonSettingItemView>(R.id.rl_choose_firmware_update).setOnClickListener(this)
        // Maps each OTA state onto the global progress view. START shows 0 percent, and every
        // failure kind marks FAILED and calls stopOta. Only the UPDATE branch checks the data for
        // null; the other branches throw on null data.
        deviceConfigViewModel.mOtaData.observe(this, Observer { pair: Pair<RxViewModel.OtaState?, GetOtaStatueResponse.DataBean?> ->
            val state = pair.first
            when (state) {
                RxViewModel.OtaState.START -> GlobalViewHelper.getInstance().updateView(pair.second!!.serialNumber, TYPE_FIRE_UPDATE, UPDATING, 0)
                RxViewModel.OtaState.SKIP, RxViewModel.OtaState.FAILED -> {
                    GlobalViewHelper.getInstance().updateView(pair.second!!.serialNumber, TYPE_FIRE_UPDATE, FAILED)
                    deviceConfigViewModel.stopOta()
                }
                RxViewModel.OtaState.ERROR, RxViewModel.OtaState.NET_ERROR -> {
                    GlobalViewHelper.getInstance().updateView(pair.second!!.serialNumber, TYPE_FIRE_UPDATE, FAILED)
                    ToastUtils.showShort(R.string.network_low)
                    deviceConfigViewModel.stopOta()
                }
                RxViewModel.OtaState.TIME_OUT -> {
                    GlobalViewHelper.getInstance().updateView(pair.second!!.serialNumber, TYPE_FIRE_UPDATE, FAILED)
                    ToastUtils.showShort(R.string.firmware_update_timeout)
                    deviceConfigViewModel.stopOta()
                }
                RxViewModel.OtaState.SUCCESS -> {
                    GlobalViewHelper.getInstance().updateView(pair.second!!.serialNumber, TYPE_FIRE_UPDATE, UPDATING, 100)
                    // Shows 100 percent at once, then after 2000 ms switches to SUCCESS and
                    // refetches the device so that the new firmware id appears. stopOta runs
                    // immediately, before the delayed block.
                    findViewById<CommonSettingItemView>(R.id.rl__check_firware_update).postDelayed({
                        GlobalViewHelper.getInstance().updateView(pair.second!!.serialNumber, TYPE_FIRE_UPDATE, SUCCESS)
                        deviceConfigViewModel.getSingleDevice(device.serialNumber)
                    }, 2000)
                    deviceConfigViewModel.stopOta()
                }
                // Progress comes from localDataProgress for both the network and the local update
                // states.
                RxViewModel.OtaState.UPDATE, RxViewModel.OtaState.UPDATE_LOCAL -> if (pair.second != null) {
                    LogUtils.d(TAG, "UPDATING===========" + pair.second!!.localDataProgress)
                    GlobalViewHelper.getInstance().updateView(pair.second!!.serialNumber, TYPE_FIRE_UPDATE, UPDATING, pair.second!!.localDataProgress)
                }
                // A sleeping device gets the wake-up dialog. Its key comes back through
                // wakeUpGetDeviceLiveData, which then retries the OTA.
                RxViewModel.OtaState.DEVICE_SLEEP -> deviceSettingHelper.showWakeUpDialog(RETRY_START_OTA)
                else -> {}
            }
        })
        // Only a successful, non-null result replaces the device. For admins, status polling
        // starts if the server reports an update in progress or the global helper still tracks one
        // for this serial number, for example when the screen is reopened mid-update.
        deviceConfigViewModel.mSingleDeviceData.observe(this, Observer { deviceBeanPair: Pair<Boolean, DeviceBean?> ->
            if (deviceBeanPair.first && deviceBeanPair.second != null) {
                device = deviceBeanPair.second!!
                updateUi()
                if (device.isAdmin) {
                    if (device.isFirmwareUpdateing) {
                        deviceConfigViewModel.startCheckOtaStatueTask(device.getSerialNumber()!!)
                    } else if (GlobalViewHelper.getInstance().isFireUpdating(device.getSerialNumber())) {
                        deviceConfigViewModel.startCheckOtaStatueTask(device.getSerialNumber()!!)
                    }
                }
            }
        })

        // The loading dialog is dismissed first, so LOADING always shows exactly one dialog. On
        // SUCCESS, the key in t.second.first is either the retry marker or a view id string from
        // sleepClickListener in updateUi. Parsing it back into an id and clicking that view
        // replays the click the user made while the device slept.
        deviceConfigViewModel.wakeUpGetDeviceLiveData.observe(this,object :Observer<Pair<RxViewModel.State,Pair<String?,DeviceBean?>?>>{
            override fun onChanged(t: Pair<RxViewModel.State, Pair<String?, DeviceBean?>?>?) {
                dismissLoadingDialog()
                when(t!!.first){
                    RxViewModel.State.LOADING->showLoadingDialog()
                    RxViewModel.State.SUCCESS->{
                        device = t.second!!.second!!
                        updateUi()
                        t.second?.first?.let {
                            try{
                                if(it == RETRY_START_OTA){
                                    startOtaWithKeepAliveInternal(null,null)
                                }else{
                                    findViewById<View>(Integer.parseInt(it))?.performClick()
                                }
                            }catch (e:Exception){
                                // the key is neither the retry marker nor a view id
                            }
                        }
                    }
                    // Other states fall through with no action.
                    RxViewModel.State.ERROR,RxViewModel.State.NET_ERROR->ToastUtils.showShort(R.string.open_fail_retry)

                }
            }

        })
        // Both subscriptions are keyed to this activity and only refresh the gray state; the
        // second one also restarts the SD card format.
        RxBus.getDefault().subscribe(this, "event_click_fire_update_state", object : RxBus.Callback<Any?>() {
            override fun onEvent(o: Any?) {
                updateDeviceStateColor()
            }
        })

        RxBus.getDefault().subscribe(this, "event_click_sd_format_retry", object : RxBus.Callback<Any?>() {
            override fun onEvent(o: Any?) {
                updateDeviceStateColor()
                // The last argument is true unless keep-alive is killed for this device.
                deviceConfigViewModel.startSDCardFormat(this@DeviceVersionInfoActivity, device.getSerialNumber()!!, !device.isKillKeepAlive)
            }
        })
    }

    private fun updateDeviceStateColor() {
        // Both items turn gray while a firmware update or SD format runs. The check item is also
        // gray when the device is offline or asleep.
        val isColorGray = (deviceSettingHelper.isFireUpdating() || deviceSettingHelper.isSDCardFormatting())
        findViewById<CommonSettingItemView>(R.id.rl__check_firware_update).setItemColorGray(isColorGray || !isEnabled)
        findViewById<CommonSettingItemView>(R.id.rl_choose_firmware_update).setItemColorGray(isColorGray)
    }

    /**
     * True only when the device is online and not sleeping.
     */
    val isEnabled: Boolean
        get() = device.isDeviceOnLine && !device.isDeviceSleep

    private fun checkOtaIntent() {
        // One-shot: the extra is cleared in the intent, so later updateUi calls after each device
        // refresh do not click again. The click is posted so it runs after the current updateUi
        // finishes.
        if (intent.getBooleanExtra(NEED_OTA, false)) {
            intent.putExtra(NEED_OTA, false)
            findViewById<CommonSettingItemView>(R.id.rl__check_firware_update).post { findViewById<CommonSettingItemView>(R.id.rl__check_firware_update).performClick() }
        }
    }

    override fun updateUi() {
        // Until the device has a firmware id, no item is configured and the NEED_OTA click is
        // deferred.
        if (device.firmwareId == null) return
        val isEnable = isEnabled
        val checkUpdateItem = findViewById<CommonSettingItemView>(R.id.rl__check_firware_update)
        // When disabled, the item gets a listener built from its own id string. That string is the
        // key later parsed back in the wake-up observer.
        checkUpdateItem.setItemEnable(isEnable, deviceSettingHelper.sleepClickListener(checkUpdateItem.id.toString()))
        val chooseFirmwareUpdateItem = findViewById<CommonSettingItemView>(R.id.rl_choose_firmware_update)
        chooseFirmwareUpdateItem.setItemEnable(isEnable, deviceSettingHelper.sleepClickListener(chooseFirmwareUpdateItem.id.toString()))
        var finalDescInfo = device.firmwareId
        // A null or empty displayGitSha leaves the plain firmwareId. Otherwise, for example,
        // "1.2.3" and "abc" become "1.2.3(abc)".
        val isNullOrEmpty = TextUtils.isEmpty(device.displayGitSha)
        if (!isNullOrEmpty) {
            //update display format : "firmwareId(gitSha)"
            finalDescInfo = String.format(Locale.CHINA, "%s(%s)", finalDescInfo, device.displayGitSha)
        }
        findViewById<CommonSettingItemView>(R.id.tv_system_version).setDescText(finalDescInfo)
        // Bit 0 of firmwareStatus marks a newer version. For example, status 9 (binary 1001) has
        // bit 0 set, which shows the red point, and bit 3 set, which the dialog treats as forced.
        val isNewVersion = device.firmwareStatus and 1
        checkUpdateItem.setRedPointVisible(if (isNewVersion == 1) View.VISIBLE else View.GONE)
        // The chooser item appears only when test functions are on and getmIsThrid is false.
        chooseFirmwareUpdateItem.visibility = if (BuildEnvUtils.getInstance().showTestFunction() && !A4xContext.getInstance().getmIsThrid()) View.VISIBLE else View.GONE
        // Non-admins never see the check item, so they cannot start an update from it.
        checkUpdateItem.visibility = if (device.isAdmin) View.VISIBLE else View.GONE
        updateDeviceStateColor()
        // Runs last, so any automatic click hits an item whose visibility and enable state are
        // already set.
        checkOtaIntent()
    }

    private fun checkUpdate() {
        // Connectivity is checked before any request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(R.string.phone_no_net)
            return
        }
        if (isCheckAndUpgrade) return
        // A negative result shows an error toast. A missing data, a missing list, or a clear bit 0
        // in firmwareStatus each show device_update_scuess. Only a list with bit 0 set opens the
        // update dialog.
        otaCheckSub = ApiClient.getInstance()
                .oatCheck(SerialNoEntry(device.serialNumber), object : ProgressSubscriber<OtaCheckResponse?>(context, true) {
                    override fun doOnNext(response: OtaCheckResponse?) {
                        if (response == null) return
                        if (response.result < 0) {
                            ToastUtils.showShort(R.string.other_error_with_code)
                        } else {
                            if (response.data == null) {
                                ToastUtils.showShort(R.string.device_update_scuess)
                                return
                            }
                            val list = response.data.list
                            if (list == null) {
                                ToastUtils.showShort(R.string.device_update_scuess)
                                return
                            }
                            if (list.firmwareStatus and 1 != 1) {
                                ToastUtils.showShort(R.string.device_update_scuess)
                                return
                            }
                            LogUtils.d(TAG, "checkUpdate oatCheck")
                            showOtaDialog(list)
                        }
                    }

                    override fun doOnError(e: Throwable) {
                        super.doOnError(e)
                        ToastUtils.showShort(R.string.other_error_with_code)
                    }

                    // Network errors and timeouts each show their own toast and return true.
                    override fun onNetworkException(): Boolean {
                        ToastUtils.showShort(R.string.phone_no_net)
                        return true
                    }

                    override fun onTimeOut(): Boolean {
                        ToastUtils.showShort(R.string.request_timeout_and_try)
                        return true
                    }
                })
    }

    private fun showOtaDialog(list: OtaCheckResponse.DataBean.ListBean) {
        val dialog = FirewareUpdateDialog(context)
        // The size is converted with FileUtils.parseSize to SizeUnit.MB with argument 1, and "M"
        // is appended.
        val version: String = FileUtils.parseSize(list.size, SizeUnit.MB, 1).toString() + "M"
        val builder = StringBuilder()
        // Release notes are numbered from 1, one per line, so ["a","b"] gives "1. a\n2. b\n". Null
        // or empty notes give an empty string.
        if (list.releaseNote != null && list.releaseNote.size != 0) {
            val len = list.releaseNote.size
            for (i in 0 until len) {
                builder.append(i + 1).append(". ").append(list.releaseNote[i]).append("\n")
            }
        }
        // The button passes a null dialog and a null version, so the default startOta is used. The
        // dialog dismisses itself rather than through keepAlive.
        dialog.setOnUpdateClickListener(View.OnClickListener { v: View? ->
            startOtaWithKeepAliveInternal(null, null)
            dialog.dismiss()
        })


        // bit3 of firmwareStatus: forced update
        dialog.setDialog(list.newestFirmwareId, version, builder.toString(), (list.firmwareStatus shr 3 and 1) == 1)
        dialog.show()
    }

    private fun startOtaWithKeepAliveInternal(dialog: Dialog?, version: String?) {
        // With keep-alive killed, the OTA starts directly. Otherwise a keep-alive request must
        // succeed first.
        if (device.isKillKeepAlive) {
            startOta(device.serialNumber, version)
        } else {
            keepAlive(dialog, device.serialNumber, version)
        }
    }

    /**
     * Holds the subscriber of the latest keep-alive request.
     */
    private var mOtaProgressSub: ProgressSubscriber<BaseResponse?>? = null
    private fun keepAlive(dialog: Dialog?, snNumber: String?, version: String?) {
        val entry = KeepAliveEntry()
        // Asks the device to stay awake for 30 seconds. The serial number comes from `device`, not
        // from snNumber.
        entry.seconds = 30
        entry.serialNumber = device.serialNumber
        mOtaProgressSub = object : ProgressSubscriber<BaseResponse?>(context, false) {
            override fun doOnNext(baseResponse: BaseResponse?) {
                // A negative result maps to a toast and stops here, with no OTA. A non-negative
                // result dismisses the dialog, if one was given, and starts the OTA. `!!` throws
                // on a null response.
                if (baseResponse!!.result < 0) {
                    when (baseResponse.result) {
                        -101, -2131 -> ToastUtils.showShort(R.string.camera_poor_network_short)
                        -2002 -> ToastUtils.showShort(R.string.device_no_access)
                        -2112 -> ToastUtils.showShort(R.string.camera_not_activated)
                        -2001 -> ToastUtils.showShort(R.string.error_2002)
                        else -> ToastUtils.showShort(R.string.camera_poor_network_short)
                    }
                    return
                }
                dialog?.dismiss()
                LogUtils.d(TAG, "start ota keepAlive")
                startOta(snNumber, version)
            }

            override fun doOnError(e: Throwable) {
                ToastUtils.showShort(R.string.other_error_with_code)
                super.doOnError(e)
            }
        }
        // The request runs on the io scheduler, and the callbacks arrive on the main thread.
        ApiClient.getInstance().keepAlive(entry)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(mOtaProgressSub)
    }

    fun startOta(snNumber: String?, version: String?) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(R.string.phone_no_net)
            return
        }
        LogUtils.df(TAG, "startOta  version ==null  :  %s", version == null)
        // A null version uses the default startOta. A version from the chooser uses the
        // four-argument overload with false, true and that version.
        if (version == null) {
            deviceConfigViewModel.startOta(snNumber!!)
        } else {
            deviceConfigViewModel.startOta(snNumber!!, false, true, version)
        }
    }

    companion object {
        private const val NEED_OTA = "need_ota"
        /**
         * Opens the screen with the device bean and NEED_OTA set. After the first updateUi that
         * has a firmware id, the check item is clicked once automatically.
         */
        fun startNeedOtaCheck(context: Context, bean: DeviceBean?) {
            val intent = Intent(context, DeviceVersionInfoActivity::class.java)
            intent.putExtra("DEVICE_BEAN", bean as Serializable?)
            intent.putExtra(NEED_OTA, true)
            context.startActivity(intent)
        }
    }
}
