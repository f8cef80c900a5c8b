/*
 * Keeps at most one signal-server connection per device serial number in a process-wide map, and
 * decides when to create, reuse, replace or release it. applySignalServerConnection chooses or
 * builds the connection. internalConnectSignalServer then stamps the attempt time, starts the
 * connection's cached-URL connect and hands it to AddxWebrtcConnectionPools.
 * createSignalServerConntection wraps the caller's listener so every event is passed on, and the
 * connecting event also refreshes the attempt time. retryConnected uses that time to reconnect at
 * once, or after TRY_TIME on a private handler thread. Companion maps also hold each serial
 * number's sender client id and peer-in flag.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.belvovia.common.utils.LogUtils
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class SignalServerConntectionPools {
    val TAG: String = "SignalServerConntectionPools"

    companion object {
        @Volatile
        private var signalServerConntectionPools: SignalServerConntectionPools? = null


        val instance: SignalServerConntectionPools
            get() {
                // The outer check skips the lock once the instance exists. The inner check stops
                // two threads that both saw null from each building one.
                if (signalServerConntectionPools == null) {
                    synchronized(SignalServerConntectionPools::class.java) {
                        if (signalServerConntectionPools == null) {
                            signalServerConntectionPools = SignalServerConntectionPools()
                        }
                    }
                }
                return signalServerConntectionPools!!
            }

        /**
         * Keyed by device serial number and held in the companion, so all instances share it.
         */
        internal var signalServerConntectionMap = ConcurrentHashMap<String, SignalServerConntection>()
        /**
         * Despite the name, it holds the millisecond time of the last connect attempt per sn.
         * internalConnectSignalServer and onSocketConnecting write it, and retryConnected reads
         * it.
         */
        internal var signalServerConntectionTryCountMap = ConcurrentHashMap<String, Long>()
        internal var connectionDeviceSenderIdMap = ConcurrentHashMap<String,String>()

        internal var mDevicePeerStateMap = ConcurrentHashMap<String, Boolean?>()

        fun setConnectSendId(sn: String?, senderClientId: String?) {
            // Both arguments are forced non-null, so a null sn or id throws NullPointerException.
            connectionDeviceSenderIdMap[sn!!] = senderClientId!!
        }

        fun getConnectSendId(sn: String?): String? {
            return connectionDeviceSenderIdMap[sn]
        }
        fun setDevicePeerInState(sn: String?, peerInState: Boolean) {
            mDevicePeerStateMap[sn!!] = peerInState
        }

        /**
         * Returns false when no flag is stored, so it never returns null despite the nullable
         * type; a null sn throws.
         */
        fun getDevicePeerInState(sn: String?): Boolean? {
            return if (mDevicePeerStateMap[sn!!] == null) {
                false
            } else mDevicePeerStateMap[sn]!!
        }

        /**
         * The entry is removed first so later lookups miss it. release() is skipped when
         * isReleaseInBeginOrEnd() is true.
         */
        fun release(sn: String?) {
            val conntection = signalServerConntectionMap.remove(sn)
            if (conntection != null && !conntection.isReleaseInBeginOrEnd()) {
                conntection.release()
            }
        }
    }


    val TRY_COUNT = 3
    /**
     * Ten seconds: the minimum age of the last attempt for an immediate reconnect, and the delay
     * otherwise.
     */
    val TRY_TIME = 10 * 1000L

    var mConnectCheckThread: HandlerThread? =
        null
    var mConnectCheckHandler: Handler? = null

    /**
     * The handler is bound to this thread's looper, so delayed retries run there and not on the
     * caller's thread.
     */
    init {
        mConnectCheckThread = HandlerThread("updateDownloadThread")
        mConnectCheckThread?.start()
        mConnectCheckHandler = Handler(mConnectCheckThread?.looper!!)
    }

    /**
     * Reconnects at once if the last attempt is older than TRY_TIME, otherwise after TRY_TIME.
     */
    fun retryConnected(
        sn: String?,
        signalServiceConnectionListener: SignalServerConntection.SignalServiceConnectionListener?,
        needNewP2p: Boolean
    ) {
        LogUtils.d(TAG, "AddxWebRtc--------SignalServerConntectionPools-----retryConnectSocket---sn:$sn")
        // Retries only when a connection is already mapped for sn; otherwise nothing happens.
        val conntection = signalServerConntectionMap[sn]
        if (conntection != null) {
            // The connection is released but stays in the map, and internalConnectSignalServer
            // replaces a mapped connection only when isReleased() is true.
            if (conntection.isDisConnected()) {
                conntection.release()
            }
            // Forced non-null, so this throws if no attempt time was ever stored for sn.
            val tryCount: Long = signalServerConntectionTryCountMap[sn]!!
            // Example: last attempt at t=0. At now=15000, 0 < 5000, so it connects at once. At
            // now=4000, 0 < -6000 is false, so the retry is posted 10000 ms later.
            if (tryCount < System.currentTimeMillis() - TRY_TIME) {
                internalConnectSignalServer(sn, signalServiceConnectionListener, needNewP2p)
            } else {
                LogUtils.d(
                    TAG,
                    "AddxWebRtc--------SignalServerConntectionPools-----retryConnectSocket------postDelayed-----sn:$sn"
                )
                // The delayed run still goes through internalConnectSignalServer's check, so it
                // builds nothing if a live connection exists by then.
                mConnectCheckHandler?.postDelayed(object : Runnable {
                    override fun run() {
                        internalConnectSignalServer(sn, signalServiceConnectionListener, needNewP2p)
                    }
                }, TRY_TIME)

            }
        }
    }

    /**
     * The wrapper captures the given listener and checks it for null on each callback, so a null
     * listener simply drops events.
     */
    private fun createSignalServerConntection(
        sn: String?,
        signalServiceConnectionListener: SignalServerConntection.SignalServiceConnectionListener?,
        needNewP2p: Boolean
    ): SignalServerConntection {
        LogUtils.d(TAG, "AddxWebRtc------applySignalServerConnection---createSignalServerConntection---sn:$sn")

        return SignalServerConntection(sn,
            object : SignalServerConntection.SignalServiceConnectionListener {
                override fun onNeedToSetupP2pConnection() {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onNeedToSetupP2pConnection()
                    }
                }

                override fun onGetLocalServiceUrlCache() {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onGetLocalServiceUrlCache()
                    }
                }

                override fun onGetWebrtcTick() {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onGetWebrtcTick()
                    }
                }

                override fun onGetWebrtcTickSuccess() {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onGetWebrtcTickSuccess()
                    }
                }

                override fun onGetWebrtcTickFail(errorCode: Int) {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onGetWebrtcTickFail(errorCode)
                    }
                }

                override fun onSocketConnecting() {
                    // Refreshes the attempt time whenever the connection reports it is connecting,
                    // so retryConnected measures from the latest attempt.
                    signalServerConntectionTryCountMap[sn!!] = System.currentTimeMillis()
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onSocketConnecting()
                    }
                }

                override fun onSocketDisconnected() {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onSocketDisconnected()
                    }

                }

                override fun onSocketConnected() {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onSocketConnected()
                    }
                }

                override fun onPeerIn(finalSenderClientId: String?) {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onPeerIn(finalSenderClientId)
                    }
                }

                override fun onOffer(messagePayload: String, finalSenderClientId: String?) {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onOffer(messagePayload, finalSenderClientId)
                    }
                }

                override fun onAnswer(sdpstr: String) {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onAnswer(sdpstr)
                    }
                }

                override fun onIce(jsonObject: JSONObject) {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onIce(jsonObject)
                    }
                }

                override fun onPeerOut(isMasterLeave: Boolean) {
                    if (signalServiceConnectionListener != null) {
                        signalServiceConnectionListener.onPeerOut(isMasterLeave)
                    }
                }

            }, needNewP2p
        )
    }


    /**
     * Synchronized on this instance together with applySignalServerConnection, so their
     * check-then-create steps on the map do not interleave with each other.
     */
    @Synchronized
    fun internalConnectSignalServer(
        sn: String?,
        signalServiceConnectionListener: SignalServerConntection.SignalServiceConnectionListener?,
        needNewP2p: Boolean
    ) {

        LogUtils.e(TAG, "AddxWebRtc--connect----internalConnectSignalServer---------sn:$sn")
        // Stamped before the check, so even a call that finds a live connection and does nothing
        // resets retry pacing.
        signalServerConntectionTryCountMap[sn!!] = System.currentTimeMillis()

        val conntection = signalServerConntectionMap[sn]
        // A mapped connection that is not released is left untouched.
        if (conntection == null || conntection.isReleased()) {
            val conntection1 = applySignalServerConnection(sn, signalServiceConnectionListener, needNewP2p)
            // applySignalServerConnection stores what it returns under sn. This lookup therefore
            // finds the same object, unless the companion release removed it in between.
            val conntection2 = signalServerConntectionMap[sn]
            if (conntection2 != null) {
                conntection2.getCacheServiceUrlAndConnectSocket()
            }
            // The P2P pool is given conntection1 even if the lookup above found nothing.
            AddxWebrtcConnectionPools.setP2pConnectSignalServerConnection(sn, conntection1)
        }
    }

    @Synchronized
    fun applySignalServerConnection(
        sn: String?,
        signalServiceConnectionListener: SignalServerConntection.SignalServiceConnectionListener?,
        needNewP2p: Boolean
    ): SignalServerConntection {
        // Throws only when sn is null; an empty sn goes on and is used as a map key.
        if (sn == null && TextUtils.isEmpty(sn)) {
            throw NullPointerException("applySignalServerConnection-------sn is null or mConnectionListener is null")
        }
        LogUtils.d(TAG, "AddxWebRtc------applySignalServerConnection---applySignalServerConnection---sn:$sn")
        var conntection = signalServerConntectionMap[sn]
        // When needNewP2p is true, an existing connection is reused unless isUnUsedState() reports
        // it unused, in which case it is swapped. When false, a fresh connection always replaces
        // the map entry.
        if (needNewP2p) {
            if (conntection == null) {
                conntection = createSignalServerConntection(sn, signalServiceConnectionListener, needNewP2p)
                signalServerConntectionMap[sn!!] = conntection
            } else {
                if (conntection.isUnUsedState()) {
                    signalServerConntectionMap.remove(sn)
                    if (!conntection.isReleaseInBeginOrEnd()) {
                        conntection.release()
                    }
                    conntection = createSignalServerConntection(sn, signalServiceConnectionListener, needNewP2p)
                    signalServerConntectionMap[sn!!] = conntection
                }
                // Whether kept or swapped, the connection's listener field is set to the caller's
                // raw listener.
                conntection.mSignalServiceConnectionListener = signalServiceConnectionListener
            }
        } else {
            conntection = createSignalServerConntection(sn, signalServiceConnectionListener, needNewP2p)
            signalServerConntectionMap[sn!!] = conntection
        }
        return conntection
    }

    /**
     * Does nothing when no connection is mapped for sn.
     */
    fun getIotServiceAddrAndConnectSocket(sn: String?, needNewP2p: Boolean) {
        val conntection = signalServerConntectionMap[sn]
        if (conntection != null) {
            conntection.getIotServiceUrlAndConnectSocket()
        }

    }

}
