/*
 * Guide page of the device-binding flow, where the user confirms the device is powered on before
 * moving on. onCreate copies the launch flags into GlobalBindViewModel, wires the confirm checkbox
 * and the cannot-power-up link, and starts a bind-code query. The next button's listener, set in
 * initView, leads to toRequestPermissionAndNextPage, which runs location service, location
 * permission and Bluetooth steps in order before opening BindCameraActivity. An analytics event
 * starts in onStart and ends in onStop, tagged with countlyEndWay, which each exit path sets
 * first.
 */
package com.ai.addxbind.devicebind.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.belvovia.common.steps.PageStep
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addxbase.withBindCommon
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.addxbase.mvvm.DeviceViewModel
import com.ai.addxbase.permission.PermissionPageStep
import com.ai.addxbase.permission.ServicePageStep
import com.ai.addxbase.util.AppUtils
import com.ai.addxbind.R
import com.ai.addxbind.devicebind.BlueToothStep
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.base.GlobalBindViewModel
import com.ai.addxbind.devicebind.utils.BindJumpUtils
import com.ai.addxvideo.track.other.TrackManager
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * 引导页
 */
class AddDevice1Activity : BaseToolBarActivity() {

    private lateinit var mDeviceViewModel: DeviceViewModel

    //分为点击主动返回，点击下一步，终止返回三种，其中取消是统计去其他页面。点击其他页面以及扫码时候去其他页面按照扫码流程
    private var countlyEndWay = "null"
    override fun getLayoutId(): Int {
        return R.layout.activity_add_device_1
    }

    override fun getToolBarTitle(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BindJumpUtils.setChatInfoIfNeed(myToolBar, "turn_on")
        BindCheckManager.get().initBindCheckIfNeed(this::class.java.name)
        // Both flags default to false when the page is opened without these extras, and they are
        // written to a shared singleton rather than kept only in this activity.
        GlobalBindViewModel.instance.sIsRegisterFlow =
            intent.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false)
        GlobalBindViewModel.instance.sIsRebindWifi =
            intent.getBooleanExtra("IS_REBIND_WIFI", false)

        // Tapping the label toggles the checkbox, and the checkbox listener below mirrors its
        // state into the next button's selected look.
        findViewById<TextView>(R.id.heard_light_on).setOnClickListener {
            findViewById<MaterialCheckBox>(R.id.heard_voice).isChecked =
                !findViewById<MaterialCheckBox>(R.id.heard_voice).isChecked
        }
        findViewById<MaterialCheckBox>(R.id.heard_voice).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView>(R.id.tv_next).isSelected = isChecked
        }
        findViewById<TextView>(R.id.can_not_power_up).setOnClickListener {
            // Without a serial number from a QR scan, the user is sent to the generic error page
            // with code -2 and end_way "other"; with one, the course page opens and end_way is
            // left unchanged.
            if (BindCheckManager.get().sLocalSNFromScanQR.isNullOrEmpty()) {
                countlyEndWay = "other"
                intent.putExtra("connect_failed_desc", -2)
                OtherErrorActivity.start(this, intent)
            } else {
                jumpToCourse(
                    this,
                    BindCheckManager.get().sLocalSNRequestid ?: "",
                    BindCheckManager.get().sLocalSNFromScanQR ?: "",
                    "turn_on"
                )
            }
        }
        mDeviceViewModel = ViewModelHelper.get<DeviceViewModel>(DeviceViewModel::class.java,this)
        // The bind code fetched here is read back as DeviceViewModel.sBindCode when the analytics
        // event ends.
        mDeviceViewModel.queryBindCode(this)
    }

    fun jumpToCourse(context: Context, requeseId: String, sn: String, page: String) {
        context.startActivity(Intent(context, BindDeviceCourseActivity::class.java).apply {
            putExtra("serialNumber", sn)
            putExtra("requestid", requeseId)
            putExtra("PAGE_ACTION_FROM", page)
        })
    }

    /**
     * Paired with onStop, so each return to the foreground starts a new event and each trip to the
     * background ends it.
     */
    override fun onStart() {
        super.onStart()
        reportEvent(true)
    }

    /**
     * 退出当前页面
     */
    override fun clickBackButton(): Boolean {
        super.clickBackButton()
        // Set after the base handling; returning false leaves further handling to the caller.
        countlyEndWay = "back"
        return false
    }

    private fun reportEvent(start: Boolean) {
        val trackManager = TrackManager.get()
        if (start) {
            trackManager.startEvent(TrackManager.Bind.ADDCAMERA_BOOTUP_SHOW)
        } else {
            // The ending event carries end_way ("null" if no exit path set it), launch_way
            // ("change_wifi" when IS_REBIND_WIFI is true, otherwise "add_button") and the bind
            // code.
            val seg = trackManager.getSegmentation(TrackManager.Bind.ADDCAMERA_BOOTUP_SHOW)
            val map = seg.withBindCommon()
            map["end_way"] = countlyEndWay
            map["launch_way"] =
                if (intent.getBooleanExtra(
                        "IS_REBIND_WIFI",
                        false
                    )
                ) "change_wifi" else "add_button"
            map["bind_code"] = DeviceViewModel.sBindCode
            trackManager.endEvent(map)
        }
    }

    override fun onBackPressed() {
        // Routes the system back key through clickBackButton so it is also tagged "back" before
        // the activity closes.
        clickBackButton()
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        reportEvent(false)
    }

    companion object {
        /**
         * isRebindWifi defaults to false, so the normal add-device launch is tagged "add_button".
         */
        fun start(context: Context, isRegisterFlow: Boolean, isRebindWifi: Boolean = false) {
            val intent = Intent(context, AddDevice1Activity::class.java)
            intent.putExtra("EXTRA_IS_FLOW_REGISTER", isRegisterFlow)
            intent.putExtra("IS_REBIND_WIFI", isRebindWifi)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_next).setOnClickListener(TvNextClickListener(this))
    }


    /**
     * The callback passes itself to each later step, so onStepResult runs once per step: a passed
     * ServicePageStep leads to the permission step, a passed PermissionPageStep to Bluetooth, and
     * any other passed step opens the next page with permission. A failure at any stage still
     * opens the next page, with havePermission false.
     */
    internal fun toRequestPermissionAndNextPage() {
        requestLocationService(object : PageStep.StepResultCallback {
            override fun onStepResult(step: PageStep, result: PageStep.PageStepResult) {
                if (result == PageStep.PageStepResult.Failed) {
                    toNextPage(false)
                } else {
                    if (step is ServicePageStep) {
                        requestLocationPermission(this)
                    } else if (step is PermissionPageStep) {
                        requestBlueTooth(this)
                    } else {
                        toNextPage(true)
                    }
                }
            }
        })
    }

    private fun toNextPage(havePermission: Boolean) {
        // PAGE_ACTION_FROM is written into this activity's own intent, which is handed on, so the
        // next page receives the original extras plus this one.
        countlyEndWay = "next"
        intent.putExtra("PAGE_ACTION_FROM", "bootup")
        BindCameraActivity.start(this, intent, havePermission)
    }

    private fun requestLocationPermission(stepResultCallback: PageStep.StepResultCallback) {
        PermissionPageStep(this).setRequestedPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).setRationaleMessage(R.string.location_permission_tips)
            .setSettingsMessage(R.string.location_permission_tips)
            .setTitleMessage(R.string.location_permission).setGuideDesc(R.string.location)
            .setGuideIcon(R.mipmap.permission_location).execute(stepResultCallback)
    }

    private fun requestLocationService(stepResultCallback: PageStep.StepResultCallback) {
        ServicePageStep(this).setRequestedPermissions(ServicePageStep.ServiceName.LOCATION_SERVICE)
            .setTitleMessage(R.string.open_location_service).setIsServiceOpen(object :
                ServicePageStep.ServiceOpenResult {
                override fun isOpen(): Boolean {
                    // The service step asks this check whether location is already on.
                    return AppUtils.isLocationEnabled(this@AddDevice1Activity)
                }

            }).setRationaleMessage(R.string.open_location_wifi)
            .setGuideIcon(R.mipmap.permission_location).setGuideDesc(R.string.location_service)
            .execute(stepResultCallback)
    }

    private fun requestBlueTooth(stepResultCallback: PageStep.StepResultCallback) {
        BlueToothStep(this).execute(stepResultCallback)
    }

    override fun onDestroy() {
        // Pairs with initBindCheckIfNeed in onCreate, both keyed by this class name.
        BindCheckManager.get().clearIfNeed(this::class.java.name)
        super.onDestroy()
    }
}
