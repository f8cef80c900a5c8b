/*
 * Shows a pan-tilt calibration screen inside DeviceSettingActivity and drives one calibration list
 * item from state that a shared DeviceConfigViewModel publishes. When the view is created, it
 * builds a CalibrationCommands list and attaches it to a DeviceRotateCalibrationCommand, which
 * runs against the host activity. Depending on DeviceAttributes.INSTANCE.isCalibration, it then
 * either requests a calibration or issues a rotate. Later states arrive through
 * getMRotateCalibrationData, and updateUI redraws the first command's item as either startable or
 * in progress. Both back paths call refreshing on the host, so the host must be a
 * DeviceSettingActivity.
 */
package com.ai.addxsettings.ui.fragment

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.belvovia.common.utils.ViewModelUtils
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.CalibrationCommands
import com.ai.addxsettings.manager.CalibrationListItem
import com.ai.addxsettings.manager.DeviceRotateCalibrationCommand
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.utils.DeviceAttributes
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar

class RotateCalibrationFragment : SwipeDismissFragment(), LifecycleOwner, ViewModelStoreOwner,
    HasDefaultViewModelProviderFactory {

    /**
     * Assigned in onViewCreated from ViewModelUtils.getGlobal with the Application instance, so
     * reading it earlier throws.
     */
    lateinit var mDeviceConfigViewModel: DeviceConfigViewModel

    private lateinit var mCalibrationCommands: CalibrationCommands
    private lateinit var mRotateCalibrationCommand: DeviceRotateCalibrationCommand
    /**
     * Set only if activity was non-null during onViewCreated; the start click listener in updateUI
     * reads it.
     */
    private lateinit var mActivity: Activity


    override fun getLayoutId(): Int {
        return R.layout.activity_device_base_info
    }


    override fun onBackPressed(): Boolean {
        (activity as DeviceSettingActivity).refreshing()
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDeviceConfigViewModel = ViewModelUtils.getGlobal(
            MyApp.getInstance() as Application,
            DeviceConfigViewModel::class.java
        )
        val toolBar = view.findViewById<MyToolBar>(R.id.my_tool_bar)
        toolBar.setTitle(R.string.set_pan_tilt_settings)
            .setOnLeftClickListener(::onToolbarBackClick)
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setBackgroundColor(Color.WHITE)


        // The order matters: fill the command list, attach it to the rotate command, then execute
        // against the activity.
        mRotateCalibrationCommand =
            DeviceRotateCalibrationCommand()
        mCalibrationCommands =
            CalibrationCommands()
        mCalibrationCommands.setCalibration()
        mRotateCalibrationCommand.setCalibrationCommands(mCalibrationCommands)
        activity?.apply {
            mRotateCalibrationCommand.execute(this)
            mActivity = this
        }
        // If a serial number exists, an uncalibrated device gets rotateCalibration(serial, false,
        // true). A calibrated device instead gets rotate(serial) and immediately shows the
        // in-progress state. With a null serial, no request is sent.
        if (!DeviceAttributes.INSTANCE.isCalibration) {
            // 需要校准
            resetCalibrationViews()
            DeviceAttributes.INSTANCE.getSerialNumber()?.let {
                mDeviceConfigViewModel.rotateCalibration(it,false,true)
            }
        } else {
            // 已经校准
            DeviceAttributes.INSTANCE.getSerialNumber()?.let {
                mDeviceConfigViewModel.rotate(it)
            }
            updateUI(false)
        }

        // Bound to viewLifecycleOwner so updates stop with the view; only the Boolean first value
        // of each pair is used.
        mDeviceConfigViewModel.getMRotateCalibrationData().observe(viewLifecycleOwner, this::observeCalibrationState)

    }

    private fun observeCalibrationState(stringStatePair: Pair<Boolean, *>) {
        val key = stringStatePair.first
        updateUI(key)
    }

    /**
     * Only element 0 is touched; an empty list or a non-CalibrationListItem leaves the view
     * unchanged. A true key gives a green title, start text, loading state 0 and a click that
     * re-executes the item. A false key gives grey text, in-progress text and loading state 1.
     */
    fun updateUI(key: Boolean) {
        resetItemViews()
        val item = mCalibrationCommands.getCommands().elementAtOrNull(0)
        val myItem = item as? CalibrationListItem
        myItem?.getItem()?.visibility = View.VISIBLE
        if (key) {
            myItem?.getItem()?.apply {
                titleView?.setBackgroundResource(R.drawable.a4x_shape_rect_green_circle)
                titleView?.setTextColor(Color.WHITE)
                setDescText(getString(R.string.calibrate_start))
                setLoadingState(0)
                setOnClickListener {
                    // 执行点击事件
                    myItem?.execute(mActivity)
                }
            }

        } else {
            myItem?.getItem()?.apply {
                titleView?.background = null
                titleView?.setTextColor(Color.GRAY)
                setDescText(getString(R.string.calibrate_in_progress))
                setLoadingState(1)
                titleView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Dismisses the fragment first, then asks the host activity to refresh.
     */
    private fun onToolbarBackClick(view: View) {
        this.onDismiss()
        (activity as DeviceSettingActivity).refreshing()
    }

    private fun resetItemViews() {

    }

    private fun resetCalibrationViews() {

    }
}
