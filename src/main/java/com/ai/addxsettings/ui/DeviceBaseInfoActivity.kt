/*
 * Shows a device's basic information (name, location, Wi-Fi network and signal, time zone, power
 * and automatic-update state) and links to the pages that change them. loadBgData asks
 * DeviceConfigViewModel for the device by serial number. The observer set up in addListeners swaps
 * in the fetched bean and calls updateUi, which redraws every row from it. Edits made on the child
 * pages come back as RxBus events that patch both the inherited device and a single row; those
 * subscriptions are dropped in onDestroy. Only admins get click handlers on the editable rows,
 * while anyone can open the more-info page.
 */
package com.ai.addxsettings.ui

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.cache.CacheDiskUtils
import com.ai.addxbase.cache.CacheDoubleUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxbase.view.refreshview.AddxPullToRefreshScollView
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.manager.DeviceSettingHelper
import com.ai.addxsettings.ui.fragment.AutoOtaFragment
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.ai.addxvideo.track.other.TrackManager
import com.blankj.rxbus.RxBus
import java.io.Serializable

class DeviceBaseInfoActivity : BaseDeviceConfigActivity(), View.OnClickListener {

    /**
     * Tags passed to deviceSettingHelper.showWakeUpDialog when a sleeping device blocks an action;
     * the Wi-Fi row and the time-zone row each pass their own tag.
     */
    private val ALTER_WIFI = "ALTER_WIFI"
    private val ALTER_TIMEZONE = "ALTER_TIMEZONE"

    /**
     * Set in initView. Until then, the safe calls in loadBgData and addListeners do nothing, so no
     * fetch is requested and no result is observed.
     */
    private var mMineViewModel: DeviceConfigViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getToolBarTitle(): String =getString(R.string.device_info)

    override fun getLayoutId(): Int = R.layout.activity_device_base_info

    override fun initView() {
        mMineViewModel = ViewModelHelper.get(DeviceConfigViewModel::class.java, this)
    }

    override fun loadBgData() {
        super.loadBgData()
        // The answer arrives asynchronously through mSingleDeviceData, which is observed in
        // addListeners.
        mMineViewModel?.getSingleDevice(device.serialNumber)
    }

    override fun addListeners() {
        super.addListeners()
        // Non-admins get no handlers on these rows, so tapping them does nothing; more_info below
        // stays clickable for everyone.
        if (device.isAdmin) {
            findViewById<CommonSettingItemView>(R.id.device_name).setOnClickListener(this)
            findViewById<CommonSettingItemView>(R.id.device_position).setOnClickListener(this)
            findViewById<CommonSettingItemView>(R.id.wifi_info).setOnClickListener(this)
            findViewById<CommonSettingItemView>(R.id.time_zone).setOnClickListener(this)
            findViewById<CommonSettingItemView>(R.id.auto_ota).setOnClickListener(this)
        }
        findViewById<CommonSettingItemView>(R.id.more_info).setOnClickListener(this)

        //监听重命名设备
        RxBus.getDefault().subscribe(this, "RENAME_DEVICE", object : RxBus.Callback<DeviceBean>() {
            override fun onEvent(device: DeviceBean?) {
                device?.let {
                    // The callback parameter is also named device, so the qualified this@ is
                    // needed to reach the activity's own bean.
                    this@DeviceBaseInfoActivity.device.deviceName = device.deviceName
                    findViewById<CommonSettingItemView>(R.id.device_name).setDescText(device.deviceName)
                }
            }
        })

        //监听重绑定地址
        RxBus.getDefault().subscribe(this, "RESET_DEVICE_LOCATION", object : RxBus.Callback<String>() {
            override fun onEvent(locationName: String?) {
                locationName?.let {
                    device.locationName = locationName
                    findViewById<CommonSettingItemView>(R.id.device_position).setDescText(locationName)
                }
            }
        })

        //监听时区变更
        RxBus.getDefault().subscribe(this, "RESET_DEVICE_TIMEZONE", object : RxBus.Callback<String>() {
            override fun onEvent(timeZone: String?) {
                timeZone?.let {
                    device.timeZone = timeZone
                    findViewById<CommonSettingItemView>(R.id.time_zone).setDescText(timeZone)
                }
            }
        })

        // first reports whether the fetch succeeded; only then does the fetched bean replace
        // device and the screen redraw. The pull-to-refresh spinner is stopped in both cases, so a
        // failed fetch still ends the refresh.
        mMineViewModel?.mSingleDeviceData?.observe(this, Observer <Pair<Boolean,DeviceBean?>>{
            if (it.first){
                device = it.second!!
                updateUi()
            }
            findViewById<AddxPullToRefreshScollView>(R.id.refresh_scroll_view).onRefreshComplete()
        })
    }

    override fun updateUi() {
        findViewById<CommonSettingItemView>(R.id.device_name).setDescText(device.deviceName)
        findViewById<CommonSettingItemView>(R.id.wifi_info).setDescText(device.networkName)
        findViewById<CommonSettingItemView>(R.id.time_zone).setDescText(device.timeZone)
        findViewById<CommonSettingItemView>(R.id.device_position).setDescText(device.locationName)
        // The power row's text is filled by DeviceSettingHelper rather than set directly here.
        DeviceSettingHelper.setDevicePower(this, device, findViewById<CommonSettingItemView>(R.id.device_power))

        updateWifiSignal(device.signalStrength)
        refreshing(AttributeTextHelper.isDeviceAutoOta(device))
        // Hidden for non-admins, matching addListeners, where only admins get a click handler on
        // this row.
        findViewById<CommonSettingItemView>(R.id.auto_ota).visibility = if (device.isAdmin) View.VISIBLE else View.GONE

        if (!device.isAdmin){
            findViewById<CommonSettingItemView>(R.id.device_name).setArrowVisible(View.GONE)
            findViewById<CommonSettingItemView>(R.id.wifi_info).setArrowVisible(View.GONE)
            findViewById<CommonSettingItemView>(R.id.time_zone).setArrowVisible(View.GONE)
            findViewById<CommonSettingItemView>(R.id.device_position).setArrowVisible(View.GONE)
        }

        // Both rows are reset to normal first because updateUi runs after every fetch. Example: a
        // device that was sleeping and is now online has both rows turned back from gray. An
        // offline device grays only the time zone; a sleeping one grays both.
        findViewById<CommonSettingItemView>(R.id.time_zone).setItemColorGray(false)
        findViewById<CommonSettingItemView>(R.id.wifi_info).setItemColorGray(false)
        if (device.isDeviceOffline) {
            findViewById<CommonSettingItemView>(R.id.time_zone).setItemColorGray(true)
        }

        if (device.isDeviceSleep){
            findViewById<CommonSettingItemView>(R.id.time_zone).setItemColorGray(true)
            findViewById<CommonSettingItemView>(R.id.wifi_info).setItemColorGray(true)
        }
    }


    /**
     * Reads the cached user config stored under "CACHE_USER_CONFIG_" plus the serial number,
     * falling back to a fresh UserConfigBean when nothing is cached or the entry is another type.
     */
    private fun setTimeZoneText() {
        Log.d("dd","setTimeZoneText-----------")
        var timeZone: String? = null
        val deviceUserConfig = CacheDiskUtils.getInstance(true).getSerializable("CACHE_USER_CONFIG_" + device.serialNumber) as? UserConfigBean
        val userConfigBean = deviceUserConfig ?: UserConfigBean()
        if (!TextUtils.isEmpty(timeZone)) {
            userConfigBean.timeZone = device.timeZone
            CacheDoubleUtils.getInstance(true).put("CACHE_USER_CONFIG_" + device.serialNumber, userConfigBean)
        } else {
            timeZone = device.timeZone
        }
        findViewById<CommonSettingItemView>(R.id.time_zone).setDescText(timeZone)
    }

    private fun updateWifiSignal(signalStrength: Int) {
        // Maps the RSSI to one of four buckets from 0 to 3. Example: -50 dBm gives 3, shown as
        // strong; -100 dBm or lower gives 0, shown as no signal.
        when (WifiManager.calculateSignalLevel(signalStrength, 4)) {
            3 -> findViewById<CommonSettingItemView>(R.id.wifi_status).setDescText(getString(R.string.strong))
            2 -> findViewById<CommonSettingItemView>(R.id.wifi_status).setDescText(getString(R.string.good))
            1 -> findViewById<CommonSettingItemView>(R.id.wifi_status).setDescText(getString(R.string.weak))
            else -> findViewById<CommonSettingItemView>(R.id.wifi_status).setDescText(getString(R.string.no_wifi_signal))
        }
    }

    /**
     * Wraps SLEEP_STATUS in a one-element list and returns DeviceSettingHelper.checkDeviceStatus's
     * verdict for it. It gates the Wi-Fi and time-zone actions below.
     */
    fun checkDeviceNotHasSleep(): Boolean {
        var deviceStatus = arrayListOf<Int>()
        deviceStatus.add(DeviceSettingHelper.SLEEP_STATUS)
       return DeviceSettingHelper.checkDeviceStatus(device, deviceStatus)
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.device_name -> {
                val intent = Intent(this, RenameDeviceActivity::class.java)
                // Uses the same "DEVICE_BEAN" key that the child pages read. The new name reaches
                // this screen only through the "RENAME_DEVICE" subscription.
                intent.putExtra("DEVICE_BEAN", device as Serializable)
                startActivity(intent)
            }

            R.id.device_position -> {
                toLocationSettingActivity(context, device)
            }

            R.id.wifi_info -> {
                // A sleeping device gets the wake-up prompt and nothing else. Otherwise an offline
                // device may still open the change-Wi-Fi sheet without the checkDeviceNotHasSleep
                // check, which the time-zone row always requires.
                if (device.isDeviceSleep){
                    deviceSettingHelper.showWakeUpDialog(ALTER_WIFI)
                    return
                }
                if (device.isDeviceOffline||checkDeviceNotHasSleep()){
                    changeWifiDialog()
                }
            }
            R.id.time_zone -> {
                if (device.isDeviceSleep){
                    deviceSettingHelper.showWakeUpDialog(ALTER_TIMEZONE)
                    return
                }
                if (checkDeviceNotHasSleep()){
                    toTimeZoneActivity(context, device)
                }
            }

            // AutoOtaFragment reports the new state back through refreshing, not through RxBus.
            R.id.auto_ota -> jumpToPage(AutoOtaFragment())

            R.id.more_info -> {
                val intent = Intent(this, DeviceBaseMoreInfoActivity::class.java)
                intent.putExtra("DEVICE_BEAN", device as Serializable)
                startActivity(intent)
            }

        }
    }

    /** Shows whether the device updates its firmware by itself (AutoOtaFragment hands it back). */
    fun refreshing(autoOta: Boolean) {
        // Reuses the on/off strings of the LED settings for the auto-update state.
        findViewById<CommonSettingItemView>(R.id.auto_ota).setDescText(if (autoOta) R.string.open_led else R.string.close_led)
    }

    /**
     * The sheet has a single entry, so onItemClick ignores position and value. Tapping it logs
     * SETTING_WIFI_CHANGE_CLICK with the device's userSn, then starts the bind flow from this
     * activity.
     */
    fun changeWifiDialog() {
        val builder = CommonBottomDialog.Builder(this)
        builder.displayedValues(arrayOf(getString(R.string.change_wifi)))
                            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                                 override fun onItemClick(position: Int, value: String) {
                                     val segmentation = TrackManager.get().getSegmentation(TrackManager.Bind.SETTING_WIFI_CHANGE_CLICK)
                                     segmentation["connect_device"] = device?.userSn
                                     TrackManager.get().reportEvent(segmentation)

                                     ADDXBind.lanchBind(this@DeviceBaseInfoActivity,false,true)
                                 }
                             })
                             .show()
    }



        /**
         * Starts the time-zone picker with the bean under "DEVICE_BEAN". Afterwards the row
         * changes only via the RESET_DEVICE_TIMEZONE subscription or a fresh fetch.
         */
        fun toTimeZoneActivity(
            context: Context,
            deviceBean: DeviceBean
        ) {
            val intent = Intent(context, SelectTimeZoneActivity::class.java)
            intent.putExtra("DEVICE_BEAN", deviceBean as Serializable)
            context.startActivity(intent)
        }

        /**
         * Starts the location page with the bean under "DEVICE_BEAN". The row is updated later
         * through the RESET_DEVICE_LOCATION subscription.
         */
        fun toLocationSettingActivity(
                context: Context,
                deviceBean: DeviceBean
        ) {
            val intent = Intent(context, RebindLocationActivity::class.java)
            intent.putExtra("DEVICE_BEAN", deviceBean as Serializable)
            context.startActivity(intent)
        }


    override fun onDestroy() {
        super.onDestroy()
        // Drops every RxBus subscription registered with this activity as subscriber, so no later
        // event calls findViewById on a destroyed screen.
        RxBus.getDefault().unregister(this)
    }

}
