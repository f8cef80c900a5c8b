/*
 * Defines the abstract settings-screen view that host code drives without knowing the concrete
 * class. An instance comes from create(). The host then works through lifecycle calls
 * (getLayoutId, onCreate, onDestroy) and wires click and refresh callbacks through the two
 * listener interfaces. Device data is pushed in through the BaseInfo and SettingConfigInfo
 * holders.
 */
package com.ai.addxbase.theme

import android.content.Context
import android.text.SpannableString
import android.view.View
import com.belvovia.common.utils.LogUtils

abstract class ThemeSettingsViewBase {

    abstract fun onCreate(context: Context, content: View)

    abstract fun getLayoutId(): Int

    abstract fun setOnItemClickListener(listener: OnItemClickListener)

    abstract fun setItemVisibleOrNot(itemInfos: HashSet<Int>)

    abstract fun setRefreshListener(listener: OnRefreshListener)

    abstract fun setRefreshing(refresh: Boolean)

    abstract fun setFirewearRedPointVisiblity(invisible: Int)

    abstract fun onDestroy()

    /**
     * No-op by default, so subclasses only override it if they render device info.
     */
    open fun setDeviceBaseInfo(info: BaseInfo){

    }

    /**
     * Returns false unless a subclass overrides it.
     */
    open fun shouldShowDetailSettingsUI():Boolean{
        return false
    }

    open fun setSettingConfigData(info:SettingConfigInfo){

    }

    companion object {
        // The concrete settings view lives in the theme module and is loaded by reflection.
        fun create():ThemeSettingsViewBase{
            return try {
                val clz = Class.forName("com.ai.theme.ThemeDeviceSettingsHolder")
                // Class.newInstance needs an accessible no-argument constructor. If the loaded
                // class does not extend this base, the cast throws ClassCastException, which the
                // catch below handles.
                clz.newInstance() as ThemeSettingsViewBase
            }catch (e:Exception){
                // Every Exception, from a missing class, failed construction or a bad cast, is
                // logged and rethrown as IllegalArgumentException. So create() never returns null,
                // and the original exception is not attached as the cause.
                LogUtils.e("ThemeDeviceSettingsHolder",e.toString())
                throw IllegalArgumentException("ThemeDeviceSettingsHolder init failed")
            }
        }
    }

    interface OnItemClickListener{

        fun onClickListener(view:View,type:Int)
    }

    interface OnRefreshListener{

        fun onRefresh()
    }

    /**
     * Plain mutable holder whose defaults apply until the caller assigns fields before passing it
     * to setDeviceBaseInfo.
     */
    class BaseInfo {
        var moreSettingResId: Int? = null
        var supportBattery = false
        var supportRocker = false
        var showMainThemeWeakNet = false
        var batteryLevel = 0
        var charging = 0
        var calculateSignalLevel = 0
        var locationName: String? = null
        var deviceName: String? = null
        var stateString: String? = null
        var deviceIcon: String? = null
        var devicePushString = ""
        var sdcardManageDesc = ""
        /**
         * Defaults to 1f (fully opaque).
         */
        var baseInfoAlpha = 1f
        var deviceShareUserString :SpannableString?=null
        var isAdmin = true
    }

    class SettingConfigInfo {
        var motionString = ""
        var sleepString = ""
        var activityZoneString = ""
        var notificationIcons = listOf<Int>()
        var aiPushIcons = listOf<Int>()
    }
}
