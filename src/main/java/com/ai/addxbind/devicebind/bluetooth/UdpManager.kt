/*
 * Finds bindable devices on the local network and reports them to a single listener. A search asks
 * NsdManager to discover a DNS-SD service type. Each found service is resolved, probed with a
 * one-byte UDP datagram, and its reply is parsed as JSON into a WireDeviceModel on an IO coroutine
 * scope. A new device gets an icon from a server query, is cached by userSn and is passed to
 * onSearchUDPData. A cached device whose net value changes is updated in place and passed to
 * onSearchUDPDataChange. The scope, the discovery flag and the current discovery listener belong
 * to the shared singleton, so every caller works on the same search.
 */
package com.ai.addxbind.devicebind.bluetooth

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.belvovia.common.utils.Logger
import com.ai.addx.model.request.FindIconEntry
import com.ai.addxbase.ThreadPools
import com.ai.addxbase.contentprovider.MyApp
import com.ai.addxbind.devicebind.model.WireDeviceModel
import com.ai.addxnet.Request
import com.alibaba.fastjson.JSON
import java.net.DatagramPacket
import java.net.DatagramSocket
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class UdpManager {

    /**
     * Both callbacks are launched as children of the search scope, so any that are still pending
     * are dropped once release cancels that scope.
     */
    interface OnChangeListener {
        fun onSearchUDPData(model: WireDeviceModel)
        fun onSearchUDPDataChange(model: WireDeviceModel);
    }

    private var mListener: OnChangeListener? = null
    /**
     * The cache is keyed by userSn. Every access locks on the map itself because resolve
     * coroutines on IO threads read and write it concurrently.
     */
    private val mDataList = HashMap<String, WireDeviceModel>()
    private var nsdManager: NsdManager? = null
    private var scope: CoroutineScope? = null
    private var currentListener: NsdManager.DiscoveryListener? = null

    enum class ConnectState {
        CONNECTING, CONNECTED, NORMAL
    }

    /**
     * Within this class it is only read, for the log line in startSearchInternal.
     */
    var state: ConnectState = ConnectState.NORMAL

    companion object {
        /**
         * The lazy holder builds one instance on first use, and every call to get returns that
         * same object with its shared search state.
         */
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UdpManager() }
        fun get(): UdpManager {
            return instance
        }
    }

    /**
     * Set while NSD discovery runs. It blocks a second start in startSearchInternal and makes
     * stopDiscover do nothing when there is nothing to stop.
     */
    private var isDiscovering = false

    fun clearDataAndRelease() {
        // Emptying the cache makes the next search report every device as new through
        // onSearchUDPData, not as a change.
        synchronized(mDataList) { mDataList.clear() }
        release()
    }

    fun release() {
        try {
            // The cancelled scope stays non-null, and any later launch on it is cancelled at once.
            // Replies that resolve after release are therefore dropped until discoverService
            // creates a new scope.
            scope?.cancel("release by user")
        } catch (e: Exception) {
            Logger.e("UdpSearcher", "scope release by user")
        }
        stopDiscover(currentListener)
    }

    @Synchronized
    fun startSearchInternal(listener: OnChangeListener?) {
        // The listener is replaced even when discovery is already running, so the newest caller
        // receives the results of the ongoing search.
        mListener = listener
        Logger.d("UdpSearcher", "startSearchInternal UdpSearcher start $state")
        if (!isDiscovering) {
            discoverService()
        }
    }

    private fun discoverService() {
        Logger.d("UdpSearcher", "starded discovering")
        // Cancelling the old scope drops coroutines from a previous search before the new one
        // starts.
        scope?.cancel()
        scope = CoroutineScope(Dispatchers.IO)
        nsdManager =
            MyApp.getInstance().applicationContext.getSystemService(Context.NSD_SERVICE) as NsdManager
        // set first so that stopDiscover actually stops the previous listener
        isDiscovering = true
        stopDiscover(currentListener)
        val listener = discoveryListener()
        currentListener = listener
        nsdManager?.discoverServices("_a4xbind._tcp", NsdManager.PROTOCOL_DNS_SD, listener)
        isDiscovering = true
    }

    /**
     * Does nothing unless discovery is running. With a null listener it only clears the flag. If
     * stopServiceDiscovery throws, the flag is still cleared.
     */
    private fun stopDiscover(discoveryListener: NsdManager.DiscoveryListener? = null) {
        if (isDiscovering) {
            try {
                if (discoveryListener != null) {
                    nsdManager?.stopServiceDiscovery(discoveryListener)
                    // The field is cleared only when the stopped listener is the current one, so
                    // stopping an older listener never forgets the newest one.
                    if (currentListener == discoveryListener) {
                        currentListener = null
                    }
                }
                isDiscovering = false
            } catch (e: Exception) {
                isDiscovering = false
            }
            Logger.e("UdpSearcher", "release discovery")

        }
    }

    private fun discoveryListener(): NsdManager.DiscoveryListener {

        return object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
                Logger.e("mDiscoveryListener", "onStartDiscoveryFailed  $errorCode")
            }

            override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {
                Logger.e("mDiscoveryListener", "onStopDiscoveryFailed  $errorCode")
            }

            override fun onDiscoveryStarted(serviceType: String?) {
                Logger.e("mDiscoveryListener", "onDiscoveryStarted  ")
            }

            override fun onDiscoveryStopped(serviceType: String?) {
                Logger.e("mDiscoveryListener", "onDiscoveryStopped  ")
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo?) {
                Logger.e("mDiscoveryListener", "onServiceLost  ")
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
                if (serviceInfo != null) {
                    // Each resolve gets a fresh listener object, because NsdManager rejects a
                    // resolve listener that is still in use.
                    nsdManager!!.resolveService(serviceInfo, resolveListener())
                }
            }
        }
    }

    private fun resolveListener(): NsdManager.ResolveListener {

        return object : NsdManager.ResolveListener {
            /**
             * A failed resolve is ignored, and discovery keeps running for other services.
             */
            override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo?) {
                // The blocking send and the wait of up to 5 s run on the thread that delivers this
                // callback.
                val port = serviceInfo!!.port
                val host = serviceInfo.host
                var socket: DatagramSocket? = null
                try {
                    // receive waits up to 5 s for one datagram. Anything past 64 bytes is cut off,
                    // and only the received bytes are decoded.
                    socket = DatagramSocket()
                    socket.soTimeout = 5000
                    val address = host
                    val inBytes = ByteArray(64)
                    val inPacket = DatagramPacket(
                        inBytes,
                        inBytes.size,
                        address,
                        port
                    )
                    // the camera answers a probe to where it came from
                    socket.send(DatagramPacket(ByteArray(1), 1, address, port))
                    socket.receive(inPacket)
                    // A reply longer than 64 bytes arrives truncated, usually fails JSON parsing
                    // in resolveTxt and is logged as not a device.
                    resolveTxt(String(inBytes, 0, inPacket.length), host, port)
                    // Discovery stops after the first reply, so services found later are not
                    // resolved until a new search starts.
                    stopDiscover(currentListener)
                } catch (e: Exception) {
                    Logger.e("mResolveListener", "socket receive error", e)
                } finally {
                    socket?.close()
                }
            }
        }
    }

    private fun resolveTxt(message: String, host: java.net.InetAddress? = null, port: Int = 0) {
        scope?.launch {
            val foundDevice: WireDeviceModel
            try {
                Logger.d("UdpSearcher", "message  $message")
                foundDevice = JSON.parseObject(
                    message,
                    WireDeviceModel::class.java
                )
                // its bind text goes to where it answered from
                foundDevice.ip = host?.hostAddress
                foundDevice.port = port
                // A reply whose magic field differs from the fixed marker is dropped without a log
                // line or a callback.
                if (foundDevice.magic != "aaffxx") {
                    return@launch
                }
                synchronized(mDataList) {
                    // A userSn that is already cached skips the server query. If its net value is
                    // unchanged, nothing is reported.
                    if (mDataList.containsKey(foundDevice.userSn)) {
                        //数据变更
                        val lastModel = mDataList[foundDevice.userSn]
                        if (lastModel != null && (lastModel.net != foundDevice.net)) {
                            lastModel.net = foundDevice.net
                            // The stored object is updated and reported, not the newly parsed one,
                            // so callers keep holding the same instance.
                            launch(ThreadPools.main()) {
                                mListener?.onSearchUDPDataChange(lastModel)
                            }
                        }
                        return@launch
                    }
                }
            } catch (e: Exception) {
                Logger.d(
                    "UdpSearcher", "not a4x device $message", e
                )
                return@launch
            }
            try {
                val response = Request.get()
                    .queryFoundDeviceInfo(
                        FindIconEntry().apply {
                            // A null userSn throws here and lands in the catch below, so that
                            // device is never cached.
                            userSns = arrayListOf(foundDevice.userSn!!)
                        }
                    ).execute()
                // Only a successful response with at least one device caches the model, using the
                // first entry's icon. Otherwise the next reply with the same userSn is treated as
                // new and queried again.
                if (response.isSuccessful) {
                    response.body()?.data?.devices?.let { foundDevices ->
                        if (foundDevices.isNotEmpty()) {
                            foundDevice.localIcon = foundDevices[0].icon
                            synchronized(mDataList) { mDataList[foundDevice.userSn!!] = foundDevice }
                            launch(ThreadPools.main()) {
                                mListener?.onSearchUDPData(foundDevice)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("UdpSearcher", "query device info error", e)
            }
        }
    }
}
