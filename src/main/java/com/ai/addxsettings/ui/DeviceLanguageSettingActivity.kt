/*
 * Offers the device's prompt languages as a single-choice list built from one of two sources: the
 * voiceLanguage attribute's options when the cached attributes belong to this device, otherwise
 * the fixed PositionUtils list with labels from a string array. A tap sends the choice either
 * through the attribute or as a KEY_LANGUAGE config, and both answers are handled by onSent.
 */
package com.ai.addxsettings.ui

import android.widget.ArrayAdapter
import android.widget.ListView
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.PositionUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.AttributeTextHelper
import com.ai.addxsettings.utils.DeviceAttributes

/**
 * The language the device speaks its prompts in. A choice is sent to the device; once it took
 * it, the page closes with RESULT_LANGUAGE_CHANGED (the caller reads the cached config, or the
 * attribute of a camera that has voiceLanguage: its choice goes through the attribute, among its
 * options).
 */
class DeviceLanguageSettingActivity : BaseDeviceConfigActivity() {

    /**
     * Null when the attribute is absent or the cached attributes belong to another device; a null
     * here switches the labels, the tap handling and the checked row to the config path.
     */
    private val attribute by lazy {
        DeviceAttributes.INSTANCE.modifiableAttributes?.firstOrNull { it.name == "voiceLanguage" }
            ?.takeIf { DeviceAttributes.INSTANCE.getSerialNumber() == device.serialNumber }
    }

    /** The languages offered, in the list's order. */
    private val languages by lazy { attribute?.options?.map { it.toString() } ?: PositionUtils.LANGUAGES.toList() }

    override fun getToolBarTitle(): String = getString(R.string.device_language)

    override fun getLayoutId(): Int = R.layout.activity_device_language

    override fun shouldLoadDeviceConfigOnCreate(): Boolean = false

    override fun initView() {
        super.initView()
        val list = findViewById<ListView>(R.id.lv_language)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // Labels must line up with languages by position, since a tap indexes languages; so the
        // string array has to follow the order of PositionUtils.LANGUAGES.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            attribute?.let { languages.map { AttributeTextHelper.getTextByOption(this, "voiceLanguage", it) } }
                ?: resources.getStringArray(R.array.device_language).toList())
    }

    override fun addListeners() {
        val list = findViewById<ListView>(R.id.lv_language)
        list.setOnItemClickListener { _, _, position, _ ->
            val language = languages[position]
            // Tapping the language that is already set closes the page without sending anything or
            // setting a result.
            if (language == (attribute?.value?.toString() ?: config.deviceLanguage)) {
                finish()
                return@setOnItemClickListener
            }
            if (attribute != null) {
                deviceConfigViewModel.updateAttributes("voiceLanguage", language)
                return@setOnItemClickListener
            }
            deviceConfigViewModel.setDeviceConfig("KEY_LANGUAGE", UserConfigBean().apply {
                serialNumber = device.serialNumber
                deviceLanguage = language
            })
        }
        // Each send path reports on its own live data; the second part of the pair is the send
        // state.
        deviceConfigViewModel.setConfigLiveData.observe(this) { onSent(it.second) }
        deviceConfigViewModel.updateAttributesData.observe(this) { onSent(it.second) }
    }

    /**
     * Any state other than LOADING or SUCCESS, null included, clears the dialog and shows a retry
     * toast, leaving the page open.
     */
    private fun onSent(state: RxViewModel.State?) {
        when (state) {
            RxViewModel.State.LOADING -> showLoadingDialog()
            RxViewModel.State.SUCCESS -> {
                dismissLoadingDialog()
                setResult(RESULT_LANGUAGE_CHANGED)
                finish()
            }
            else -> {
                dismissLoadingDialog()
                ToastUtils.showShort(R.string.open_fail_retry)
            }
        }
    }

    override fun updateUi() {
        // With attribute options [en, de] and value de, row 1 is checked; without the attribute,
        // PositionUtils maps the config's language to its row.
        findViewById<ListView>(R.id.lv_language)?.setItemChecked(attribute?.let { languages.indexOf(it.value.toString()) }
            ?: PositionUtils.getPosition(config.deviceLanguage), true)
    }

    companion object {
        const val REQUEST_CODE = 1006
        const val RESULT_LANGUAGE_CHANGED = 1006
    }
}
