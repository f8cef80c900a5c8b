/*
 * Runs the firmware-upgrade screen of the bind flow: a keep-alive on the device must succeed
 * before startOta is called, and the OTA states then drive the progress bar, toasts and exit. A
 * 60-second runnable on tv_title ends the screen if keep-alive never succeeds. Terminal OTA
 * states, that timeout and the next button each set updateResult and endWay and report them with
 * currentProgress before finishToMainPage. SKIP and DEVICE_SLEEP finish without reporting.
 */
package com.ai.addxbind.devicebind.ui

import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.response.GetOtaStatueResponse
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.mvvm.KeepAliveViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.withBindCommon
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.ai.addxnet.ProgressDialogHandler
import com.ai.addxvideo.track.other.TrackManager
import com.blankj.rxbus.RxBus
import kotlinx.android.synthetic.main.activity_device_update.*

/**
 * 固件升级
 */
class DeviceUpdateActivity : BaseActivity() {
    // A missing serial extra becomes an empty string, which is still passed to keep-alive and
    // startOta.
    private val mSN by lazy {
        intent.getStringExtra("DEVICE_SERIAL_NO") ?: ""
    }
    private val mIsRegister by lazy {
        intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false)
    }
    private lateinit var mBindViewModel: DeviceBindViewModel
    private lateinit var mKeepAliveViewModel: KeepAliveViewModel
    private var mDialogHandler: ProgressDialogHandler? = null
    // Last percentage shown, so the report can state how far the upgrade got when it ended.
    internal var currentProgress = 0
    internal var updateResult = true
    // Exit reason sent as end_way; reportCountly reads this field rather than taking it as a
    // parameter.
    internal var endWay = "skip"

    override fun getLayoutId() = R.layout.activity_device_update

    override fun initView() {
        super.initView()
        mBindViewModel = ViewModelHelper.get(DeviceBindViewModel::class.java, this)
        mKeepAliveViewModel = ViewModelHelper.get(KeepAliveViewModel::class.java, this)
        // Each emission pairs an OtaState with optional status data, and only UPDATE and
        // UPDATE_LOCAL read the data.
        mBindViewModel.mOtaData.observe(this, Observer {
            LogUtils.d(TAG, "first = ${it.first}     second = ${it.second}")
            when (it.first) {
                RxViewModel.OtaState.START -> setProgres(0)
                RxViewModel.OtaState.START_SUCCESS -> {
                    // The next button stays hidden until the upgrade has started, so the user can
                    // only leave early after that.
                    tv_next.visibility = View.VISIBLE
                }
                RxViewModel.OtaState.UPDATE, RxViewModel.OtaState.UPDATE_LOCAL -> {
                    it.second?.let { data -> setProgress(data) }
                }
                // Terminal states share one exit: pick the result and toast, report, then finish
                // after a 2-second delay so the toast can be seen. NET_ERROR and ERROR fall to the
                // else branch with the network toast.
                RxViewModel.OtaState.SUCCESS, RxViewModel.OtaState.FAILED, RxViewModel.OtaState.NET_ERROR, RxViewModel.OtaState.ERROR, RxViewModel.OtaState.TIME_OUT, -> {
                    when (it.first) {
                        RxViewModel.OtaState.SUCCESS -> {
                            // Set before reporting, so a successful upgrade reports error_result
                            // as 100.
                            setProgres(100)
                            ToastUtils.showShort(R.string.firmware_upgraded_successfully)
                            endWay = "otaSuccess"
                            updateResult = true
                        }
                        RxViewModel.OtaState.TIME_OUT -> {
                            endWay = "timeOutServer"
                            updateResult = false
                            ToastUtils.showShort(R.string.firmware_update_timeout)
                        }
                        RxViewModel.OtaState.FAILED -> {
                            endWay = "otaFailed"
                            updateResult = false
                            ToastUtils.showShort(R.string.firmware_update_fail)
                        }
                        else -> {
                            endWay = "otaFailed"
                            updateResult = false
                            ToastUtils.showShort(R.string.network_low)
                        }
                    }
                    reportCountly(updateResult, currentProgress)
                    tv_title.postDelayed({
                        finishToMainPage()
                    }, 2000)
                }
                // Skip and sleep leave at once with no toast and no report.
                RxViewModel.OtaState.SKIP, RxViewModel.OtaState.DEVICE_SLEEP -> {
                    endWay = "skip"
                    updateResult = false
                    finishToMainPage()
                }
                else -> {}
            }
        })

        mKeepAliveViewModel.keepAliveLiveData.observe(this, Observer {
            if (it.second == KeepAliveViewModel.KeepAliveState.SUCCESS) {
                // Cancels the 60-second timeout so it cannot end the screen once the upgrade has
                // started.
                tv_title.removeCallbacks(mTimeoutRunnable)
                mBindViewModel.startOta(mSN, true)
                // Dropping the observer stops any later SUCCESS emission from starting the OTA a
                // second time.
                mKeepAliveViewModel.keepAliveLiveData.removeObservers(this@DeviceUpdateActivity)
                dismissProgressDialog()
            }
        })
        // Posted before keep-alive starts, so the timer covers the whole wait for keep-alive.
        tv_title.postDelayed(mTimeoutRunnable, 60000L)
        showProgressDialog()
        mKeepAliveViewModel.keepAliveForSetting(TAG, mSN)
        tv_next.setOnClickListener {
            // Leaving by hand after START_SUCCESS counts as a successful result, at whatever
            // progress was reached.
            updateResult = true
            endWay = "userClick"
            reportCountly(updateResult, currentProgress)
            finishToMainPage()
        }
    }

    internal fun finishToMainPage() {
        // Asks other screens to reload the device list before the bind screens are cleared and the
        // bind callback receives the serial.
        RxBus.getDefault().post(Any(), "REFRESH_DEVICE_LIST")
        BlankFinishActivity.clearBind(this)
        ADDXBind.getBuilder()?.bindCallBack?.onBindSccess(mSN)
    }

    // 上报
    internal fun reportCountly(updateResult: Boolean, currentProgress: Int) {
        TrackManager.get().apply {
            getSegmentation(TrackManager.Bind.ADDCAMERA_CAMUPGRADE_SHOW).apply {
                put("upgrade_result", if (updateResult) 1 else 0)
                put("bind_code", DeviceViewModel.sBindCode)
                put("connect_device", mSN)
                put("error_result", currentProgress)
                put("end_way", endWay)
            }.let { createTrack ->
                reportEvent(createTrack.withBindCommon())
            }
        }
    }

    private fun showProgressDialog() {
        if (mDialogHandler == null) {
            mDialogHandler =
                ProgressDialogHandler(context, false, getString(R.string.loading))
        }
        mDialogHandler?.obtainMessage(1)?.sendToTarget()
    }

    private fun dismissProgressDialog() {
        mDialogHandler?.obtainMessage(2)?.sendToTarget()
    }

    // Only keep-alive success removes this, so it fires if keep-alive never reports SUCCESS within
    // 60 seconds.
    private var mTimeoutRunnable = Runnable {
        updateResult = false
        endWay = "appTimeOut"
        dismissProgressDialog()
        reportCountly(updateResult, currentProgress)
        finishToMainPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keep-alive runs until the screen is destroyed, even after the OTA has started.
        mKeepAliveViewModel.stopKeepAlive(mSN)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and never passed on, so the screen can only be left through the exits
        // above.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    // Keeps the label, bar and currentProgress in step; 45 shows "45%" and records 45 for the
    // report.
    internal fun setProgres(i: Int) {
        tv_progress.text = "$i%"
        progressView.progress = i
        currentProgress = i
    }

    // Null data resets progress to 0; otherwise the title names the target firmware and the bar
    // shows localDataProgress.
    private fun setProgress(data: GetOtaStatueResponse.DataBean?) {
        if (data != null) {
            tv_title.text = getString(
                R.string.update_the_latest_version,
                data.targetFirmware
            )
            setProgres(data.localDataProgress)
        } else {
            setProgres(0)
        }
    }
}
