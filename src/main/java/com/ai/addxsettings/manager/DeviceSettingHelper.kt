/*
 * Groups device-settings logic for one DeviceBean: click handlers that depend on online and sleep
 * state, wake-up, firmware-update and notice dialogs, and navigation to the version and base-info
 * screens. The companion holds stateless checks that read shared sources: SharePreManager for VIP
 * state, the DeviceConfigHelp cache for motion settings and GlobalViewHelper for firmware-update
 * and SD-format progress. The checkDeviceStatus overloads show a toast for each blocked state
 * except sleep. The four status constants let callers exempt states from these checks.
 */
package com.ai.addxsettings.manager

import android.content.Context
import android.content.Intent
import android.view.View

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.util.AppUtils
import com.ai.addxbase.util.ToastUtils
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxbase.view.NotificationDialog
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.DeviceBaseInfoActivity
import com.ai.addxsettings.ui.DeviceVersionInfoActivity
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

class DeviceSettingHelper(
    val deviceBean: DeviceBean,
    val context: Context,
    val deviceConfigViewModel: DeviceConfigViewModel?
) {

    /**
     * Offline is tested first, so an offline device that is also asleep gets the toast, not the
     * wake-up dialog; an online, awake device gets null.
     */
    fun sleepClickListener(tag: String?): View.OnClickListener? {
        return if (!deviceBean.isDeviceOnLine()) { //离线点击toast
            View.OnClickListener {
                ToastUtils.showShort(R.string.no_network_cannot_set)
            }
        } else if (deviceBean.isDeviceSleep()) {//休眠点击弹窗
            View.OnClickListener {
                showWakeUpDialog(tag)
            }
        } else null
    }

    fun showWakeUpDialog(tag: String?) {
        val cornerDialog = CommonCornerDialog(context)
        cornerDialog.setMessage(R.string.sleep_tips)
            .setRightText(R.string.camera_wake_up)
            .setRightClickListener {
                // With a null view model the button starts no wake-up.
                deviceConfigViewModel?.wakeupDeviceAndLoadSingleDevice(deviceBean.serialNumber, tag)
            }.show()
    }

    companion object {
        val TAG = "DeviceSettingHelper"

        fun isVip(deviceBean: DeviceBean? = null): Boolean {
            return SharePreManager.getInstance(MyApp.getInstance())
                .isVipUserOrDevice(deviceBean).apply {
                    LogUtils.df(TAG, "vipUserOrDevice %s", this)
                }
        }

        fun setDevicePower(
            context: Context,
            device: DeviceBean,
            ll_device_power: CommonSettingItemView
        ) {
            // A suffix added to every power text when online is 0, and empty otherwise.
            val isOffLine = if (device.online == 0) {
                context.getString(R.string.before_offline)
            } else ""
            if (device.getIsCharging() == 0) { //没充电说明使用电池
                val percent = AppUtils.calculateBatteryLevel(device)
                // For example, 80 percent while online gives "80%", and while offline gives "80%"
                // followed by the before_offline string.
                val batteryLevel = String.format(Locale.getDefault(), "%d%%%s", percent, isOffLine)
                ll_device_power.descText = batteryLevel
            } else {
                // Any nonzero getIsCharging value ends up here, and isCharging() then picks
                // between charging and charging-complete text.
                if (device.isCharging()) {
                    ll_device_power.descText = context.getString(R.string.charging) + isOffLine
                } else { //充满电
                    ll_device_power.descText =
                        context.getString(R.string.charging_completed) + isOffLine
                }
            }

            // The text is still set before hiding, and nothing here sets the view visible again,
            // so a reused view stays GONE.
            if (!device.isSupportBattery()) {
                ll_device_power.visibility = View.GONE
            }
        }

        fun getMotionSensitivity(context: Context, value: Int): String {
            return when (value) {
                1 -> context.getString(R.string.high)
                2 -> context.getString(R.string.medium)
                3 -> context.getString(R.string.low)
                else -> context.getString(R.string.medium)
            }
        }

        fun isMotionDetectOpen(device: DeviceBean?): Boolean {
            // A null device, or one with no cached config, counts as motion detection open;
            // otherwise only needMotion == 1 counts as open.
            if (device == null) return true
            var bool = true
            val deviceConfig = DeviceConfigHelp.getCacheConfigOrNull(device.serialNumber)
            deviceConfig?.apply {
                bool = needMotion == 1
                LogUtils.df(TAG, "isMotionDetectOpen %s", bool)
            }
            return bool
        }


        /**
         * These are the consecutive values 1 to 4; callers put them in the list given to
         * checkDeviceStatus to skip the matching check.
         */
        val UPDATEING_STATUS = 1//正在升级
        val OFFLINE_STATUS = UPDATEING_STATUS + 1//离线
        val SLEEP_STATUS = OFFLINE_STATUS + 1//休眠
        val SDCARD_FORMAT_STATUS = SLEEP_STATUS + 1//sd卡格式化

        /**
         * @param device 设备
         * @param list 需要过滤的状态
         * */
        fun checkDeviceStatus(device: DeviceBean, list: ArrayList<Int>): Boolean {
            //离线状态
            if (!list.contains(OFFLINE_STATUS) && device.isDeviceOffline()) {
                // Checks run in the order offline, firmware update, sleep, SD format, and the
                // first one that matches and is not exempted returns false. For example, with list
                // [2] an offline device skips this toast and moves on to the firmware check.
                ToastUtils.showShort(R.string.no_network_cannot_set)
                return false
            }

            //固件升级中
            if (!list.contains(UPDATEING_STATUS)
                && device.isFirmwareUpdateing()
            ) {
                // This overload reads the bean's own isFirmwareUpdateing flag, while the
                // one-argument overload asks GlobalViewHelper.
                ToastUtils.showShort(R.string.fireware_is_updating)
                return false
            }

            //休眠状态
            if (!list.contains(SLEEP_STATUS) && device.isDeviceSleep()) {
                // Sleep blocks silently here and in the other overload: it returns false with no
                // toast.
                return false
            }

            //sd卡格式化状态
            if (!list.contains(SDCARD_FORMAT_STATUS)
                && GlobalViewHelper.getInstance().isSDUpdating(device.serialNumber)
            ) {
                ToastUtils.showShort(R.string.sd_card_formating)
                return false
            }

            // With an empty list every check applies, in the same order as the one-argument
            // overload.
            return true
        }

        /**
         * 检测设备状态是否可以操作 显示toast
         * */
        fun checkDeviceStatus(device: DeviceBean): Boolean {
            //离线状态
            if (device.isDeviceOffline()) {
                // This overload has no exemptions, so every check applies.
                ToastUtils.showShort(R.string.no_network_cannot_set)
                return false
            }

            //固件升级中
            if (GlobalViewHelper.getInstance()
                    .isFireUpdating(device.serialNumber)
            ) {
                ToastUtils.showShort(R.string.fireware_is_updating)
                return false
            }

            //休眠状态
            if (device.isDeviceSleep()) {
                return false
            }

            //sd卡格式化状态
            if (GlobalViewHelper.getInstance().isSDUpdating(device.serialNumber)
            ) {
                ToastUtils.showShort(R.string.sd_card_formating)
                return false
            }

            return true
        }
    }

    fun showNeedOtaDialog() {
        val cornerDialog = CommonCornerDialog(context)
        // The title includes the device's current firmware version string.
        cornerDialog.setTitleText(
            MyApp.getInstance().getString(
                R.string.fireware_need_update_tips,
                deviceBean.getFirmwareVersionString()
            )
        )
        cornerDialog.setMessage(R.string.fireware_need_force_update_tips)
        cornerDialog.setRightText(R.string.go_set)
        cornerDialog.setRightClickListener {
            toDeviceVersionInfo(context, deviceBean)
        }
        cornerDialog.show()
    }

    fun toDeviceVersionInfo(context: Context, device: DeviceBean?) {
        val intent = Intent(context, DeviceVersionInfoActivity::class.java)
        intent.putExtra("DEVICE_BEAN", deviceBean as Serializable)
        context.startActivity(intent)
    }

    //基础设置
    fun toDeviceBaseInfo(context: Context, device: DeviceBean?) {
        val intent = Intent(context, DeviceBaseInfoActivity::class.java)
        // The cast to a nullable type lets a null device go through as a null extra.
        intent.putExtra("DEVICE_BEAN", device as Serializable?)
        context.startActivity(intent)
    }

    fun showNeedAdminOtaDialog() {
        val dialog = NotificationDialog(context)
        dialog.setMessage(
            MyApp.getInstance()
                .getString(R.string.forck_update_share, deviceBean.getFirmwareVersionString())
        )
        dialog.setBtnText(R.string.got_it)

        // The single button only closes the notice; it starts no update.
        dialog.setOnButtonClickedListener(View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }

    fun isUpdating(): Boolean {
        // The SD check comes first, so when both operations are running only the SD toast appears;
        // true means the device is busy.
        if (isSDCardFormatting()) {
            ToastUtils.showShort(R.string.sd_card_formating)
            return true
        } else if (isFireUpdating()) {
            ToastUtils.showShort(R.string.fireware_is_updating)
            return true
        }
        return false
    }

    fun isSDCardFormatting(): Boolean {
        val updating =
            GlobalViewHelper.getInstance().isSDUpdating(deviceBean.serialNumber)
        return updating
    }

    fun isFireUpdating(): Boolean {
        val isFireUpdating =
            GlobalViewHelper.getInstance().isFireUpdating(deviceBean.serialNumber)
        return isFireUpdating
    }

    fun isEnabled(): Boolean {
        // Only online and sleep state count here; firmware-update and SD-format progress are not
        // checked.
        return deviceBean.isDeviceOnLine() && !deviceBean.isDeviceSleep()
    }
}
