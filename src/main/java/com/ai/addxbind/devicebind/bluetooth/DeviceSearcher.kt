/*
 * Merges devices found by a UDP search (wired) and a Bluetooth search (wireless) into one map
 * keyed by user serial number, and passes every update on to registered listeners. A shared
 * instance gets callbacks from UdpManager and BleDeviceSearcher. Each result goes through
 * updateDatas into a BindDeviceModel, and listeners then receive a fresh copy of all known
 * devices. startSearchInternal starts the chosen sources and registers for app status events, so a
 * move to the background pauses the sources and a return to the foreground restarts the last
 * StartType. stopSearch or clearAllDataAndRequest stops the sources and unregisters.
 */
package com.ai.addxbind.devicebind.bluetooth

import android.annotation.SuppressLint
import android.os.Build

import androidx.annotation.RequiresApi

import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.Utils
import com.ai.addxbase.util.AppUtils
import com.ai.addxbind.devicebind.model.BindDeviceModel
import com.ai.addxbind.devicebind.model.WireDeviceModel
import com.ai.addxbind.devicebind.model.WirelessDeviceModel
import com.alibaba.fastjson.JSON

import kotlin.LazyThreadSafetyMode

@SuppressLint("NewApi")
class DeviceSearcher private constructor() : UdpManager.OnChangeListener, BleDeviceSearcher.ChangeListener,
    Utils.OnAppStatusChangedListener {

    /**
     * Remembered so onForeground can restart the same sources; null until the first start.
     */
    private var startType: StartType? = null

    /**
     * Makes sure the app status listener is registered once per search session, and decides
     * whether background and foreground events do anything.
     */
    private var isSearching: Boolean = false
    /**
     * Full reset: drops every merged device and stops both sources, but leaves the listener set as
     * it is.
     */
    fun clearAllDataAndRequest() {
        Logger.d(TAG, "clearAllDataAndRequest")
        dataList.clear()
        UdpManager.get().clearDataAndRelease()
        BleDeviceSearcher.get().stopSearch(true)
        isSearching = false
        AppUtils.unregisterAppStatusChangedListener(this)
    }

    interface ChangeListener {
        fun onChange(list: MutableList<BindDeviceModel>, data: BindDeviceModel)
        fun onLoadedInfo(list: MutableList<BindDeviceModel>, data: BindDeviceModel)
    }

    /**
     * A wired and a wireless report with the same serial number share one entry, which holds both
     * the wireDevice and the wirelessDevice.
     */
    private val dataList = HashMap<String, BindDeviceModel>()

    fun addListener(listener: DeviceSearcher.ChangeListener) {
        listenerList.add(listener)
    }

    fun removeListener(listener: DeviceSearcher.ChangeListener) {
        listenerList.remove(listener)
    }

    /**
     * The whole search state is reset once the last listener leaves.
     */
    fun removeListenerAndStopSearchIfListenerNull(listener: ChangeListener) {
        listenerList.remove(listener)
        if (listenerList.isEmpty()) {
            clearAllDataAndRequest()
        }
    }

    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private val listenerList = HashSet<DeviceSearcher.ChangeListener>()


    /**
     * Goes through notifyListeners, so a device reported for the first time produces onLoadedInfo
     * rather than onChange.
     */
    override fun onSearchUDPData(result: WireDeviceModel) {
        updateDatas(result)?.let {
            notifyListeners(it)
        }
    }

    /**
     * Always reports onChange and never reads or clears isFirstFind.
     */
    override fun onSearchUDPDataChange(result: WireDeviceModel) {
        updateDatas(result)?.let { item ->
            Logger.d(TAG, "====$item")
            listenerList.forEach {
                it.onChange(dataList.values.toMutableList(), item)
            }
        }
    }

    /**
     * The list from the Bluetooth searcher is ignored; listeners get the merged map values
     * instead.
     */
    override fun onLoadedInfo(list: MutableList<WirelessDeviceModel>, data: WirelessDeviceModel) {
        updateDatas(data)?.let {
            Logger.d(TAG, "onLoadedInfo $it")
            notifyListeners(it)
        }
    }

    override fun onChange(list: MutableList<WirelessDeviceModel>, data: WirelessDeviceModel) {
        updateDatas(data)?.let { item ->
            listenerList.forEach {
                it.onChange(dataList.values.toMutableList(), item)
            }
        }
    }

    /**
     * isFirstFind is cleared before the loop, so this path sends onLoadedInfo at most once per
     * model and onChange on later calls. Each listener gets its own copy of the values list.
     */
    private fun notifyListeners(data: BindDeviceModel) {
        if (data.isFirstFind) {
            data.isFirstFind = false
            listenerList.forEach {
                it.onLoadedInfo(dataList.values.toMutableList(), data)
            }
        } else {
            listenerList.forEach {
                it.onChange(dataList.values.toMutableList(), data)
            }
        }
    }

    /**
     * Returns null for an empty serial number or an unknown type, and callers then notify nobody.
     */
    private fun updateDatas(info: Any?): BindDeviceModel? {
        Logger.d(TAG, "updateDatas $info")
        return when (info) {
            is WirelessDeviceModel -> {
                if (info.userSn.isEmpty()) {
                    return null
                }
                // For a known serial number only the device object is replaced; fields copied when
                // the entry was created, such as icon or apInfo, are not refreshed.
                val item = if (dataList.containsKey(info.userSn)) {
                    //更新
                    dataList[info.userSn]?.also {
                        it.wirelessDevice = info
                    }
                } else {
                    //更新下参数
                    val bindDeviceModel = BindDeviceModel(0).also {
                        it.wirelessDevice = info
                        it.userSN = info.userSn
                        // Stored as the JSON string of userApInfo, or null when userApInfo is
                        // null.
                        it.apInfo = info.userApInfo?.let { apInfo ->
                            JSON.toJSONString(apInfo) ?: ""
                        }
                        it.icon = info.userApInfo?.icon
                        it.smallIcon = info.userApInfo?.smallIcon
                        it.apRuleTextDeviceStatePosition =
                            info.userApInfo?.apRuleTextDeviceStatePosition
                        it.displayModelNo = info.userApInfo?.displayModelNo
                        it.supportApConnect = info.userApInfo?.supportApConnect
                        it.wiredMacAddress = info.userApInfo?.wiredMacAddress
                        it.macAddress = info.userApInfo?.macAddress
                        it.supportApSetWifi = info.userApInfo?.supportApSetWifi

                    }
                    dataList[info.userSn] = bindDeviceModel
                    bindDeviceModel
                }
                // Wireless results update the cable and network state only when cableState is
                // present, while wired results always update it.
                if (info.cableState != null) {
                    item?.updateCommonParams(info.cableEnabled(), info.isNetoworkEnabled())
                }
                item
            }
            is WireDeviceModel -> {
                if (info.userSn.isNullOrEmpty()) {
                    return null
                }
                val item = if (dataList.containsKey(info.userSn)) {
                    //更新
                    dataList[info.userSn]?.also {
                        it.wireDevice = info
                    }
                } else {
                    val bindDeviceModel = BindDeviceModel(1).also {
                        it.wireDevice = info
                        it.userSN = info.userSn
                        // Each field is taken from the wired info only when the new model has no
                        // value for it yet.
                        if (it.icon == null) {
                            it.icon = info.localIcon
                        }
                        if (it.smallIcon == null) {
                            it.smallIcon = info.localIcon
                        }
                        if (it.displayModelNo == null) {
                            it.displayModelNo = info.customModel
                        }
                        if (it.wiredMacAddress == null) {
                            it.wiredMacAddress = info.wiredMac
                        }
                        if (it.macAddress == null) {
                            it.macAddress = info.wirelessMac
                        }
                        if (it.supportApSetWifi == null) {
                            // A true result from surpportWireLess gives 1, otherwise 0.
                            it.supportApSetWifi = if (info.surpportWireLess()) 1 else 0
                        }
                        it.net = info.net
                    }
                    // The !! cannot throw here because the isNullOrEmpty check above already
                    // returned on null.
                    dataList[info.userSn!!] = bindDeviceModel
                    bindDeviceModel
                }
                item?.updateCommonParams(info.cableEnabled(), info.isNetoworkEnabled())
                item
            }
            else -> {
                null
            }
        }
    }

    /**
     * Pauses both sources but keeps the data and leaves isSearching true, so onForeground can
     * resume.
     */
    override fun onBackground() {
        if (isSearching) {
            UdpManager.get().release()
            BleDeviceSearcher.get().stopSearch(false)
        }
    }

    override fun onForeground() {
        if (isSearching) {
            startType?.also {
                // Passing a null listener leaves the listener set unchanged.
                startSearchInternal(null, it)
            }
        }
    }

    /**
     * With clearData true this is a full reset; with false the sources are released but the device
     * map is kept. In both cases isSearching is cleared first so app status events are ignored.
     */
    fun stopSearch(clearData: Boolean = false) {
        isSearching = false
        AppUtils.unregisterAppStatusChangedListener(this)
        if (clearData) {
            clearAllDataAndRequest()
        } else {
            UdpManager.get().release()
            BleDeviceSearcher.get().stopSearch(clearData)
        }
    }

    /**
     * Can be called again to add listeners or change type, and the chosen sources are started on
     * every call. The app status listener is registered only on the first call of a session.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun startSearchInternal(
        listener: ChangeListener?,
        type: StartType
    ) {
        listener?.also {
            listenerList.add(it)
        }
        Logger.d(TAG, "startSearchInternal DeviceSearcher")
        startType = type
        when (type) {
            StartType.BLUETOOTH -> {
                BleDeviceSearcher.get().startSearchInternal(this@DeviceSearcher)

            }
            StartType.WIRE -> {
                UdpManager.get().startSearchInternal(this@DeviceSearcher)
            }
            StartType.ALL -> {
                BleDeviceSearcher.get().startSearchInternal(this@DeviceSearcher)
                UdpManager.get().startSearchInternal(this@DeviceSearcher)
            }
        }
        if (!isSearching) {
            isSearching = true
            AppUtils.registerAppStatusChangedListener(this, this)
        }
    }

    enum class StartType {
        BLUETOOTH,
        WIRE,
        ALL,

    }

    companion object {

        private const val TAG = "DeviceSearcher"

        /**
         * The single shared instance is created on the first get() call, with synchronized
         * initialization so concurrent first calls see one object.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceSearcher()
        }

        fun get(): DeviceSearcher {
            return instance
        }

    }


}
