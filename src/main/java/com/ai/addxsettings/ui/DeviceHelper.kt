/*
 * Stateless helpers behind a device settings page, all exposed as static companion functions. They
 * turn a DeviceBean's flags (offline, sleep, admin, SD-card state, VIP) into a status string and a
 * set of numeric setting-item ids for the caller to show. They also run the unbind flow, where a
 * confirm dialog calls the view model and a LiveData observer closes the page on success. The
 * playback entry is gated by update and forced-OTA checks before it starts.
 */
package com.ai.addxsettings.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.A4xContext
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.util.AppFuntionHelper
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.ai.addxsettings.manager.DeviceSettingHelper
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.ai.addxvideo.track.AddxTrack
import com.ai.addxvideo.track.setting.SettingTrackManager
import com.blankj.rxbus.RxBus
import java.util.HashSet

class DeviceHelper {
    companion object{
        /** SD-card playback, a page of the SD-card area; started by name. */
        private const val PLAYBACK_ACTIVITY = "com.ai.addxsettings.ui.playback.PlaybackActivity"


        /**
         * 获取设备状态 描述
         * @param c context
         * @param device bean
         */
        @JvmStatic
        fun getStateString(c: Context, device: DeviceBean): String {
            // Order matters: offline beats sleep, and the awake flag is read only for models that
            // can standby; e.g. an online standby-capable device with awake 0 shows the sleep
            // string, while one without standby always shows online.
            return when {
                device.isDeviceOffline -> c.getString(R.string.offline)

                device.isDeviceSleep -> c.getString(R.string.sleep_mode)

                !device.deviceModel.canStandby -> c.getString(R.string.online)
                else -> c.getString(if (device.awake == 1) R.string.online else R.string.sleep)
            }
        }

        /**
         * 根据设备状态计算需要显示的设置项 id
         */
        @JvmStatic
        fun buildSettingItemVisibleOrNot(device: DeviceBean): HashSet<Int> = HashSet<Int>().apply {
            clear()
           if (device.isAdmin){
                if (!device.isDeviceOffline){
                    // When a sleep-capable admin device is asleep, the set ends as 2005, 2006 and,
                    // unless hidden, 2012; the early return skips everything below, including the
                    // shared tail, which is why 2006 and 2012 are added here as well.
                    if (device.isSupportSleep){
                        add(2005)
                        if (device.isDeviceSleep){
                            add(2006)

                            // The delete item 2012 is left out when the shared-preference flag
                            // asks to hide it; the same check is repeated in the tail.
                            if (SharePreManager.getInstance(A4xContext.getInstance().getmContext())
                                    .shouldHideDeleteDeviceFuntion()){
                                LogUtils.d("d","JUMP_TO_DELETE_DEVICE-----visibility = View.GONE")
                            }else {
                                LogUtils.d("d","JUMP_TO_DELETE_DEVICE-----visibility = View.VISIBLE")
                                add(2012)
                            }
                          return@apply
                        }
                    }
                    if (device.isSdCardNormal) {
                        add(2004)

                    }

                    // 2002 and 2003 appear for a VIP user or device, or whenever the app is not
                    // running inside the SDK.
                    if (SharePreManager.getInstance(MyApp.getInstance()).isVipUserOrDevice(device)||!AppFuntionHelper.isUseingInSDK()) {
                        add(2002)
                        add(2003)
                    }


                    add(2001)
                    add(2013)
                    add(2007)
                    add(2008)
                    add(2009)
                    add(2010)
                    add(2011)

                }
            }else{
                //guest
                if (!device.isDeviceOffline&&!device.isDeviceSleep){
                    // Guests get 2004 only when the device is online, awake and its SD card is
                    // normal; 2015 is always added for them.
                    if (device.isSdCardNormal)
                        add(2004)
                }
                add(2015)
            }
            // Every path except the sleeping-admin return reaches this tail, so an offline admin
            // device ends with just 2006 and maybe 2012; an awake admin with a normal card and no
            // VIP in the SDK gets 2005, 2004, 2001, 2013, 2007 to 2011, 2006 and maybe 2012.
            add(2006)

              if (SharePreManager.getInstance(A4xContext.getInstance().getmContext())
                  .shouldHideDeleteDeviceFuntion()){
                LogUtils.d("d","JUMP_TO_DELETE_DEVICE-----visibility = View.GONE")
              }else {
            LogUtils.d("d","JUMP_TO_DELETE_DEVICE-----visibility = View.VISIBLE")
            add(2012)
              }
        }

        /**
         * 弹出解绑确认框，删除成功后关闭页面并刷新设备列表
         */
        @JvmStatic
        fun showUnbindDialogAndExcDeleteIfNeed(deviceBean: DeviceBean, model: DeviceConfigViewModel, lifeOwner: BaseActivity): Dialog {
            // Clearing old observers first keeps repeated calls from stacking observers that would
            // finish the page and post the refresh more than once.
            model.deleteDeviceLiveData.removeObservers(lifeOwner)
            return CommonCornerDialog(lifeOwner).apply {
                setTitleText(R.string.sure_to_remove_device)
                // The dialog stays open after confirming while the delete runs; nothing here
                // dismisses it on failure.
                dismissAfterRightClick = false
                setMessage(R.string.remove_device_des)
                setRightClickListener(View.OnClickListener {
                    model.deleteDevice(deviceBean)
                })
                show()
            }.apply {
                model.deleteDeviceLiveData.observe(lifeOwner, Observer {
                    // Only SUCCESS is handled; on success the page closes and a tagged RxBus event
                    // asks list subscribers to refresh.
                    if (it.first == RxViewModel.State.SUCCESS) {
                        lifeOwner.finish()
                        RxBus.getDefault().post(Any(), "REFRESH_DEVICE_LIST")
                    }
                })
            }
        }

        /**
         * The click is tracked before the checks, so blocked attempts are traced too; while
         * updating nothing happens, and a forced OTA shows a dialog instead of playback.
         */
        @JvmStatic
        fun toPlaybackIfCan(context: BaseActivity, device:DeviceBean, helper: DeviceSettingHelper) {
            //跳转到回看 视频回放
            AddxTrack.getInstance().getTrackInstance(SettingTrackManager::class.java)!!.trace("sdcardPlaybackEnterClick")

            if (helper.isUpdating()){
                return
            }
            if (device.needForceOta()) {
                helper.showNeedOtaDialog()
                return
            }

                // The target is resolved by class name at runtime, so a missing class surfaces
                // only when startActivity throws ActivityNotFoundException.
                Intent().setClassName(context, PLAYBACK_ACTIVITY).apply {
                    putExtra("DEVICE_BEAN",device)
                    context.startActivity(this)
                }
        }


    }
}
