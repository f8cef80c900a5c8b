/*
 * Shows and edits a camera device's light settings: white-light flash, night vision, night
 * sensitivity, night mode and the record indicator lamp. initView gives each setting row a key
 * string as its tag. Each setter builds a UserConfigBean holding the serial number and one or two
 * changed fields, then sends it through deviceConfigViewModel.setDeviceConfig under that row's
 * tag. The setConfigLiveData observer uses the returned key to find the row by tag again, switches
 * its loading state, and redraws everything through updateUi. Because updateUi sets every switch
 * and description from config, the sensitivity and mode setters read the row's displayed text back
 * to choose the value to send.
 */
package com.ai.addxsettings.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R

/**
 * Implements OnCheckedChangeListener so one callback, onCheckedChanged, handles all three switch
 * rows and sorts them out by view id.
 */
class LightManageActivity: BaseDeviceConfigActivity(), CompoundButton.OnCheckedChangeListener {
    override fun getToolBarTitle(): String =getString(R.string.light_setting)

    override fun getLayoutId(): Int= R.layout.activity_light_manage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // These tag strings are used twice: as the key passed to setDeviceConfig, and as the
        // lookup value in showLoadingWithKey. The two uses must stay identical.
        findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).tag = "KEY_NIGHT_SENSITIVITY"
        findViewById<CommonSettingItemView>(R.id.switch_night_version).tag = "KEY_NEED_NIGHT_VISION"
        findViewById<CommonSettingItemView>(R.id.config_night_mode).tag = "KEY_NIGHT_MODE"
        findViewById<CommonSettingItemView>(R.id.item_flash_state).tag = "KEY_FLASH_ENABLE"
        //判断是否为支持框灯设备
        if (!device.isSupportLight) {
            // On devices without light support, the flash container, the flash switch row and its
            // tip text are all hidden.
            findViewById<LinearLayout>(R.id.ll_flash_container).visibility= View.GONE
            findViewById<CommonSettingItemView>(R.id.item_flash_state).visibility= View.GONE
            findViewById<TextView>(R.id.tv_white_flash).visibility= View.GONE
        }
        // Only replaces the tip text when the device supports light, so unsupported devices keep
        // the hidden view's layout text.
        setFlashTvIfSupport()
        findViewById<CommonSettingItemView>(R.id.record_Indicate_light).tag="KEY_RECORD_LIGHT_SET"
        super.initView()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reads the switch after the user has toggled it, so recLamp carries the new state: 1 when
     * checked, 0 when not.
     */
    private fun toRequestRecordLightSetting(){
        val userConfigBean = UserConfigBean().apply {
            serialNumber=device.serialNumber
            recLamp=  if (findViewById<CommonSettingItemView>(R.id.record_Indicate_light).isSwitchCheck) 1 else 0
        }
        deviceConfigViewModel.setDeviceConfig(
            findViewById<CommonSettingItemView>(R.id.record_Indicate_light).tag as String,
            userConfigBean)
    }
    private fun setFlashTvIfSupport() {
        if (!device.isSupportLight)
            return
        findViewById<TextView>(R.id.tv_white_flash).setText(R.string.camera_white_tips)
    }

    /**
     * Searches the views under R.id.container for the row whose tag equals key. Loading state 1
     * shows the spinner and 0 hides it.
     */
    private fun showLoadingWithKey(key: String, isShow: Boolean) {
        val v =
            findViewById<View>(R.id.container).findViewWithTag<CommonSettingItemView>(key)
        v.setLoadingState(if (isShow) 1 else 0)
    }
    override fun addListeners() {
        super.addListeners()
        // Opens motion detection with request code 100. onActivityResult reloads the config for
        // that code whatever the result code is.
        findViewById<CommonSettingItemView>(R.id.cc_to_star_motion).setOnClickListener {
            startActivityForResult(
                Intent(this, MotionDetectionActivity::class.java)
                    .putExtra("DEVICE_BEAN", device)
                ,100)
        }
        findViewById<CommonSettingItemView>(R.id.record_Indicate_light).setOnCheckedChangeListener(this)
        findViewById<CommonSettingItemView>(R.id.item_flash_state).setOnCheckedChangeListener(this)
        findViewById<CommonSettingItemView>(R.id.switch_night_version).setOnCheckedChangeListener(this)
        findViewById<CommonSettingItemView>(R.id.config_night_mode).setOnClickListener(NightModeClickListener(this))
        findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).setOnClickListener(SensitivityClickListener(this))
        // Each emission pairs a row key with a request state. A null state is ignored.
        deviceConfigViewModel.setConfigLiveData.observe(this, {
            val state = it.second
            val key = it.first
            LogUtils.d(TAG, "setConfigLiveData========key:$key===state:$state")
            state?.let { it1 ->
                when (it1) {
                    RxViewModel.State.LOADING -> {
                        showLoadingWithKey(key, true)
                    }
                    RxViewModel.State.NET_ERROR,
                    RxViewModel.State.ERROR -> {
                        // On failure the UI is redrawn from the unchanged config, so a switch the
                        // user flipped goes back to its last stored value.
                        ToastUtils.showShort(R.string.network_error)
                        showLoadingWithKey(key, false)
                        updateUi()
                    }
                    RxViewModel.State.SUCCESS -> {
                        // Reads config from getCacheConfig before redrawing, so updateUi shows the
                        // data read after the request succeeded.
                        config = getCacheConfig()
                        showLoadingWithKey(key, false)
                        updateUi()
                    }
                }
            }
        })
    }
    /**
     * True only when the device is online and also not asleep.
     */
    fun isEnabled(): Boolean {
        return device.isDeviceOnLine && !device.isDeviceSleep
    }
    override fun updateUi() {
        // With no config yet, nothing is drawn and every row keeps its layout defaults.
        if (config==null)
            return
        //设置白光闪烁
        findViewById<CommonSettingItemView>(R.id.item_flash_state).apply {
            // This value can be overridden further down: when motion detection is off, the flash
            // switch is forced off.
            isSwitchCheck = DeviceConfigHelp.isWhiteFlashOpen(config)
        }
        //夜视
        onNightVersionSwitcherChanged(DeviceConfigHelp.isNightVersionOpen(config))
        //设置夜视灵敏度
        findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).descText=getSensitivityStr()
        //设置夜视模式
        findViewById<CommonSettingItemView>(R.id.config_night_mode).apply {
            // 页面夜晚模式
            descText = getString(if (DeviceConfigHelp.isNightVersionOpen(config?.nightVisionMode)) R.string.night_mode_white else R.string.night_mode_red)
        }
        //设置录像指示灯
        if (device.isSupportRecLamp){
            findViewById<CommonSettingItemView>(R.id.record_Indicate_light).visibility = View.VISIBLE
            findViewById<TextView>(R.id.record_Indicate_light_tip).visibility = View.VISIBLE
            // The description follows the record lamp state: the open_led text when it is on,
            // close_led otherwise.
            findViewById<CommonSettingItemView>(R.id.record_Indicate_light).setDescText(if (config != null && DeviceConfigHelp.isRecordIndicateLightOpen(config)) R.string.open_led else R.string.close_led)
        }else{
            findViewById<CommonSettingItemView>(R.id.record_Indicate_light).visibility = View.GONE
            findViewById<TextView>(R.id.record_Indicate_light_tip).visibility = View.GONE
        }
        LogUtils.d(TAG,"isRecordIndicateLightOpen====："+DeviceConfigHelp.isRecordIndicateLightOpen(config))
        findViewById<CommonSettingItemView>(R.id.record_Indicate_light).apply {
            // The switch state is set even when the row is hidden because the device lacks a
            // record lamp.
            isSwitchCheck = DeviceConfigHelp.isRecordIndicateLightOpen(config)
        }

        //设置框灯状态,是依靠移动侦测的
        if (DeviceConfigHelp.isMotionDetectionOpen(config)) {
            findViewById<CommonSettingItemView>(R.id.item_flash_state).apply {
                setItemEnable(true)
            }
            findViewById<CommonSettingItemView>(R.id.cc_to_star_motion).visibility = View.GONE
            findViewById<View>(R.id.cc_to_start_sport_split).visibility = View.GONE
        } else {
            findViewById<CommonSettingItemView>(R.id.item_flash_state).apply {
                // With motion detection off, the flash row is disabled and given
                // DisabledFlashClickListener, and the link to the motion detection screen is shown
                // instead.
                setItemEnable(false,  DisabledFlashClickListener())
                isSwitchCheck=false
            }
            findViewById<CommonSettingItemView>(R.id.cc_to_star_motion).visibility = View.VISIBLE
            findViewById<View>(R.id.cc_to_start_sport_split).visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            100->{
                // Requests with code 100 come back from MotionDetectionActivity, whose changes may
                // affect whether the flash row is enabled.
                config=getCacheConfig()
                updateUi()
            }
        }
    }


    /**
     * Updates only the UI. When on, the sensitivity row is shown, plus the night mode row if the
     * device supports light. When off, both rows are hidden.
     */
    private fun onNightVersionSwitcherChanged(isChecked: Boolean) {
        findViewById<CommonSettingItemView>(R.id.switch_night_version).setSwitchCheck(isChecked)
        if (isChecked) {
            findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).visibility=View.VISIBLE
            if (device.isSupportLight)
                findViewById<CommonSettingItemView>(R.id.config_night_mode).visibility=View.VISIBLE
            else
                findViewById<CommonSettingItemView>(R.id.config_night_mode).visibility=View.GONE
        } else {
            findViewById<CommonSettingItemView>(R.id.config_night_mode).visibility=View.GONE
            findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).visibility=View.GONE
        }
    }

    private fun getSensitivityStr(): String? {
        return getSensitivityByLevel(config?.let { it.nightThresholdLevel })
    }

    /**
     * Maps 1 to low, 2 to medium and 3 to high. A null level or any other number shows medium, so
     * a level of 5 displays as medium.
     */
    private fun getSensitivityByLevel(nightThresholdLevel: Int?): String? {
        nightThresholdLevel?: return getString(R.string.medium)
        return when (nightThresholdLevel) {
            1 -> getString(R.string.low)  // 低灵敏
            2 -> getString(R.string.medium)  // 中灵敏
            3 -> getString(R.string.high)  // 高灵敏
            else -> getString(R.string.medium)
        }
    }

    /**
     * Sends whiteLightScintillation as 1 or 0 from the flash switch's current state, under the
     * row's key.
     */
    private fun setFlashEnable() {
        val body = UserConfigBean().apply {
            this.serialNumber = device.serialNumber
            whiteLightScintillation = if (findViewById<CommonSettingItemView>(R.id.item_flash_state).isSwitchCheck) 1 else 0
        }
        deviceConfigViewModel.setDeviceConfig(findViewById<CommonSettingItemView>(R.id.item_flash_state).tag as String, body)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The row is found through the switch's grandparent view, so this depends on each switch
        // sitting two levels inside its CommonSettingItemView.
        when ((buttonView.parent.parent as View).id) {
            R.id.item_flash_state -> {
                // If the flash row is disabled, a toggle is undone right away and nothing is sent.
                if (!findViewById<CommonSettingItemView>(R.id.item_flash_state).getItemEnable()) {
                    findViewById<CommonSettingItemView>(R.id.item_flash_state).isSwitchCheck = false
                    return
                }
                // isPressed is true only for a user's touch. Switch changes made by updateUi
                // through isSwitchCheck also reach this listener, but they send no request.
                if (buttonView.isPressed) {
                    setFlashEnable()
                }
            }
            R.id.record_Indicate_light ->{
                if (buttonView.isPressed) {
                    toRequestRecordLightSetting()
                }
            }
            else -> {
                // The only other row registered with this listener is switch_night_version, so
                // this branch handles night vision.
                if (buttonView.isPressed) {
                    onNightVersionSwitcherChanged(isChecked)
                    setNightEnable()
                    // Records the new night vision state under the statistic name device_night.
                    statisticSwitch("device_night", isChecked)
                }
            }
        }
    }

    /**
     * The level comes from the row's current description text: the high string gives 3, the low
     * string gives 1, and anything else gives 2. The description must therefore be updated before
     * this is called.
     */
    internal fun setNightSensitivity() {
        val body = UserConfigBean().apply {
            this.serialNumber = device.serialNumber
            val curNightSensitivity = findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).descText
            if (curNightSensitivity == getString(R.string.high)) {
                nightThresholdLevel = 3  // 高灵敏
            } else if (curNightSensitivity == getString(R.string.low)) {
                nightThresholdLevel = 1  // 低灵敏
            } else {
                nightThresholdLevel = 2  // 中灵敏
            }
        }
        deviceConfigViewModel.setDeviceConfig(findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).tag as String, body)
    }

    /**
     * Sends the night vision flag along with the currently displayed sensitivity level, using the
     * same text-to-level mapping as setNightSensitivity, under the night vision switch's key.
     */
    private fun setNightEnable() {
        val body = UserConfigBean().apply {
            this.serialNumber = device.serialNumber
            this.needNightVision= if (findViewById<CommonSettingItemView>(R.id.switch_night_version).isSwitchCheck) 1 else 0
            val curNightSensitivity = findViewById<CommonSettingItemView>(R.id.rl_night_version_duration).descText
            if (curNightSensitivity == getString(R.string.high)) {
                nightThresholdLevel = 3  // 高灵敏
            } else if (curNightSensitivity == getString(R.string.low)) {
                nightThresholdLevel = 1  // 低灵敏
            } else {
                nightThresholdLevel = 2  // 中灵敏
            }
        }
        deviceConfigViewModel.setDeviceConfig(findViewById<CommonSettingItemView>(R.id.switch_night_version).tag as String, body)
    }

    internal fun setNightMode() {
        val body = UserConfigBean().apply {
            this.serialNumber = device.serialNumber
            // 红外夜视模式传0，白光夜视模式传1
          nightVisionMode = if (getString(R.string.night_mode_red) != findViewById<CommonSettingItemView>(R.id.config_night_mode).descText) 1 else 0
        }
        deviceConfigViewModel.setDeviceConfig(findViewById<CommonSettingItemView>(R.id.config_night_mode).tag as String, body)
    }
}
