/*
 * Scans for BLE advertisements whose manufacturer-specific data decodes to text starting with
 * BleConstants.START_AIC, and keys each device by the first 19 characters of that text.
 * startSearchInternal checks permission and the adapter, then startScanning registers this object
 * as the scan callback. onScanResult decodes each record with parse, creates or updates a
 * WirelessDeviceModel in mDataList and calls requestApInfo. The server reply goes through
 * UserSnSubscriber on the main thread into resetInfoOnLoadedFromServer, which fills the model and
 * notifies the listener. loadState is set to 1 while loading, 2 on failure and 3 once loaded, and
 * stopSearch ends the scan after a 3-second delay.
 */
package com.ai.addxbind.devicebind.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.belvovia.common.rx.BaseObserver
import com.belvovia.common.utils.Logger
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.UserSnResponseData
import com.ai.addx.model.request.UserSnEntry
import com.ai.addxbase.LanguageUtils
import com.ai.addxbase.contentprovider.MyApp.AppHolder
import com.ai.addxbind.devicebind.BindCoreRigister
import com.ai.addxbind.devicebind.model.WirelessDeviceModel
import com.ai.addxbase.permission.PermissionHelper
import com.ai.addxnet.ApiClient
import com.alibaba.fastjson.JSON
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.LazyThreadSafetyMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

@SuppressLint("NewApi")
class BleDeviceSearcher : ScanCallback() {
    companion object {
        /**
         * One lazily built instance, created under a lock, is shared by every caller of get(), so
         * the maps, listener and scanner are shared too.
         */
        private val INSTANCE: BleDeviceSearcher by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BleDeviceSearcher() }
        fun get(): BleDeviceSearcher = INSTANCE

        /**
         * Stops the scan registered with this callback; any exception is only logged. Called from
         * the delayed task that stopSearch posts.
         */
        private fun BleDeviceSearcher.stopScanQuietly() {
            try {
                scanner?.stopScan(this)
            } catch (e: Exception) {
                Logger.d("BleDeviceSearcher", "stop ble scan failed")
            }
        }
    }

    /**
     * Holds every pending server query so clearAllDataAndRequest can unsubscribe them together.
     */
    private val mSubscription = CompositeSubscription()
    /**
     * Holds every device seen while scanning, keyed by the 19-character prefix of its advert text;
     * mLoadedDataList holds only those for which resetInfoOnLoadedFromServer ran.
     */
    private var mDataList = HashMap<String, WirelessDeviceModel>()
    private var mLoadedDataList = HashMap<String, WirelessDeviceModel>()
    private var mListener: ChangeListener? = null
    private var scanner : BluetoothLeScanner? = null
    /**
     * onScanResult ignores results while this is false; it is set only after startScan returns and
     * is cleared at once by stopSearch, even though the scanner stops 3 s later.
     */
    private var isScanInProgress=false
    /**
     * Reads the default adapter again on every access.
     */
    private val defaultAdapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

    interface ChangeListener {
        fun onChange(list: MutableList<WirelessDeviceModel>,model:WirelessDeviceModel)
        fun onLoadedInfo(list: MutableList<WirelessDeviceModel>,model:WirelessDeviceModel)
    }

    /**
     * Handles one server query for one device; model is whatever mDataList held for the key when
     * the request was made and may be null. A network error marks the model failed (loadState 2)
     * and reports it.
     */
    private class UserSnSubscriber(private val model: WirelessDeviceModel?, private val searcher: BleDeviceSearcher, private val userSnKey: String,private val totalBTStr: String):
        BaseObserver<UserSnResponseData>() {
        override fun doOnError(e: Throwable) {
            model?.loadState = 2
            val bindCoreProtocolRegister = BindCoreRigister.get()
            val bindCoreProtocol = bindCoreProtocolRegister.bindCoreProtocol
            bindCoreProtocol?.report("dev_get_iot_device_info", hashMapOf("result" to "false","msg" to
                    "network_error"))
        }

        /**
         * A non-zero result marks the model failed and reports the code and message; on success
         * the AP info is handed to the searcher, which marks the model loaded.
         */
        override fun doOnNext(t: UserSnResponseData) {
            if (t.result != 0) {
                model?.loadState = 2
                val bindCoreProtocolRegister = BindCoreRigister.get()
                val bindCoreProtocol = bindCoreProtocolRegister.bindCoreProtocol
                bindCoreProtocol?.report("dev_get_iot_device_info", hashMapOf("result" to "false","msg" to
                        "code_${t.result}_${t.msg}"))
            } else {
                t.data?.deviceApInfo?.let {
                    searcher.resetInfoOnLoadedFromServer(userSnKey, model, it)
                    val bindCoreProtocolRegister = BindCoreRigister.get()
                    val bindCoreProtocol = bindCoreProtocolRegister.bindCoreProtocol
                    bindCoreProtocol?.report("dev_get_iot_device_info", hashMapOf("result" to "true","msg" to
                            "${totalBTStr}_____${JSON.toJSONString(it)}"))
                }
                // A success reply without deviceApInfo is only reported; the model is not touched.
                if(t.data?.deviceApInfo==null){
                    val bindCoreProtocolRegister = BindCoreRigister.get()
                    val bindCoreProtocol = bindCoreProtocolRegister.bindCoreProtocol
                    bindCoreProtocol?.report("dev_get_iot_device_info", hashMapOf("result" to "false","msg" to
                            "background_server_error"))
                }
            }
        }
    }

    /**
     * Sets loadState 1 and records the start time that onScanResult uses to space retries 3 s
     * apart; the full advert text is sent, the call runs on the io scheduler and the reply arrives
     * on the main thread.
     */
    private fun requestApInfo(userSnKey: String,totalBTStr:String) {
        val model = mDataList[userSnKey]
        model?.loadState = 1
        model?.loadingStartTime = SystemClock.elapsedRealtime()
        mSubscription.add(
            ApiClient.getInstance().queryDeviceUserSn(UserSnEntry(totalBTStr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserSnSubscriber(model, this@BleDeviceSearcher, userSnKey,totalBTStr))
        )
    }

    /**
     * CompositeSubscription.clear() unsubscribes pending queries but leaves the composite usable
     * for later requests.
     */
    fun clearAllDataAndRequest() {
        mDataList.clear()
        mLoadedDataList.clear()
        mSubscription.clear()
    }

    /**
     * Does nothing when no protocol is registered; msg is added only when non-null.
     */
    private fun reportInfo(broadcastInfo: String, msg: String?) {
        val bindCoreProtocolRegister = BindCoreRigister.get()
         val bindCoreProtocol = bindCoreProtocolRegister.bindCoreProtocol
        if(bindCoreProtocol==null)
            return
        val map = hashMapOf<String, Any>("broadcast_info" to broadcastInfo)
        if (msg != null)
            map["msg"]=msg
        bindCoreProtocol.report("dev_bluetooth_broadcast_info",map)
    }

    override fun onBatchScanResults(results: MutableList<ScanResult>?) {
        Logger.d("BleDeviceSearcher","onBatchScanResults results = " + JSON.toJSONString(results))
        super.onBatchScanResults(results)
    }

    override fun onScanFailed(errorCode: Int) {
        Logger.d("BleDeviceSearcher","onScanFailed errorCode = " + errorCode)
        super.onScanFailed(errorCode)
    }

    /**
     * Only new devices, changed adverts, bind or cable state changes and due retries cause work
     * here; every other advert just refreshes the model's time.
     */
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        if(result!=null){
            val resultString = parse(result.scanRecord?.bytes)
            // A null scan record decodes to "" and is dropped by this check along with any text
            // lacking the prefix.
            if (!resultString.isNullOrEmpty() && resultString.startsWith(BleConstants.START_AIC)) {
                Logger.d("BleDeviceSearcher","onScanResult  callbackType = $callbackType result = " + resultString)
                if (isScanInProgress) {
                    // At least 20 characters are required, and the key is characters 0 to 18; e.g.
                    // a 25-character advert is keyed by its first 19.
                    if (resultString.length >= 20) {
                        var isNeedRefreshDeviceState = false
                        val nowTime = SystemClock.elapsedRealtime()
                        val resultUserSN = resultString.substring(0, 19)
                        val containsKey = mDataList.containsKey(resultUserSN)
                        Logger.d("BleDeviceSearcher", "containsKey $containsKey   id:" + resultString + "  resultUserSN:" + resultUserSN + " " + Thread.currentThread().name)
                        if (containsKey) {
                            val model = mDataList[resultUserSN]!!
                            // A changed advert is stored; for an already loaded device this alone
                            // triggers a listener refresh.
                            if (resultString != model.totalBTStr) {
                                model.totalBTStr = resultString
                                if (model.loadState == 3)
                                    isNeedRefreshDeviceState = true
                            }

                            //检查配网状态是否更新
                            if (model.loadState == 3 && model.loadDeviceStateIndex != null) {
                                val s = sliceAt(resultString, model.loadDeviceStateIndex!!)
                                if (s != null) {
                                    val parse = BindState.parse(s)
                                    Logger.d("BleDeviceSearcher","bindState:${parse} total:" + resultString + "   oldBindState:" + model.bindState)
                                    if (model.bindState!=parse) {
                                        model.bindState = parse
                                        isNeedRefreshDeviceState = true
                                    }
                                }
                            }

                            //检查有线链接是否有变化
                            if (model.loadState == 3 && model.loadCableStateIndex != null) {
                                val s = sliceAt(resultString, model.loadCableStateIndex!!)
                                // The cable field is read as hex, e.g. "0A" becomes 10; non-hex or
                                // out-of-range slices yield null and are ignored.
                                val parse = s?.toIntOrNull(16)
                                if (parse != null) {
                                    Logger.d("BleDeviceSearcher","cableState:${parse} total:" + resultString + "   oldCableState:" + model.cableState)
                                    if (model.cableState==null||model.cableState!!!=parse) {
                                        model.cableState = parse
                                        isNeedRefreshDeviceState = true
                                    }
                                }
                            }

                            // Reports the new state and passes the listener a fresh list of every
                            // scanned model, not just loaded ones.
                            if (isNeedRefreshDeviceState) {
                                reportInfo(resultString,model.toString())
                                mListener?.onChange(mDataList.values.toMutableList(),model)
                            }

                            // 距上次请求超过三秒且未加载完成、未在加载中时重新请求设备信息
                            model.time = nowTime
                            // Retries only when the model is neither loaded nor loading and 3000
                            // ms have passed since the last request; e.g. a failure started at
                            // 10,000 ms is retried by an advert at 13,001 ms.
                            if (nowTime - model.loadingStartTime > 3000 && model.loadState!=3 && model.loadState!=1) {
                                requestApInfo(resultUserSN, resultString)
                            }
                        } else {
                            // First sighting stores the raw ScanResult, requests server info at
                            // once and reports the advert.
                            val bluetoothModel = WirelessDeviceModel()
                            bluetoothModel.time = nowTime
                            bluetoothModel.totalBTStr = resultString
                            bluetoothModel.data = result
                            mDataList[resultUserSN] = bluetoothModel
                            requestApInfo(resultUserSN, resultString)
                            reportInfo(resultString,"first_add_no_msg")
                            val bindCoreProtocolRegister = BindCoreRigister.get()
                            bindCoreProtocolRegister.bindCoreProtocol?.report("dev_bluetooth_scan_info",
                                hashMapOf("result" to "true","msg" to resultString))
                        }
                    }
                }
            }
        }
        // The base callback is always invoked, whether or not the result was used.
        super.onScanResult(callbackType, result)
    }

    /**
     * index[0] is the inclusive start and index[1] the exclusive end; e.g. "abcdef" with [2,4]
     * gives "cd". A reversed or out-of-range pair returns null instead of throwing, and equal
     * bounds give "".
     */
    private fun sliceAt(text: String, index: IntArray): String? {
        if (index.size < 2) return null
        val start = index[0]
        val end = index[1]
        return if (start in 0..end && end <= text.length) text.substring(start, end) else null
    }

    /**
     * Walks the record as AD structures of a length byte, a type byte and length-1 data bytes, and
     * returns the last manufacturer-specific block decoded as UTF-8, or null if none. Reading
     * stops at a zero length or once 2 or fewer bytes remain. Exceptions from a length running
     * past the end are swallowed and the loop resumes at the buffer's current position.
     */
    fun parse(bytes: ByteArray?): String? {
        if (bytes == null) {
            return ""
        }

        var manufacturerData: ByteArray? = null
        val byteBuffer: ByteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        while (byteBuffer.remaining() > 2) {
            val length = byteBuffer.get().toInt() and 0xff
            if (length == 0) break

            val type = byteBuffer.get().toInt() and 0xff
            try {
                when (type) {
                    0xFF -> { // Manufacturer Specific Data
                        // The length byte counts the type byte, so the data is one byte shorter; a
                        // length of 1 gives an empty block.
                        manufacturerData = ByteArray(length - 1)
                        byteBuffer.get(manufacturerData, 0, length - 1)
                    }

                    0x01 -> {
                        // Flags, skip
                        byteBuffer.position(byteBuffer.position() + length - 1)
                    }

                    else -> {
                        byteBuffer.position(byteBuffer.position() + length - 1)
                    }
                }
            } catch (e: Exception) {
            }
        }
        return manufacturerData?.decodeToString()
    }

    /**
     * Marks the model loaded (loadState 3) before anything else and copies the server fields into
     * it; the name falls back from displayModelNo to modelNo to "-".
     */
    fun resetInfoOnLoadedFromServer(resultUserSN: String, model: WirelessDeviceModel?, apInfo: UserSnResponseData.DeviceApInfo) {
        if(model==null)
            return

        model.loadState = 3
        model.userApInfo = apInfo
        model.name = apInfo.displayModelNo ?: apInfo.modelNo?:"-"
        model.userSn = apInfo.userSn ?:"-"
        model.supportApConnect = apInfo.supportApConnect == 1
        // Paired setup counts as supported unless supportApSetWifi is exactly 0; null counts as
        // supported.
        model.supportApPaired = !(apInfo.supportApSetWifi != null && apInfo.supportApSetWifi == 0)
        model.wirelessMacAddress = apInfo.macAddress
        model.wireMacAddress = apInfo.wiredMacAddress

        // Positions arrive as "start-end", e.g. "20-22" becomes [20,22], which sliceAt later reads
        // as characters 20 and 21.
        var indexArr = apInfo.apRuleTextDeviceStatePosition?.split("-", limit = 2)
        if (indexArr?.size == 2)
            model.loadDeviceStateIndex = intArrayOf(indexArr[0].toInt(), indexArr[1].toInt())

        indexArr = apInfo.networkModePosition?.split("-", limit = 2)
        // Also seeds cableState from the advert already held; e.g. "20-22" over characters "1F"
        // gives 31. Any failure is caught, leaving whatever was set before it.
        if (indexArr?.size == 2){
            try{
                model.loadCableStateIndex = intArrayOf(indexArr[0].toInt(), indexArr[1].toInt())
                model.cableState = model.totalBTStr!!.substring(model.loadCableStateIndex!![0],model.loadCableStateIndex!![1]).toInt(16)
            }catch (e:Exception){
            }
        }

        // apInfo is a JSON string; only the keys present are copied, so earlier values survive
        // missing ones.
        val json = JSON.parseObject(apInfo.apInfo)
        json["ssid"]?.let {
            model.apSSID = it.toString()
        }
        json["password"]?.let {
            model.apPassword = it.toString()
        }
        json["safePassword"]?.let {
            model.safePassword = it.toString()
        }

        // The model enters the loaded map before its DeviceBean is filled; the listener is called
        // only after both.
        mLoadedDataList[resultUserSN] = model

        // An existing DeviceBean is reused and its fields are overwritten.
        if (model.deviceInfo == null)
            model.deviceInfo = DeviceBean()
        model.deviceInfo!!.apply {
            serialNumber = apInfo.serialNumber
            userSn = model.userSn
            modelNo = apInfo.modelNo
            icon = apInfo.icon
            smallIcon = apInfo.icon
            apDeviceSSID = model.apSSID
            apDeviceSSIDPassword = model.apPassword
            apDeviceSSIDSafePassword = model.safePassword
            this.apInfo = apInfo.apInfo
            apLanguage = LanguageUtils.getSupportLocalBySaveLocal().language
        }

        // The listener gets a new list of every loaded model plus the one just loaded.
        mListener?.onLoadedInfo(mLoadedDataList.values.toMutableList(),model)
    }

    /**
     * 开启扫描
     */
   @Synchronized
    fun startScanning() {
       // Cancels any stop still pending from stopSearch so that it cannot end this new scan.
       mDelayStopScanHandler.removeCallbacksAndMessages(null)
        // A second start while scanning is refused and only logged.
        if(isScanInProgress){
            Logger.e("BleDeviceSearcher","BleDeviceSearcher is scanning in progress, do not reopen")
            return
        }
        try {
            scanner?.startScan(this)
            isScanInProgress=true
        } catch (e: Exception) {
            Logger.e("BleDeviceSearcher","BleDeviceSearcher start scanning error,please re scan")
        }
    }

    /**
     * The listener is stored even when the permission check fails. enable() returns before the
     * adapter is on, so the second check can still see it disabled and return without scanning.
     */
    fun startSearchInternal(listener: ChangeListener?) {
        mListener = listener
        if(PermissionHelper.isBleScanPermissionOk(AppHolder.getInstance())){
            if(!defaultAdapter.isEnabled){
                defaultAdapter.enable()
            }
            if(!defaultAdapter.isEnabled){
                return
            }
            Logger.d("BleDeviceSearcher","startSearchInternal isScanning ${defaultAdapter.isDiscovering}")
            // The scanner is fetched again on each search.
            scanner = defaultAdapter.bluetoothLeScanner
            startScanning()
        }
    }

    /**
     * A main-looper handler shared by startScanning and stopSearch, so each cancels the other's
     * pending stop.
     */
    private val mDelayStopScanHandler = Handler(Looper.getMainLooper())
    /**
     * Results stop being processed at once, but stopScan runs 3000 ms later and only if the
     * adapter was enabled when this was called; clearData also drops both maps and pending
     * queries.
     */
    fun stopSearch(clearData:Boolean=false) {
        isScanInProgress=false
        mDelayStopScanHandler.removeCallbacksAndMessages(null)
        if(defaultAdapter.isEnabled){
            mDelayStopScanHandler.postDelayed({ stopScanQuietly() }, 3000)
        }
        if(clearData)
            clearAllDataAndRequest()
    }

    /**
     * state is the two-character code that parse matches against the sliced advert text.
     */
    enum class BindState(var state: String, var tag: Int? = null) {
        PREPARE("00"),
        CONNECTING("10"),
        PASSWORD_ERROR("20"),
        NO_AP("21"),
        AUTH_ERROR("22"),
        DHCP_ERROR("23"),
        SERVER_TIMEOUT("30"),
        VERIFY_ERROR("31"),
        SUCCESS("40");

        companion object {
            /**
             * Paired by index with errorGlobalArray: -10203 PASSWORD_ERROR, -10204 NO_AP, -10205
             * AUTH_ERROR, -10207 VERIFY_ERROR, -10206 DHCP_ERROR, -10208 SERVER_TIMEOUT.
             */
            private val errorArray = arrayOf(
                PASSWORD_ERROR, NO_AP, AUTH_ERROR,
                VERIFY_ERROR, DHCP_ERROR, SERVER_TIMEOUT
            )

            private val errorGlobalArray = arrayOf(
                -10203, -10204, -10205, -10207, -10206,-10208
            )

            /**
             * A null code is never an error code here.
             */
            @JvmStatic
            fun inErrors(errorCode:Int?) = errorCode!=null && errorGlobalArray.contains(errorCode)

            /**
             * Any unknown code, including "", falls back to PREPARE.
             */
            @JvmStatic
            fun parse(str:String):BindState{
                return when (str) {
                    PREPARE.state ->{
                        PREPARE
                    }

                    CONNECTING.state ->{
                        CONNECTING
                    }

                    PASSWORD_ERROR.state ->{
                        PASSWORD_ERROR
                    }

                    NO_AP.state ->{
                        NO_AP
                    }

                    AUTH_ERROR.state ->{
                        AUTH_ERROR
                    }

                    DHCP_ERROR.state ->{
                        DHCP_ERROR
                    }

                    SERVER_TIMEOUT.state ->{
                        SERVER_TIMEOUT
                    }

                    VERIFY_ERROR.state ->{
                        VERIFY_ERROR
                    }

                    SUCCESS.state->{
                        SUCCESS
                    }

                   else ->{
                        PREPARE
                    }
                }
            }

            /**
             * Maps an error code to its state through the paired arrays, e.g. -10206 sits at index
             * 4 and gives DHCP_ERROR; null and unlisted codes give null.
             */
            @JvmStatic
            fun parseState(errorCode: Int?):BindState? {
                try {
                    if(inErrors(errorCode)){
                        return errorArray[errorGlobalArray.indexOf(errorCode)]
                    }
                }catch (e:Exception){ }
                return null
            }
        }
    }
}
