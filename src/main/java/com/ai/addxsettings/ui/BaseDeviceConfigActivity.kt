/*
 * Base screen for device settings that shows cached settings first and then refreshes them from
 * the network. Before the content view is set, it reads the device from the intent and loads that
 * device's cached config; onCreate renders it, then optionally fetches fresh config and re-renders
 * from the cache on success. The device is kept alive from onStart to onStop, when it is put to
 * sleep and the config view model is cleared. A single lazily created loading dialog is shared by
 * every loading step.
 */
package com.ai.addxsettings.ui

import android.os.Bundle
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.KeepAliveViewModel
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxsettings.manager.DeviceSettingHelper
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.LoadingDialog

/**
 * 设备配置页面基类
 */
abstract class BaseDeviceConfigActivity : BaseToolBarActivity() {


    open val deviceConfigViewModel by lazy {
        ViewModelHelper.get(DeviceConfigViewModel::class.java, this)
    }
    protected open val keepAliveViewModel by lazy {
        ViewModelHelper.get(KeepAliveViewModel::class.java, this)
    }

    /**
     * Reads device when first accessed, so it must not be touched before doBeforeSetContentView
     * has assigned device.
     */
    protected open val deviceSettingHelper by lazy {
        DeviceSettingHelper(device, this, deviceConfigViewModel)
    }


    open fun shouldLoadDeviceConfigOnCreate(): Boolean {
        return true
    }

    override fun doBeforeSetContentView(savedInstanceState: Bundle?) {
        super.doBeforeSetContentView(savedInstanceState)
        // A missing or null extra falls back to an empty DeviceBean, so later lookups use that
        // bean's default serial number.
        device = intent.getSerializableExtra("DEVICE_BEAN") as DeviceBean? ?: DeviceBean()
        config = getCacheConfig()
    }

    /**
     * Lateinit: reading it before doBeforeSetContentView runs throws an exception.
     */
    open lateinit var device: DeviceBean

    open lateinit var config: UserConfigBean




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 先更新UI
        updateUi()
        // 判断是否需要加载设备配置
        if (shouldLoadDeviceConfigOnCreate()) {
            // 加载设备配置并更新UI
            loadDeviceConfigAndUpdateUI()
        }
    }

    override fun onStart() {
        super.onStart()
        keepAliveViewModel.keepAliveForSetting(TAG, device)
    }

    /**
     * 加载设备配置并更新UI
     */
    open fun loadDeviceConfigAndUpdateUI() {
        showLoadingDialog()
        deviceConfigViewModel.fetchDeviceConfig(TAG, device.serialNumber)
        // 观察配置拉取结果
        deviceConfigViewModel.fetchConfigLiveData.observe(this) {
            // A null state is treated as ERROR, so the dialog is dismissed rather than left
            // spinning.
            when (it.second ?: RxViewModel.State.ERROR) {
                RxViewModel.State.LOADING -> showLoadingDialog()
                RxViewModel.State.NET_ERROR, RxViewModel.State.ERROR -> dismissLoadingDialog()
                RxViewModel.State.SUCCESS -> {
                    dismissLoadingDialog()
                    // 重新获取缓存配置并更新UI
                    config = getCacheConfig()
                    updateUi()
                }
                else -> {
                }
            }
        }
    }


    /**
     * 更新UI
     */
    protected abstract fun updateUi()

    fun getCacheConfig(): UserConfigBean {
        return DeviceConfigHelp.getCacheConfig(device.serialNumber)
    }

    fun getCacheConfigOrNull(): UserConfigBean? {
        return DeviceConfigHelp.getCacheConfigOrNull(device.serialNumber)
    }

    ///////////////////////////////////////////////////////////////////////////
    ///加载进度条
    ///////////////////////////////////////////////////////////////////////////
    protected var loadingDialog: LoadingDialog? = null

    override fun showLoadingDialog() {
        // The dialog is created once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.show()
    }

    override fun dismissLoadingDialog() {
        // Dismisses only a dialog that exists and is showing, so calling it with no dialog does
        // nothing.
        loadingDialog?.takeIf { it.isShowing }?.run {
            dismiss()
        }
    }

    override fun onStop() {
        // Pairs with keepAliveForSetting in onStart, and runs before super.onStop.
        keepAliveViewModel.sleepDevice(TAG, device)
        deviceConfigViewModel.onCleared()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
    }

    fun statisticSwitch(key: String, check: Boolean) {

    }

    fun statisticValue(key: String, value: String) {

    }
}
