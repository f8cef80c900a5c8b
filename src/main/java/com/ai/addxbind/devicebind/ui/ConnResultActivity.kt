/*
 * Shows a device's Wi-Fi binding progress as four step rows with looping ripple animations, or,
 * when opened through startFailedPage, only the failure screen with its error buttons. In
 * connecting mode, initView builds the rows, starts the ripple animation and observes
 * DeviceBindViewModel's bind-check states. Each state goes to setDeviceBindIndex, which queues row
 * updates on mHandler at least one second apart, using endDelayTime as the shared schedule. When
 * all four rows succeed, a completion animation plays and BindNetworkActivity opens. A 60-second
 * timeout, a NET_ERROR state or certain BLE scan states instead end in the failure UI or a rebind
 * page, and analytics are reported along the way.
 */
package com.ai.addxbind.devicebind.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.withBindCommon
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.bluetooth.BlueToothSearcher
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.ai.addxvideo.track.other.TrackManager

import kotlinx.android.synthetic.main.activity_conn_result.*

@Suppress("JAVA_CLASS_ON_COMPANION")
class ConnResultActivity : BaseToolBarActivity() {


    companion object {
        /**
         * Extra key read in initView: true gives launch_way 0, false or absent gives 1.
         */
        const val TIME_OUT = "time_out"

        /**
         * Starts the connecting flow and adds FLAG_ACTIVITY_NEW_TASK when the context is not an
         * Activity.
         */
        fun start(context: Context, optionId: String) {
            val intent: Intent = Intent()
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("BIND_DEVICE_OPERATION_ID", optionId)
            intent.setClass(context, ConnResultActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Opens this screen straight into the failure state, and unlike start it adds no
         * FLAG_ACTIVITY_NEW_TASK.
         */
        fun startFailedPage(context: Context, optionId: String?, isTimeOut: Boolean) {
            val intent = Intent()
            intent.putExtra("BIND_DEVICE_OPERATION_ID", optionId)
            intent.putExtra("BIND_DEVICE_FAILED_PAGE", true)
            intent.putExtra(TIME_OUT, isTimeOut)
            intent.setClass(context, ConnResultActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Uptime in milliseconds of the latest queued row update, so later calls schedule after it and
    // the steps appear one by one.
    private var endDelayTime = 0L
    // First row not yet marked successful: raised to index+1 on success and set back to the
    // failing index on failure.
    private var currentBindStateIndex = 0
    private lateinit var mDeviceBindViewModel: DeviceBindViewModel
    // Once true, ripple views stop at their next repeat and a late-loaded composition does not
    // start them.
    var mShouldCancel = false

    // Filled only by an observed state that carries a serial number, and it must be set before
    // onBindSuccess reads it, since reading an unset lateinit throws.
    private lateinit var serialNumber: String

    // Falls back to "" when the extra is absent, and is passed to bindCheckLoop and bindComplete.
    private val operaId by lazy {
        intent.getStringExtra("BIND_DEVICE_OPERATION_ID") ?: ""
    }
    private val isRegisterFlow by lazy {
        intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false)
    }

    // True only when launched by startFailedPage: it skips the animation, bind check, BLE scan and
    // connecting report.
    private val isFailedPage by lazy {
        intent.getBooleanExtra("BIND_DEVICE_FAILED_PAGE", false)
    }

    override fun getLayoutId(): Int =
        R.layout.activity_conn_result

    override fun setStatusBarToTranslucent(): Boolean = true

    // Shared by all three ripple views, so each looping animation is cancelled at a cycle boundary
    // after mShouldCancel is set.
    private val mListner = object : AnimatorListenerAdapter() {
        override fun onAnimationRepeat(animation: Animator?) {
            super.onAnimationRepeat(animation)
            if (mShouldCancel) {
                animation?.cancel()
            }
        }
    }

    /**
     * 初始化动画
     */
    private fun initAnimation() {
        // Staggers the three ripples by thirds of the duration: with 3000 ms, the second starts at
        // 1000 ms and the third at 2000 ms. The icon shrinks to 0.2 scale while fading in over two
        // seconds.
        anim_repeat.addLottieOnCompositionLoadedListener { composition ->
            if (mShouldCancel) {
                return@addLottieOnCompositionLoadedListener
            }
            val duration = anim_repeat.duration
            anim_repeat.playAnimation()
            anim_repeat.postDelayed({ anim_repeat_2.playAnimation() }, duration / 3 * 1)
            anim_repeat.postDelayed({ anim_repeat_3.playAnimation() }, duration / 3 * 2)
            vicoo_icon.animate()
                .scaleX(0.2f)
                .scaleY(0.2f)
                .alpha(1f)
                .setDuration(2000)
                .start()
        }

        // Without these listeners, setting mShouldCancel would never stop an already repeating
        // ripple.
        anim_repeat.addAnimatorListener(mListner)
        anim_repeat_2.addAnimatorListener(mListner)
        anim_repeat_3.addAnimatorListener(mListner)

    }

    // Cancels immediately instead of waiting for the next repeat, and the flag also blocks any
    // later composition start.
    private fun onAnimError() {
        mShouldCancel = true
        anim_repeat.cancelAnimation()
        anim_repeat_2.cancelAnimation()
        anim_repeat_3.cancelAnimation()
    }

    // Removes the composition listener so a late load cannot restart the ripples, fades every view
    // out, and runs runnable only when anim_complete ends.
    private fun onCompleteAnimation(runnable: Runnable) {
        mShouldCancel = true
        anim_repeat.removeAllLottieOnCompositionLoadedListener()
        vicoo_icon.animate()
            .scaleX(0f)
            .scaleY(0f)
            .alpha(0f)
            .setDuration(500)
            .start()

        anim_repeat.animate()
            .alpha(0f)
            .setDuration(1000)
            .start()

        anim_repeat_2.animate()
            .alpha(0f)
            .setDuration(1000)
            .start()

        anim_repeat_3.animate()
            .alpha(0f)
            .setDuration(1000)
            .start()

        anim_complete.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                runnable.run()
            }
        })
        anim_complete.playAnimation()
    }

    // Gates the hardware back key in onKeyDown: false while connecting, true once an error is
    // shown.
    private var isBackPressEnabled = false


    // Swaps to the failure layout, allows back again and stops keeping the screen on.
    private fun onBindError() {
        isBackPressEnabled = true
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        BindJumpUtils.setChatInfoIfNeed(myToolBar, "failure_list")
        connecting.text = getString(R.string.connection_failed)
        connecting_tips.visibility = View.VISIBLE
        rl_error_container.visibility = View.VISIBLE
        other_error.visibility = View.VISIBLE
        bind_icon_root.visibility = View.INVISIBLE
        bind_state_container_root.visibility = View.INVISIBLE

        onAnimError()
    }


    // Reacts only to scan data whose sn equals the bind item's userSN. It maps each BLE failure
    // state to a rebind page tag and ConnectFailedType value, and ignores other states. Note that
    // DHCP_ERROR maps to WIFI_FAILED (0).
    private val mBleListener = object : BleWifiManager.BlueStateListener {
        override fun onDataChange(
            serverData: MutableList<BlueToothSearcher.ScanData>,
            localData: BlueToothSearcher.ScanData?
        ) {
            super.onDataChange(serverData, localData)
        }

        override fun onLocalDataChange(
            localData: MutableList<BlueToothSearcher.ScanData>,
            data: BlueToothSearcher.ScanData?
        ) {
            if (data?.sn == BleWifiManager.INSTANCE.mBindItem?.userSN) {
                when (data?.bindState) {
                    BlueToothSearcher.BindState.PASSWORD_ERROR -> {
                        jumpToRebind("password_error_ble", ConnectFailedType.PASSWORD_ERROR.value)
                    }

                    BlueToothSearcher.BindState.NO_AP -> {
                        jumpToRebind("no_ssid_ble", ConnectFailedType.AP_NOT_EXIEST.value)
                    }

                    BlueToothSearcher.BindState.SERVER_TIMEOUT -> {
                        jumpToRebind("ip_timeout_ble", ConnectFailedType.IP_TIMEOUT.value)
                    }

                    BlueToothSearcher.BindState.AUTH_ERROR, BlueToothSearcher.BindState.VERIFY_ERROR -> {
                        jumpToRebind("auth_error_ble", ConnectFailedType.AUTH_ERROR.value)
                    }

                    BlueToothSearcher.BindState.DHCP_ERROR -> {
                        jumpToRebind("cloudservice_error_ble", ConnectFailedType.WIFI_FAILED.value)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    // Hides the toolbar back icon and arms the 60,000 ms timeout, which DEVICE_INITED_OK or
    // NET_ERROR later removes.
    private fun onBindStart() {
        isBackPressEnabled = false
        myToolBar.leftImageView.visibility = View.GONE
        connecting.text = getString(R.string.connecting)
        connecting_tips.visibility = View.INVISIBLE
        rl_error_container.visibility = View.INVISIBLE
        other_error.visibility = View.INVISIBLE
        bind_icon_root.visibility = View.VISIBLE
        bind_state_container_root.visibility = View.VISIBLE
        connecting.postDelayed(timeoutRunnable, 60 * 1000)

    }

    // Runs only if no final state arrived within 60 seconds. The report call does nothing if a
    // connecting report was already sent.
    private var timeoutRunnable = Runnable {
        connectingCountlyInfo.connect_result = 0
        reportConnectingPageInfo("TimeOutFailed")
        onBindError()
    }

    override fun getToolBarTitle() = null

    // Swallows back presses while binding is in progress.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isBackPressEnabled) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Records a "back" end_way only on the failure page, after the base handling has already run.
    override fun clickBackButton(): Boolean {
        super.clickBackButton()
        if (isFailedPage) {
            reportFailedPageInfo("back")
        }
        return false
    }

    // Both are created in initView before any report can read them.
    private lateinit var failedCountlyInfo: FailedPageCountly
    private lateinit var connectingCountlyInfo: ConnectingPageCountly

    // Uses the failure branch for startFailedPage launches, otherwise the full connecting setup.
    override fun initView() {
        super.initView()
        // Keeps the screen on during binding, and onBindError and onDestroy clear it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        myToolBar.setBackgroundColor(Color.TRANSPARENT)
        // Pads below the status bar, because the bar is translucent.
        root.setPaddingRelative(0, getStatusBarHeight(), 0, 0)

        failedCountlyInfo = FailedPageCountly().apply {
            bind_code = DeviceViewModel.sBindCode
            launch_way = if (intent.getBooleanExtra(TIME_OUT, false)) 0 else 1
        }

        connectingCountlyInfo = ConnectingPageCountly().apply {
            bind_code = DeviceViewModel.sBindCode
        }


        if (isFailedPage) {
            onBindError()
        } else {
            // The rows must exist before getChildAt(0) is marked LOADING just below.
            initAnimation()
            initBindStateInfo()
            // Must be assigned before startBindCheckLooper and before any SUCCESS row, because
            // that state calls bindComplete.
            mDeviceBindViewModel =
                ViewModelHelper.get(DeviceBindViewModel::class.java, this)
            setDeviceBindStateUi(
                bind_state_container.getChildAt(0),
                BindUiState.LOADING
            )
            startBindCheckLooper()
            onBindStart()
        }

    }


    // Adds four rows in fixed order: Wi-Fi, find device, register and initialize. Indexes 0 to 3
    // match WIFI_OK through DEVICE_INITED_OK in the observer.
    private fun initBindStateInfo() {
        //1 连接wifi
        LayoutInflater.from(this@ConnResultActivity)
            .inflate(R.layout.item_bind_result, null).apply {
                findViewById<TextView>(R.id.tv_state_desc).text =
                    getString(R.string.connect_to_wifi)
            }.let {
                bind_state_container.addView(it)
            }
        //2 寻找设备
        LayoutInflater.from(this@ConnResultActivity)
            .inflate(R.layout.item_bind_result, null).apply {
                findViewById<TextView>(R.id.tv_state_desc).text =
                    getString(R.string.connect_find_device)
            }.let {
                bind_state_container.addView(it)
            }
        //3 连接云服务
        LayoutInflater.from(this@ConnResultActivity)
            .inflate(R.layout.item_bind_result, null).apply {
                findViewById<TextView>(R.id.tv_state_desc).text =
                    getString(R.string.connect_register)
            }.let {
                bind_state_container.addView(it)
            }
        //4 初始化设备
        LayoutInflater.from(this@ConnResultActivity)
            .inflate(R.layout.item_bind_result, null).apply {
                findViewById<TextView>(R.id.tv_state_desc).text =
                    getString(R.string.connect_initialize)
            }.let {
                bind_state_container.addView(it)
            }

    }

    // Scans only in connecting mode and while the app is in a bind flow; the listener is re-added
    // on each resume and removed in onStop.
    override fun onResume() {
        super.onResume()
        if (!isFailedPage) {
            if (ADDXBind.isInBindFlow) {
                BleWifiManager.INSTANCE.startScanWifi()
                BleWifiManager.INSTANCE.addListener(mBleListener)
            }
        }

    }

    // Ignores indexes below the current row or past the last row. Rows skipped over are queued at
    // one-second steps after the later of now and endDelayTime. For example, with current row 0,
    // no pending work, index 2, success and now T: row 0 succeeds at T+1000, row 1 at T+2000, row
    // 2 at T+3000, and currentBindStateIndex becomes 3.
    private fun setDeviceBindIndex(index: Int, success: Boolean) {
        LogUtils.d(TAG, "setDeviceBindIndex  ")
        if (index < currentBindStateIndex || index >= bind_state_container.childCount) {
            return
        }
        var endTime = endDelayTime
        val currentTime = SystemClock.uptimeMillis()
        if (endTime <= currentTime) {
            endTime = currentTime
        }
        for (i in currentBindStateIndex until index) {
            LogUtils.d(TAG, "for index i === $i")
            endTime += 1000
            LogUtils.d(TAG, "setDeviceBindIndex  $endTime")
            mHandler.postAtTime({
                setDeviceBindStateUi(
                    bind_state_container.getChildAt(i),
                    BindUiState.SUCCESS
                )
                bind_state_container.getChildAt(i + 1)?.apply {
                    setDeviceBindStateUi(this, BindUiState.LOADING)
                }
            }, endTime)
        }
        // Adds the gap only when something is already queued, so an in-order call with nothing
        // pending updates at once.
        if (endTime > currentTime) {
            endTime += 1000
        }
        endDelayTime = endTime
        LogUtils.d(TAG, "setDeviceBindIndex  $endTime   end")
        if (success) {
            mHandler.postAtTime({
                setDeviceBindStateUi(bind_state_container.getChildAt(index), BindUiState.SUCCESS)
                bind_state_container.getChildAt(index + 1)?.apply {
                    setDeviceBindStateUi(this, BindUiState.LOADING)
                }
            }, endTime)
            // Advances immediately even though the visible update may still be queued, so repeated
            // states for the same row are dropped.
            currentBindStateIndex = index + 1
            //         如果全部完成，显示成功
            if (currentBindStateIndex >= bind_state_container.childCount) {
                // After the fourth row, success follows two seconds after its update.
                endDelayTime = endTime + 2000
                mHandler.postAtTime({
                    onBindSuccess()
                }, endDelayTime)
            }
        } else {
            // Shows the error one second after the queued steps, then the failure UI. Keeping the
            // index lets the same row be reported again.
            endDelayTime = endTime + 1000
            mHandler.postAtTime({
                setDeviceBindStateUi(bind_state_container.getChildAt(index), BindUiState.ERROR)
                onBindError()
            }, endDelayTime)
            currentBindStateIndex = index
        }

    }

    // Once the completion animation ends, opens BindNetworkActivity with the serial number and
    // closes this screen.
    private fun onBindSuccess() {
        connecting.text = getString(R.string.connect_success)
        onCompleteAnimation {
            startActivity(Intent(context, BindNetworkActivity::class.java).apply {
                putExtra("DEVICE_SERIAL_NO", serialNumber)
            })
            finish()
        }
        LogUtils.d(TAG, "onBindSuccess")
    }

    // Every state resets the label colour. SUCCESS also calls bindComplete with the row position
    // plus one, so each row marked successful triggers one call, and animated vector icons are
    // started.
    private fun setDeviceBindStateUi(
        view: View,
        uiState: BindUiState
    ) {
        val imageView = view.findViewById<ImageView>(R.id.ic_state)
        view.findViewById<TextView>(R.id.tv_state_desc).setTextColor(
            resources.getColor(R.color.black_333)
        )
        when (uiState) {
            BindUiState.LOADING -> imageView.setImageResource(R.drawable.ic_svg_anim_loading)
            BindUiState.ERROR -> imageView.setImageResource(R.drawable.ic_svg_anim_error)
            BindUiState.SUCCESS -> {
                val uploadIndex = bind_state_container.indexOfChild(view) + 1
                LogUtils.d(TAG, "uploadIndex = $uploadIndex    $operaId")
                mDeviceBindViewModel.bindComplete(operaId, uploadIndex)
                imageView.setImageResource(R.drawable.ic_svg_anim_ok)
            }
        }
        (imageView.drawable as? Animatable)?.start()
    }

    // Reads the platform status bar dimension, or uses 25dp when the resource is not found.
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            SizeUtils.dp2px(25f)
        }
    }

    private fun startBindCheckLooper() {
        // Stops any earlier loop before starting one for this operation id.
        mDeviceBindViewModel.stopBindCheck()
        mDeviceBindViewModel?.bindCheckLoop(operaId)
        mDeviceBindViewModel
            ?.mBindCheckStateData
            ?.observe(this, Observer {
                // The pair's second value may carry the serial number used later for
                // BindNetworkActivity and analytics.
                it.second?.serialNumber?.let {
                    serialNumber = it
                    connectingCountlyInfo.connect_device = serialNumber
                }

                when (it.first) {
                    DeviceBindViewModel.BindState.WIFI_OK -> {
                        // coerceAtLeast keeps failed_step from moving backwards if states arrive
                        // out of order.
                        connectingCountlyInfo.failed_step =
                            connectingCountlyInfo.failed_step.coerceAtLeast(2)

                        setDeviceBindIndex(0, true)
                    }
                    DeviceBindViewModel.BindState.DEVICE_OK -> {
                        connectingCountlyInfo.failed_step =
                            connectingCountlyInfo.failed_step.coerceAtLeast(3)
                        setDeviceBindIndex(1, true)
                    }
                    DeviceBindViewModel.BindState.REGISTER_CLOUD_OK -> {
                        connectingCountlyInfo.failed_step =
                            connectingCountlyInfo.failed_step.coerceAtLeast(4)
                        setDeviceBindIndex(2, true)
                    }
                    DeviceBindViewModel.BindState.DEVICE_INITED_OK -> {
                        // failed_step 5 is later reported as "null", meaning no step failed.
                        setDeviceBindIndex(3, true)
                        connectingCountlyInfo.failed_step =
                            connectingCountlyInfo.failed_step.coerceAtLeast(5)
                        connectingCountlyInfo.connect_result = 1
                        reportConnectingPageInfo("autoSucceed")

                        connecting.removeCallbacks(timeoutRunnable)
                    }
                    DeviceBindViewModel.BindState.NET_ERROR -> {
                        connectingCountlyInfo.connect_result = 0
                        reportConnectingPageInfo("autoFailed")
                        // Marks the row currently in progress as failed.
                        setDeviceBindIndex(currentBindStateIndex, false)
                        connecting.removeCallbacks(timeoutRunnable)

                    }
                    else -> {
                    }
                }
            })


    }


    // Sends at most one connecting report per activity, and none on the failure page. For example,
    // a last step of 4 is sent as 4, while 5 becomes the string "null".
    private fun reportConnectingPageInfo(endWay: String) {
        if (isFailedPage || isReportedCountlyInfo) return
        isReportedCountlyInfo = true
        TrackManager.get().apply {
            connectingCountlyInfo.end_way = endWay

            val hashMap = getSegmentation(TrackManager.Bind.ADDCAMERA_CONNECTING_SHOW)
            hashMap["connect_result"] = connectingCountlyInfo.connect_result
            hashMap["bind_code"] = DeviceViewModel.sBindCode
            hashMap["connect_device"] = connectingCountlyInfo.connect_device
            hashMap["end_way"] = connectingCountlyInfo.end_way
            hashMap["failed_step"] =
                if (connectingCountlyInfo.failed_step > 4) "null" else connectingCountlyInfo.failed_step
            reportEvent(hashMap.withBindCommon())
        }
    }

    // Unlike the connecting report this is not guarded, so back and each button click each send an
    // event.
    private fun reportFailedPageInfo(endWay: String) {
        if (!isFailedPage) return
        failedCountlyInfo.end_way = endWay
        TrackManager.get().apply {
            val hashMap = getSegmentation(TrackManager.Bind.ADDCAMERA_FAILED_SHOW)
            hashMap["launch_way"] = failedCountlyInfo.launch_way
            hashMap["bind_code"] = DeviceViewModel.sBindCode
            hashMap["select_error_button"] = failedCountlyInfo.select_error_button
            hashMap["end_way"] = failedCountlyInfo.end_way

            reportEvent(hashMap.withBindCommon())
        }
    }

    // Set by the first connecting report and never reset.
    private var isReportedCountlyInfo = false

    // Position 0 to 4 picks the button name, and anything else is "other". The error type comes
    // from each child's tag parsed as an Int, so every child needs a numeric tag, or toInt throws.
    override fun addListeners() {
        super.addListeners()
        for (i in 0 until rl_error_container.childCount) {
            rl_error_container.getChildAt(i)?.setOnClickListener {
                failedCountlyInfo.select_error_button =
                    when (rl_error_container.indexOfChild(it)) {
                        0 -> "password_error"
                        1 -> "no_ssid"
                        2 -> "ip_timeout"
                        3 -> "auth_error"
                        4 -> "cloudservice_error"
                        else -> "other"
                    }
                reportFailedPageInfo(failedCountlyInfo.select_error_button!!)
                jumpToRebind(failedCountlyInfo.select_error_button!!, it.tag.toString().toInt())
            }
        }
    }

    // Detaches the BLE listener and stops scanning first, so one failure cannot trigger a second
    // jump. It changes this activity's own intent, which is forwarded, and it does not finish this
    // activity.
    private fun jumpToRebind(pageFrom: String, errorType: Int) {
        BleWifiManager.INSTANCE.removeAllListener(mBleListener)
        BleWifiManager.INSTANCE.stopSearch()
        if (pageFrom == "other") {
            OtherErrorActivity.start(this, intent)
        } else {
            ChooseWifiActivity.startReBindPage(this, intent.apply {
                putExtra("PAGE_ACTION_FROM", pageFrom)
            }, errorType)
        }

    }

    // Scanning resumes in onResume, so it runs only while the screen is visible.
    override fun onStop() {
        super.onStop()
        BleWifiManager.INSTANCE.stopSearch()
        BleWifiManager.INSTANCE.removeAllListener(mBleListener)
    }

    // Drops queued row updates and onBindSuccess so none of them run after destruction.
    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mHandler.removeCallbacksAndMessages(null)
        connecting.removeCallbacks(timeoutRunnable)
    }

    // Chooses the icon for a step row, and SUCCESS also reports that row's completion.
    enum class BindUiState {
        LOADING, ERROR, SUCCESS
    }

    // Error codes passed to the rebind page. intToValue searches linearly and returns WIFI_FAILED
    // (0) for unknown codes.
    enum class ConnectFailedType(var value: Int) {
        PASSWORD_ERROR(1),
        AP_NOT_EXIEST(2),
        IP_TIMEOUT(3),
        AUTH_ERROR(4),
        WIFI_FAILED(0);

        companion object {
            fun intToValue(modeInt: Int): ConnectFailedType {
                ConnectFailedType.values().forEach {
                    if (modeInt == it.value) {
                        return it
                    }
                }
                return WIFI_FAILED
            }
        }
    }

    // Fields mirror the failure-page event keys, and end_way holds the string "null" until set.
    class FailedPageCountly {
        var launch_way: Int? = null
        var bind_code: String? = null
        var end_way: String = "null"
        var select_error_button: String? = null
    }

    // failed_step starts at 0 and is only raised by the bind-state observer.
    class ConnectingPageCountly {
        var connect_result: Int? = null
        var bind_code: String? = null
        var connect_device: String? = null
        var end_way: String = "null"
        var failed_step = 0
    }

    // Runs on the main thread, and postAtTime uses the uptimeMillis timebase that
    // setDeviceBindIndex computes with.
    private val mHandler = Handler(Looper.getMainLooper())
}
