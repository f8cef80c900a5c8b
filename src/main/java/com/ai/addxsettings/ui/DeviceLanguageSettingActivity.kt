package com.ai.addxsettings.ui

import android.widget.ArrayAdapter
import android.widget.ListView
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.PositionUtils
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R

/**
 * The language the device speaks its prompts in. A choice is sent to the device; once it took
 * it, the page closes with RESULT_LANGUAGE_CHANGED (the caller reads the cached config).
 */
class DeviceLanguageSettingActivity : BaseDeviceConfigActivity() {

    override fun getToolBarTitle(): String = getString(R.string.device_language)

    override fun getLayoutId(): Int = R.layout.activity_device_language

    override fun shouldLoadDeviceConfigOnCreate(): Boolean = false

    override fun initView() {
        super.initView()
        val list = findViewById<ListView>(R.id.lv_language)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            resources.getStringArray(R.array.device_language))
    }

    override fun addListeners() {
        val list = findViewById<ListView>(R.id.lv_language)
        list.setOnItemClickListener { _, _, position, _ ->
            val language = PositionUtils.LANGUAGES[position]
            if (language == config.deviceLanguage) {
                finish()
                return@setOnItemClickListener
            }
            deviceConfigViewModel.setDeviceConfig("KEY_LANGUAGE", UserConfigBean().apply {
                serialNumber = device.serialNumber
                deviceLanguage = language
            })
        }
        deviceConfigViewModel.setConfigLiveData.observe(this) {
            when (it.second) {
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
    }

    override fun updateUi() {
        findViewById<ListView>(R.id.lv_language)?.setItemChecked(PositionUtils.getPosition(config.deviceLanguage), true)
    }

    companion object {
        const val REQUEST_CODE = 1006
        const val RESULT_LANGUAGE_CHANGED = 1006
    }
}
