/*
 * Polls the server's bind-check endpoint every six seconds for a growing set of operation ids.
 * Each parsed bind step is sent to a reporting protocol, and steps 1 to 4 also go to registered
 * listeners. A session begins when initBindCheckIfNeed records the owning page and subscribes to
 * network changes. startBindCheck then adds ids and Wi-Fi pairs and restarts the single polling
 * job on the main scope. clear, or clearIfNeed from the same page, ends it. Ids, listeners and
 * Wi-Fi pairs live in concurrent collections shared by callers and the coroutine.
 */
package com.ai.addxbind.devicebind.base

import android.os.SystemClock
import android.text.TextUtils
import android.util.Pair
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetStateChangeHelper
import com.belvovia.common.utils.NetStateChangeHelper.NetStateChangeListener
import com.belvovia.common.utils.NetworkUtil
import com.belvovia.common.utils.NetworkUtil2
import com.ai.addx.model.WiFiBean
import com.ai.addx.model.request.CheckBindEntry
import com.ai.addx.model.response.CheckBindResponse
import com.ai.addxbase.RxCoroutines.await
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbind.devicebind.BindCoreRigister
import com.ai.addxbind.devicebind.RecordCache
import com.ai.addxbind.devicebind.viewmodel.DeviceBindViewModel.BindState
import com.ai.addxnet.ApiClient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class BindCheckManager private constructor() : NetStateChangeListener {
    companion object {
        /**
         * SYNCHRONIZED lazy creation means concurrent first calls to get still share one instance.
         */
        private val instanceLazy: Lazy<BindCheckManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BindCheckManager() }

        @JvmStatic
        fun get(): BindCheckManager {
            return instanceLazy.value
        }
    }


    /**
     * Ids only accumulate across startBindCheck calls; only stopBindCheckAndClearData empties the
     * set. CopyOnWriteArraySet keeps insertion order, so the joined id string is stable.
     */
    private val sBindCheckOptionId: MutableSet<String> = CopyOnWriteArraySet()
    private val sBindCheckListener: MutableSet<DeviceCheckListener> = CopyOnWriteArraySet()
    /**
     * Maps an operation id to an (ssid, password) pair. It is emptied in clear but not in
     * stopBindCheckAndClearData.
     */
    private val sWifiInfos: MutableMap<String, Pair<String, String>> = ConcurrentHashMap()
    var mMainScope: CoroutineScope = MainScope()
    private var mBindCheckJob: Job? = null
    var sLocalSNRequestid: String? = null
    var sLocalSNFromScanQR: String? = null
    /**
     * An empty string means no session is active; the first initBindCheckIfNeed call sets it.
     */
    var sInitBindCheckPage: String = ""


    /**
     * Only the page that opened the session can end it, so leaving any other page does not tear it
     * down.
     */
    fun clearIfNeed(page: String) {
        if (page == sInitBindCheckPage) {
            Logger.d("BindCheckManager", "clearBindCheck page $page")
            clear()
        }
    }

    /**
     * While a session is active, calls from other pages are ignored, which keeps the network
     * listener from being added twice.
     */
    fun initBindCheckIfNeed(page: String) {
        if (sInitBindCheckPage.isEmpty()) {
            sInitBindCheckPage = page
            Logger.d("BindCheckManager", "initBindCheck page $page")
            NetStateChangeHelper.getInstance().addListener(this)
        }
    }

    /**
     * The network listener is removed first, so no network-change report fires during or after
     * teardown.
     */
    fun clear() {
        Logger.d("BindCheckManager", "clear   ids " + sBindCheckOptionId.size)
        NetStateChangeHelper.getInstance().removeListener(this)
        stopBindCheckAndClearData()
        sWifiInfos.clear()
        sInitBindCheckPage = ""
        sLocalSNFromScanQR = null
        sLocalSNRequestid = null
        RecordCache.resetBindCode();
    }

    override fun onNetConnected(networkType: Int) {
        reportBindNetworkChange(true)
    }

    override fun onNetDisconnected() {

        reportBindNetworkChange(false)
    }

    /**
     * Nothing is reported when no protocol is registered. msg is the current SSID when Wi-Fi info
     * is available, otherwise the network type as a string.
     */
    private fun reportBindNetworkChange(connected: Boolean) {
        val coreProtocol = BindCoreRigister.get().bindCoreProtocol

        coreProtocol?.let {
            val map = HashMap<String, Any>()
            map["result"] = connected.toString()

            val wifiInfo = NetworkUtil2.getWifiInfo(MyApp.AppHolder.getInstance())

            map["msg"] = wifiInfo?.ssid?:NetworkUtil.getNetworkType(MyApp.AppHolder.getInstance()).toString()

            coreProtocol.report("dev_bind_network_change", map)
        }
    }

    fun addBinCheckObserver(listener: DeviceCheckListener) {
        sBindCheckListener.add(listener)
    }


    fun removeObserver(listener: DeviceCheckListener) {
        sBindCheckListener.remove(listener)
    }


    /**
     * The scanned serial and request id are kept only while a session is active; otherwise the
     * call does nothing.
     */
    fun updateSNIfInBindFlow(sn: String, requestId: String) {

        if (!TextUtils.isEmpty(sInitBindCheckPage)) {
            sLocalSNFromScanQR = sn
            sLocalSNRequestid = requestId
        }

    }

    /**
     * This is a function that starts a bind check process.
     * @param optionIds Comma-separated operation ids whose bind state is polled.
     * @param wifiName SSID stands for Service Set Identifier, which is the unique network name of a Wi-Fi
     * network. It is the name that a Wi-Fi network broadcasts to announce its presence to other devices.
     * @param wifiPassword The password for the Wi-Fi network that the bind device wants to connect to.
     */
    fun startBindCheck(optionIds: String? = null, wifiName: String? = null, wifiPassword: String? = null) {
        Logger.d("BindCheckManager", "startBindCheck")
        // For example, "a,b" adds ids a and b. A Wi-Fi pair is stored per id only when the name is
        // not blank and the password is not null; an empty password is still stored.
        optionIds?.split(",")?.forEach { id ->
            sBindCheckOptionId.add(id)
            if (!wifiName.isNullOrBlank()) {

                wifiPassword?.let {
                    sWifiInfos[id] = Pair(wifiName, it)
                }
            }
        }

        // Joins every accumulated id, not just this call's, with commas. After "a,b" and then "c",
        // the poll sends "a,b,c".
        val idStr = run {
            val op = StringBuilder()
            sBindCheckOptionId.forEachIndexed { index, id ->
                if (index == sBindCheckOptionId.size - 1) {
                    op.append(id)
                } else {
                    op.append(id)
                    op.append(",")
                }
            }
            op.toString()

        }
        // If no ids have accumulated, no job is launched and any running job is left alone.
        if (idStr.isNotEmpty()) {
            // Cancelling the previous job keeps only one polling loop running against the shared
            // state.
            if (mBindCheckJob != null && mBindCheckJob!!.isActive) {
                mBindCheckJob!!.cancel("bind check cancel by user")
            } else {
                Logger.w(
                    "BindCheckManager",
                    "bind check looper not active , need not stopBindCheckInternal"
                )
            }

            mBindCheckJob = mMainScope.launch {
                if (!this.isActive) return@launch
                var startTime = SystemClock.elapsedRealtime()
                // Each request is capped at 6000 ms. A timeout gives null, which the loop logs
                // like a failed response.
                var rsp: CheckBindResponse? = withTimeoutOrNull(6000) {
                    val body = CheckBindEntry()
                    body.operationId = idStr
                    ApiClient.getInstance().bindCheck(body).await()
                }

                // The loop exits only through cancellation of the job.
                while (true) {
                    if ((rsp != null) && (rsp.result == 0)) {
                        Logger.d("BindCheckManager", "check result step : ${rsp.data.deviceBindStep}")
                        if (this.isActive) {
                            callback(rsp.data)
                        }
                    } else {
                        Logger.d("BindCheckManager", "check pass result : $rsp")
                    }
                    // Keeps a roughly 6 s period measured from the start of each request. A 2000
                    // ms request waits 4000 ms more; a request that hits the 6000 ms timeout is
                    // followed at once by the next.
                    val durationTime = SystemClock.elapsedRealtime() - startTime
                    if (durationTime < 6000) {
                        delay(6000 - durationTime)
                    }
                    // Checks for cancellation after the wait, so no new request starts once the
                    // job is cancelled.
                    if (!this.isActive) return@launch
                    startTime = SystemClock.elapsedRealtime()
                    rsp = withTimeoutOrNull(6000) {
                        val body = CheckBindEntry()
                        body.operationId = idStr
                        ApiClient.getInstance().bindCheck(body).await()
                    }
                }
            }
        }
    }


    /**
     * Listeners are cleared too, so callers must register again before the next startBindCheck.
     * Wi-Fi pairs and the session page stay.
     */
    fun stopBindCheckAndClearData() {
        Logger.d("BindCheckManager", "stopBindCheck   ids " + sBindCheckOptionId.size)
        mBindCheckJob?.cancel("bind check cancel by user")
        Logger.d("BindCheckManager", "clearBindCheckData   ids " + sBindCheckOptionId.size)
        sBindCheckListener.clear()
        sBindCheckOptionId.clear()
    }


    /**
     * Runs two passes: the report pass covers any integer step, and the listener pass covers only
     * steps 1 to 4.
     */
    private fun callback(checkData: CheckBindResponse.DataBean?) {

        // A null or non-numeric step skips reporting. Step "4" maps to DEVICE_INITED_OK with
        // result "true"; step "7" maps to NOT_REDAY with result "false".
        checkData?.deviceBindStep?.toIntOrNull()?.let { step ->
            val bindState = when (step) {
                1 -> BindState.WIFI_OK
                2 -> BindState.DEVICE_OK
                3 -> BindState.REGISTER_CLOUD_OK
                4 -> BindState.DEVICE_INITED_OK
                else -> BindState.NOT_REDAY
            }
            BindCoreRigister.get().bindCoreProtocol?.let {
                val map = HashMap<String, Any>()

                map["result"] = (bindState == BindState.DEVICE_INITED_OK).toString()
                map["status"] = bindState
                map["msg"] = bindState
                it.report("dev_get_bind_info_5s_loop", map)
            }

        }


        // Steps outside 1 to 4, and a missing or non-numeric step, only produce an error log here.
        val step = checkData?.deviceBindStep?.toIntOrNull()
        if (checkData != null && step != null && step in 1..4) {

            BindState.parseState(step)?.let { state ->
                Logger.d("BindCheckManager", "listener onCheckSuccess")
                //回调
                sBindCheckListener.forEach { listener -> listener.onCheckSuccess(state, checkData) }
                // The Wi-Fi pair for this operation id is saved on every successful poll while the
                // preference allows it, so it can be written many times.
                checkData.opretionId?.let { optionId ->
                    sWifiInfos[optionId]?.let { pair ->
                        if (SharePreManager.getInstance(MyApp.AppHolder.getInstance()).shouldSaveWifi()) {
                            SharePreManager.getInstance(MyApp.AppHolder.getInstance())
                                .saveOrDeleteWifi(WiFiBean().apply { password = pair.second; ssid = pair.first }, false)
                        }


                    }
                }
            }
        } else {
            Logger.e("BindCheckManager", "intOrNull $step")
        }
    }


    /**
     * Listener notified of bind check progress; several listeners may be registered.
     */
    interface DeviceCheckListener {
        /**
         * Called when a polled bind step between 1 and 4 is reported. The
         * result parameter contains the data returned by the operation.
         * @param state bind state parsed from the reported step
         */
        fun onCheckSuccess(state: BindState, result: CheckBindResponse.DataBean)
    }


}
