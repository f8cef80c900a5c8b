/*
 * Shows whether several system permissions are granted, one SettingItemView row per permission,
 * and opens system settings when a row is tapped. loadPermissionUi does the check for one row and
 * writes an allowed or not-allowed description into it. onResume reloads the location, mic, camera
 * and notification rows each time the screen returns to the foreground, and the storage row below
 * Android 10, so changes made in system settings appear here. onActivityResult reloads only the
 * notification row, when the request code is 1002.
 */
package com.ai.guard.vicohome.modules.mine

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.belvovia.common.permission.PermissionGrants
import com.belvovia.common.utils.Logger
import com.ai.a4xstandarddesign.SettingItemView
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.permission.PermissionNavigator
import com.uniview.app.smb.phone.uniarchlife.R

class PermissionManagerActivity : BaseToolBarActivity() {

    override fun getToolBarTitle(): String {
        return getString(R.string.system_permission_center_title)
    }

    enum class PERMISSION_TYPE {
        LOCATION,
        STOREGE,
        MIC,
        PHONE_CALL,
        BLUETOOTH,
        CAMERA,
        NOTIFICATION
    }

    /**
     * Picks the check by type: notification uses PermissionNavigator.isNotificationEnabled and the
     * other handled types use PermissionGrants. The result selects which of two strings becomes
     * the row's description text.
     */
    fun loadPermissionUi(view: SettingItemView, type: PERMISSION_TYPE) {
        // Starts as false, so a type with no branch below, such as PHONE_CALL, takes the empty
        // else and is shown as not allowed.
        var isGranted=false
        when(type){
            PERMISSION_TYPE.LOCATION -> {
                isGranted = PermissionGrants.isPermissionsLocationGranted(this)
            }
            PERMISSION_TYPE.STOREGE -> {
                isGranted = PermissionGrants.isPermissionsStorgeGranted(this)
            }
            PERMISSION_TYPE.MIC -> {
                isGranted = PermissionGrants.isPermissionsMicGranted(this)
            }
            PERMISSION_TYPE.CAMERA -> {
                isGranted = PermissionGrants.isPermissionsCameraGranted(this)
            }
            PERMISSION_TYPE.BLUETOOTH -> {
                isGranted = PermissionGrants.isPermissionsBluetoothGranted(this)
            }
            PERMISSION_TYPE.NOTIFICATION -> {
                isGranted = PermissionNavigator.isNotificationEnabled(this)
            }
            else -> {

            }
        }
        Logger.d(TAG,"loadPermissionUi----"+isGranted)
        view.setDescText(getString(if (isGranted)R.string.system_permission_center_allow else R.string.system_permission_center_not_allow))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from the system notification settings
        if(requestCode== 1002){
            // Activity results arrive before onResume, so onResume reads the notification row
            // again right after this.
            val llPermissionNotification = findViewById<SettingItemView>(R.id.ll_notification)
            loadPermissionUi(llPermissionNotification,PERMISSION_TYPE.NOTIFICATION)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The rows are reloaded here rather than in onCreate so that a permission changed in system
     * settings shows up when the user comes back.
     */
    override fun onResume() {
        super.onResume()

        val llPermissionLocation = findViewById<SettingItemView>(R.id.ll_location)
        loadPermissionUi(llPermissionLocation,PERMISSION_TYPE.LOCATION)

        // On API 29 (Q) and above the storage row is hidden and its state is never queried. Below
        // that, the row is made visible again and then loaded, because visibility persists across
        // resumes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            findViewById<SettingItemView>(R.id.ll_storage).visibility=View.GONE
        }else{
            findViewById<SettingItemView>(R.id.ll_storage).visibility=View.VISIBLE
            val llPermissionStorage = findViewById<SettingItemView>(R.id.ll_storage)
            loadPermissionUi(llPermissionStorage,PERMISSION_TYPE.STOREGE)
        }

        val llPermissionMic = findViewById<SettingItemView>(R.id.ll_mic)
        loadPermissionUi(llPermissionMic,PERMISSION_TYPE.MIC)

        val llPermissionCamera = findViewById<SettingItemView>(R.id.ll_camera)
        loadPermissionUi(llPermissionCamera,PERMISSION_TYPE.CAMERA)

        val llPermissionNotification = findViewById<SettingItemView>(R.id.ll_notification)
        loadPermissionUi(llPermissionNotification,PERMISSION_TYPE.NOTIFICATION)

    }

    override fun initView() {
        initPermissionUi()
    }

    private fun initPermissionUi() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_permission_manager
    }

    /**
     * The location, storage, mic and camera rows all open the same system permission screen. Only
     * the notification row starts settings for a result, and onActivityResult reloads that row
     * only when the request code is 1002. The storage listener is attached even when onResume
     * hides that row.
     */
    override fun addListeners() {
        findViewById<SettingItemView>(R.id.ll_location).setOnClickListener {
            PermissionNavigator.toSystemPermissionManagerActivity(this)
        }

        findViewById<SettingItemView>(R.id.ll_storage).setOnClickListener {
            PermissionNavigator.toSystemPermissionManagerActivity(this)
        }

        findViewById<SettingItemView>(R.id.ll_mic).setOnClickListener {
            PermissionNavigator.toSystemPermissionManagerActivity(this)
        }

        findViewById<SettingItemView>(R.id.ll_notification).setOnClickListener {
            PermissionNavigator.toSystemNotificationSettingForResult(this)
        }

        findViewById<SettingItemView>(R.id.ll_camera).setOnClickListener {
            PermissionNavigator.toSystemPermissionManagerActivity(this)
        }

    }

}
