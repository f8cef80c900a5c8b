/*
 * Collects the Wi-Fi name and password a camera should join and hands them to the next bind step.
 * In the bind flow it asks DeviceBindViewModel for AP text and sends it over Bluetooth through
 * BleWifiManager; otherwise it opens AddDeviceQRCodeActivity with the credentials as extras.
 * Before a scan can fill the list, the page walks the user through three prerequisites in order:
 * Wi-Fi on, location service on, and location permission. Results from the system settings screens
 * and the permission prompt come back through checkAllIsOk. Location state is published on
 * WiFiViewModel.liveData, and WiFiStateObserver reacts to it. Tracking fields such as
 * countlyEndWay, useInputPassword and warn5GCount build up during the visit and are sent when
 * reportPageInfo(false) closes the page event.
 */
package com.ai.addxbind.devicebind.ui

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvovia.common.permission.PermissionHelper
import com.belvovia.common.ui.BaseRecycleView
import com.belvovia.common.ui.MyClickSpan
import com.belvovia.common.ui.SpacesItemDecoration
import com.belvovia.common.utils.KeyboardUtils
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtil
import com.belvovia.common.utils.NetworkUtils
import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.BindApResponse
import com.ai.addx.model.WiFiBean
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.withBindCommon
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.permission.PermissionDialog
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbase.zendesk.ZendeskManager
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.base.GlobalBindViewModel
import com.ai.addxbind.devicebind.bluetooth.BleWifiManager
import com.ai.addxbind.devicebind.bluetooth.BlueToothSearcher
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxbind.devicebind.view.CommonBaseDialog
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel
import com.ai.addxbind.devicebind.viewmodel.WiFiViewModel
import com.ai.addxvideo.track.other.TrackManager
import com.blankj.rxbus.RxBus
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.util.Locale

class ChooseWifiActivity : BaseToolBarActivity() {

    /**
     * Passed unchanged as the WIFI_AUTH extra in the QR code path, whatever network the user
     * picked.
     */
    private val defaultWifiAuth = "WPA"

    /**
     * Full expanded height of the scanned-network list in pixels (160 dp converted). The list
     * animation scales it from 0 to this value.
     */
    private val defaultWifiListHeight = SizeUtils.dp2px(160f)
    /**
     * Bottom padding of the Wi-Fi box when the list is fully open (8 dp in pixels), scaled by the
     * same animation fraction as the height.
     */
    private val defaultWifiListPaddingBottom = SizeUtils.dp2px(8f)

    /**
     * Created on first use by showWifiModelDialog and then reused. checkAllIsOk dismisses it once
     * Wi-Fi is enabled.
     */
    var noWifiDialog: CommonBaseDialog? = null
    /**
     * Lazily built dialog asking to turn on location service. It stays open after confirm until
     * checkAllIsOk sees location enabled.
     */
    private var mOpenLocationDialog: PermissionDialog? = null
    /**
     * Lazily built dialog asking for location permission. It is dismissed by checkAllIsOk once
     * both location permissions are granted.
     */
    private var mOpenLocationPermissionDialog: PermissionDialog? = null
    private var mNeedShowLocation = false
    /**
     * Set when the user is sent to the location settings screen from one of the dialogs.
     */
    private var isNeedCheckLocation = false

    /**
     * True when Wi-Fi was already on while the view was being built.
     */
    internal var isWifiInitEnable: Boolean = false
    /**
     * Records that the page has already tried to turn Wi-Fi on. Later taps on the error panel then
     * go straight to the Wi-Fi settings screen instead of trying again.
     */
    internal var isRequestedOpenWifi: Boolean = false
    internal var wifiEnableCount = 0

    /**
     * Connection-failure code from the launching intent; -1 means none. setRebindErrorInfo treats
     * only 0 to 5 as failure types and shows the default text for anything else.
     */
    private var failedType = -1
    /**
     * Page tag handed to BindJumpUtils.setChatInfoIfNeed. setRebindErrorInfo fills it, so it stays
     * empty when no failure type is shown.
     */
    private var failedTypeZendeskPageTag = ""

    internal var mHadRetryScanWifi = false

    /**
     * SSID auto-filled from the phone's current connection. reportPageInfo compares it with the
     * field to report whether the name was taken over unchanged.
     */
    private var mInputUserWifiSSID: String? = null
    internal var mWifiViewModel: WiFiViewModel? = null
    private var mDeviceViewModel: DeviceViewModel? = null
    /**
     * Assigned in initModelAndUi. addListeners observes it, so initView must run before
     * addListeners.
     */
    private lateinit var mDeviceBindViewModel: DeviceBindViewModel
    /**
     * Only initialised when saved networks exist. Its rows are the only callers of
     * deleteSavedWifiItem, so that method never runs while it is unassigned.
     */
    private lateinit var mSavedWifiAdapter: SavedWiFiListAdapter
    internal lateinit var mWifiAdapter: WiFiListAdapter

    @Volatile
    private var checkWifiFinished = false

    /**
     * Set as soon as the user taps a list row, so a later automatic fill from the current
     * connection cannot overwrite their choice.
     */
    private var isSelectedWifi: Boolean = false
    internal var mWifiListData = ArrayList<WiFiBean>()

    /**
     * Delay before the scan timeout tip appears: 1000 × 10 = 10,000 ms.
     */
    private var WIFI_SCAN_TIMEOUT = 1000L * 10

    /**
     * While true, the Wi-Fi box is drawn in the warning style and the 5G warning text is shown.
     * checkUserInput5G sets it and clear5GErrorModeIfNeed resets it.
     */
    private var is5GErrorMode = false
    /**
     * Number of times the 5G warning was raised since the page event started. It is reset in
     * reportPageInfo(true) and reported as 5G_wifi_error.
     */
    private var warn5GCount = 0
    private var wifiListAnim: ValueAnimator? = null

    /**
     * How the user left the page ("explain", "next", "back", "know_more", "manual_input"),
     * reported as end_way. It starts as the "null" constant.
     */
    private var countlyEndWay = CountlyFillWay.NULL
    /**
     * Reported as fill_way. It becomes USE_OLD when a stored password is applied from a row and
     * USER_EDIT from the password watcher.
     */
    private var useInputPassword = CountlyFillWay.NULL

    /**
     * True while the scanned list is expanded. It is flipped only when an open or close animation
     * ends, so it describes the list's state before any running animation.
     */
    private var wifiListOpening = true
    /**
     * True once the user chose manual input in a dialog. While set, touching the SSID field no
     * longer triggers the prerequisite dialogs. Each permission or settings result resets it.
     */
    internal var isManualInput: Boolean = false
    /**
     * Set after the system permission prompt has been shown once, so checkAllIsOk does not raise
     * it again automatically.
     */
    internal var isRequestedSystemPermissionDialog: Boolean = false

    /**
     * Last successful AP-text response from the server. jumpToNextPage reuses it when the same
     * SSID and password are submitted again.
     */
    private var mCurrentBleBindInfo: BindApResponse.DataBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this page with BindCheckManager under its class name. onDestroy clears the
        // same key.
        BindCheckManager.get().initBindCheckIfNeed(this@ChooseWifiActivity.javaClass.name)
        // Copies the register-flow and rebind flags from the launch intent into the process-wide
        // bind state, defaulting each to false.
        GlobalBindViewModel.getInstance().apply {
            setSIsRegisterFlow(intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false))
            setSIsRebindWifi(intent.getBooleanExtra("IS_REBIND_WIFI", false))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_wifi
    }

    override fun getToolBarTitle(): String {
        return ""
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Uses the new intent passed in to re-render the failure title and tips. getIntent() still
        // returns the launching intent, and other code here reads that one.
        setRebindErrorInfo(intent)
    }

    override fun initView() {
        super.initView()

        // Read here so failedType is set before views are wired. setRebindErrorInfo, called from
        // initModelAndUi, reads it again from the same intent.
        failedType = intent?.getIntExtra("BIND_DEVICE_FAILED_TYPE", -1) ?: -1
        // Must come before setChatInfoIfNeed and initWifiObserve. It assigns the view models and,
        // through setRebindErrorInfo, fills failedTypeZendeskPageTag; without it the null-safe
        // view-model calls below would do nothing.
        initModelAndUi()
        BindJumpUtils.setChatInfoIfNeed(myToolBar, failedTypeZendeskPageTag)
        initWifiObserve()
        if (NetworkUtil.getWifiEnabled(this)) {
            isWifiInitEnable = true
        }
        mWifiViewModel?.registerWiFiConnectionBroadcast(this)
        // The checkbox starts from the stored preference. Its listener in addListeners writes
        // every change back.
        findViewById<MaterialCheckBox>(R.id.remember_wifi).isChecked = SharePreManager.getInstance(this).shouldSaveWifi()
        // Starts with the Wi-Fi box highlighted as selected.
        changeWifiBackgroundSelect(true)

        // Runs the first prerequisite check 600 ms after setup. If Wi-Fi is on, it moves to the
        // location checks; otherwise it shows the error panel with a go-to-settings button.
        findViewById<EditText>(R.id.et_wifi).postDelayed({
            if (NetworkUtil.getWifiEnabled(this)) {
                checkLocationServiceOpen(true)
            } else {
                findViewById<LinearLayout>(R.id.wifi_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.wifi_error_text).setText(R.string.g4_change_wifi_tips)
                findViewById<TextView>(R.id.wifi_error_btn).setText(R.string.go_system_settings)
                // The radio is switched on directly only below Android 10 (Q). isRequestedOpenWifi
                // then makes the next tap on the panel open the Wi-Fi settings screen instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    NetworkUtil.setWifiEnabled(this, true)
                    isRequestedOpenWifi = true
                }
            }
            checkWifiFinished = true
        }, 600L)

        // When the SSID field is pressed and manual input was not chosen, the field is disabled
        // and the first missing prerequisite gets its dialog: Wi-Fi, then location service, then
        // permission. If all three are present, no dialog opens.
        findViewById<EditText>(R.id.et_wifi).setOnTouchListener { view, event ->
            if (event == null) return@setOnTouchListener false
            if (event.action == MotionEvent.ACTION_DOWN && !isManualInput) {
                findViewById<EditText>(R.id.et_wifi).isEnabled = false
                if (!NetworkUtil.getWifiEnabled(this)) {
                    showWifiModelDialog(!NetworkUtil.getWifiEnabled(this))
                } else {
                    if (!AppUtils.isLocationEnabled(this)) {
                        showOpenLocationDialog()
                    } else {
                        if (!checkLocationPermission()) {
                            showOpenLocationPermissionDialog()
                        }
                    }
                }
            }
            // Returns false so the touch still reaches the EditText's own handling.
            return@setOnTouchListener false
        }
    }

    /**
     * Leaves manual-input mode and re-enables the SSID field. The location dialogs call it after
     * sending the user to settings.
     */
    internal fun setManualInputDisable() {
        isManualInput = false
        findViewById<EditText>(R.id.et_wifi).isEnabled = true
    }

    private fun initWifiObserve() {
        // WiFiStateObserver receives every state pair posted to the view model, including the ones
        // checkLocationServiceOpen sets.
        mWifiViewModel?.liveData
            ?.observe(this, WiFiStateObserver(this))
    }

    /**
     * Uses request code 1001, so the return is handled by checkAllIsOk(1001), which repeats the
     * location check.
     */
    fun toSystemLocationSetting(context: Activity) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        context.startActivityForResult(intent, 1001)
    }

    override fun addListeners() {
        super.addListeners()
        // The error panel serves several states, so a click is routed by its current text and the
        // live system state.
        findViewById<LinearLayout>(R.id.wifi_error).setOnClickListener {
            val errorTextView = findViewById<TextView>(R.id.wifi_error_text)
            // This text is only set by showErrorWifiScanTimeoutTip, so a match means the last scan
            // timed out and the button retries it.
            if (errorTextView.text == getString(R.string.can_not_get_ssid_short)) {
                // 重新扫描
                findViewById<LinearLayout>(R.id.wifi_error).visibility = View.INVISIBLE
                scanWifi()
                return@setOnClickListener
            }
            // When Wi-Fi and location are on and both permissions are already granted, the click
            // does nothing.
            if (NetworkUtil.getWifiEnabled(this)) {
                if (AppUtils.isLocationEnabled(this)) {
                    // 位置模式开启
                    if (!PermissionHelper.isPermissionsAllGranted(
                            getActivity(), arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                    ) {
                        // location 权限未开启
                        requestLocationPermission(false)
                    }
                } else {
                    // 需要到系统设置去打开位置开关
                    toSystemLocationSetting(getActivity())
                }
            } else {
                // The first attempt switches Wi-Fi on directly below Android 10 (Q) and opens the
                // settings screen on newer versions. Every attempt after that opens the settings
                // screen, which returns through request code 1004.
                if ((isRequestedOpenWifi)) {
                    openWifiSetting()
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        NetworkUtil.setWifiEnabled(this, true)
                    } else {
                        openWifiSetting()
                    }
                    isRequestedOpenWifi = true
                }
            }
        }

        // Next works in two steps for a 5G-looking name. For example, after a manual entry of
        // "Home_5G" the first press enters the warning state and returns. A second press finds
        // is5GErrorMode already set and opens the confirm dialog.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            if (!checkUserInput5G()) {
                return@setOnClickListener
            }
            check5GWifi()
            showWifiConfirmDialog()
        }

        // The refresh icon toggles the list open or closed; it does not start a new scan.
        findViewById<ImageView>(R.id.wifi_refresh).setOnClickListener {
            startWifiAnim()
        }

        findViewById<MaterialCheckBox>(R.id.remember_wifi).setOnCheckedChangeListener { buttonView, isChecked ->
            SharePreManager.getInstance(this).setShouldSaveWifi(isChecked)
        }

        findViewById<ImageView>(R.id.remember_wifi_info).setOnClickListener {
            // Marks the exit as "explain" for the page-end report, then logs the click and opens a
            // help article.
            countlyEndWay = "explain"

            TrackManager.get().run {
                reportEvent(
                    withBindCommon(
                        getSegmentation(TrackManager.Bind.ADDCAMERA_SETWIFI_SAVEWIFI_EXPLAIN_CLICK)
                    ).apply {
                        this["bind_code"] = DeviceViewModel.getSBindCode()
                    }
                )
            }

            ZendeskManager.getInstance().showArticles(
                this@ChooseWifiActivity, 360058327333L
            )
        }

        // Focusing the password field collapses the scanned list so the field is not covered.
        findViewById<TextInputEditText>(R.id.et_wifi_password).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    closeWifiIfWifiRootIsOpen()
                }
            }

        findViewById<EditText>(R.id.et_wifi).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                changeWifiBackgroundSelect(hasFocus)
            }

        findViewById<EditText>(R.id.et_wifi).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any SSID change updates the Next button. The 5G warning is cleared only when
            // View.isDirty() reports no pending redraw for the field.
            override fun afterTextChanged(s: Editable?) {
                setNextButtonState()
                if (!findViewById<EditText>(R.id.et_wifi).isDirty) {
                    clear5GErrorModeIfNeed()
                }
            }
        })
        
        findViewById<TextInputEditText>(R.id.et_wifi_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every password edit re-evaluates Next, which depends only on the SSID. The fill way
            // is set to USER_EDIT under the same isDirty condition as the SSID watcher.
            override fun afterTextChanged(s: Editable?) {
                setNextButtonState()
                if (!findViewById<TextInputEditText>(R.id.et_wifi_password).isDirty) {
                    useInputPassword = CountlyFillWay.USER_EDIT
                }
            }
        })

        // Receives the reply to queryDeviceBindByApText sent from jumpToNextPage. A missing pair,
        // a non-success state or missing data ends the loading dialog with a network toast.
        // Success caches the response and starts the Bluetooth hand-off.
        mDeviceBindViewModel.mGetApTextData.observe(this, Observer { pair ->
                if (pair == null || pair.first != RxViewModel.State.SUCCESS || pair.second == null) {
                    dismissLoadingDialog()
                    ToastUtils.showShort(R.string.network_low)
                    return@Observer
                }
                mCurrentBleBindInfo = pair.second
                connectBlue()
            })
    }

    /**
     * Closes the page tracking event first, then gives the cached bind text and operation id to
     * BleWifiManager and starts the connection. If no response is cached, only the report runs.
     */
    internal fun connectBlue(isAutoJump: Boolean = false) {
        reportPageInfo(false)
        mCurrentBleBindInfo?.let {
            BleWifiManager.INSTANCE.setMessage(it.bindText, it.operationId)
            BleWifiManager.INSTANCE.connectWifi(ConnectBlueAdapter(this, isAutoJump))
            // The listener is registered after connectWifi is called. It unregisters itself on
            // success, and onDestroy unregisters it in every case.
            BleWifiManager.INSTANCE.registerStateChangeListener(mBleBindStateChangeListener)
        }
    }

    private val mBleBindStateChangeListener: BleWifiManager.OnStateChangeListener =
        object : BleWifiManager.OnStateChangeListener {
            override fun onStateChange(
                state: BleWifiManager.State, mBindItem: BlueToothSearcher.ScanData?
            ) {
                // On success, the SSID and password currently in the fields are stored, and
                // ConnResultActivity opens with the operation id. If the manager has no operation
                // id, only the loading dialog closes.
                if (state == BleWifiManager.State.CONNECTING_SUCCESS) {
                    dismissLoadingDialog()
                    BleWifiManager.INSTANCE.unregisterListener()
                    BleWifiManager.INSTANCE.mOprationId?.let { operationId ->
                        SharePreManager.getInstance(this@ChooseWifiActivity).saveOrDeleteWifi(
                            WiFiBean().also {
                                it.ssid = findViewById<EditText>(R.id.et_wifi).text.toString()
                                it.password =
                                    findViewById<TextInputEditText>(R.id.et_wifi_password).text.toString()
                            }, false
                        )
                        ConnResultActivity.start(
                            this@ChooseWifiActivity, operationId
                        )
                        countlyEndWay = "next"
                    }
                } else if (state == BleWifiManager.State.CONNECTING_FAILED) {
                    dismissLoadingDialog()
                    ToastUtils.showShort(R.string.network_low)
                }
            }
        }

    /**
     * Returns false only at the moment the warning state is entered; once is5GErrorMode is set it
     * returns true. Without force, it applies only to manual input and checks whether the
     * lowercased SSID contains "5g". With force, used for a non-2.4 GHz network, the name is not
     * checked. Entering the state counts a warning, vibrates for 200 ms and redraws the box in
     * warning colours.
     */
    internal fun checkUserInput5G(force: Boolean = false): Boolean {
        if (!is5GErrorMode && (isManualInput || force)) {
            if (findViewById<EditText>(R.id.et_wifi).text.toString()
                    .lowercase(Locale.US).contains("5g") || force
            ) {
                is5GErrorMode = true
                warn5GCount++
                val vibrator: Vibrator? = applicationContext.getSystemService(
                    Context.VIBRATOR_SERVICE
                ) as? Vibrator
                vibrator?.vibrate(200)
                changeWifiBackgroundSelect(true)
                return false
            }
        }
        return true
    }

    /**
     * Highlights the box when the list is about to open. The refresh root is disabled until the
     * animation ends, so closeWifiIfWifiRootIsOpen cannot start a second run meanwhile. reverse()
     * animates from 1 to 0 (collapse) and start() from 0 to 1 (expand).
     */
    private fun startWifiAnim() {
        changeWifiBackgroundSelect(!wifiListOpening)
        findViewById<FrameLayout>(R.id.wifi_refresh_root).isEnabled = false
        initAnimIfNeed()
        if (wifiListOpening) wifiListAnim?.reverse() else wifiListAnim?.start()
    }

    /**
     * Creates the animator once; both directions reuse it.
     */
    private fun initAnimIfNeed() {
        if (wifiListAnim != null) return
        wifiListAnim = ValueAnimator.ofFloat(0f, 1f).apply {
            addListener(animListener)
            duration = 200L
            // Each frame scales the list height and box padding by the fraction, fades the
            // divider, and turns the arrow from 90° to -90°. For example, at fraction 0.5 the list
            // is 80 dp tall, the padding is 4 dp, and the arrow is at 0°.
            addUpdateListener {
                findViewById<FrameLayout>(R.id.wifi_list_root).layoutParams =
                    findViewById<FrameLayout>(R.id.wifi_list_root).layoutParams.apply {
                        height = (defaultWifiListHeight * animatedFraction).toInt()
                    }
                findViewById<LinearLayout>(R.id.wifi_root).setPaddingRelative(
                    0, 0, 0, (defaultWifiListPaddingBottom * animatedFraction).toInt()
                )
                findViewById<View>(R.id.theme_line).alpha = animatedFraction
                findViewById<ImageView>(R.id.wifi_refresh).rotation =
                    90 + animatedFraction * -180f
            }
        }
    }

    private val animListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        // Re-enables the refresh control and records the new open state only when a run finishes.
        override fun onAnimationEnd(animation: Animator) {
            findViewById<FrameLayout>(R.id.wifi_refresh_root).isEnabled = true
            wifiListOpening = !wifiListOpening
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    override fun clickBackButton(): Boolean {
        super.clickBackButton()
        // Marks the exit as "back" for the page-end report sent when the page stops.
        countlyEndWay = "back"
        hideSoftInput()
        return false
    }

    /**
     * When the 5G warning is active, it decides the title colour, background and divider colour,
     * whatever select says. Otherwise select chooses between the theme colour and a neutral title
     * colour. The selected flag drives the background selector. Selecting the box also clears
     * password focus, so only one field shows as active.
     */
    private fun changeWifiBackgroundSelect(select: Boolean) {
        if (is5GErrorMode) {
            findViewById<TextView>(R.id.wifi_5g_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.wifi_title_name).setTextColor(
                resources.getColor(
                    R.color.common_warning_color
                )
            )
            findViewById<LinearLayout>(R.id.wifi_root).setBackgroundResource(
                R.drawable.bg_white_stroke_warning_corners_8
            )
        } else {
            findViewById<TextView>(R.id.wifi_5g_error).visibility = View.GONE
            findViewById<TextView>(R.id.wifi_title_name).setTextColor(
                if (select) resources.getColor(
                    R.color.theme_color
                ) else 0xFFDADBE0.toInt()
            )
            findViewById<LinearLayout>(R.id.wifi_root).setBackgroundResource(R.drawable.bg_selector_r8)
        }
        findViewById<LinearLayout>(R.id.wifi_root).isSelected = select
        findViewById<View>(R.id.theme_line).setBackgroundColor(
            resources.getColor(
                if (is5GErrorMode) R.color.common_warning_color else R.color.theme_color
            )
        )
        if (select) {
            if (findViewById<TextInputEditText>(R.id.et_wifi_password).isFocused) {
                findViewById<TextInputEditText>(R.id.et_wifi_password).clearFocus()
            }
        }
    }

    private fun initModelAndUi() {
        mWifiViewModel = ViewModelHelper.get(WiFiViewModel::class.java, this)
        mDeviceViewModel = ViewModelHelper.get(DeviceViewModel::class.java, this)
        mDeviceBindViewModel = ViewModelHelper.get(DeviceBindViewModel::class.java, this)
        // Asks for the bind code that the tracking events and the AP-text request read back
        // through DeviceViewModel.getSBindCode().
        mDeviceViewModel?.queryBindCode(this)

        setRebindErrorInfo(intent)

        findViewById<TextInputLayout>(R.id.id_password_root).run {
            passwordVisibilityToggleRequested(true)
        }

        mWifiViewModel?.registerWiFiBroadcast(this)

        // With no saved networks, the saved section is hidden and mSavedWifiAdapter stays
        // unassigned.
        SharePreManager.getInstance(this).savedWifiList.run savedList@{
            if (isEmpty()) {
                findViewById<LinearLayout>(R.id.saved_wifi_root).visibility = View.GONE
                return@savedList
            }
            findViewById<BaseRecycleView>(R.id.saved_wifi_list).run {
                mSavedWifiAdapter = SavedWiFiListAdapter(R.layout.item_saved_wifi_list, this@savedList)
                layoutManager = LinearLayoutManager(this@ChooseWifiActivity)
                adapter = mSavedWifiAdapter
                addItemDecoration(
                    SpacesItemDecoration(
                        0, resources.getColor(R.color.black_333_alpha_30), 1, 0
                    )
                )
            }
        }

        findViewById<BaseRecycleView>(R.id.wifi_list).run {
            // The adapter is given mWifiListData as its data.
            mWifiAdapter = WiFiListAdapter(R.layout.item_wifi_list, mWifiListData)
            findViewById<BaseRecycleView>(R.id.wifi_list).adapter = mWifiAdapter
            layoutManager = LinearLayoutManager(this@ChooseWifiActivity)
        }

        // Plays an animated GIF in the scanning indicator that scanWifi shows.
        Glide.with(this).asGif().load(R.mipmap.wifi_scanning)
            .into(findViewById<ImageView>(R.id.wifi_scanning_iv))
    }

    inner class WiFiListAdapter(layoutResId: Int, data: List<WiFiBean>) :
        BaseQuickAdapter<WiFiBean, BaseViewHolder>(layoutResId, data) {
        /**
         * Each scanned row shows its SSID. A tap fills the form through changeSelectWifi.
         */
        override fun convert(helper: BaseViewHolder, item: WiFiBean) {
            helper.itemView.findViewById<TextView>(R.id.root).text = item.ssid
            helper.itemView.findViewById<TextView>(R.id.root).setOnClickListener {
                // 选中该wifi
                changeSelectWifi(item)
            }
            helper.itemView.findViewById<TextView>(R.id.root)
                .setTextColor(0xFF333333.toInt())
        }
    }

    inner class SavedWiFiListAdapter(layoutResId: Int, data: List<WiFiBean>) :
        BaseQuickAdapter<WiFiBean, BaseViewHolder>(layoutResId, data) {
        /**
         * Saved rows carry a stored password, so selecting one fills the password too. The edit
         * icon deletes the entry from the list and from storage.
         */
        override fun convert(helper: BaseViewHolder, item: WiFiBean) {
            helper.itemView.findViewById<TextView>(R.id.wifi_name).text = item.ssid
            helper.itemView.findViewById<LinearLayout>(R.id.item_root).setOnClickListener {
                // 选中该wifi
                changeSelectWifi(item)
            }
            helper.itemView.findViewById<ImageView>(R.id.edit_wifi).setOnClickListener {
                deleteSavedWifiItem(item)
            }
        }
    }

    /**
     * Reads the name and password once, when Next is pressed. The confirm button forwards exactly
     * those values, even if the fields change while the dialog is open.
     */
    private fun showWifiConfirmDialog() {
        val wifiName = findViewById<EditText>(R.id.et_wifi).text.toString()
        val wifiPwd = findViewById<TextInputEditText>(R.id.et_wifi_password).text.toString()
        CommonCornerDialog(this).setRightText(R.string.confirm).setLeftText(R.string.cancel)
            .setLayout(initTitleLayout(wifiName, wifiPwd)).setRightClickListener {
                jumpToNextPage(wifiName, wifiPwd)
            }.show()
    }

    // 所有情况给的密码都是 wifiPwd
    private fun jumpToNextPage(wifiName: String, wifiPwd: String) {
        // In the bind flow, the credentials go to the server to get AP text for Bluetooth. A
        // cached response is reused only when both its SSID and password match the values
        // submitted.
        if (ADDXBind.isInBindFlow()) {
            showLoadingDialog()
            mCurrentBleBindInfo?.let {
                if (it.localSSID == wifiName && it.localPwd == wifiPwd) {
                    // cache
                    connectBlue()
                    return
                }
            }
            mDeviceBindViewModel.queryDeviceBindByApText(
                wifiName, wifiPwd, DeviceViewModel.getSBindCode()
            )
            return
        }

        // Outside the bind flow, the credentials, the failure type and the rebind flag go to the
        // QR code page, with authentication fixed to defaultWifiAuth.
        countlyEndWay = "next"
        AddDeviceQRCodeActivity.start(
            this, Intent().also {
                it.putExtra(
                    "IS_REBIND_WIFI",
                    intent.getBooleanExtra("IS_REBIND_WIFI", false)
                )
                it.putExtra("BIND_DEVICE_FAILED_TYPE", failedType)
                it.putExtra("WIFI_SSID", wifiName)
                it.putExtra("WIFI_PASSWORD", wifiPwd)
                it.putExtra("WIFI_AUTH", defaultWifiAuth)
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // Opens the page event. onStop, or the Bluetooth hand-off, closes it through
        // reportPageInfo(false).
        reportPageInfo(true)
    }

    override fun onStop() {
        super.onStop()
        reportPageInfo(false)
        // Also ends any loading dialog left over from the AP-text request or Bluetooth connect
        // when the page goes out of view.
        dismissLoadingDialog()
        hideSoftInput()
    }

    /**
     * With true, it resets the 5G counter and starts the timed event. With false, it adds the
     * page's end fields to the same segmentation and ends the event. auto_get_wifi is true only if
     * an SSID was auto-filled and the field still holds exactly that name.
     */
    private fun reportPageInfo(isStartPage: Boolean) {
        TrackManager.get().run {
            if (isStartPage) {
                warn5GCount = 0
                startEvent(TrackManager.Bind.ADDCAMERA_SETWIFI_SHOW)
            } else {
                withBindCommon(getSegmentation(TrackManager.Bind.ADDCAMERA_SETWIFI_SHOW)).run {
                    val isAutoGet = !mInputUserWifiSSID.isNullOrEmpty() &&
                            findViewById<EditText>(R.id.et_wifi).text.toString() == mInputUserWifiSSID
                    this["auto_get_wifi"] = isAutoGet
                    this["5G_wifi_error"] = warn5GCount
                    this["bind_code"] = DeviceViewModel.getSBindCode()
                    this["fill_way"] = useInputPassword
                    this["end_way"] = countlyEndWay

                    val isAllGranted = PermissionHelper.isPermissionsAllGranted(
                        getActivity(),
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
                    // "android_never_no_remind" is also chosen when the permission has never been
                    // requested, because the rationale check returns false in that case too.
                    val mLocationPermission = when {
                        isAllGranted ->
                            // 允许
                            "always_allow"
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(), Manifest.permission.ACCESS_FINE_LOCATION
                        ) ->
                            // 不可弹出说明权限被拒绝不再提示
                            "android_never_no_remind"
                        else ->
                            // 其它情况
                            "android_never"
                    }
                    this["need_location_pop_window"] = !isAllGranted
                    this["location_service"] = AppUtils.isLocationEnabled(this@ChooseWifiActivity)
                    this["location_permission"] = mLocationPermission
                    this["launch_way"] = intent.getStringExtra("PAGE_ACTION_FROM") ?: ""
                    this["selected_AP_info"] = BleWifiManager.INSTANCE.mBindItem?.toString() ?: "null"

                    // 记忆的WIFI
                    this["save_wifi"] =
                        (useInputPassword == CountlyFillWay.USE_OLD)
                    this["count_save_wifi"] =
                        SharePreManager.getInstance(this@ChooseWifiActivity).savedWifiList.size

                    endEvent(this)
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.d(TAG, "onRestart---isNeedCheckLocation-----")
    }

    /**
     * Auto-fills the SSID from the phone's current connection, unless the user already picked a
     * row. If there is no connection info, or the current network is missing from the scan
     * results, a prompt offers the other options.
     */
    internal fun inputUserWifiIfCan(wifiBeans: List<WiFiBean>) {
        if (isSelectedWifi) return
        val wifiInfo = NetworkUtils.getWifiInfo(this)
        if (wifiInfo == null) {
            showWifiModelDialog(!NetworkUtil.getWifiEnabled(this))
        } else {
            var userSSID = wifiInfo.ssid
            LogUtils.d(TAG, "bssid = ${wifiInfo.bssid}")
            // Removes one pair of surrounding quotes. For example, "\"HomeNet\"" becomes HomeNet.
            // A name without both quotes is left as it is.
            if (userSSID.startsWith("\"")) {
                if (userSSID.endsWith("\"")) {
                    userSSID = userSSID.substring(1, userSSID.length - 1)
                }
            }

            // 判断返回的这个wifi 是否包括在 wifiBeans 内
            val selectedWifi = selectItemFromList(userSSID, wifiBeans)
            if (selectedWifi == null) {
                // 扫描结果里没有当前连接的wifi，显示提示弹窗
                showWifiModelDialog(false)
            } else {
                LogUtils.d(TAG, "inputUserWifiIfCan--userSSID:$userSSID")
                findViewById<EditText>(R.id.et_wifi).setText(userSSID)
                // 取保存的比较
                SharePreManager.getInstance(this).savedWifiList.forEach {
                    if (userSSID == it.ssid) {
                        findViewById<TextInputEditText>(R.id.et_wifi_password).setText(it.password)
                        closeWifiIfWifiRootIsOpen()
                    }
                }
                mInputUserWifiSSID = userSSID
                // Locks the auto-filled name against editing. setWifiUserInputMode re-enables the
                // field for manual entry.
                findViewById<EditText>(R.id.et_wifi).isEnabled = false
                // A connected network whose frequency is not 2.4 GHz forces the 5G warning
                // whatever its name.
                if (!NetworkUtil.is24GHz(selectedWifi.frequency)) {
                    checkUserInput5G(true)
                }
            }
        }
    }

    /**
     * Failure codes outside 0 to 5 show the default title with a clickable learn-more line. A
     * valid code sets a specific title and chat tag and shows the tips from the matching string
     * array.
     */
    private fun setRebindErrorInfo(intent: Intent?) {
        failedType = intent?.getIntExtra("BIND_DEVICE_FAILED_TYPE", -1) ?: -1
        LogUtils.d(TAG, "setRebindErrorInfo=======$failedType")
        if (failedType < 0 || failedType > 5) {
            // 设置默认文案，同步设置了解更多
            val spannableString = initWifiTitleSpan()
            if (ADDXBind.isInBindFlow()) {
                findViewById<TextView>(R.id.choose_title).setText(R.string.bind_ap_title)
            } else {
                findViewById<TextView>(R.id.choose_title).setText(R.string.add_new_camera)
            }
            findViewById<TextView>(R.id.connect_wifi_know_more).visibility = View.VISIBLE
            findViewById<TextView>(R.id.connect_wifi_know_more).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.connect_wifi_know_more).highlightColor = Color.TRANSPARENT
            findViewById<TextView>(R.id.connect_wifi_know_more).text = spannableString
            findViewById<LinearLayout>(R.id.error_msg_container).visibility = View.GONE
            return
        }
        val type = ConnResultActivity.ConnectFailedType.intToValue(failedType)
        failedTypeZendeskPageTag = "wifi_password"
        // Each branch replaces the default "wifi_password" tag with its own tag for the chat
        // entry.
        val errorArray = when (type) {
            ConnResultActivity.ConnectFailedType.PASSWORD_ERROR -> {
                failedTypeZendeskPageTag = "password_wrong"
                findViewById<TextView>(R.id.choose_title).setText(R.string.connect_error_wifi)
                resources.getStringArray(R.array.password_error)
            }
            ConnResultActivity.ConnectFailedType.AP_NOT_EXIEST -> {
                failedTypeZendeskPageTag = "SSID_not_found"
                findViewById<TextView>(R.id.choose_title).setText(R.string.connect_error_wifi_net)
                resources.getStringArray(R.array.ap_not_exists)
            }
            ConnResultActivity.ConnectFailedType.IP_TIMEOUT -> {
                failedTypeZendeskPageTag = "IP_timeout"
                findViewById<TextView>(R.id.choose_title).setText(R.string.connect_error_ip)
                resources.getStringArray(R.array.ip_time_out)
            }
            ConnResultActivity.ConnectFailedType.WIFI_FAILED -> {
                failedTypeZendeskPageTag = "connection_fail"
                findViewById<TextView>(R.id.choose_title).setText(R.string.connect_error_no_voice)
                resources.getStringArray(R.array.wifi_failed)
            }
            ConnResultActivity.ConnectFailedType.AUTH_ERROR -> {
                failedTypeZendeskPageTag = "authentication_error"
                findViewById<TextView>(R.id.choose_title).setText(R.string.connect_error_other)
                resources.getStringArray(R.array.auto_error)
            }
        }

        // 设置错误信息
        if (errorArray.size == 1) {
            findViewById<TextView>(R.id.connect_wifi_know_more).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.error_msg_container).visibility = View.GONE
            findViewById<TextView>(R.id.connect_wifi_know_more).text = errorArray[0]
        } else {
            findViewById<TextView>(R.id.connect_wifi_know_more).visibility = View.GONE
            findViewById<LinearLayout>(R.id.error_msg_container).removeAllViews()
            findViewById<LinearLayout>(R.id.error_msg_container).visibility = View.VISIBLE
            errorArray.forEachIndexed { index, s ->
                findViewById<LinearLayout>(R.id.error_msg_container).addView(
                    LayoutInflater.from(this).inflate(R.layout.item_choose_wifi_failed_info, null).apply {
                        findViewById<TextView>(R.id.title).text = "${index + 1}"
                        findViewById<TextView>(R.id.content).text = s
                    }
                )
            }
        }
    }

    //这个是初始化title（知道more的地方设置ClickableSpan，方便点击）
    private fun initWifiTitleSpan(): SpannableString {
        // Makes the part of the tip from the learn-more phrase to the end clickable, matching the
        // phrase without regard to case. For example, a 40-character tip with the phrase at index
        // 30 gets a span over 30 to 40. If the phrase is not found, the whole tip becomes the
        // link.
        val connectWifiTips = getString(R.string.connect_wifi_tips)
        val tail = getString(R.string.learn_more_2) // Learn More, 学习更多
        val tailStartIndex = connectWifiTips.indexOf(tail, 0, true)
        val spanableInfo = SpannableString(connectWifiTips)
        spanableInfo.setSpan(
            clickableSpan, if (tailStartIndex >= 0) tailStartIndex else 0, connectWifiTips.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spanableInfo
    }

    /**
     * Clicking learn more marks the exit as "know_more", logs a tracked click, and opens the
     * connect-Wi-Fi help article. updateDrawState sets only the link's text colour.
     */
    val clickableSpan: MyClickSpan = object : MyClickSpan() {
        override fun onClick(widget: View) {
            // 点击了解更多，打开帮助文章
            countlyEndWay = "know_more"

            TrackManager.get().run {
                reportEvent(
                    withBindCommon(
                        getSegmentation(TrackManager.Bind.ADDCAMERA_SETWIFI_MORE_CLICK).apply {
                            this["bind_code"] = DeviceViewModel.getSBindCode()
                        }
                    )
                )
            }

            ZendeskManager.getInstance().showArticles(
                this@ChooseWifiActivity, ZendeskManager.Article.CONNECT_WIFI_DETAIL
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = 0xFF1484E4.toInt()
        }
    }

    /**
     * Builds the body of the confirm dialog. An empty password is shown as the no-password string
     * in a normal typeface instead of an empty line.
     */
    private fun initTitleLayout(wifiSSID: String, password: String): View {
        val layout: View = LayoutInflater.from(this).inflate(R.layout.item_wifi_confiim, null, false)
        layout.findViewById<TextView>(R.id.wifi_name).text = wifiSSID
        layout.findViewById<TextView>(R.id.wifi_password).text =
            if (TextUtils.isEmpty(password)) getString(R.string.no_password) else password
        if (TextUtils.isEmpty(password)) {
            layout.findViewById<TextView>(R.id.wifi_password).typeface =
                Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        return layout
    }

    /**
     * Marks and returns the first scanned entry with exactly this SSID. A null or empty name, or
     * no match, returns null.
     */
    private fun selectItemFromList(wifiSSID: String?, arrayList: List<WiFiBean>): WiFiBean? {
        if (wifiSSID.isNullOrEmpty()) return null
        return arrayList.firstOrNull { it.ssid == wifiSSID }?.also {
            it.isSelected = true
        }
    }

    /**
     * Next is enabled whenever the SSID is non-empty; an empty password is allowed.
     */
    private fun setNextButtonState() {
        findViewById<TextView>(R.id.tv_next).apply {
            isEnabled = !TextUtils.isEmpty(this@ChooseWifiActivity.findViewById<EditText>(R.id.et_wifi).text)
        }
    }
    
    /**
     * Publishes the current location state on the view model's liveData, with showDialog as the
     * payload, for WiFiStateObserver to act on. Without service or permission, the list container
     * first shrinks to wrap its content so the error panel fits.
     */
    internal fun checkLocationServiceOpen(showDialog: Boolean) {
        if (AppUtils.isLocationEnabled(this)) {
            LogUtils.d(
                TAG, "checkLocationServiceOpen  location is open , check permission"
            )
            // 定位服务已经开启
            if (PermissionHelper.isPermissionsAllGranted(
                    getActivity(), arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            ) {
                // 拥有定位权限
                mWifiViewModel?.liveData?.setValue(
                    Pair<WiFiViewModel.State, Any>(
                        WiFiViewModel.State.LOCATION_PERMISSION_GRANT, showDialog
                    )
                )
            } else {
                // 没有定位权限
                resizeWifiContainHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                mWifiViewModel?.liveData?.setValue(
                    Pair<WiFiViewModel.State, Any>(
                        WiFiViewModel.State.LOCATION_PERMISSION_DENIED, showDialog
                    )
                )
            }
        } else {
            LogUtils.d(
                TAG, "checkLocationServiceOpen  location is close , show dialog"
            )
            // 定位服务没有开启
            resizeWifiContainHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            mWifiViewModel?.liveData?.setValue(
                Pair<WiFiViewModel.State, Any>(
                    WiFiViewModel.State.LOCATION_SERVICE_DISABLE, showDialog
                )
            )
        }
    }

    private fun hideWifiDialog() {
        noWifiDialog?.dismiss()
    }

    private fun hideLocationDialog() {
        mOpenLocationDialog?.dismiss()
    }

    private fun hideLocationPermissionDialog() {
        mOpenLocationPermissionDialog?.dismiss()
    }

    /**
     * Both routes use request code 1001, so the result goes to checkAllIsOk. The direct route
     * shows the system prompt and records that it was shown. The other route opens this app's
     * details screen in system settings.
     */
    internal fun requestLocationPermission(isDirect: Boolean) {
        mNeedShowLocation = true
        if (isDirect) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 1001
            )
            isRequestedSystemPermissionDialog = true
        } else {
            startActivityForResult(Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
            }, 1001)
        }
    }

    /**
     * The dialog is built once and shown again only if hidden. Cancel switches to manual input.
     * Confirm opens location settings but leaves the dialog visible; checkAllIsOk hides it once
     * location is on.
     */
    internal fun showOpenLocationDialog() {
        if (mOpenLocationDialog == null) {
            mOpenLocationDialog = PermissionDialog(getContext()).apply {
                ivCancel.visibility = View.GONE
                setTitle(R.string.open_location_service)
                setMessageText(R.string.open_location_wifi)
                setGuideIcon(R.mipmap.permission_location)
                setGuideDesc(R.string.location_service)
                tvConfirm.text = getString(R.string.open_location_service)
                tvCancel.text = getString(R.string.manual_input)
                tvCancel.setTextColor(resources.getColor(R.color.theme_color))
                setCancelListener {
                    setWifiUserInputMode()
                    isManualInput = true
                }
                setConfirmListener {
                    isNeedCheckLocation = true
                    toSystemLocationSetting(getActivity())
                    setManualInputDisable()
                }
                setDismissAfterConfirm(false)
                show()
            }
        } else {
            if (!mOpenLocationDialog!!.isShowing) {
                mOpenLocationDialog?.show()
            }
        }
    }

    /**
     * Works like showOpenLocationDialog, but confirm opens the app's settings screen to grant
     * location permission.
     */
    private fun showOpenLocationPermissionDialog() {
        if (mOpenLocationPermissionDialog == null) {
            mOpenLocationPermissionDialog = PermissionDialog(getContext()).apply {
                ivCancel.visibility = View.GONE
                setTitle(R.string.allow_location_permission)
                setMessageText(R.string.open_location_wifi)
                setGuideIcon(R.mipmap.permission_location)
                setGuideDesc(R.string.location_service)
                tvConfirm.text = getString(R.string.allow_location_permission)
                tvCancel.text = getString(R.string.manual_input)
                tvCancel.setTextColor(resources.getColor(R.color.theme_color))
                setCancelListener {
                    setWifiUserInputMode()
                    isManualInput = true
                }
                setConfirmListener {
                    requestLocationPermission(false)
                    setManualInputDisable()
                }
                setDismissAfterConfirm(false)
                show()
            }
        } else {
            if (!mOpenLocationPermissionDialog!!.isShowing) {
                mOpenLocationPermissionDialog?.show()
            }
        }
    }

    /**
     * Cannot be cancelled by outside touches or back. The message and confirm label depend on
     * isWifiDisable. When the cached dialog is reused, they are refreshed only if it is not
     * already showing.
     */
    private fun showWifiModelDialog(isWifiDisable: Boolean) {
        LogUtils.d(TAG, "showWifiModelDialog-----")
        if (noWifiDialog == null) {
            noWifiDialog = CommonBaseDialog(this).also {
                it.setCancelable(false)
                it.findViewById<TextView>(R.id.choose_wifi_title).setText(R.string.prompt)
                it.findViewById<TextView>(R.id.choose_wifi_desc).setText(
                    if (isWifiDisable) R.string.g4_change_wifi else R.string.can_not_get_ssid
                )
                it.findViewById<TextView>(R.id.choose_wifi_confirm).setText(
                    if (isWifiDisable) R.string.connect_wifi else R.string.change_wifi
                )
                it.findViewById<TextView>(R.id.choose_wifi_cancel).setText(R.string.manual_input)
                it.findViewById<TextView>(R.id.choose_wifi_cancel).setOnClickListener {
                    setWifiUserInputMode()
                    isManualInput = true
                    countlyEndWay = "manual_input"
                    noWifiDialog?.dismiss()
                }
                // Confirm deals with the first missing prerequisite. With Wi-Fi off it enables
                // Wi-Fi, directly below Android 10 and through settings on newer versions. With
                // Wi-Fi on it opens app settings if location is on, otherwise location settings.
                it.findViewById<TextView>(R.id.choose_wifi_confirm).setOnClickListener {
                    if (!NetworkUtil.getWifiEnabled(this)) {
                        // open wifi
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            NetworkUtil.setWifiEnabled(this, true)
                        } else {
                            openWifiSetting()
                        }
                        isRequestedOpenWifi = true
                    } else {
                        // 有位置开关、无定位权限，这个时候弹出权限弹窗
                        if (AppUtils.isLocationEnabled(this)) {
                            requestLocationPermission(false)
                        } else {
                            // 有定位权限、无位置开关，这个时候弹出位置服务开关
                            toSystemLocationSetting(this)
                            isNeedCheckLocation = true
                        }
                    }
                    noWifiDialog?.dismiss()
                }
                it.show()
            }
        } else {
            if (noWifiDialog?.isShowing == false) {
                noWifiDialog?.findViewById<TextView>(R.id.choose_wifi_desc)?.setText(
                    if (isWifiDisable) R.string.g4_change_wifi else R.string.can_not_get_ssid
                )
                noWifiDialog?.findViewById<TextView>(R.id.choose_wifi_confirm)?.setText(
                    if (isWifiDisable) R.string.connect_wifi else R.string.change_wifi
                )
                noWifiDialog?.show()
            }
        }
    }

    /**
     * Makes the SSID field editable and highlighted, and raises the keyboard 800 ms later.
     */
    internal fun setWifiUserInputMode() {
        findViewById<EditText>(R.id.et_wifi).isEnabled = true
        changeWifiBackgroundSelect(true)
        findViewById<EditText>(R.id.et_wifi).postDelayed({
            KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.et_wifi))
        }, 800L)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d(TAG, "onActivityResult------")
        // The request code picks the follow-up. isManualInput is reset afterwards, so the next
        // touch on the SSID field runs the prerequisite checks again.
        checkAllIsOk(requestCode)
        isManualInput = false
    }

    /**
     * Shared follow-up for settings screens and the permission prompt. First it dismisses each
     * dialog whose condition now holds, whatever the request code. Code 1001 repeats the location
     * check. Code 1004 scans only when Wi-Fi, location and permission are all present, and asks
     * for permission directly only if the system prompt was not shown before. With Wi-Fi still off
     * it shows the error tip and, if no attempt was recorded, switches Wi-Fi on.
     */
    fun checkAllIsOk(requestCode: Int) {
        LogUtils.d(TAG, "checkAllIsOk------")
        if (NetworkUtil.getWifiEnabled(this)) {
            hideWifiDialog()
        }
        if (AppUtils.isLocationEnabled(this)) {
            hideLocationDialog()
        }
        if (checkLocationPermission()) {
            hideLocationPermissionDialog()
        }
        // 1001: 位置设置 / 权限请求，1004: WIFI 设置
        if (requestCode == 1001) {
            checkLocationServiceOpen(true)
        } else if (requestCode == 1004) {
            if (NetworkUtil.getWifiEnabled(this)) {
                if (AppUtils.isLocationEnabled(this)) {
                    // 位置模式开启
                    if (PermissionHelper.isPermissionsAllGranted(
                            getActivity(), arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        )
                    ) {
                        // has location permission
                        resizeWifiContainHeight(SizeUtils.dp2px(160f))
                        scanWifi()
                    } else {
                        // location 权限未开启
                        if (!isRequestedSystemPermissionDialog) {
                            requestLocationPermission(true)
                        }
                    }
                }
            } else {
                // WIFI 未开启，提示错误信息
                showErrorWifiTip()
                if (!isRequestedOpenWifi) {
                    NetworkUtil.setWifiEnabled(this, true)
                }
            }
        }
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    fun checkLocationPermission(): Boolean {
        return PermissionHelper.isPermissionsAllGranted(
            getActivity(), arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    /**
     * The four error panels share one layout; they differ only in icon, message and button label.
     * The message set in showErrorWifiScanTimeoutTip is the one the panel's click listener checks
     * to decide on a rescan.
     */
    fun showErrorWifiTip() {
        findViewById<BaseRecycleView>(R.id.wifi_list).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.wifi_error).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.wifi_error_icon).setImageResource(R.mipmap.bg_location)
        findViewById<TextView>(R.id.wifi_error_text).setText(R.string.g4_change_wifi_tips)
        findViewById<TextView>(R.id.wifi_error_btn).setText(R.string.go_system_settings)
    }

    fun showErrorWifiScanTimeoutTip() {
        findViewById<BaseRecycleView>(R.id.wifi_list).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.wifi_error).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.wifi_error_icon).setImageResource(R.mipmap.nowifilist)
        findViewById<TextView>(R.id.wifi_error_text).setText(R.string.can_not_get_ssid_short)
        findViewById<TextView>(R.id.wifi_error_btn).setText(R.string.retry2)
    }

    fun showErrorLocationOpenTip() {
        findViewById<BaseRecycleView>(R.id.wifi_list).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.wifi_error).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.wifi_error_icon).setImageResource(R.mipmap.bg_location)
        findViewById<TextView>(R.id.wifi_error_text).setText(R.string.turn_on_location_services_get_wifi)
        findViewById<TextView>(R.id.wifi_error_btn).setText(R.string.go_system_settings)
    }

    fun showErrorLocationPermissionTip() {
        findViewById<BaseRecycleView>(R.id.wifi_list).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.wifi_error).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.wifi_error_icon).setImageResource(R.mipmap.bg_location)
        findViewById<TextView>(R.id.wifi_error_text).setText(R.string.allow_location_permission_get_wifi)
        findViewById<TextView>(R.id.wifi_error_btn).setText(R.string.go_system_settings)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations from onCreate, initModelAndUi and connectBlue.
        BindCheckManager.get().clearIfNeed(javaClass.name)
        mWifiViewModel?.unRegisterWifiBroadcast(this)
        BleWifiManager.INSTANCE.unregisterListener()
        RxBus.getDefault().unregister(this)
    }

    /**
     * Fills the form from a tapped row and blocks later auto-fill. A row without a password clears
     * the field and looks up a saved password by SSID. A row with one, a saved-list row, uses it
     * and marks the fill way as USE_OLD. Both cursors end up at the end of the text and the list
     * collapses.
     */
    internal fun changeSelectWifi(bean: WiFiBean) {
        isSelectedWifi = true
        findViewById<EditText>(R.id.et_wifi).setText(bean.ssid)
        if (bean.password.isNullOrEmpty()) {
            findViewById<TextInputEditText>(R.id.et_wifi_password).setText("")
            // 取保存的比较
            val savedItem = SharePreManager.getInstance(this).savedWifiList
            if (savedItem.isNotEmpty()) {
                savedItem.forEach {
                    if (it.ssid == bean.ssid) {
                        findViewById<TextInputEditText>(R.id.et_wifi_password).setText(it.password)
                    }
                }
            }
        } else {
            useInputPassword = CountlyFillWay.USE_OLD
            findViewById<TextInputEditText>(R.id.et_wifi_password).setText(bean.password)
            findViewById<TextInputEditText>(R.id.et_wifi_password).setSelection(bean.password.length)
        }
        findViewById<EditText>(R.id.et_wifi).setSelection(findViewById<EditText>(R.id.et_wifi).text.length)
        closeWifiIfWifiRootIsOpen()
    }

    private fun closeWifiIfWifiRootIsOpen() {
        // Collapses only when the list is open and no animation is running, since the refresh root
        // is disabled during one.
        if (wifiListOpening && findViewById<FrameLayout>(R.id.wifi_refresh_root).isEnabled) {
            startWifiAnim()
        }
    }

    /**
     * Removes the entry from the adapter by position and from storage. The saved section is hidden
     * once its last row is gone.
     */
    internal fun deleteSavedWifiItem(item: WiFiBean) {
        mSavedWifiAdapter.run {
            val index = this@run.data.indexOf(item)
            this@run.data.removeAt(index)
            this@run.notifyItemRemoved(index)
            if (this@run.data.isEmpty()) {
                findViewById<LinearLayout>(R.id.saved_wifi_root).visibility = View.GONE
            }
        }
        SharePreManager.getInstance(this).saveOrDeleteWifi(item, true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles the result the same way as onActivityResult, under request code 1001.
        checkAllIsOk(requestCode)
        isManualInput = false
        LogUtils.d(TAG, "onRequestPermissionsResult------")
    }

    /**
     * Shows the scanning indicator, asks the view model to listen for scan results, starts a
     * system scan, and arms the timeout tip.
     */
    fun scanWifi() {
        LogUtils.d(TAG, "startScan------")
        findViewById<LinearLayout>(R.id.wifi_scanning).visibility = View.VISIBLE
        mWifiViewModel?.setIsListenScan(true)
        (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).startScan()

        checkWifiScanTimeout()
    }

    /**
     * Replaces the list container's layout params with new ones: full width and the given height.
     * The list animation later changes the height of these params.
     */
    fun resizeWifiContainHeight(height: Int) {
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, height
        )
        findViewById<FrameLayout>(R.id.wifi_list_root).layoutParams = lp
    }

    /**
     * Redraws the box with its current selected state, so leaving the warning does not change the
     * highlight.
     */
    internal fun clear5GErrorModeIfNeed() {
        if (is5GErrorMode) {
            is5GErrorMode = false
            changeWifiBackgroundSelect(findViewById<LinearLayout>(R.id.wifi_root).isSelected)
        }
    }

    /**
     * Request code 1004 sends the return to checkAllIsOk, which can then start the scan.
     */
    fun openWifiSetting() {
        // 跳转到 WIFI 设置界面
        startActivityForResult(
            Intent().apply {
                action = Settings.ACTION_WIFI_SETTINGS
            }, 1004
        )
    }

    // wifi 扫描超时后显示超时提示
    fun checkWifiScanTimeout() {
        // After WIFI_SCAN_TIMEOUT (10,000 ms) it shows the timeout panel and hides the scanning
        // indicator.
        mBaseMainHandler.postDelayed(object : Runnable {
            override fun run() {
                showErrorWifiScanTimeoutTip()
                findViewById<LinearLayout>(R.id.wifi_scanning).visibility = View.INVISIBLE
            }
        }, WIFI_SCAN_TIMEOUT)
    }

    private fun check5GWifi() {
    }

    /**
     * Holds the string values reported as fill_way and, through USE_OLD, as save_wifi.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class CountlyFillWay {
        companion object {
            const val NULL = "null"
            const val USER_EDIT = "userEdit"
            const val USE_OLD = "forOld"
        }
    }

    companion object {
        /**
         * Copies the register-flow and rebind flags and the launch source from the caller's
         * intent. A null intent gives false, false and an empty string.
         */
        fun start(context: Context, intent: Intent?) {
            context.startActivity(Intent().also {
                it.setClass(context, ChooseWifiActivity::class.java)
                it.putExtra(
                    "EXTRA_IS_FLOW_REGISTER",
                    intent?.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false) ?: false
                )
                it.putExtra(
                    "IS_REBIND_WIFI",
                    intent?.getBooleanExtra("IS_REBIND_WIFI", false) ?: false
                )
                it.putExtra("PAGE_ACTION_FROM", intent?.getStringExtra("PAGE_ACTION_FROM") ?: "")
            })
        }

        /**
         * Same as start, plus the failure type that setRebindErrorInfo turns into the error title
         * and tips.
         */
        fun startReBindPage(context: Context, intent: Intent, failedType: Int) {
            context.startActivity(Intent().also {
                it.putExtra(
                    "EXTRA_IS_FLOW_REGISTER",
                    intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false)
                )
                it.putExtra(
                    "IS_REBIND_WIFI",
                    intent.getBooleanExtra("IS_REBIND_WIFI", false)
                )
                it.putExtra("BIND_DEVICE_FAILED_TYPE", failedType)
                it.putExtra("PAGE_ACTION_FROM", intent.getStringExtra("PAGE_ACTION_FROM") ?: "")
                it.setClass(context, ChooseWifiActivity::class.java)
            })
        }

        /**
         * Same as start, plus an IS_BLUETOOTH_PAIR flag set to true.
         */
        fun startBlePair(context: Context, intent: Intent) {
            context.startActivity(Intent().also {
                it.putExtra(
                    "EXTRA_IS_FLOW_REGISTER",
                    intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false)
                )
                it.putExtra(
                    "IS_REBIND_WIFI",
                    intent.getBooleanExtra("IS_REBIND_WIFI", false)
                )
                it.putExtra("IS_BLUETOOTH_PAIR", true)
                it.putExtra("PAGE_ACTION_FROM", intent.getStringExtra("PAGE_ACTION_FROM") ?: "")
                it.setClass(context, ChooseWifiActivity::class.java)
            })
        }
    }

}
