package com.ai.addxbind.devicebind.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import com.ai.addx.model.DeviceBean
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbind.devicebind.model.BindDeviceModel
import com.ai.addxbind.devicebind.model.WirelessDeviceModel
import com.alibaba.fastjson.JSON
import com.belvovia.common.utils.Logger
import com.belvovia.common.utils.NetworkUtil2
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Finds cameras waiting to be bound over Bluetooth LE (BlueToothSearcher) and hands the chosen
 * one (mBindItem) its bind text, the Wi-Fi name, password and bind code the cloud packed for it
 * (setMessage): over GATT, written in chunks to the camera's bind characteristic. A camera that
 * cannot be reached over Bluetooth makes the adapter's onUnavailable run, so the page can offer
 * another way. Listeners hear every advertisement (with the camera's bind state) and the outcome
 * of the sending.
 */
class BleWifiManager private constructor() : BlueToothSearcher.ChangeListener {

    enum class State {
        CONNECTING,
        CONNECTING_SUCCESS,
        CONNECTING_FAILED
    }

    interface OnStateChangeListener {
        fun onStateChange(state: State, mBindItem: BlueToothSearcher.ScanData?)
    }

    /** Cameras seen: all with their details loaded from the cloud, and each advertisement. */
    interface BlueStateListener {
        fun onDataChange(serverData: MutableList<BlueToothSearcher.ScanData>, localData: BlueToothSearcher.ScanData?) {}
        fun onLocalDataChange(localData: MutableList<BlueToothSearcher.ScanData>, data: BlueToothSearcher.ScanData?)
    }

    /** What the page does when the camera cannot be reached over Bluetooth. */
    open class WifiConnectAdapter {
        open fun onUnavailable() {}
    }

    /** The camera being bound. */
    var mBindItem: BindDeviceModel? = null

    var currentItem: BindDeviceModel?
        get() = mBindItem
        set(value) {
            mBindItem = value
        }

    /** The cloud's operation id of the bind text, which the bind check polls. */
    var mOprationId: String? = null
    private var mBindText: String? = null

    private var mSearcher: BlueToothSearcher? = null
    private val mSeen = HashMap<String, BlueToothSearcher.ScanData>()
    private val mListeners = CopyOnWriteArraySet<BlueStateListener>()
    private var mStateListener: OnStateChangeListener? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private var mGatt: BluetoothGatt? = null
    @Volatile
    private var mWriter: GattWriter? = null

    fun setMessage(bindText: String?, operationId: String?) {
        mBindText = bindText
        mOprationId = operationId
    }

    /** Starts looking for cameras over Bluetooth LE (a new search, on the phone's adapter now). */
    fun startScanWifi() {
        mSearcher?.stopSearch()
        mSearcher = BlueToothSearcher().also { it.startSearchInternal(this) }
    }

    fun stopSearch() {
        mSearcher?.stopSearch()
        mSearcher = null
    }

    fun addListener(listener: BlueStateListener) {
        mListeners.add(listener)
    }

    fun removeAllListener(listener: BlueStateListener) {
        mListeners.remove(listener)
    }

    fun registerStateChangeListener(listener: OnStateChangeListener) {
        mStateListener = listener
    }

    fun unregisterListener() {
        mStateListener = null
    }

    override fun onChange(elementList: MutableList<BlueToothSearcher.ScanData>, newData: BlueToothSearcher.ScanData?) {
        newData?.let { mSeen[it.sn] = it }
        mListeners.forEach { it.onLocalDataChange(elementList, newData) }
    }

    override fun onLoadedInfo(allList: MutableList<BlueToothSearcher.ScanData>, newData: BlueToothSearcher.ScanData?) {
        newData?.let { mSeen[it.sn] = it }
        mListeners.forEach { it.onDataChange(allList, newData) }
    }

    /** Makes the camera seen over Bluetooth the one being bound. */
    fun select(data: BlueToothSearcher.ScanData): BindDeviceModel {
        mSeen[data.sn] = data
        val wireless = WirelessDeviceModel().apply {
            userSn = data.sn
            name = data.name
            apSSID = data.apSSID ?: ""
            apPassword = data.apPassword ?: ""
            userApInfo = data.userApInfo
            bindState = data.bindState?.let { BleDeviceSearcher.BindState.parse(it.state) }
            this.data = data.data
            data.userApInfo?.let { ap ->
                // what the cloud keeps of the camera's own hotspot, for joining it
                supportApConnect = ap.supportApConnect == 1
                safePassword = ap.apInfo?.let { JSON.parseObject(it)?.getString("safePassword") } ?: ""
                wirelessMacAddress = ap.macAddress
                wireMacAddress = ap.wiredMacAddress
                deviceInfo = DeviceBean().also {
                    it.serialNumber = ap.serialNumber
                    it.userSn = data.sn
                    it.modelNo = ap.modelNo
                    it.icon = ap.icon
                    it.smallIcon = ap.smallIcon
                    it.apDeviceSSID = apSSID
                    it.apDeviceSSIDPassword = apPassword
                    it.apDeviceSSIDSafePassword = safePassword
                    it.apInfo = ap.apInfo
                }
            }
        }
        val model = BindDeviceModel(0).apply {
            userSN = data.sn
            serialNumber = data.userApInfo?.serialNumber ?: ""
            wirelessDevice = wireless
            icon = data.userApInfo?.icon
            smallIcon = data.userApInfo?.smallIcon
            displayModelNo = data.userApInfo?.displayModelNo
        }
        mBindItem = model
        return model
    }

    /** Whether the phone is joined to the hotspot of the camera being bound. */
    fun isSSIDSameOne(): Boolean {
        val ssid = mBindItem?.wirelessDevice?.apSSID
        if (ssid.isNullOrEmpty()) return false
        return NetworkUtil2.getWifiInfo(MyApp.AppHolder.getInstance())?.ssid == "\"$ssid\""
    }

    /** Sends the bind text to the camera being bound. */
    @SuppressLint("MissingPermission")
    fun connectWifi(adapter: WifiConnectAdapter) {
        val text = mBindText ?: return
        val device = mBindItem?.userSN?.let { mSeen[it] }?.data?.device
            ?: mBindItem?.wirelessDevice?.data?.device
        if (device == null) {
            adapter.onUnavailable()
            return
        }
        notifyState(State.CONNECTING)
        mGatt?.close()
        val writer = GattWriter(text, adapter)
        mWriter = writer
        mGatt = device.connectGatt(MyApp.AppHolder.getInstance(), false, writer)
        mHandler.postDelayed(writer.timeout, CONNECT_TIMEOUT_MS)
    }

    /**
     * Hands the bind text to a camera on the local network (found by DeviceSearcher): over TCP to
     * the ip and port its discovery answer named, off the main thread, one line ending in
     * END_OF_TEXT. The returned action closes the connection.
     */
    fun startConnectWireDevice(model: BindDeviceModel, contents: String): Runnable {
        val wire = model.wireDevice
        val socket = Socket()
        val sender = Thread {
            try {
                socket.connect(InetSocketAddress(wire?.ip, wire?.port ?: 0), CONNECT_TIMEOUT_MS.toInt())
                socket.getOutputStream().apply {
                    write((contents + BleConstants.END_OF_TEXT).toByteArray(Charsets.UTF_8))
                    flush()
                }
            } catch (e: Exception) {
                Logger.e(TAG, "wire device ${wire?.ip}:${wire?.port} not reached", e)
            }
        }
        sender.start()
        return Runnable {
            try {
                socket.close()
            } catch (ignored: Exception) {
            }
        }
    }

    private fun notifyState(state: State) {
        val data = mBindItem?.userSN?.let { mSeen[it] }
        mHandler.post { mStateListener?.onStateChange(state, data) }
    }

    /** Writes the text in chunks once connected; the last chunk ends with END_OF_TEXT. */
    @SuppressLint("MissingPermission")
    private inner class GattWriter(text: String, private val adapter: WifiConnectAdapter) : BluetoothGattCallback() {
        private val bytes = (text + BleConstants.END_OF_TEXT).toByteArray(Charsets.UTF_8)
        private var offset = 0
        private var done = false
        val timeout = Runnable { finish(null, unavailable = true) }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                finish(gatt, unavailable = true)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val characteristic = gatt.getService(BleConstants.SERVICE)?.getCharacteristic(BleConstants.WRITE_CHARACTERISTIC)
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                finish(gatt, State.CONNECTING_FAILED)
                return
            }
            writeNext(gatt, characteristic)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                finish(gatt, State.CONNECTING_FAILED)
            } else if (offset >= bytes.size) {
                finish(gatt, State.CONNECTING_SUCCESS)
            } else {
                writeNext(gatt, characteristic)
            }
        }

        @Suppress("DEPRECATION")
        private fun writeNext(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            val end = minOf(offset + BleConstants.CHUNK, bytes.size)
            characteristic.value = bytes.copyOfRange(offset, end)
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            offset = end
            if (!gatt.writeCharacteristic(characteristic)) {
                finish(gatt, State.CONNECTING_FAILED)
            }
        }

        @Synchronized
        private fun finish(gatt: BluetoothGatt?, state: State? = null, unavailable: Boolean = false) {
            if (done || mWriter !== this) return
            done = true
            mHandler.removeCallbacks(timeout)
            Logger.d(TAG, "bind text sent: $state unavailable: $unavailable")
            (gatt ?: mGatt)?.close()
            mGatt = null
            if (unavailable) {
                mHandler.post { adapter.onUnavailable() }
            } else if (state != null) {
                notifyState(state)
            }
        }
    }

    companion object {
        private const val TAG = "BleWifiManager"
        private const val CONNECT_TIMEOUT_MS = 20_000L

        @JvmField
        val INSTANCE = BleWifiManager()
    }
}
