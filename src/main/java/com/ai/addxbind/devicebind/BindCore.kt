/*
 * Coordinates device discovery and binding from one shared instance. startBind routes a BindType
 * to one of four start methods. Each method checks its inputs and reports a failure through
 * callbackError with a negative code. Otherwise it launches a coroutine in a shared main-thread
 * scope and stores the Job in a field for that mode, so the matching stop method can cancel it
 * later. The discovery methods first check the BLE scan permission, then give a DiscoverForwarder
 * to DeviceSearcher with a StartType that picks ALL, BLUETOOTH or WIRE searching.
 */
package com.ai.addxbind.devicebind

import android.app.Activity
import android.graphics.Bitmap
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil
import com.belvovia.common.utils.NetworkUtil2
import com.belvovia.common.utils.PlatformUtil
import com.ai.addxbase.bluetooth.APSocketManager
import com.ai.addxbase.bluetooth.SocketMessageConfig
import com.ai.addxbase.bluetooth.SocketMessages
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.permission.PermissionHelper
import com.ai.addxbind.devicebind.base.BindCheckManager
import com.ai.addxbind.devicebind.bluetooth.DeviceSearcher
import com.ai.addxbind.devicebind.model.BindDeviceModel
import java.util.concurrent.CancellationException
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class BindCore {
    /**
     * MainScope runs its coroutines on the main thread under a SupervisorJob, so a failure in one
     * bind job does not cancel the other jobs.
     */
    private var mMainScope: CoroutineScope = MainScope()
    /**
     * A second start of the same mode overwrites this field without cancelling the earlier Job, so
     * stopWirelessBind can only reach the latest one.
     */
    private var mWirelessBindJob: Job? = null
    private var mQRCodeBindJob: Job? = null
    private var mWireBindJob: Job? = null
    private var mAPDirectBindJob: Job? = null
    private var mJobList: ArrayList<Job> = ArrayList()
    fun startBind(
        ssid: String?,
        ssidPassword: String?,
        bindDeviceModel: BindDeviceModel?,
        type: BindType,
        callback: StartBindCallback
    ) {
        // Any BindType not listed here, including any added later, reaches the else branch and
        // fails with -10303.
        when (type) {
            BindType.GEN_QR_CODE_BIND -> startBindByQRCode(ssid, ssidPassword, callback)
            BindType.WIRELESS_BIND -> startBindByAp(ssid, ssidPassword, bindDeviceModel, callback)
            BindType.WIRE_BIND -> startBindByWire(bindDeviceModel, callback)
            BindType.AP_DIRECT_BIND -> startBindByApDirect(bindDeviceModel, callback)
            else -> callbackError(
                callback,
                -10303,
                "bind un support this type"
            )
        }
    }

    /**
     * 停止所有绑定动作.
     */
    fun stopBind() {
        // Each stop method skips a null job, and cancelling a Job that has already finished has no
        // effect, so this is harmless when nothing is running.
        stopQRBind()
        stopWirelessBind()
        stopWireBind()
        stopAPDirectBind()
    }

    /**
     * 停止扫码绑定.
     */
    fun stopQRBind() {
        mQRCodeBindJob?.cancel(CancellationException("cancel job:" + mQRCodeBindJob + " , stopQRBind"))
    }

    /**
     * 停止发现设备.
     */
    fun stopDiscoverDevice() {
        // Discovery is stopped through the shared DeviceSearcher and is not tied to any of the
        // stored bind jobs.
        DeviceSearcher.get().stopSearch(true)
    }

    /**
     * 停止WireBind.
     */
    fun stopWireBind() {
        mWireBindJob?.cancel(CancellationException("cancel job:" + mWireBindJob + " , stopWireBind"))
    }

    /**
     * 停止无线绑定.
     */
    fun stopWirelessBind() {
        mWirelessBindJob?.cancel(
            CancellationException(
                "cancel job:" + mWirelessBindJob + " , stopWirelessBind"
            )
        )
    }

    /**
     * 停止AP绑定.
     */
    fun stopAPDirectBind() {
        mAPDirectBindJob?.cancel(
            CancellationException(
                "cancel job:" + mWirelessBindJob + " , stopAPDirectBind"
            )
        )
    }

    /**
     * ALL is the widest search; discoverDeviceByBLE and discoverDeviceByWire differ only in the
     * StartType they pass.
     */
    fun discoverDevice(context: Activity, callBack: DisCoverCallBack) {
        if (!checkDiscoverPermission(context, callBack)) {
            return
        }
        DeviceSearcher.get().startSearchInternal(
            DiscoverForwarder(callBack),
            DeviceSearcher.StartType.ALL
        )
    }

    fun startBindByQRCode(ssid: String?, ssidPassword: String?, callback: StartBindCallback) {
        Logger.d("BindCore", "startBindByQRCode ssid:$ssid")
        // The call inside this block takes four arguments, so it resolves to a different
        // startBindByQRCode overload rather than calling this method again, and it receives this
        // BindCore.
        mQRCodeBindJob = mMainScope.launch {
            startBindByQRCode(ssid, ssidPassword, this@BindCore, callback)
        }
    }

    /**
     * 有线绑定.
     */
    fun startBindByWire(
        model: BindDeviceModel?,
        callback: StartBindCallback
    ) {
        // No job is launched when the check fails, so mWireBindJob keeps whatever value it had
        // before.
        if (null == model || null == model.wireDevice) {
            callbackError(
                callback, -10209,
                "wire bind , model wire device must not be null"
            )
            return
        }
        mWireBindJob = mMainScope.launch {
            startBindByWire(model, this@BindCore, callback)
        }
    }

    /**
     * Ap直连连接.
     */
    fun startBindByApDirect(bindDeviceModel: BindDeviceModel?, callback: StartBindCallback) {
        if (bindDeviceModel?.wirelessDevice == null) {
            callbackError(
                callback,
                -10301,
                "AP_DIRECT bind model.wirelessDevice must not be null"
            )
            return
        }
        // A null supportApConnect also counts as unsupported, because only an explicit true passes
        // this check.
        if (bindDeviceModel.wirelessDevice?.supportApConnect != true) {
            callbackError(
                callback,
                -10303,
                "AP_DIRECT bind device unsupoort ap direct"
            )
            return
        }
        // The Wi-Fi state is read with the application context from MyApp.AppHolder, not with an
        // Activity.
        if (!NetworkUtil.getWifiEnabled(MyApp.AppHolder.instance)) {
            callbackError(
                callback,
                -10002,
                "AP_DIRECT bind wifi must be opened"
            )
            return
        }
        mAPDirectBindJob = mMainScope.launch {
            // The catch logs and then rethrows, so a CancellationException from stopAPDirectBind
            // still ends the coroutine as cancelled.
            try {
                sendApDirectConnectApMsg(bindDeviceModel, callback)
            } catch (t: Throwable) {
                Logger.w("BindCore", "AP_DIRECT connct is canceled")
                throw t
            }
            Logger.w("BindCore", "AP_DIRECT connct is canceled")
        }
    }

    /**
     * 无线绑定.
     */
    fun startBindByAp(
        ssid: String?,
        ssidPassword: String?,
        bindDeviceModel: BindDeviceModel?,
        callback: StartBindCallback
    ) {
        // Both null and "" are rejected here, while ssidPassword may be null and is passed on
        // unchanged.
        if (null == ssid || ssid.isEmpty()) {
            callbackError(
                callback,
                -10301,
                "Wireless bind must hava ssid"
            )
            return
        }
        if (bindDeviceModel == null || bindDeviceModel.wirelessDevice == null) {
            callbackError(
                callback,
                -10301,
                "Wireless bind model.wirelessDevice must not be null"
            )
            return
        }
        if (!NetworkUtil.getWifiEnabled(MyApp.AppHolder.instance)) {
            callbackError(
                callback,
                -10002,
                "Wireless bind wifi must be opened"
            )
            return
        }
        mWirelessBindJob = mMainScope.launch {
            bindByAp(ssid, ssidPassword, this@BindCore, callback, bindDeviceModel)
        }
    }

    /**
     * The error is delivered at once on the calling thread, which is the main thread when it comes
     * from a launched job.
     */
    internal fun callbackError(callback: StartBindCallback, code: Int, message: String) {
        Logger.w("BindCore", "callback error code :$code , message:$message")
        callback.onError(code, message)
    }

    private fun checkDiscoverPermission(context: Activity, callBack: DisCoverCallBack): Boolean {
        // Wire discovery is gated by this same BLE scan permission check, and a missing permission
        // reports -10002.
        if (!PermissionHelper.isBleScanPermissionOk(context)) {
            callBack.onDiscoverError(-10002, "permission is required")
            return false
        }
        return true
    }

    fun discoverDeviceByBLE(context: Activity, callBack: DisCoverCallBack) {
        if (!checkDiscoverPermission(context, callBack)) {
            return
        }
        DeviceSearcher.get().startSearchInternal(
            DiscoverForwarder(callBack),
            DeviceSearcher.StartType.BLUETOOTH
        )
    }

    fun discoverDeviceByWire(context: Activity, callBack: DisCoverCallBack) {
        if (!checkDiscoverPermission(context, callBack)) {
            return
        }
        DeviceSearcher.get().startSearchInternal(
            DiscoverForwarder(callBack),
            DeviceSearcher.StartType.WIRE
        )
    }

    /**
     * A ProgressCallback gets all three bitmaps, and any callback also gets the one-argument call
     * when newQRCode is non-null. For example, a ProgressCallback with a non-null newQRCode is
     * called twice. With new null and old non-null, only the three-argument call happens, and only
     * for a ProgressCallback.
     */
    internal fun callbackOnGenerateQRCode(
        callback: StartBindCallback,
        newQRCode: Bitmap?,
        oldQRCode: Bitmap?,
        wireQRCode: Bitmap?
    ) {
        Logger.d(
            "BindCore",
            "onGenerateQrCode code1 :${newQRCode != null}  code2 :${oldQRCode != null}"
        )
        if (callback is ProgressCallback) {
            callback.onGenerateQrCode(newQRCode, oldQRCode, wireQRCode)
        }
        if (newQRCode != null) {
            callback.onGenerateQrCode(newQRCode)
        }
    }


    /**
     * A null model or wirelessDevice gives an empty ssid, so the result is false without reading
     * the Wi-Fi info.
     */
    private fun isSSIDSameOne(model: BindDeviceModel?): Boolean {
        val deviceInfo = model?.wirelessDevice
        val ssid = deviceInfo?.apSSID ?: ""
        if (ssid.isNotEmpty()) {
            val wifiInfo = NetworkUtil2.getWifiInfo(MyApp.AppHolder.instance)
            // The reported SSID carries quotes, so ssid is wrapped in quotes before comparing.
            // An empty apSSID always gives false.
            if (wifiInfo?.ssid == "\"$ssid\"") {
                return true
            }
        }
        return false
    }

    private suspend fun sendApDirectConnectApMsg(
        scanData: BindDeviceModel,
        callback: StartBindCallback
    ) = suspendCancellableCoroutine<Unit> { continuation ->
        val deviceInfo = scanData.wirelessDevice!!.deviceInfo
        val config = SocketMessageConfig.defaultConfig(
            deviceInfo!!.userSn, deviceInfo.serialNumber,
            deviceInfo.apDeviceSSID, deviceInfo.apDeviceSSIDPassword
        )
        // On this platform, when the phone is not already joined to the device's AP, the caller
        // gets -10311. The continuation is then resumed normally, so the job ends without sending
        // any socket message.
        if (PlatformUtil.isHW() && !isSSIDSameOne(scanData)) {
            callbackError(
                callback,
                -10311,
                "AP_DIRECT bind failed ,need manual connect " + deviceInfo.apDeviceSSID
            )
            continuation.resume(Unit)
            return@suspendCancellableCoroutine
        }
        // The continuation and callback are handed to ApDirectSendCallback, and the coroutine
        // stays suspended until that continuation is resumed or cancelled.
        val job = APSocketManager.sendMessage(SocketMessages.ApDirectConnectMessage(), config,
            ApDirectSendCallback(continuation, this, callback, deviceInfo)
        )
        // The handler is registered after sendMessage returns, so cancelling the coroutine passes
        // the returned socket job to ApDirectCancelHandler.
        continuation.invokeOnCancellation(ApDirectCancelHandler(job))
    }

    internal suspend fun listenerBindCheckLooper(callback: StartBindCallback) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val observer: BindCheckObserver = BindCheckObserver(continuation, callback)
            BindCheckManager.get().addBinCheckObserver(observer)
            continuation.invokeOnCancellation(
                ListenerCancelHandler(
                    continuation, callback
                )
            )
        }

    companion object {
        /**
         * With SYNCHRONIZED, only one BindCore is created even when several threads read instance
         * at the same time.
         */
        private val instanceHolder =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BindCore() }

        @JvmStatic
        val instance: BindCore
            get() = instanceHolder.value
    }
}
