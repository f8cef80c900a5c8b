/*
 * Builds a device's video settings screen and keeps its rows in step with attribute updates sent
 * to the device. initView sorts the device's modifiable attributes into four command groups
 * (recording, anti-flicker, night vision, audio/video linkage), hands them to a VideoSettingsBatch
 * to render, then runs updateUi to set which rows are visible. Each choose dialog puts the picked
 * text in the row's tag and calls deviceConfigViewModel.updateAttributes. The observer set up in
 * addListeners receives the (key, state) result, and findKeyUpdateUI then commits that tag to the
 * row, rolls the row back, or refreshes visibility. The lateinit command fields are assigned only
 * in initView, so anything that reads them needs initView to have run first.
 */
package com.ai.addxsettings.ui

import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.TextView
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.AppConfigHolder
import com.ai.addxbase.DeviceCategoryUtils
import com.ai.addxbase.mvvm.RxViewModel.State
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.NotificationDialog
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.manager.AVLinkageCommand
import com.ai.addxsettings.manager.AmbientLightSensitivity
import com.ai.addxsettings.manager.AntiFlickerCommands
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.manager.ColorMode
import com.ai.addxsettings.manager.NightVisionCommands
import com.ai.addxsettings.manager.NightVisionSwitch
import com.ai.addxsettings.manager.RecordingCommand
import com.ai.addxsettings.manager.VideoAntiFlickerFrequency
import com.ai.addxsettings.manager.VideoAntiFlickerSwitch
import com.ai.addxsettings.manager.VideoResolution
import com.ai.addxsettings.manager.VideoSettingsBatch
import com.ai.addxsettings.manager.WhiteMode
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.addxsettings.utils.ViewUtils
import com.ai.settingcore.model.response.DeviceAttributesResponse.Modifiable
import com.blankj.rxbus.RxBus

class DeviceVideoSettingActivity : BaseDeviceConfigActivity() {
    /**
     * Holds the last value received on the RxBus "mCurrent" topic, starting at 0.
     * toSwitchEncodeActivity forwards it as an intent extra.
     */
    var mCurrent = 0
    /**
     * The four command groups are created in initView. findKeyUpdateUI and updateUi later fetch
     * rows from them either by key or by list position, always with a safe cast, so a missing row
     * comes back as null and is skipped.
     */
    private lateinit var recordingInfo: RecordingCommand
    private lateinit var antiInfo: AntiFlickerCommands
    private lateinit var mNightVisionCommands: NightVisionCommands
    private lateinit var avLinkageCommand: AVLinkageCommand

    override fun addListeners() {
        // The subscription is bound to this activity and overwrites mCurrent on every event.
        RxBus.getDefault().subscribe(this, "mCurrent", object : RxBus.Callback<Int?>() {
            override fun onEvent(integer: Int?) {
                mCurrent = integer!!
            }
        })
        // A null state is treated as ERROR. The second argument to findKeyUpdateUI is true only
        // for LOADING, so inside that method "updateFinished" marks the in-progress phase.
        // Example: SUCCESS calls it with (false, false), LOADING with (true, false), and ERROR or
        // NET_ERROR with (false, true) after a toast.
        deviceConfigViewModel.updateAttributesData.observe(this) { stringStatePair: Pair<String?, State?> ->
            when (stringStatePair.second ?: State.ERROR) {
                State.SUCCESS -> findKeyUpdateUI(stringStatePair.first, false, false)
                State.LOADING -> findKeyUpdateUI(stringStatePair.first, true, false)
                State.ERROR, State.NET_ERROR -> {
                    ToastUtils.showShort(R.string.open_fail_retry)
                    findKeyUpdateUI(stringStatePair.first, false, true)
                }

                else -> {}
            }
        }
    }

    override fun initView() {
        val setItemCommand = VideoSettingsBatch()
        recordingInfo = RecordingCommand()
        antiInfo = AntiFlickerCommands()
        mNightVisionCommands = NightVisionCommands()
        avLinkageCommand = AVLinkageCommand()
        // supportStarlightSensor is a nullable Boolean, so the starlight row is added only when it
        // is exactly true. A null value counts as unsupported.
        if (DeviceAttributes.INSTANCE.supportStarlightSensor == true) {
            mNightVisionCommands.setStarlightSensor("starLightSensor")
        }
        val modifiableAttributes = DeviceAttributes.INSTANCE.modifiableAttributes
        if (modifiableAttributes != null) {
            for (modifiable in modifiableAttributes) {
                // Each attribute name is routed to one setter, and unknown names are ignored. If
                // the list holds the same name twice, its setter runs twice.
                when (modifiable.name) {
                    "nightVisionSensitivity" -> {
                        mNightVisionCommands.setAmbientLightSensitivity(
                            modifiable,
                            "nightVisionSensitivity"
                        )
                    }

                    "nightVisionSwitch" -> {
                        mNightVisionCommands.setNightVisionSwitch(modifiable)
                    }

                    "videoAntiFlickerFrequency" -> {
                        antiInfo.setFlickerHZ(modifiable)
                    }

                    "nightVisionMode" -> {
                        // A single nightVisionMode attribute produces two rows: a WhiteMode row
                        // stored under AttributeTextHelper.INFRARED and a ColorMode row stored
                        // under AttributeTextHelper.WHITE. This happens only when white light is
                        // supported. findKeyUpdateUI and updateUi look the rows up with this same
                        // key pairing.
                        if (DeviceAttributes.INSTANCE.supportWhiteLight == true) {
                            mNightVisionCommands.setWhiteMode(modifiable, AttributeTextHelper.INFRARED)
                            mNightVisionCommands.setColorMode(modifiable, AttributeTextHelper.WHITE)
                        }
                    }

                    "videoAntiFlickerSwitch" -> {
                        antiInfo.setAntiFlicker(modifiable)
                    }

                    "videoResolution" -> {
                        recordingInfo.setRotateResolution(modifiable)
                    }

                    "liveStreamCodec" -> {
                        // The codec and flip setters take no Modifiable, so those rows do not
                        // depend on the attribute's options.
                        avLinkageCommand.setSwitchEncodeCommand()
                    }

                    "videoFlipSwitch" -> {
                        recordingInfo.setRotateVideo()
                    }

                    else -> {}
                }
            }
        }
        // All four groups are attached before execute(this) renders them. updateUi follows so that
        // dependent rows start hidden or shown according to the initial switch states.
        setItemCommand.setRecordingCommands(recordingInfo)
        setItemCommand.setAntiFlickerCommands(antiInfo)
        setItemCommand.setNightVisionCommands(mNightVisionCommands)
        setItemCommand.setAVLinkageCommands(avLinkageCommand)
        setItemCommand.execute(this)
        updateUi()
    }

    /**
     * Handles one attribute update phase per call. A key with no branch here does nothing. An
     * error value of null matches neither the error path nor the success path.
     */
    private fun findKeyUpdateUI(key: String?, updateFinished: Boolean, error: Boolean?) {
        // The state is 1 during LOADING and 2 once a result arrives. Only the nightVisionMode
        // branch passes it to setState.
        val state = if (updateFinished) {
            1
        } else {
            2
        }
        when (key) {
            "nightVisionSensitivity" -> {
                val settingItem = mNightVisionCommands.getItem(key)
                val sensitivityCommand = (settingItem as? AmbientLightSensitivity)
                // On success, the text the dialog stored in the tag becomes the visible
                // description. Example: picking "High" sets the tag to "High", and SUCCESS then
                // copies "High" into descText.
                if (error == false && sensitivityCommand != null) {
                    sensitivityCommand.item?.let { item -> item.descText = item.tag as String? }
                }
                // After an error the tag goes back to the visible text, so the same value can be
                // picked again.
                if (error == true) {
                    sensitivityCommand?.item?.let { item -> item.setTag(item.descText) }
                }
            }

            "nightVisionSwitch" -> {
                val settingItem = mNightVisionCommands.getItem(key)
                val nightVisionCommand = (settingItem as? NightVisionSwitch)
                // The spinner state is 1 while loading and 0 otherwise. On the result, an error
                // resets the switch and a success reruns updateUi so the night-vision-dependent
                // rows follow the new switch state.
                nightVisionCommand?.item?.setLoadingState(if (updateFinished) 1 else 0)
                if (!updateFinished) {
                    if (error == true) { // 更新失败
                        nightVisionCommand?.item?.reset()
                    } else {
                        updateUi()
                    }
                }
            }

            "videoAntiFlickerFrequency" -> {
                // The frequency row is read at index 1 of the anti-flicker commands. Only a
                // success copies the tag into descText, so an error leaves the old text showing.
                val command = antiInfo.getCommands().elementAtOrNull(1)
                val flickerFrequencyCommand = (command as? VideoAntiFlickerFrequency)
                if (error == false) {
                    flickerFrequencyCommand?.item?.let { item -> item.descText = item.tag as String? }
                }
            }

            "nightVisionMode" -> {
                // Both night vision mode rows are checked in turn. Only a row whose tag is Boolean
                // true is treated as the one that started the change. While loading it only gets
                // setState(1). When the result arrives it gets setState(2), the check marks are
                // set, and its tag is cleared to false so later calls skip it.
                val infraredItem =
                    (mNightVisionCommands.getItem(AttributeTextHelper.WHITE) as? ColorMode)
                val whiteLightItem =
                    mNightVisionCommands.getItem(AttributeTextHelper.INFRARED) as? WhiteMode
                var hasColorUpdate =
                    infraredItem?.item?.tag == true
                if (hasColorUpdate) {
                    infraredItem?.item?.setState(state)
                    if (!updateFinished) {
                        if (error == true) {
                            // For the ColorMode row, an error puts the check back on WhiteMode and
                            // a success keeps ColorMode checked. The WhiteMode branch below
                            // mirrors this.
                            checkWhite(infraredItem, whiteLightItem)
                        } else {
                            checkColor(infraredItem, whiteLightItem)
                        }
                        infraredItem?.item?.setTag(false)
                    }
                }
                hasColorUpdate = whiteLightItem?.item?.tag == true
                if (hasColorUpdate) {
                    whiteLightItem?.item?.setState(state)
                    if (!updateFinished) {
                        if (error == true) {
                            checkColor(infraredItem, whiteLightItem)
                        } else {
                            checkWhite(infraredItem, whiteLightItem)
                        }
                        whiteLightItem?.item?.setTag(false)
                    }
                }
            }

            "videoAntiFlickerSwitch" -> {
                // Works like the night vision switch branch: it shows loading, resets on error,
                // and on success calls updateUi, which shows or hides the frequency row.
                val item = (antiInfo.getCommands().elementAtOrNull(0) as? VideoAntiFlickerSwitch)
                item?.item?.setLoadingState(if (updateFinished) 1 else 0)
                if (!updateFinished) {
                    if (error == true) {
                        item?.item?.reset()
                    } else {
                        updateUi()
                    }
                }
            }

            "videoResolution" -> {
                // The resolution row is read at index 0 of the recording commands. On success its
                // pending tag becomes descText, and on error the text stays unchanged.
                val resection = recordingInfo.getCommands().elementAtOrNull(0) as? VideoResolution
                if (error == false) {
                    resection?.item?.let { item -> item.descText = item.tag as String? }
                }
            }
        }
    }

    /**
     * checkColor and checkWhite keep the two mode rows mutually exclusive: one row is checked and
     * the other unchecked.
     */
    private fun checkColor(infraredItem: ColorMode?, whiteItem: WhiteMode?) {
        infraredItem?.item?.setChecked(true)
        whiteItem?.item?.setChecked(false)
    }

    private fun checkWhite(infraredItem: ColorMode?, whiteItem: WhiteMode?) {
        whiteItem?.item?.setChecked(true)
        infraredItem?.item?.setChecked(false)
    }

    /**
     * Recomputes visibility from the current switch states. A missing switch row counts as off, so
     * its dependent rows are hidden.
     */
    override fun updateUi() {
        val item =
            (antiInfo.getCommands().elementAtOrNull(0) as? VideoAntiFlickerSwitch)
                ?.item
        val enableAntiFlicker = if (item == null) {
            false
        } else {
            item.isChecked
        }
        var setting =
            (antiInfo.getCommands().elementAtOrNull(1) as? VideoAntiFlickerFrequency)?.item
        // The frequency row is shown only while the anti-flicker switch is checked.
        if (setting != null) {
            if (enableAntiFlicker) {
                setting.visibility = View.VISIBLE
            } else {
                setting.visibility = View.GONE
            }
        }
        var enableNightVision = true
        setting = (mNightVisionCommands.getItem("nightVisionSwitch")
                as? NightVisionSwitch)?.item
        // When night vision is off, or its switch row is absent, the mode rows and the sensitivity
        // row are all hidden.
        if (setting == null || !setting.isChecked) {
            enableNightVision = false
        }
        var view =
            (mNightVisionCommands.getItem(AttributeTextHelper.WHITE) as? ColorMode)
                ?.itemLayout
        view?.visibility = if (enableNightVision) View.VISIBLE else View.GONE
        view = (mNightVisionCommands.getItem(AttributeTextHelper.INFRARED) as? WhiteMode)
            ?.itemLayout
        view?.visibility = if (enableNightVision) View.VISIBLE else View.GONE
        view = (mNightVisionCommands.getItem("nightVisionSensitivity")
                as? AmbientLightSensitivity)
            ?.item
        view?.visibility = if (enableNightVision) View.VISIBLE else View.GONE
        val baseGroupUI = ViewUtils.getBaseGroupUI(this)
        if (baseGroupUI != null) {
            // The description view is the TextView tagged with the string "true" inside the base
            // group. It is made visible first and then adjusted below.
            val descView = baseGroupUI.findViewWithTag<TextView>("true")
            if (descView != null) {
                descView.visibility = View.VISIBLE
                // With white light, the description is hidden while night vision is on and shows
                // the off text otherwise. Without white light, it shows either the on text or the
                // off text.
                if (DeviceAttributes.INSTANCE.supportWhiteLight == true) {
                    if (enableNightVision) {
                        descView.visibility = View.GONE
                    } else {
                        descView.text = getNightVisionStatus(R.string.night_vision_off_descr)
                    }
                } else {
                    if (enableNightVision) {
                        descView.text = getNightVisionStatus(R.string.night_vision_on_descr)
                    } else {
                        descView.text = getNightVisionStatus(R.string.night_vision_off_descr)
                    }
                }
            }
        }
    }

    /**
     * Resolves the string resource and fills it in with the device's category, taken from
     * modelCategory.
     */
    private fun getNightVisionStatus(resId: Int): CharSequence {
        return AppConfigHolder.resConfig(resId)
            .configWith(DeviceCategoryUtils.getDeviceCategray(DeviceAttributes.INSTANCE.modelCategory))
    }

    /**
     * Dialog labels are built from each option's string form. A click sends the raw option at the
     * clicked position, not the label. Example: with options [1, 2], choosing position 1 sends 2
     * and stores that option's label in the tag.
     */
    fun showAmbientLightSensitivityDialog(modifiable: Modifiable) {
        val options = ArrayList<String>()
        val modifies: List<Any>? = modifiable.options
        if (modifies != null) {
            for (option in modifies) {
                options.add(
                    AttributeTextHelper.getTextByOption(
                        activity,
                        modifiable.name,
                        option.toString()
                    )
                )
            }
        }
        val builder = CommonBottomDialog.Builder(this)
        builder.displayedValues(options.toTypedArray())
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {
                    val settingItem =
                        mNightVisionCommands.getItem(modifiable.name)
                    val command =
                        (settingItem as? AmbientLightSensitivity)
                    val tag = command?.item?.tag
                    // A repeat choice is detected against the tag, not descText. After an error
                    // the tag is set back to descText, so picking the current value again stays a
                    // no-op.
                    if (value == tag) {
                        return  //重复选择
                    }
                    val sensitivityCommand =
                        (mNightVisionCommands.getItem(modifiable.name)
                                as? AmbientLightSensitivity)
                    // The tag is set before the request so that the SUCCESS handler can copy it
                    // into descText.
                    sensitivityCommand?.item?.setTag(value)
                    deviceConfigViewModel.updateAttributes(
                        modifiable.name,
                        modifiable.options?.get(position)
                    )
                }
            }).show()
    }

    /**
     * A repeat choice is detected against the current descText. Unlike the other two dialogs, this
     * one sends the displayed label string as the new value rather than the raw option.
     */
    fun showChooseAntiFlickerDialog(modifiable: Modifiable) {
        val options = ArrayList<String>()
        val modifies: List<Any>? = modifiable.options
        if (modifies != null) {
            for (option in modifies) {
                options.add(
                    AttributeTextHelper.getTextByOption(
                        activity,
                        modifiable.name,
                        option.toString()
                    )
                )
            }
        }
        val builder = CommonBottomDialog.Builder(this)
        builder.displayedValues(options.toTypedArray())
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {
                    if (value == (antiInfo.getCommands()
                            .elementAtOrNull(1) as? VideoAntiFlickerFrequency)?.item?.descText
                    ) {
                        return
                    }
                    val command =
                        (antiInfo.getCommands().elementAtOrNull(1) as? VideoAntiFlickerFrequency)
                    command?.item?.setTag(value)
                    deviceConfigViewModel.updateAttributes(
                        modifiable.name, value
                    )
                }
            }).show()
    }

    /**
     * Labels are built with this activity as the context. A click sends the raw option at the
     * clicked position, and descText is updated only when SUCCESS arrives for "videoResolution".
     */
    fun showChooseResolutionDialog(modifiable: Modifiable) {
        val options = ArrayList<String>()
        val modifies: List<Any>? = modifiable.options
        if (modifies != null) {
            for (option in modifies) {
                options.add(
                    AttributeTextHelper.getTextByOption(
                        this,
                        modifiable.name,
                        option.toString()
                    )
                )
            }
        }
        val builder = CommonBottomDialog.Builder(this)
        builder.displayedValues(options.toTypedArray())
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {
                    if (value == (recordingInfo.getCommands()
                            .elementAtOrNull(0) as? VideoResolution)?.item?.descText
                    ) {
                        return
                    }
                    val command =
                        (recordingInfo.getCommands().elementAtOrNull(0) as? VideoResolution)
                    command?.item?.setTag(value)
                    deviceConfigViewModel.updateAttributes(
                        modifiable.name,
                        modifiable.options?.get(position)
                    )
                }
            }).show()
    }

    /**
     * Shows an information dialog with a single close button. The click listener is attached after
     * show() and only dismisses the dialog.
     */
    fun showStarLightSensorDialog() {
        val dialog = NotificationDialog(context)
        dialog.setTitleText(R.string.starlight_sensor_title)
        dialog.setMessage(R.string.starlight_sensor_descr)
        dialog.setBtnText(R.string.close_btn)
        dialog.show()
        dialog.setOnButtonClickedListener { v: View -> this.dismissOnClick(dialog, v) }
    }

    private fun dismissOnClick(dialog: NotificationDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Passes the device and the current mCurrent value to SwitchEncodeActivity under the
     * "DEVICE_BEAN" and "mCurrent" keys.
     */
    fun toSwitchEncodeActivity(context: Context, device: DeviceBean?) {
        val intent = Intent(context, SwitchEncodeActivity::class.java)
        intent.putExtra("DEVICE_BEAN", device)
        intent.putExtra("mCurrent", mCurrent)
        context.startActivity(intent)
    }

    override fun getToolBarTitle(): String {
        return getString(R.string.video_settings)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_setting
    }
}
