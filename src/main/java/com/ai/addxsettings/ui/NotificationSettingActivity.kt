/*
 * Shows and edits one device's notification settings: a local AI push switch, a merge push switch,
 * AI filter checkboxes for people, pets, vehicles, packages and other motion, and a vehicle-mark
 * entry. initView reads the DeviceBean from the launch intent and starts the first loads, and
 * addListeners (which relies on the view models assigned there) wires clicks and observers.
 * NotificationViewModel emits (type, state) pairs into mDetectionData, which checkItem turns into
 * checkbox state. Checkbox clicks go through onClickChooseView, which refuses to clear the last
 * checked box, to uploadDetectionInfo, which sends the full current selection. Push-switch
 * requests report LOADING, SUCCESS or failure, and on failure the switch is flipped back.
 */
package com.ai.addxsettings.ui

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvovia.common.utils.IntentUtils
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.StringUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.NotifyLabelEntry
import com.ai.addx.model.request.PersonDetectEntry
import com.ai.addxbase.A4xContext
import com.ai.addxbase.cache.CacheDoubleUtils
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.mvvm.MineViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.view.CommonChooseItemView
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.DeviceSettingHelper
import com.ai.addxsettings.ui.aiassistant.CarMarkNotifyActivity
import com.ai.addxsettings.ui.aiassistant.CarMarkViewModel
import com.ai.addxsettings.viewmodel.NotificationViewModel
import com.alibaba.fastjson.JSON
import com.blankj.rxbus.RxBus

class NotificationSettingActivity : BaseToolBarActivity(), View.OnClickListener {

    internal lateinit var mViewModel: NotificationViewModel
    private lateinit var mMineViewModel: MineViewModel
    private lateinit var mDeviceViewModel: DeviceViewModel

    private var device: DeviceBean? = null
    private var mNeedCheck: Boolean = false
    /**
     * The nine filter checkboxes that isLastCheckView counts. Lazy so the findViewById calls run
     * only after the layout is set, on first use.
     */
    private val mAllCheckView: ArrayList<CommonChooseItemView> by lazy {
        ArrayList<CommonChooseItemView>().apply {
            add(findViewById(R.id.item_people))
            add(findViewById(R.id.item_pet))
            add(findViewById(R.id.item_car_come))
            add(findViewById(R.id.item_car_leave))
            add(findViewById(R.id.item_package_down))
            add(findViewById(R.id.item_package_up))
            add(findViewById(R.id.item_other))
            add(findViewById(R.id.item_package_exist))
            add(findViewById(R.id.item_car_enter))
        }
    }


    override fun getToolBarTitle(): String {
        return getString(R.string.notification_setting)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notification_settings
    }

    private lateinit var mCarMarkViewModel: CarMarkViewModel
    /**
     * Each ViewModel must be assigned here before addListeners registers observers on them, since
     * they are lateinit and would throw if read first.
     */
    override fun initView() {
        super.initView()
        mCarMarkViewModel = ViewModelHelper.get(CarMarkViewModel::class.java, this)
        mViewModel = ViewModelHelper.get(NotificationViewModel::class.java, this)
        mDeviceViewModel = ViewModelHelper.get(DeviceViewModel::class.java, this)
        mMineViewModel = ViewModelHelper.get(MineViewModel::class.java, this)
        // A missing DEVICE_BEAN extra throws, so every later device!! in this class relies on the
        // extra having been present.
        device = (intent.getSerializableExtra("DEVICE_BEAN") ?: throw NullPointerException("null cannot be cast to non-null type com.ai.addx.model.DeviceBean")) as DeviceBean

        //显示完整的提示
        var know_more = findViewById<TextView>(R.id.know_more)
        // LinkMovementMethod is what lets the clickable span built below receive taps.
        know_more.movementMethod = LinkMovementMethod.getInstance()

        var smart_push_tips1 = getString(R.string.smart_push_tips1)
        // Only the smart_push_tips1 part of the sentence is clickable and coloured; tapping it
        // opens AISettingActivity for the same device and closes this screen.
        know_more.text = StringUtils.getSingleSpan(getString(R.string.smart_push_tips), smart_push_tips1, 0xFF1484E4.toInt(), object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, AISettingActivity::class.java)
                intent.putExtra("DEVICE_BEAN", device)
                intent.putExtra("FROM", true)
                // A negative request code means no result is delivered back, so this behaves like
                // startActivity.
                activity.startActivityForResult(intent, -1)
                finish()
            }
        })

        // Draws the push section at once from the intent's device, before any network data
        // arrives; pushIgnored is inverted because the UI shows the "on" state.
        this.device?.let {
            LogUtils.d(TAG, "setLocalPushUi from init")
            setLocalPushUi(!it.pushIgnored)
        }

        // The loading dialog is dismissed by the first mDetectionData or mSingleDeviceData
        // emission.
        showLoadingDialog()
        mViewModel.loadDetailDetection(device!!.userId, device!!.serialNumber)

        // The merge push switch state is only fetched when the device is VIP and motion detection
        // is on; otherwise the switch keeps its layout default.
        if (DeviceSettingHelper.isVip(device) && DeviceSettingHelper.isMotionDetectOpen(device)) {
            mViewModel.loadMergePushSwitch()
        }

    }

    /**
     * Enables the vehicle-mark entry for VIP devices and dims it to 30% alpha otherwise. It is
     * hidden only when a device is present and does not support battery; with a null device it
     * stays visible.
     */
    fun setCarMark() {
        if (DeviceSettingHelper.isVip(device)) {
            findViewById<TextView>(R.id.item_car_mark).isEnabled = true
            findViewById<TextView>(R.id.item_car_mark).alpha = 1f
        } else {
            findViewById<TextView>(R.id.item_car_mark).isEnabled = false
            findViewById<TextView>(R.id.item_car_mark).alpha = 0.3f
        }
        if (device != null && !device!!.isSupportBattery) {
            findViewById<TextView>(R.id.item_car_mark).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.item_car_mark).visibility = View.VISIBLE
        }
    }

    override fun addListeners() {
        findViewById<CommonChooseItemView>(R.id.item_people).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_pet).setOnClickListener(this)
        findViewById<TextView>(R.id.item_car_mark).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_car_come).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_car_leave).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_car_enter).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_package_exist).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_package_down).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_package_up).setOnClickListener(this)
        findViewById<CommonChooseItemView>(R.id.item_other).setOnClickListener(this)
        findViewById<TextView>(R.id.go_buy_or_settings).setOnClickListener(this)
        findViewById<CommonSettingItemView>(R.id.cc_to_start_sport).setOnClickListener(this)

        // This listener on the item only logs whether the change came from a press; the request to
        // the server is sent by the listener on its inner switch below.
        findViewById<CommonSettingItemView>(R.id.switch_local_push)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        LogUtils.df(TAG, "setOnCheckedChangeListener isUserPressed : %s", buttonView!!.isPressed)
                    }
                })

        findViewById<CommonSettingItemView>(R.id.switch_local_push).switchItem
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Sends the item's current checked state, read after the change, for this
                        // device's serial number.
                        mViewModel.updatePushSwitch(findViewById<CommonSettingItemView>(R.id.switch_local_push).isChecked, device!!.serialNumber)
                    }
                })

        findViewById<CommonSettingItemView>(R.id.switch_merge_push).switchItem
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // The merge switch is sent as 1 for on and 0 for off, the same encoding
                        // the "marge_push" detection entry uses when reading it back.
                        mViewModel.updateMegerPushSwitch(if (findViewById<CommonSettingItemView>(R.id.switch_merge_push).isChecked) 1 else 0)
                    }
                })

        // Each emission is a (type, state) pair. The type string picks the checkbox, and checkItem
        // maps the state. For vehicle and package types a state of 1 is ignored, so those boxes
        // are never toggled this way, while person, pet and other are toggled on 1.
        mViewModel.mDetectionData.observe(this, Observer {
            LogUtils.d(TAG, "it.first======" + it.first + "====" + it.second)
            dismissLoadingDialog()
            when (it.first) {
                "person" -> {
                    // Person, pet and other boxes are made visible directly; vehicle and package
                    // boxes also reveal their group header (item_cars or item_package).
                    findViewById<CommonChooseItemView>(R.id.item_people).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_people), it.second)
                }
                "pet" -> {
                    findViewById<CommonChooseItemView>(R.id.item_pet).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_pet), it.second)
                }
                "vehicle_enter" -> {
                    if (it.second == 1) {
                        return@Observer
                    }
                    // Example: ("vehicle_enter", 2) shows the vehicle header and item_car_come,
                    // checks it, and because the state is 2 also refreshes the vehicle-mark entry
                    // through setCarMark.
                    findViewById<CommonSettingItemView>(R.id.item_cars).visibility = View.VISIBLE
                    findViewById<CommonChooseItemView>(R.id.item_car_come).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_car_come), it.second)
                    if (it.second == 2) {
                        setCarMark()
                    }
                }
                "vehicle_out" -> {
                    if (it.second == 1) {
                        return@Observer
                    }
                    findViewById<CommonSettingItemView>(R.id.item_cars).visibility = View.VISIBLE
                    findViewById<CommonChooseItemView>(R.id.item_car_leave).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_car_leave), it.second)
                    if (it.second == 2) {
                        setCarMark()
                    }
                }
                "vehicle_held_up" -> {
                    if (it.second == 1) {
                        return@Observer
                    }
                    findViewById<CommonSettingItemView>(R.id.item_cars).visibility = View.VISIBLE
                    findViewById<CommonChooseItemView>(R.id.item_car_enter).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_car_enter), it.second)
                    if (it.second == 2) {
                        setCarMark()
                    }
                }
                "package_pick_up" -> {
                    // Package types never call setCarMark; only the three vehicle types do when
                    // their state is 2.
                    if (it.second == 1) {
                        return@Observer
                    }
                    findViewById<CommonSettingItemView>(R.id.item_package).visibility = View.VISIBLE
                    findViewById<CommonChooseItemView>(R.id.item_package_up).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_package_up), it.second)
                }
                "package_drop_off" -> {
                    if (it.second == 1) {
                        return@Observer
                    }
                    findViewById<CommonSettingItemView>(R.id.item_package).visibility = View.VISIBLE
                    findViewById<CommonChooseItemView>(R.id.item_package_down).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_package_down), it.second)
                }
                "package_exist" -> {
                    if (it.second == 1) {
                        return@Observer
                    }
                    findViewById<CommonSettingItemView>(R.id.item_package).visibility = View.VISIBLE
                    findViewById<CommonChooseItemView>(R.id.item_package_exist).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_package_exist), it.second)
                }
                "other" -> {
                    findViewById<CommonChooseItemView>(R.id.item_other).visibility = View.VISIBLE
                    checkItem(findViewById(R.id.item_other), it.second)
                }

                "marge_push" -> {
                    // Here the second value is a switch flag rather than a checkbox state: 1 turns
                    // the merge switch on, anything else turns it off.
                    findViewById<CommonSettingItemView>(R.id.switch_merge_push).setSwitchCheck(it.second == 1)
                }
            }
        })

        // Tracks the local push request. LOADING shows the switch's spinner, SUCCESS redraws the
        // dependent sections from the switch's new state, and any other state flips the switch
        // back to undo the user's change.
        mViewModel.mPushSwitchData.observe(this, Observer {
            when (it) {
                RxViewModel.State.SUCCESS -> {
                    LogUtils.d(TAG, "RxViewModel.State.SUCCESS switch_local_push.isSwitchCheck : " + findViewById<CommonSettingItemView>(R.id.switch_local_push).isSwitchCheck)
                    findViewById<CommonSettingItemView>(R.id.switch_local_push).setLoadingState(0)
                    LogUtils.d(TAG, "setLocalPushUi from mPushSwitchData.SUCCESS")
                    // Passes the switch's own state, so the filter sections appear or disappear to
                    // match what the user just chose.
                    setLocalPushUi(findViewById<CommonSettingItemView>(R.id.switch_local_push).isSwitchCheck)
                }
                RxViewModel.State.LOADING -> {
                    LogUtils.d(TAG, "RxViewModel.State.LOADING switch_local_push.isSwitchCheck : " + findViewById<CommonSettingItemView>(R.id.switch_local_push).isSwitchCheck)
                    findViewById<CommonSettingItemView>(R.id.switch_local_push).setLoadingState(1)
                }
                else -> {
                    LogUtils.d(TAG, "else switch_local_push.isSwitchCheck : " + findViewById<CommonSettingItemView>(R.id.switch_local_push).isSwitchCheck)
                    // toggle reverts the switch to its state before the failed request; the
                    // loading state is cleared afterwards.
                    findViewById<CommonSettingItemView>(R.id.switch_local_push).toggle()
                    findViewById<CommonSettingItemView>(R.id.switch_local_push).setLoadingState(0)
                }
            }

        })

        // Same pattern as the local push switch: on failure the merge switch is flipped back.
        mViewModel.mMergePushSwitchData.observe(this, Observer {
            when (it) {
                RxViewModel.State.SUCCESS -> {
                    findViewById<CommonSettingItemView>(R.id.switch_merge_push).setLoadingState(0)
                }
                RxViewModel.State.LOADING -> {
                    findViewById<CommonSettingItemView>(R.id.switch_merge_push).setLoadingState(1)
                }
                else -> {
                    findViewById<CommonSettingItemView>(R.id.switch_merge_push).toggle()
                    findViewById<CommonSettingItemView>(R.id.switch_merge_push).setLoadingState(0)
                }
            }

        })

        // The pair's first value flags a successful device fetch. Only then is the push UI redrawn
        // from the fetched device; the dialog is dismissed either way.
        mDeviceViewModel.mSingleDeviceData.observe(this, Observer {
            if (it.first) {
                LogUtils.d(TAG, "setLocalPushUi from mSingleDeviceData")
                setLocalPushUi(!it.second!!.pushIgnored)
            }
            dismissLoadingDialog()
        })

        // The user config is cached under "CACHE_USER_CONFIG_" plus the serial number. On the
        // branch where getmIsThrid is true the cache is checked at once; otherwise the check waits
        // for each sUserInfo emission. A cache miss fetches the config, and its success reaches
        // setInitInfo through mUserConfigData below.
        if (A4xContext.getInstance().getmIsThrid()) {
            if (CacheDoubleUtils.getInstance(true).getSerializable("CACHE_USER_CONFIG_" + device?.serialNumber) == null) {
                mDeviceViewModel.getUserConfig(device?.serialNumber!!)
            } else {
                setInitInfo()
            }
        } else {
            MineViewModel.sUserInfo.observe(this, Observer {
                if (CacheDoubleUtils.getInstance(true).getSerializable("CACHE_USER_CONFIG_" + device?.serialNumber) == null) {
                    mDeviceViewModel.getUserConfig(device?.serialNumber!!)
                } else {
                    setInitInfo()
                }
            })
        }

        // Completes the cache-miss path above: only a SUCCESS state calls setInitInfo.
        mDeviceViewModel.mUserConfigData.observe(this, Observer {
            if (it.first == RxViewModel.State.SUCCESS) {
                setInitInfo()
            }
        })

        // Stores the label list only when the query succeeded with a non-empty result, so an empty
        // or failed result keeps the previous list and text.
        mCarMarkViewModel.mNotifyLabel.observe(this, Observer {
            if (it.first == RxViewModel.State.SUCCESS && it.second != null && it.second!!.isNotEmpty()) {
                mNotifyLabelList = it.second!!
                setCarMarkText()
            }
        })

        // Copies the checked flag from the event onto each stored label with the same mark,
        // changing the entries in place, then redraws the entry text. Events that arrive before
        // any list is loaded are dropped. The subscription is removed in onDestroy.
        RxBus.getDefault().subscribe(this, "notify_car_mark", object : RxBus.Callback<NotifyLabelEntry>() {
            override fun onEvent(t: NotifyLabelEntry) {
                if (mNotifyLabelList.isEmpty()) {
                    return
                }
                for (entry in mNotifyLabelList) {
                    if (t.mark == entry.mark) {
                        entry.checked = t.checked
                    }
                }
                setCarMarkText()
            }
        })


    }

    /**
     * Vehicle-mark labels from the last successful query; setCarMarkText and the RxBus handler
     * both read it.
     */
    private var mNotifyLabelList: List<NotifyLabelEntry> = emptyList()
    /**
     * Builds a two-bit mask from the labels: bit 1 when a KNOWN label is checked, bit 2 when an
     * UNKNOWN one is. Example: both checked gives 1 or 2 = 3 and the "two" text; neither checked
     * gives 0, and the current text is left as it is.
     */
    fun setCarMarkText() {
        if (mNotifyLabelList.isEmpty()) {
            return
        }
        var checked = 0
        for (entry in mNotifyLabelList) {
            if (entry.mark == NotifyLabelEntry.KNOWN && entry.checked) {
                checked = checked or 1
            } else if (entry.mark == NotifyLabelEntry.UNKNOWN && entry.checked) {
                checked = checked or 2
            }
        }

        when (checked) {
            1 -> findViewById<TextView>(R.id.item_car_mark).text = getString(R.string.notifications_for_marked) + " >>"
            2 -> findViewById<TextView>(R.id.item_car_mark).text = getString(R.string.notifications_for_unmarked) + " >>"
            3 -> findViewById<TextView>(R.id.item_car_mark).text = getString(R.string.notifications_for_two) + " >>"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * State codes: 1 toggles, 2 checks, 3 unchecks, 5 hides the box, and 6 opens the turn-off-push
     * dialog; any other code changes nothing. In all cases the view then gets state 2, which
     * replaces the state 1 that onClickChooseView sets before an upload.
     */
    private fun checkItem(view: CommonChooseItemView, type: Int) {
        when (type) {
            1 -> view.toggle()
            2 -> view.isChecked = true
            3 -> view.isChecked = false
            5 -> view.visibility = View.GONE
            6 -> showRetainItem()
        }
        view.setState(2)
        mNeedCheck = false
    }

    /**
     * Reloads VIP plan info, the device itself (answered through mSingleDeviceData) and the
     * vehicle-mark settings (answered through mNotifyLabel). It also runs again after
     * MotionDetectionActivity returns with request code 100.
     */
    override fun loadBgData() {
        super.loadBgData()
        mMineViewModel.getUserVipPlanInfo()
        showLoadingDialog()
        mDeviceViewModel.getSingleDevice(device!!.serialNumber)
        mCarMarkViewModel.queryNotifySetting(device!!.serialNumber)
    }

    /**
     * Enabling depends on the device: with motion detection off both switches and all filters are
     * disabled and local push is shown off. With it on, both switches are enabled, but the filters
     * and the merge item stay enabled only for VIP devices. The visibility of the dependent
     * sections follows the argument alone, so they can be visible yet disabled.
     */
    private fun setLocalPushUi(isLocalAiPushOpen: Boolean) {

        LogUtils.d(TAG, "setLocalPushUi switch_local_push.isSwitchCheck : " + findViewById<CommonSettingItemView>(R.id.switch_local_push).isSwitchCheck + "  isLocalAiPushOpen :" + isLocalAiPushOpen)
        if (!DeviceSettingHelper.isMotionDetectOpen(device)) {
            findViewById<CommonSettingItemView>(R.id.switch_local_push).setItemEnable(false)
            findViewById<CommonSettingItemView>(R.id.switch_local_push).setSwitchEnable(false)
            findViewById<CommonSettingItemView>(R.id.switch_merge_push).setItemEnable(false)
            findViewById<CommonSettingItemView>(R.id.switch_merge_push).setSwitchEnable(false)
            setAiFilteCategoryEnable(false)
            findViewById<CommonSettingItemView>(R.id.switch_local_push).setSwitchCheck(false)
        } else {
            findViewById<CommonSettingItemView>(R.id.switch_local_push).setItemEnable(true)
            findViewById<CommonSettingItemView>(R.id.switch_local_push).setSwitchEnable(true)
            findViewById<CommonSettingItemView>(R.id.switch_merge_push).setItemEnable(true)
            findViewById<CommonSettingItemView>(R.id.switch_merge_push).setSwitchEnable(true)
            if (DeviceSettingHelper.isVip(device)) {
                setAiFilteCategoryEnable(true)
                // Re-enables the merge item after the switch enabling above, so for a non-VIP
                // device only the branch below leaves it disabled.
                findViewById<CommonSettingItemView>(R.id.switch_merge_push).setItemEnable(true)
            } else {
                setAiFilteCategoryEnable(false)
                findViewById<CommonSettingItemView>(R.id.switch_merge_push).setItemEnable(false)
            }
            findViewById<CommonSettingItemView>(R.id.switch_local_push).setSwitchCheck(isLocalAiPushOpen)
        }

        findViewById<LinearLayout>(R.id.ai_filter_root).visibility = if (isLocalAiPushOpen) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.setting_merge_push).visibility = if (isLocalAiPushOpen) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.ai_tv).visibility = if (isLocalAiPushOpen) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.meger_push_text).visibility = if (isLocalAiPushOpen) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.know_more).visibility = if (isLocalAiPushOpen) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ai_filter_category_root).visibility = if (isLocalAiPushOpen) View.VISIBLE else View.GONE
    }

    /**
     * Enables or disables every filter checkbox and both group headers together. The package
     * header's description is rewired as well: when enabled a tap marks the package guide as
     * shown, when disabled it gets an empty listener.
     */
    fun setAiFilteCategoryEnable(isenable: Boolean) {
        findViewById<CommonChooseItemView>(R.id.item_people).itemEnable = isenable
        findViewById<CommonChooseItemView>(R.id.item_pet).itemEnable = isenable
        findViewById<CommonSettingItemView>(R.id.item_cars).setItemEnable(isenable)
        findViewById<CommonChooseItemView>(R.id.item_car_come).itemEnable = isenable
        findViewById<CommonChooseItemView>(R.id.item_car_leave).itemEnable = isenable
        findViewById<CommonChooseItemView>(R.id.item_car_enter).itemEnable = isenable
        if (isenable) {
            findViewById<CommonSettingItemView>(R.id.item_package).mSettingDesc.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    toGuidePageAndSetShowGuide()
                }
            })
        } else {
            findViewById<CommonSettingItemView>(R.id.item_package).mSettingDesc.setOnClickListener(View.OnClickListener { })
        }
        findViewById<CommonSettingItemView>(R.id.item_package).setItemEnable(isenable)
        findViewById<CommonChooseItemView>(R.id.item_package_exist).itemEnable = isenable
        findViewById<CommonChooseItemView>(R.id.item_package_down).itemEnable = isenable
        findViewById<CommonChooseItemView>(R.id.item_package_up).itemEnable = isenable
        findViewById<CommonChooseItemView>(R.id.item_other).itemEnable = isenable
    }

    /**
     * Runs once the user config is known. It reloads the detection states, and with motion
     * detection on it shows the VIP purchase banner only for non-VIP devices when
     * shouldShowVipInfo allows it. The shortcut to the motion detection screen is shown only while
     * motion detection is off.
     */
    private fun setInitInfo() {
        if (device != null) {
            mViewModel.loadDetailDetection(device!!.userId, device!!.serialNumber)
        }
        if (DeviceSettingHelper.isMotionDetectOpen(device)) {
            if (DeviceSettingHelper.isVip(device) || !AppFuntionHelper.shouldShowVipInfo()) {
                // The banner is hidden both for VIP devices and whenever shouldShowVipInfo returns
                // false, whatever the device's VIP status.
                findViewById<LinearLayout>(R.id.notification_notifi_root).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.notification_notifi_root).visibility = View.VISIBLE
                findViewById<TextView>(R.id.go_buy_or_go_settings).text =
                        getString(R.string.please_pay_vip_first, "Sample Cam")

                findViewById<TextView>(R.id.go_buy_or_settings)
                        .setText(R.string.go_buy)
            }

            findViewById<CommonSettingItemView>(R.id.cc_to_start_sport).visibility = View.GONE
            findViewById<View>(R.id.cc_to_start_sport_split).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.notification_notifi_root).visibility = View.GONE

            findViewById<CommonSettingItemView>(R.id.cc_to_start_sport).visibility = View.VISIBLE
            findViewById<View>(R.id.cc_to_start_sport_split).visibility = View.VISIBLE
        }

    }


    /**
     * All filter checkboxes go through onClickChooseView, which ignores taps unless motion
     * detection is on and the device is VIP.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_people -> {
                onClickChooseView(v as CommonChooseItemView)

            }
            R.id.item_pet -> {
                onClickChooseView(v as CommonChooseItemView)

            }
            R.id.item_other -> {
                onClickChooseView(v as CommonChooseItemView)

            }
            R.id.item_package_down, R.id.item_package_up, R.id.item_package_exist -> {
                onClickChooseView(v as CommonChooseItemView)
                // After a package box is tapped, the first tap on an enabled item sets the package
                // guide flag; later taps skip this because the flag stays true.
                if (!SharePreManager.getInstance(this).isPackageDetectionShowed && v.itemEnable) {
                    toGuidePageAndSetShowGuide()
                }
            }
            R.id.item_car_come, R.id
                    .item_car_leave, R.id.item_car_enter -> {
                onClickChooseView(v as CommonChooseItemView)

            }
            R.id.go_buy_or_settings -> {
                // Reuses this activity's own launch intent, so its extras (including DEVICE_BEAN)
                // are carried to the target, which is named only by a class-name string. This
                // screen then closes.
                intent.setClassName(context, "com.ai.guard.vicohome.TierContrastActivity")
                intent.putExtra("HIDE_BUY_BUTTON", false)
                IntentUtils.startActivity(context, intent)
                finish()
            }
            R.id.cc_to_start_sport -> {
                var intent = Intent(this, MotionDetectionActivity::class.java)
                intent.putExtra("DEVICE_BEAN", device)
                // Request code 100 is matched in onActivityResult to reload the device after
                // motion detection settings may have changed.
                startActivityForResult(intent, 100)
            }
            R.id.item_car_mark -> {
                // Only the serial number is passed; label changes are applied here when a
                // notify_car_mark event arrives.
                var intent = Intent(context, CarMarkNotifyActivity::class.java)
                intent.putExtra(CarMarkNotifyActivity.EXTRA_DEVICE, device?.serialNumber)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Reloads regardless of resultCode, so returning from the motion detection screen in any way
     * refreshes the data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                loadBgData()
            }
        }
    }

    /**
     * Only sets the shared-preference flag; nothing is opened from here.
     */
    private fun toGuidePageAndSetShowGuide() {
        SharePreManager.getInstance(this).isPackageDetectionShowed = true
    }

    /**
     * Motion detection must be on and the device VIP for a tap to do anything. A tap that would
     * clear the only checked box opens the turn-off-push dialog instead. Otherwise the box is set
     * to state 1, toggled, and the whole selection is uploaded with the clicked box's type.
     */
    private fun onClickChooseView(view: CommonChooseItemView) {
        if (!DeviceSettingHelper.isMotionDetectOpen(device) || !DeviceSettingHelper.isVip(device)) {
            return
        }
        if (!isLastCheckView(view)) {
            view.setState(1)
            view.toggle()
            uploadDetectionInfo(view.isChecked, getTypeByView(view))
        } else {
            showRetainItem()
        }
    }


    /**
     * Returns true only when exactly one of the nine boxes is checked and it is the tapped one.
     * The loop stops as soon as a second checked box is found. Example: with only item_pet
     * checked, tapping item_pet gives true, while tapping item_people gives false and checks it.
     */
    private fun isLastCheckView(clickView: CommonChooseItemView): Boolean {
        var checkCount = 0
        var lastCheckView: CommonChooseItemView? = null
        mAllCheckView.forEach {
            if (it.isChecked) {
                checkCount++
                lastCheckView = it
            }
            if (checkCount > 1) {
                return false
            }
        }
        if (checkCount == 1 && lastCheckView == clickView) {
            return true
        }
        return false
    }


    /**
     * Maps each checkbox to the same type string that mDetectionData uses as its key, so uploads
     * and incoming states refer to the same item. A view not in the list maps to "".
     */
    private fun getTypeByView(view: CommonChooseItemView): String {
        return when (view) {
            findViewById<CommonChooseItemView>(R.id.item_people) -> "person"
            findViewById<CommonChooseItemView>(R.id.item_pet) -> "pet"
            findViewById<CommonChooseItemView>(R.id.item_car_come) -> "vehicle_enter"
            findViewById<CommonChooseItemView>(R.id.item_car_leave) -> "vehicle_out"
            findViewById<CommonChooseItemView>(R.id.item_car_enter) -> "vehicle_held_up"
            findViewById<CommonChooseItemView>(R.id.item_package_exist) -> "package_exist"
            findViewById<CommonChooseItemView>(R.id.item_package_down) -> "package_drop_off"
            findViewById<CommonChooseItemView>(R.id.item_package_up) -> "package_pick_up"
            findViewById<CommonChooseItemView>(R.id.item_other) -> "other"
            else -> ""
        }

    }

    /**
     * The dialog is not dismissed automatically on the right button; its listener dismisses it
     * after unchecking local push and sending that false state to the server. The left button only
     * dismisses.
     */
    private fun showRetainItem() {
        var dialog = CommonCornerDialog(this)
        dialog.setTitleText(R.string.receive_tips)
        dialog.dismissAfterRightClick = false
        dialog.setMessage(R.string.turn_off_push_tips)
        dialog.setLeftText(R.string.cancel)
        dialog.setRightText(R.string.confirm)
        dialog.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CommonSettingItemView>(R.id.switch_local_push).setSwitchCheck(false)
                mViewModel.updatePushSwitch(findViewById<CommonSettingItemView>(R.id.switch_local_push).isChecked, device!!.serialNumber)
                dialog.dismiss()
            }
        })
        dialog.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Builds the full selection from the current checkboxes, not just the one clicked. The vehicle
     * and package lists are always sent, possibly empty, while person, pet and other get an empty
     * list only when checked. Example: people, item_car_come and item_package_up checked gives
     * person=[], vehicle=["vehicle_enter"], packageContent=["package_pick_up"].
     */
    private fun uploadDetectionInfo(isChecked: Boolean, type: String) {
        mNeedCheck = true
        val mDetailString = PersonDetectEntry.PersonEventEntry.DetailString()
        mDetailString.packageContent = ArrayList()
        mDetailString.vehicle = ArrayList()
        if (findViewById<CommonChooseItemView>(R.id.item_people).isChecked) {
            mDetailString.person = ArrayList()
        }
        if (findViewById<CommonChooseItemView>(R.id.item_pet).isChecked) {
            mDetailString.pet = ArrayList()
        }
        if (findViewById<CommonChooseItemView>(R.id.item_other).isChecked) {
            mDetailString.other = ArrayList()
        }
        if (findViewById<CommonChooseItemView>(R.id.item_car_come).isChecked) {
            // Vehicle and package entries use the same type strings as getTypeByView.
            mDetailString.vehicle!!.add("vehicle_enter")
        }
        if (findViewById<CommonChooseItemView>(R.id.item_car_enter).isChecked) {
            mDetailString.vehicle!!.add("vehicle_held_up")
        }
        if (findViewById<CommonChooseItemView>(R.id.item_car_leave).isChecked) {
            mDetailString.vehicle!!.add("vehicle_out")
        }
        if (findViewById<CommonChooseItemView>(R.id.item_package_down).isChecked) {
            mDetailString.packageContent!!.add("package_drop_off")
        }
        if (findViewById<CommonChooseItemView>(R.id.item_package_exist).isChecked) {
            mDetailString.packageContent!!.add("package_exist")
        }
        if (findViewById<CommonChooseItemView>(R.id.item_package_up).isChecked) {
            mDetailString.packageContent!!.add("package_pick_up")
        }
        // The JSON is built only for logging; the object itself is what enableDetection receives.
        val json = JSON.toJSONString(mDetailString)
        LogUtils.d(TAG, "uploadDetectionInfo=====toJSONString:$json")
        mViewModel.enableDetection(isChecked, type, device!!.serialNumber, mDetailString)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the notify_car_mark subscription made in addListeners, so events stop reaching
        // this destroyed activity.
        RxBus.getDefault().unregister(this)
    }
}
