/*
 * Keeps one WebRTC connection per device serial number in a process-wide pool, reusing a connected
 * entry and rebuilding it when it is new, disconnected or being released. applyConnection marks
 * the device as wanted and either keeps the map entry or calls createNewConnection, which also
 * starts a background status request whose reply fills mDeviceStateMap and mDeviceVersionMap.
 * releaseConnection clears the wanted flag and releases the connection unless a release is already
 * under way. All maps live in the companion object, so every caller shares them.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class AddxWebrtcConnectionPools {
    val TAG = "AddxWebrtcConnectionPools"

    /**
     * A CONNECTED entry, or one in any state not listed, is kept as is; NEW, DISCONNECT and both
     * release states cause a replacement. On every path the caller's listener is rebound to the
     * returned connection.
     */
    @Synchronized
    fun applyConnection(
        sn: DeviceBean,
        connectionListener: ConnectionListener, isInitStream: String
    ): AddxWebrtcConnection {
        LogUtils.d(TAG, "AddxWebRtc------AddxWebrtcConnectionPools----applyConnection--sn: " + sn.serialNumber)
        setDeviceNeedConnect(sn.serialNumber, true)
        var connection = connectionMap[sn.serialNumber]
        if (connection == null) {
            connection = createNewConnection(sn, connectionListener, isInitStream)
        } else {
            connection.clearStopConnect()
            val state = connection.connectionState?.get()
            when (state) {
                ConnectionState.CONNECTED -> {
                    LogUtils.d(TAG, "AddxWebRtc------AddxWebrtcConnectionPools----applyConnection---CONNECTED--sn:" + sn.serialNumber)
                }
                ConnectionState.NEW ,ConnectionState.CONNECT_RELEASEING ,ConnectionState.CONNECT_RELEASED,
                ConnectionState.DISCONNECT -> {
                    LogUtils.d(
                        TAG,
                        "AddxWebRtc------AddxWebrtcConnectionPools----applyConnection----releaseConnection----state:"+connection.connectionState?.get() + "---sn: "
                                + sn.serialNumber
                    )
                    // The stale entry leaves the map here, and createNewConnection then stores the
                    // new object under the same serial number.
                    connectionMap.remove(sn.serialNumber)
                    // An entry already releasing or released is not released again; only the other
                    // replaced states get releaseP2pConnect(-10007).
                    if (state != ConnectionState.CONNECT_RELEASEING &&
                        state != ConnectionState.CONNECT_RELEASED ) {
                        connection.releaseP2pConnect(-10007)
                    }

                    connection = createNewConnection(sn, connectionListener, isInitStream)
                }
                else -> {}
            }
        }
        // Held weakly, so the pool does not keep the caller's listener alive.
        connection.mConnectionListener = WeakReference(connectionListener)
        return connection
    }

    /**
     * The status request is fired first and does not block. The connection is put in connectionMap
     * before setUpConnection, so map lookups by serial number find it while setup runs.
     */
    @Synchronized
    private fun createNewConnection(
        sn: DeviceBean,
        connectionListener: ConnectionListener, isInitStream: String
    ): AddxWebrtcConnection {
        LogUtils.d(
            TAG,
            "AddxWebRtc--------AddxWebrtcConnectionPools-----createNewConnection---sn:" + sn.serialNumber
        )
        getDeviceStatus(sn)
        val connection = AddxWebrtcConnection(connectionListener)
        connectionMap[sn.serialNumber] = connection
        connection.setUpConnection(sn.serialNumber, sn.deviceSupport.p2pConnMgtStrategy, isInitStream)
        return connection
    }

    /**
     * The entry stays in connectionMap after release; a later applyConnection sees its release
     * state and replaces it.
     */
    @Synchronized
    fun releaseConnection(bean: DeviceBean?) {
        LogUtils.d(
            TAG,
            "AddxWebRtc------AddxWebrtcConnectionPools----releaseConnection---createNewConnection---sn:" + bean?.serialNumber
        )
        setDeviceNeedConnect(bean?.serialNumber, false)
        val connection = connectionMap[bean?.serialNumber]
        if (connection?.connectionState?.get() != ConnectionState.CONNECT_RELEASEING &&
            connection?.connectionState?.get() != ConnectionState.CONNECT_RELEASED){
            connection?.releaseP2pConnect(-10007)
        }
    }

    /**
     * A null bean does nothing; otherwise the device's signal server connection is released after
     * its WebRTC connection.
     */
    @Synchronized
    fun releaseAllConnect(bean: DeviceBean?) {
        bean?.let {
            releaseConnection(it)
            SignalServerConntectionPools.release(it.serialNumber)
        }
    }

    /**
     * Pure lookup: returns the stored entry in whatever state it is, or null.
     */
    @Synchronized
    fun getCacheConnection(
        sn: DeviceBean,
        connectionListener: ConnectionListener
    ): AddxWebrtcConnection? {
        return connectionMap[sn.serialNumber]
    }

    companion object {
        @Volatile
        private var addxWebrtcConnectionPools: AddxWebrtcConnectionPools? = null

        val instance: AddxWebrtcConnectionPools
            get() {
                if (addxWebrtcConnectionPools == null) {
                    synchronized(AddxWebrtcConnectionPools::class.java) {
                        if (addxWebrtcConnectionPools == null) {
                            addxWebrtcConnectionPools = AddxWebrtcConnectionPools()
                        }
                    }
                }
                return addxWebrtcConnectionPools!!
            }

        internal var connectionMap = ConcurrentHashMap<String, AddxWebrtcConnection>()
        /**
         * Wanted flag per serial number; true after applyConnection, false after
         * releaseConnection.
         */
        internal var mDeviceNeedConnectMap = ConcurrentHashMap<String, Boolean>()
        /**
         * Status text per device, filled in place by the getDeviceStatus callback.
         */
        internal var mDeviceStateMap = ConcurrentHashMap<String, StringBuilder>()
        /**
         * Version per device, empty until a successful status reply.
         */
        internal var mDeviceVersionMap = ConcurrentHashMap<String, String>()

        fun setP2pConnectSignalServerConnection(
            sn: String?,
            mSignalServerConntection: SignalServerConntection?
        ) {
            // Does nothing when no pooled connection exists for sn.
            val connection = connectionMap[sn]
            connection?.signalServerConntection = mSignalServerConntection
        }

        fun setDeviceNeedConnect(sn: String?, b: Boolean) {
            mDeviceNeedConnectMap[sn!!] = b
        }

        /**
         * A device never marked is reported as not needing a connection.
         */
        fun getDeviceNeedConnect(sn: String?): Boolean {
            return if (mDeviceNeedConnectMap[sn!!] == null) {
                false
            } else {
                mDeviceNeedConnectMap[sn]!!
            }
        }
    }

    /**
     * Resets the device's status buffer and version to empty before the request, so readers see
     * empty values until a reply arrives. The callback appends to the same StringBuilder stored in
     * the map, so the stored entry fills in place, for example
     * "online=1,awake=0,deviceStatus=3,firmwareStatus=0".
     */
    fun getDeviceStatus(mDeviceSnSource: DeviceBean) {
        val mFailDeviceStatusCode = StringBuilder()
        AddxWebrtcConnectionPools.mDeviceStateMap[mDeviceSnSource.serialNumber] = mFailDeviceStatusCode
        AddxWebrtcConnectionPools.mDeviceVersionMap[mDeviceSnSource.serialNumber] = ""
        ApiClient.getInstance().getSingleDevice(SerialNoEntry(mDeviceSnSource.serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpSubscriber<GetSingleDeviceResponse>() {
                override fun doOnNext(t: GetSingleDeviceResponse) {
                    // Results -2002, -2132, -102 and any other negative result leave the status
                    // empty and the version "".
                    if (t.result != -2002 && t.result != -2132 && t.result != -102) {
                        if (t.result >= 0) {
                            mFailDeviceStatusCode.append("online=")
                            mFailDeviceStatusCode.append(t.data!!.online)
                            mFailDeviceStatusCode.append(",")
                            mFailDeviceStatusCode.append("awake=")
                            mFailDeviceStatusCode.append(t.data!!.awake)
                            mFailDeviceStatusCode.append(",")
                            mFailDeviceStatusCode.append("deviceStatus=")
                            mFailDeviceStatusCode.append(t.data!!.deviceStatus)
                            mFailDeviceStatusCode.append(",")
                            mFailDeviceStatusCode.append("firmwareStatus=")
                            mFailDeviceStatusCode.append(t.data!!.firmwareStatus)
                            AddxWebrtcConnectionPools.mDeviceVersionMap[mDeviceSnSource.serialNumber] = t.data!!.displayGitSha
                        }
                    }
                }

                // Errors go to HttpSubscriber's default handling; the maps keep their empty
                // values.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    /**
     * Same lookup as the overload that also takes a listener.
     */
    @Synchronized
    fun getCacheConnection(sn: DeviceBean):AddxWebrtcConnection? {
        return connectionMap[sn.serialNumber]
    }
}
