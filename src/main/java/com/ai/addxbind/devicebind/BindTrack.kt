/*
 * Collects analytics for the bind flow. Callers build an Event through the companion helpers,
 * chain parameters onto it and report it; the report goes to one lazily created shared BindTrack.
 * Just before sending, trackEvent adds the current bind source and mode, the page position, and
 * location, Bluetooth and permission state to the event's map. It then sends a page or simple
 * event tagged with the user id. The page index and page name live in the companion and are shared
 * by every event until resetBindTrackInfo restores them.
 */
package com.ai.addxbind.devicebind

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.a4x.log.CommonReporter
import com.a4x.log.track.DefaultTrackerProvider
import com.belvovia.common.permission.PermissionUtils
import com.belvovia.common.utils.ActivityUtils
import com.ai.addxbase.ADDXBind
import com.ai.addxbase.UserManager
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.permission.PermissionHelper
import com.ai.addxbase.util.AppUtils

class BindTrack {
    /**
     * Events reach this reporter through the shared instance held by instanceLazy, so their
     * reports go out under the "bind" name.
     */
    private var tracker = CommonReporter.Factory.instance
        .with(DefaultTrackerProvider(), "bind");

    /**
     * Builder for one event: with() returns the same Event so calls chain, and a repeated key
     * overwrites the earlier value.
     */
    class Event(eventKey: String) {
        private val params = HashMap<String, Any?>()
        var eventKey = eventKey

        fun report() {
            // A null screen event makes trackEvent use the simple tracker.
            instanceLazy.value.trackEvent(eventKey, params, null)
        }

        fun reportPage() {
            // Any non-null value selects the page tracker; the "onShow" text itself is only tested
            // for null and is not sent.
            instanceLazy.value.trackEvent(eventKey, params, "onShow")
        }

        fun with(key: String, value: Any?): Event {
            params[key] = value
            return this
        }
    }

    private fun trackEvent(key: String, count: HashMap<String, Any?>, scrEvent: String?) {
        // Base info is written into the caller's own map, so caller values under keys such as
        // index or bind_mode are overwritten.
        resetBasicInfo(count);

        val basic = if (scrEvent != null)
            tracker.page()
        else tracker.simple()
        basic.with("property_user_id", UserManager.getInstance().userId).extras(count).track(key)
    }


    private fun resetBasicInfo(coreInfo: HashMap<String, Any?>) {
        val data = ADDXBind.instance.builder
        // A registration always counts as addCamera; changeWifi is reported only when isRegister
        // is false and isRebind is true.
        val from = if (data.isRegister || !data.isRebind) "addCamera" else "changeWifi"
        coreInfo["bind_from"] = from // 绑定来源: addCamera/changeWifi
        coreInfo["bind_mode_local"] = ADDXBind.instance.builder.bindType
        coreInfo["bind_mode_sub_local"] = ADDXBind.instance.builder.subBindType
        coreInfo["bind_code"] = RecordCache.instance.sBindCode
        coreInfo["bind_local_code"] = RecordCache.instance.sBindCodeLocal
        coreInfo["index"] = pageIndex
        coreInfo["current_page_name"] = currentPageName

        var mode: String
        // Reads the type from the instance rather than the builder. An AP bind with the QRCODE
        // subtype reports "scanCode", the same value as a ScanCode bind.
        when (ADDXBind.instance.bindType) {
            ADDXBind.BindTypeEnum.Unkown -> {
                mode = "unkown"
            }

            ADDXBind.BindTypeEnum.AP -> {
                mode = if (ADDXBind.instance.bindSubType == ADDXBind.BindTypeWifiAPSub.QRCODE) {
                    "scanCode"
                } else {
                    "AP"
                }
            }

            ADDXBind.BindTypeEnum.Wired -> {
                mode = "wired"
            }

            ADDXBind.BindTypeEnum.Simu -> {
                mode = "wiredCode"
            }

            ADDXBind.BindTypeEnum.ScanCode -> {
                mode = "scanCode"
            }

            ADDXBind.BindTypeEnum.APDirect -> {
                mode = "APDirect"
            }
        }
        coreInfo["bind_mode"] = mode

        val opened = AppUtils.isLocationEnabled(MyApp.getInstance())
        val isPermissionsAllGranted = PermissionUtils.isPermissionsAllGranted(
            MyApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
        coreInfo["location_service"] = if (opened) "open" else "close"  //系统位置服务
        // getDefaultAdapter can return null on devices without Bluetooth; the safe call then
        // reports "close".
        coreInfo["bluetooth"] = if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) "open" else "close"
        coreInfo["location_permission"] = if (isPermissionsAllGranted) "open" else "close"//位置权限
        coreInfo["scan_nearby_device_permission"] = if (PermissionHelper.isBleScanPermissionOk(MyApp.getInstance())) "open" else "close" //附近设备权限
        coreInfo["location_service"] = if (opened) "open" else "close"  //系统位置服务

        return;
    }

    companion object {
        private val instanceLazy: Lazy<BindTrack> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BindTrack() }

        private var pageIndex: Int = 0
        private var currentPageName: String = "unkonwn"

        fun buildBasic(context: Context, eventKey: String): Event {
            return Event(eventKey)
        }

        fun buildPage(context: Context, eventKey: String, source: String? = null): Event {
            // A new page name advances the page index
            if (currentPageName != eventKey) {
                pageIndex++
            }
            currentPageName = eventKey

            val e = Event(eventKey)
            // The source is attached only when the caller passes one.
            source?.let {
                e.with("source", source)
            }
            return e
        }

        fun reportClick(context: Context, eventKey: String, clickType: String) {
            val bindPageEvent = buildBasic(context, eventKey)
            bindPageEvent.with("click_type", clickType).report()
        }

        fun reportDev(
            eventKey: String,
            result: String,
            msg: String? = null,
            context: Context? = null,
            errorMsg: String? = null
        ) {
            // The result is always sent, while msg and error_msg are added only when they are
            // non-null.
            val bindPageEvent = Event(eventKey);
            bindPageEvent.with("result", result)
            msg?.let {
                bindPageEvent.with("msg", msg)
            }

            errorMsg?.let {
                bindPageEvent.with("error_msg", errorMsg)
            }
            bindPageEvent.report()
        }

        fun reportPage(context: Context, eventKey: String, source: String? = null) {
            buildPage(context, eventKey, source).reportPage()
        }

        fun requestPageName(context: Context): String {
            // Uses the activity found behind the context, which may be wrapped. If none is found,
            // it returns "unknown".
            val act = ActivityUtils.scanForActivity(context)
            return if (act == null) "unknown" else act::class.java.simpleName
        }

        fun resetBindTrackInfo(){
            // Returns the index and page name to their starting values, so the next buildPage call
            // starts counting again at 1.
            pageIndex = 0
            currentPageName = "unkonwn"
        }
    }
}
