/*
 * Logs in to devices running in access-point mode. A Wi-Fi login first requests location service
 * and then location permission, joins the device's SSID unless already on it, and sends a login
 * message through APSocketManager. The outcome goes to a Callback kept as a weak reference in
 * mCallbackMap under the userSn, and a 30-second timeout task for that userSn waits in
 * mTimeoutFutureMap. Once logged in, commandGetDeviceInfoFromDevice pulls device info and settings
 * over LocalWebSocketClient, stores them and posts a player refresh event. The companion matches
 * the current Wi-Fi against stored AP devices.
 */
package com.ai.addxbase.bluetooth

import android.app.Activity
import android.text.TextUtils
import com.belvovia.common.steps.PageStep
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil2
import com.belvovia.common.utils.RomUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserConfigBean
import com.ai.addxbase.A4xContext
import com.ai.addxbase.ApCacheSettings
import com.ai.addxbase.DeviceConfigHelp
import com.ai.addxbase.R
import com.ai.addxbase.bluetooth.response.BaseResponseData
import com.ai.addxbase.bluetooth.request.BaseRequestData
import com.ai.addxbase.bluetooth.request.GetInfoRequestData
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.permission.PermissionHelper
import com.ai.addxbase.permission.ServicePageStep
import com.ai.addxbase.util.ToastUtils
import com.alibaba.fastjson.JSON
import com.blankj.rxbus.RxBus
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

/**
 * Singleton: the constructor is private, so all state below is shared through INSTANCE.
 */
class ApLoginManager private constructor() {

    /**
     * Callbacks are held weakly so a finished caller such as an Activity can be collected; a
     * lookup then yields null and the result is silently dropped.
     */
    @Volatile
    var mCallbackMap = ConcurrentHashMap<String, WeakReference<Callback>>()
    /**
     * Holds at most one pending timeout per userSn; scanAndConnectWifiToLogin cancels the old
     * entry before storing a new one.
     */
    var mTimeoutFutureMap = ConcurrentHashMap<String, ScheduledFuture<*>>()
    /**
     * Timeout callbacks run on this pool's threads, not on the thread that started the login.
     */
    var mScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(3)
    private val mWifiOprater by lazy { WifiOprater.instance }
    val TAG = "ApLoginManager"

    companion object {
        @JvmStatic
        val INSTANCE: ApLoginManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApLoginManager() }
        var TAG = "ApLoginManager"

        /**
         * Returns the first non-deleted AP device whose SSID equals the SSID cached for the
         * current BSSID or the SSID reported by Wi-Fi. Returns null when there is no Wi-Fi info or
         * no match.
         */
        fun isConnectedWifiToApDevice(): DeviceBean? {
            val wifiInfo = NetworkUtil2.getWifiInfo(A4xContext.getInstance().getmContext())
            if (wifiInfo != null) {
                // The BSSID-to-SSID cache is filled in scanAndConnectWifiToLogin on connect, so a
                // network joined earlier is still recognised by its BSSID when the reported SSID
                // does not match.
                val version = ApCacheSettings.getInstance().getApDeviceSsidByBssid(wifiInfo.bssid)
                Logger.d(TAG, "aplist---wifiInfo--ssid:$version" + "--wifiInfo.ssid:${wifiInfo.ssid}" + "---wifiInfo.bssid:${wifiInfo.bssid}")
                val list = APDeviceManager.INSTANCE.getAPDeviceListExcludeIsDeleted()
                for (local in list) {
                    Logger.d(TAG, "aplist---wifiInfo----local.apDeviceSSID:${local.apDeviceSSID}")
                    if (version == local.apDeviceSSID || wifiInfo.ssid == local.apDeviceSSID) {
                        return local
                    }
                }
            } else {
                Logger.d(TAG, "aplist---wifiInfo is null")
            }
            return null
        }
    }

    /**
     * ap login callback
     */
    interface Callback {
        fun onLoginSuccess(userSn: String)
        fun onLoginTimeout(userSn: String)
        fun onLoginFail(userSn: String)
    }

    /**
     * Empty or null userSn is ignored. Removing before cancelling means a second call finds
     * nothing, and cancel(true) may interrupt a timeout task that is already running.
     */
    fun cancelTimeoutScheduler(userSn: String?) {
        if (!TextUtils.isEmpty(userSn)) {
            val future = mTimeoutFutureMap.remove(userSn)
            future?.cancel(true);
        }
    }

    /**
     * Precondition: the local socket must already be logged in for userSn, otherwise nothing is
     * sent. The listener is registered before sending so the reply is not missed.
     */
    fun commandGetDeviceInfoFromDevice(userSn: String) {
        if (!LocalWebSocketClient.INSTANCE.isLogined(userSn)) {
            Logger.e(TAG, "getDeviceInfoFromDevice----- not isLogined")
            return
        }

        LocalWebSocketClient.INSTANCE.addListener(
            APRequestKey.REQUEST_GET_INFO.getNameValue(),
            object : LocalWebSocketClient.Callback<BaseResponseData>() {
                override fun onSuccessMessage(result: BaseResponseData, message: String) {
                    if (result.isSuccess()) {
                        Logger.d(TAG, "get ap deviceinfo from devcie success:$message")
                        // The reply is read as JSON with an "info" object holding the device and a
                        // "settings" object holding the user config.
                        val jsonObject = JSON.parseObject(message)
                        val info = jsonObject.get("info").toString()
                        val deviceBean = JSON.parseObject(info, DeviceBean::class.java)
                        // update & save to local
                        APDeviceManager.INSTANCE.updateAPDeviceFromDevcieToLocal(deviceBean)
                        // Settings parsing is wrapped on its own, so missing or malformed settings
                        // do not stop the device update above or the refresh event below.
                        try {
                            val settings = jsonObject.get("settings").toString()
                            val settingsBean = JSON.parseObject(settings, UserConfigBean::class.java)
                            Logger.d(TAG, "commandGetDeviceInfoFromDevice----settings from device:${JSON.toJSONString(settingsBean)}")
                            DeviceConfigHelp.cacheConfig(settingsBean)
                        } catch (e: Exception) {
                        }

                        // notify video player to refresh
                        val localApDeviceInfo = APDeviceManager.INSTANCE.getLocalApDeviceInfo(deviceBean.userSn)
                        // The refresh event is posted only when a local AP device exists for the
                        // userSn from the reply.
                        localApDeviceInfo?.apply {
                            RxBus.getDefault().post(this, "EVENT_REFRESH_DEVICE_PLAYER_VIEW"); //触发EVENT_REFRESH_DEVICE_PLAYER_VIEWnotify设备已经修改
                        }
                    } else {
                        Logger.d(TAG, "get ap device info fail")
                    }
                }

                // A failed request is ignored here; no callback is told.
                override fun onFailed() {
                }
            })

        // send request to device
        val getInfoRequestData = GetInfoRequestData()
        LocalWebSocketClient.INSTANCE.sendMessage(getInfoRequestData)
    }

    fun commandLoginFromDevice(userSn: String) {
        // Builds the default config for userSn with BSSID-based Wi-Fi connection turned off.
        val messageConfig = SocketMessageConfig.defaultConfig(userSn).apply { connectWifiWithBSSID = false }
        APSocketManager.INSTANCE.sendLoginMessage(messageConfig, object : APSocketManager.Callback() {
            override fun onFailed(requestData: BaseRequestData, message: APSocketManager.Message) {
                Logger.d(TAG, "commandLoginFromDevice----login onFailed")
                // Failure reaches the stored callback as onLoginFail.
                userManuallyConnect(userSn)
            }

            override fun onSuccessMessage(result: BaseResponseData, message: String) {
                Logger.d(TAG, "commandLoginFromDevice----login success")
                // Success is looked up through INSTANCE's map, so only a callback stored earlier
                // for this userSn is told.
                val callbackWeak = INSTANCE.mCallbackMap.get(userSn)
                callbackWeak?.get()?.onLoginSuccess(userSn)
            }
        })
    }

    fun disconnectCurrentAp() {
        WifiOprater.instance.releaseNetWork()
    }

    /**
     * Login path for when the phone is already on a device's Wi-Fi. The login itself passes no
     * callback, so only a callback stored earlier for the userSn hears the result.
     */
    fun loginApDeviceWhenWifiOnConnected(activity: Activity) {
        val deviceBean = APDeviceManager.INSTANCE.getApDeviceInfoByCurrentWifi()
        if (deviceBean != null) {
            PermissionHelper.requestLocationService(activity, object : PageStep.OnStepResultListener {
                override fun onStepResult(step: PageStep, result: PageStep.PageStepResult) {
                    if (result == PageStep.PageStepResult.Failed) {
                        Logger.d(TAG, "loginApDeviceWhenWifiOnConnected---requestLocationService---fail")
                        ToastUtils.showShort(R.string.please_open_location_service)
                        return
                    }
                    // The same listener is reused: the first call comes from the service step and
                    // asks for permission, and the second call comes from the permission step and
                    // logs in.
                    if (step is ServicePageStep) {
                        PermissionHelper.requestLocationPermission(activity, this)
                    } else {
                        Logger.d(TAG, "to really loginApDeviceWhenWifiOnConnected--")
                        loginApDeviceWhenWifiOnConnected(deviceBean.serialNumber, deviceBean.userSn, null)
                    }
                }

            })
        } else {
            Logger.d(TAG, "loginApDeviceWhenWifiOnConnected---deviceBean is null")
        }
    }


    // login device IN (AP Mode)
    private fun loginApDeviceWhenWifiOnConnected(serialNumber: String, userSn: String, callbackWeak: WeakReference<Callback>?) {
        // Goes on to login even when no stored device matches the current Wi-Fi; only a matched
        // device with an empty SSID stops it.
        Logger.e(TAG, "loginApDeviceWhenWifiOnConnected-----")
        val apDeviceInfo = APDeviceManager.INSTANCE.getApDeviceInfoByCurrentWifi()
        Logger.e(TAG, "aplist----loginApDeviceWhenWifiOnConnected---value:${JSON.toJSONString(apDeviceInfo)}")
        if (apDeviceInfo != null) {
            if (apDeviceInfo.apDeviceSSID!!.isEmpty()) {
                Logger.e(TAG, "aplist----loginApDeviceWhenWifiOnConnected-----ssid is error")
                return
            }
        } else {
            Logger.e(TAG, "aplist----loginApDeviceWhenWifiOnConnected---not has this device")
        }

        // save
        callbackWeak?.let { mCallbackMap.put(userSn, callbackWeak) }
        // A null callbackWeak leaves any callback already stored for userSn in place.
        commandLoginFromDevice(userSn)
    }


    private fun userManuallyConnect(userSn: String) {
        // Only reports onLoginFail to the stored callback, if it is still alive.
        val callbackWeak = INSTANCE.mCallbackMap.get(userSn)
        callbackWeak?.get()?.onLoginFail(userSn)
    }

    // connect to the AP's wifi for login
    fun scanAndConnectWifiToLogin(activity: Activity, serialNumber: String, userSn: String, ssid: String, password: String, callback: Callback?) {
        // If the location step fails, onLoginFail goes directly to callback, before anything is
        // stored in the map.
        PermissionHelper.requestLocationService(activity, object : PageStep.OnStepResultListener {
            override fun onStepResult(step: PageStep, result: PageStep.PageStepResult) {
                if (result === PageStep.PageStepResult.Failed) {
                    Logger.d(TAG, "scanAndConnectWifiToLogin---requestLocationService---fail")
                    ToastUtils.showShort(R.string.please_open_location_service)
                    callback?.onLoginFail(userSn)
                    return
                }
                if (step is ServicePageStep) {
                    PermissionHelper.requestLocationPermission(activity, this)
                } else {
                    // succ
                    mCallbackMap?.put(userSn, WeakReference(callback))
                    // Cancels any earlier timeout for this userSn, so only the latest attempt can
                    // time out.
                    cancelTimeoutScheduler(userSn)
                    Logger.d(TAG, "scanAndConnectWifiToLogin---requestLocationService---succ")

                    // On a Huawei ROM, when isSSIDSameOne returns false, onLoginTimeout is
                    // reported at once, no timer is scheduled and no connection is tried.
                    if (RomUtils.isHW() && !APSocketManager.INSTANCE.isSSIDSameOne(ssid)) { // on huawei, when the ssid differs, do not call wifimanager.
                        val callbackWeak = mCallbackMap.get(userSn)
                        callbackWeak?.get()?.onLoginTimeout(userSn)
                        return
                    } else { // timeout
                        // After 30 seconds onLoginTimeout fires unless cancelTimeoutScheduler
                        // removes this task first.
                        mTimeoutFutureMap[userSn] = mScheduledThreadPoolExecutor.schedule({
                            val callbackWeak = mCallbackMap.get(userSn)
                            callbackWeak?.get()?.onLoginTimeout(userSn)
                        }, 30, TimeUnit.SECONDS)

                        // already connected to this ssid
                        val wifiInfo = NetworkUtil2.getWifiInfo(A4xContext.getInstance().getmContext())
                        // Already on the target SSID, so it logs in directly and relies on the
                        // callback stored above.
                        if (wifiInfo != null && wifiInfo!!.ssid == ssid) {
                            loginApDeviceWhenWifiOnConnected(serialNumber, userSn, null)
                        } else {// connect ssid
                            mWifiOprater.connect(ssid, password, object : WifiOprater.ConnectListener {
                                override fun onConnected() {
                                    // Passes the stored weak reference, which puts the same entry
                                    // back into the map.
                                    INSTANCE.loginApDeviceWhenWifiOnConnected(serialNumber, userSn, INSTANCE.mCallbackMap.get(userSn))
                                    // for auto recording bssid which is connected by user.
                                    val wifiInfo =
                                        NetworkUtil2.getWifiInfo(MyApp.getInstance())
                                    if (wifiInfo != null) {
                                        Logger.d(TAG, "scanAndConnectWifiToLogin--onConnected--userSn:$userSn--bssid:${wifiInfo.bssid}--ssid:$ssid")
                                        // Records this BSSID against the SSID so
                                        // isConnectedWifiToApDevice can match the network later.
                                        ApCacheSettings.getInstance().setApDeviceSsidByBssid(wifiInfo.bssid, ssid)
                                    }
                                }

                                override fun onConnectFailed() {
                                    Logger.d(ApLoginManager.TAG, "WifiConnectAdapter---onConnectFailed")
                                    callback?.onLoginFail(userSn)
                                }

                                // Only logs here, so the pending 30-second timeout is what reports
                                // the outcome.
                                override fun onUnavailable() {
                                    Logger.d(ApLoginManager.TAG, "WifiConnectAdapter---onUnavailable")
                                }
                            })
                        }
                    }
                }
            }
        })
    }
}
