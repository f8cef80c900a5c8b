/*
 * Scans Bluetooth LE advertisements, keeps devices whose manufacturer data starts with the
 * expected prefix, and asks the server for each device's access point details. The searcher
 * registers itself as the scan callback. onScanResult runs parse, then putDataIfNeed splits the
 * text into a serial and a two-character bind state, stores it in mDataList and calls
 * requestApInfo. Successful lookups go into mLoadedDataList and reach the listener through
 * onLoadedInfo. Both maps and the pending requests are cleared together, at each
 * startSearchInternal and on stopSearch(true).
 */
package com.ai.addxbind.devicebind.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.SystemClock
import com.belvovia.common.rxjava.BaseSubscriber
import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.UserSnResponseData
import com.ai.addx.model.request.UserSnEntry
import com.ai.addxnet.ApiClient
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

//默认监听该前缀开头的数据
private var START_INFO = "00"
/**
 * The full prefix is "00AIC", but later only the START_INFO length is stripped, so serials keep
 * the "AIC" part.
 */
private var START_AIC = START_INFO + "AIC"
private const val TAG: String = "BlueToothSearcher"

/**
 * Passes itself to startScan and stopScan, so the same instance must be used to stop a scan it
 * started.
 */
class BlueToothSearcher:ScanCallback() {

    private val defaultAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * Keyed by serial; holds every device matched during the current search, whatever its lookup
     * state.
     */
    private var mDataList = HashMap<String,ScanData>() //存储数据
    /**
     * Keyed by serial; holds only devices whose server lookup returned AP info.
     */
    private var mLoadedDataList = HashMap<String,ScanData>() //存储数据
    private var mListener: ChangeListener? = null
    private val mSubscription = CompositeSubscription()
    private var scanner: BluetoothLeScanner?= null

    /**
     * onChange fires for every matching advertisement and onLoadedInfo only after a successful
     * lookup; both receive fresh copies of the map values.
     */
    interface ChangeListener{
        fun onChange(elementList:MutableList<ScanData>, newData:ScanData?)
        fun onLoadedInfo(allList:MutableList<ScanData>, newData: ScanData?)
    }

    //开始搜索
    @SuppressLint("MissingPermission")
    fun startSearchInternal(listener: ChangeListener?){
        mListener = listener
        // enable() only starts turning the radio on, so the second check can still be false; the
        // call then returns without scanning, with the listener already stored.
        if(!defaultAdapter.isEnabled){
            defaultAdapter.enable()
        }
        if(!defaultAdapter.isEnabled){
            return
        }
        LogUtils.d(TAG, "startSearchInternal isScanning " + defaultAdapter.isDiscovering);
        // Drops the results and requests of any earlier search before scanning again.
        clearAllDataAndRequest()
        scanner = defaultAdapter.bluetoothLeScanner
        scanner?.startScan(this)
    }

    //停止搜索
    @SuppressLint("MissingPermission")
    fun stopSearch(clearData: Boolean = false){
        if(defaultAdapter.isEnabled){
            scanner?.stopScan(this)
        }
        if(clearData)
            clearAllDataAndRequest()
    }

    //清除全部数据
    fun clearAllDataAndRequest() {
        mDataList.clear()
        mLoadedDataList.clear()
        mSubscription.clear()
    }

    override fun onBatchScanResults(results: MutableList<ScanResult>?) {
        LogUtils.d(TAG, "onBatchScanResults results = " + JSON.toJSONString(results));
        super.onBatchScanResults(results)
    }

    override fun onScanFailed(errorCode: Int) {
        LogUtils.d(TAG, "onScanFailed errorCode = $errorCode");
        super.onScanFailed(errorCode)
    }

    override fun onScanResult(callbackType: Int, resultNull: ScanResult?) {
        resultNull?.let { result ->
            val mgArray: ByteArray? = result.scanRecord?.bytes
            val resultUserSN: String? = parse(mgArray)
            // A null record parses to an empty string, so it is dropped here along with any text
            // that lacks the prefix.
            if (!resultUserSN.isNullOrEmpty() && resultUserSN.startsWith(START_AIC)) {
                LogUtils.d(TAG, "onScanResult  callbackType = $callbackType" +
                        " result = $resultUserSN")
                putDataIfNeed(resultUserSN, result)
            }
        }
        super.onScanResult(callbackType, resultNull)
    }

    //往存储列表中添加数据，按需请求接口
    private fun putDataIfNeed(resultUserSN: String, result: ScanResult){
        val nowTime = SystemClock.elapsedRealtime()
        // For "00AIC123410", sn is "AIC1234", taken from index 2 up to the last two characters,
        // and state is "10", which parses to CONNECTING.
        val sn = resultUserSN.substring(START_INFO.length, resultUserSN.length-2)
        val state = resultUserSN.substring(resultUserSN.length-2, resultUserSN.length)
        val bindState = BindState.parse(state)
        if(mDataList.containsKey(sn)) {
            mDataList[sn]!!.let {
                mListener?.onChange(mDataList.values.toMutableList(), it)
                //数据更新，时间刷新
                it.time = nowTime
                it.bindState = bindState
                //如果数据存在且正在加载或者已经加载完成，就不再请求了
                if(it.loadingStartTime + 3000 >= nowTime || it.loadState == LoadState.SUCCESS || it.loadState == LoadState.LOADING)
                    return@let
                requestApInfo(sn)
            }
        } else {
            ScanData().also{
                it.time = nowTime
                it.data = result
                it.sn = sn
                it.bindState = bindState
                it.name = it.sn
                mDataList[resultUserSN.substring(START_INFO.length, resultUserSN.length-2)] = it
                requestApInfo(sn)
                mListener?.onChange(mDataList.values.toMutableList(), it)
            }
        }
    }

    //请求接口获取设备数据
    private fun requestApInfo(resultUserSN: String){
        val scanData = mDataList[resultUserSN]
        // State and start time are set before subscribing, so the 3000 ms window in putDataIfNeed
        // covers the request.
        scanData?.loadState = LoadState.LOADING
        scanData?.loadingStartTime = SystemClock.elapsedRealtime()
        // The request runs on an IO thread and its results are handled on the main thread.
        val subscription = ApiClient.getInstance().queryDeviceUserSn(UserSnEntry(resultUserSN))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<UserSnResponseData>() {
                override fun doOnError(e: Throwable) {
                    scanData?.loadState = LoadState.FAILED
                }

                override fun doOnNext(t: UserSnResponseData) {
                    if (t.result != 0) scanData?.loadState = LoadState.FAILED
                    t.data?.deviceApInfo?.let {
                        scanData?.let {data ->
                            data.loadState = LoadState.SUCCESS
                            data.userApInfo = it
                            data.name = it.displayModelNo ?: it.modelNo ?: data.sn
                            // apInfo is JSON text; ssid and password are copied as strings only
                            // when their keys are present.
                            val jobj = JSON.parseObject(it.apInfo)
                            jobj.get("ssid")?.let { ssid->
                                data.apSSID = ssid.toString()
                            }
                            jobj.get("password")?.let {ps ->
                                data.apPassword = ps.toString()
                            }
                            // Keyed by serial, so a repeat success replaces the entry and the
                            // listener gets the whole loaded list again.
                            mLoadedDataList[data.sn] = data
                            mListener?.onLoadedInfo(mLoadedDataList.values.toMutableList(), data)
                        }
                    }
                }
            })
        mSubscription.add(subscription)
    }

    /**
     * Walks the advertisement's AD structures, each one length byte, one type byte, then length
     * minus one payload bytes. Returns the last type 0xFF manufacturer payload as UTF-8 text, or
     * null if there is none.
     */
    fun parse(scanRecord: ByteArray?): String? {
        if (scanRecord == null) return ""
        var data: ByteArray? = null
        ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN).apply {
            while (remaining() > 2) {
                val length = get().toInt() and 0xFF
                // A zero length marks the padding after the last structure; a length running past
                // the buffer also ends the walk.
                if (length == 0) break
                val adType = get().toInt() and 0xFF
                if (length - 1 > remaining()) break
                when (adType) {
                    0x01 -> position(position() + length - 1)
                    0xFF -> {
                        // Example: bytes 06 FF followed by five payload bytes give length 6 and a
                        // five-byte array.
                        data = ByteArray(length - 1)
                        get(data!!, 0, length - 1)
                    }
                    else -> position(position() + length - 1)
                }
            }
        }
        return data?.decodeToString()
    }

    //扫描到的数据
    class ScanData: MultiItemEntity, Serializable {
        var time:Long = 0 //数据最新更新时间
        var loadingStartTime:Long = 0 //数据开始加载的时间
        var loadState:Int = LoadState.NORMAL //当前的加载状态
        /**
         * Kept out of Java serialization, so a deserialized copy has data set to null.
         */
        @Transient
        var data:ScanResult?= null //存储从vendor中获取的数据
        var sn: String = "" //设备sn--区别设备唯一标识
        var userApInfo: UserSnResponseData.DeviceApInfo? = null //从服务器获取，为空时为未获取
        var name: String = "" //设备名称，优先displayModelNo，再空的话modelNo，再空的话就sn
        var apSSID: String? = null //激活中能够获取到的ap信息 ssid
        var apPassword: String? = null //password
        var bindState: BindState? = null //vendor中获取的激活状态
        var deviceBindState: String = "" //云端返回的激活状态

        override fun equals(other: Any?): Boolean {
            return other is ScanData && sn == other.sn
        }

        override fun hashCode(): Int = sn.hashCode()

        override fun toString(): String {
            return "name = $name sn = $sn bindState = $bindState apSSID = $apSSID " +
                    "apPassword = $apPassword userApInfo = ${userApInfo?.serialNumber}"
        }

        override fun getItemType(): Int {
            return 0
        }
    }


    //定义设备激活状态，由设备定义--可能会改变
    enum class BindState(var state: String){
        PREPARE("00"), //准备状态
        CONNECTING("10"), //已获取到datainfo，可以尝试连接wifi
        PASSWORD_ERROR("20"), //连接失败
        NO_AP("21"), //扫描不到指定ap
        AUTH_ERROR("22"), //鉴权失败
        DHCP_ERROR("23"), //连接成功但是IP获取失败--这里可能是wifi没联网
        SERVER_TIMEOUT("30"), //约定时间内无法连接到服务器
        VERIFY_ERROR("31"), //校验码验证失败
        SUCCESS("40"); //激活成功
        companion object{
            @JvmStatic
            fun parse(str: String): BindState {
                return when(str){
                    PREPARE.state -> PREPARE
                    CONNECTING.state -> CONNECTING
                    PASSWORD_ERROR.state -> PASSWORD_ERROR
                    NO_AP.state -> NO_AP
                    AUTH_ERROR.state -> AUTH_ERROR
                    DHCP_ERROR.state -> DHCP_ERROR
                    SERVER_TIMEOUT.state -> SERVER_TIMEOUT
                    VERIFY_ERROR.state -> VERIFY_ERROR
                    SUCCESS.state -> SUCCESS
                    else-> PREPARE
                }
            }
        }

    }

    /**
     * Used only as a holder for the Int load states kept in ScanData.loadState.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class LoadState {
        companion object {
            const val NORMAL = 0//初始状态
            const val LOADING = 1//正在请求接口
            const val FAILED = 2 //加载接口失败
            const val SUCCESS = 3 //加载接口成功
        }
    }
}
