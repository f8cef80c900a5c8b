/*
 * Manages one WebSocket signalling link for a WebRTC session with the device named by the serial
 * number. A ticket holding the signal server, group, role, id, sign, ping interval and ICE servers
 * comes from one of three places: a local hotspot device record, a per-device cache file whose
 * validity a preference tracks, or the cloud API. Once a ticket is present, getServerAddrSuccess
 * opens the socket. onOpen starts periodic pings, and incoming JSON envelopes with Base64 payloads
 * are decoded and passed to the listener. The send methods build the same envelope, and
 * connectionState tracks the lifecycle until release.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.text.TextUtils
import android.util.Base64
import com.belvovia.common.utils.AddxThreadPools
import com.belvovia.common.utils.FileUtils
import com.belvovia.common.utils.GsonUtils
import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.request.WebRTCTicketEntry
import com.ai.addx.model.response.IceServerResponse
import com.ai.addx.model.response.WebRTCTicketResponse
import com.ai.addxbase.A4xContext
import com.ai.addxbase.AccountManager
import com.ai.addxbase.UserManager
import com.ai.addxbase.bluetooth.APDeviceManager
import com.a4x.player.PlayerApp
import com.ai.addxnet.ApiClient
import com.ai.addxnet.HttpSubscriber
import com.ai.addxvideo.addxvideoplay.VideoSharePreManager
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.handshake.ServerHandshake
import org.java_websocket.handshake.ServerHandshakeBuilder
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The constructor declares IOException because the CACHE_FILE_PATH initializer calls
 * canonicalPath, which can throw it.
 */
class SignalServerConntection @Throws(IOException::class) constructor(
    serialNumber: String?, signalServiceConnectionListener: SignalServiceConnectionListener?, needNewP2p: Boolean
) {
    val TAG = "SignalServerConntection"
    /**
     * onClose compares the close code with this value, and a match sets mIsMaxConnectPersion.
     */
    val MAX_DEVICE_COUNT_CODE = 3002
    /**
     * The per-device cache is this path with the serial appended and no separator. For serial
     * "ABC" that gives ".../iot_server_cacheABC". The bare path is only read as a fallback.
     */
    var CACHE_FILE_PATH: String =
        A4xContext.getInstance().getmContext().filesDir.canonicalPath + "/" + "iot_server_cache"
    /**
     * Each toConnectWebSocket call replaces this client, and release sets it to null.
     */
    var mWebSocketClient: WebSocketClient? = null
    /**
     * The current ticket. The URI, getIceServices, pingPong and the sender filter in
     * processSignalMessage all read it.
     */
    var iotServerInfo: WebRTCTicketResponse? = null
    /**
     * Holds the ping timer. onClose, onError and release clear it.
     */
    var pingPongSubscriptions: CompositeSubscription = CompositeSubscription()
    /**
     * Volatile because callbacks run on io, pool and socket threads while release may null it.
     */
    @Volatile
    var mSignalServiceConnectionListener: SignalServiceConnectionListener? = null
    /**
     * Moves NEW → CONNECTING → CONNECTED → DISCONNECT, or to CONNECT_RELEASEING → CONNECT_RELEASED
     * through release. getAndSet results are ignored.
     */
    var connectionState: AtomicReference<ConnectionState> = AtomicReference(ConnectionState.NEW)
    /**
     * When true, getServerAddrSuccess skips connecting if already connecting or connected, onClose
     * asks the pool to retry, and sendPeerOut adds routing ids.
     */
    var mNeedNewP2p = false
    /**
     * True only when the last close code was MAX_DEVICE_COUNT_CODE (3002).
     */
    @Volatile
    var mIsMaxConnectPersion = false

    var mSerialNumber: String? = null

    /**
     * Lets getServerAddrSuccess set up a connection at most once for each
     * getCacheServiceUrlAndConnectSocket call, which resets it.
     */
    @Volatile
    var mIsGetServerSuccess = false

    init {
        mNeedNewP2p = needNewP2p
        mSerialNumber = serialNumber;
        mSignalServiceConnectionListener = signalServiceConnectionListener
        mIsMaxConnectPersion = false
    }

    /**
     * The !! throws NullPointerException unless a ticket with an iceServer list is already stored,
     * so call this only after a ticket has arrived.
     */
    fun getIceServices(): ArrayList<IceServerResponse> {
        return iotServerInfo?.data?.iceServer!!
    }

    /**
     * get iot service address, from cache or server
     */
    fun getIotServiceUrlAndConnectSocket() {
        LogUtils.e(TAG, "AddxWebRtc--connect----getIotServiceUrlAndConnectSocket-------" + iotServerInfo + "---sn:" + mSerialNumber)
        // The cache step runs first and starts connecting at once when its data is valid. Its
        // result tells the server step whether it still has to connect. The ticket is fetched from
        // the server either way.
        // A hotspot camera needs no ticket from the cloud (see apTicket).
        if (apTicket() != null) {
            // In the hotspot case the cache step installs the hotspot ticket and connects, and no
            // cloud request is made.
            getCacheServiceUrlAndConnectSocket()
            return
        }
        // A true return means the cache step already started connecting, so the server result only
        // refreshes the ticket. A false return means the server result must connect.
        getServerAddr(getCacheServiceUrlAndConnectSocket())
    }

    /**
     * A hotspot camera the phone keeps is reached over its hotspot: its signalling is at
     * /<serial>/viewer/<user id> on the camera's address, which takes the ticket's place; the
     * hotspot's one other host, the camera, is its ICE server.
     */
    private fun apTicket(): WebRTCTicketResponse? {
        // Returns null when the serial is null or no local hotspot record exists for it.
        val device = APDeviceManager.INSTANCE.getLocalApDeviceInfoBySn(mSerialNumber ?: return null) ?: return null
        return WebRTCTicketResponse().apply {
            data = WebRTCTicketResponse.DataBean().apply {
                signalServer = "ws://" + PlayerApp.instance().apAddress(device.mIp)
                groupId = mSerialNumber
                role = "viewer"
                id = UserManager.getInstance().userId.toString()
                // pingPong reads this as seconds, so pings go out every 30 seconds.
                signalPingInterval = 30
                // A STUN URL built from the device IP, with empty credentials.
                iceServer = arrayListOf(IceServerResponse().apply { url = "stun:" + device.mIp; username = ""; credential = "" })
            }
        }
    }

    /**
     * get iot service address from cache
     * @return true is from cache , or else from server
     */
    fun getCacheServiceUrlAndConnectSocket(): Boolean {
        // Resetting the guard here lets a repeated call set up a connection again.
        mIsGetServerSuccess = false
        // A hotspot ticket takes precedence over both the cache and the server.
        apTicket()?.let {
            iotServerInfo = it
            getServerAddrSuccess(true)
            return true
        }
        // Validity comes from setP2pCacheValid, which getServerAddr stores together with the
        // ticket's expirationTime.
        val isValid = VideoSharePreManager.getInstance(A4xContext.getInstance().getmContext())
            .isP2pCacheValid(mSerialNumber)

        if (isValid) {
            iotServerInfo = GsonUtils.fromJson(
                FileUtils.getString(CACHE_FILE_PATH + mSerialNumber),
                WebRTCTicketResponse::class.java
            )

            // If the per-serial file gives nothing, the shared cache path is tried.
            if (iotServerInfo == null) {
                iotServerInfo = GsonUtils.fromJson(FileUtils.getString(CACHE_FILE_PATH), WebRTCTicketResponse::class.java)
            }
            LogUtils.e(TAG, "AddxWebRtc--connect----getCacheIotServerInfo-------" + iotServerInfo + "---sn:" + mSerialNumber)

            // The listener hears that cached data is used before the connection starts.
            mSignalServiceConnectionListener?.onGetLocalServiceUrlCache()
            getServerAddrSuccess(true)
        }

        // getServerAddr receives this value and uses it to decide whether its own result must
        // connect.
        return isValid
    }

    /**
     * get iot service address from server
     * @param isValid is get iot service address from cache
     */
    private fun getServerAddr(isValid: Boolean) {
        LogUtils.d(TAG, "AddxWebRtc--connect----deviceWebRTCTicket--------sn:" + mSerialNumber)

        // The listener is told before the request is sent.
        mSignalServiceConnectionListener?.onGetWebrtcTick()

        val webRTCTicketEntry = WebRTCTicketEntry(mSerialNumber)
        // Both the request and its result use the io scheduler, so the callbacks below run off the
        // main thread.
        ApiClient.getInstance().deviceWebRTCTicket(webRTCTicketEntry)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : HttpSubscriber<WebRTCTicketResponse>() {
                override fun doOnError(e: Throwable) {
                    e.printStackTrace()
                    // Network failures map to listener codes: timeouts give -120, a refused
                    // connection or an unknown host gives -111, and anything else gives -112.
                    if (e is SocketTimeoutException || e is TimeoutException) {
                        LogUtils.d(TAG, "AddxWebRtc--connect----deviceWebRTCTicket----Timeout----sn:" + mSerialNumber)
                        mSignalServiceConnectionListener?.onGetWebrtcTickFail(-120)
                    } else if (e is ConnectException || e is UnknownHostException) {
                        LogUtils.d(TAG, "AddxWebRtc--connect----deviceWebRTCTicket----ConnectException----sn:" + mSerialNumber)
                        mSignalServiceConnectionListener?.onGetWebrtcTickFail(-111)
                    } else {
                        LogUtils.d(TAG, "AddxWebRtc--connect----deviceWebRTCTicket----doOnError----sn:" + mSerialNumber)
                        mSignalServiceConnectionListener?.onGetWebrtcTickFail(-112)
                    }
                }

                override fun doOnNext(reponse: WebRTCTicketResponse) {
                    // Server results map as follows: -2002 gives -40001, -2103 or -2131 gives
                    // -40000, -2133 gives -40004, and any other negative gives -111. Zero or
                    // positive counts as success.
                    if (reponse.getResult() == -2002) {
                        mSignalServiceConnectionListener?.onGetWebrtcTickFail(-40001)
                    } else if (reponse.getResult() == -2103 || reponse.getResult() == -2131) {
                        mSignalServiceConnectionListener?.onGetWebrtcTickFail(-40000)
                    } else if (reponse.getResult() == -2133) {
                        mSignalServiceConnectionListener?.onGetWebrtcTickFail(-40004)
                    } else if (reponse.getResult() < 0) {
                        mSignalServiceConnectionListener?.onGetWebrtcTickFail(-111)
                    } else {
                        // On success the ticket is stored, written to the per-serial cache and
                        // given a validity time, in that order, before any connect.
                        iotServerInfo = reponse
                        mSignalServiceConnectionListener?.onGetWebrtcTickSuccess()

                        FileUtils.writeString(
                            CACHE_FILE_PATH + mSerialNumber,
                            GsonUtils.toJson(iotServerInfo)
                        )
                        LogUtils.d(TAG, "AddxWebRtc--connect----setP2pCacheValid====" + iotServerInfo?.data?.expirationTime + "---sn:" + mSerialNumber)
                        VideoSharePreManager.getInstance(A4xContext.getInstance().getmContext())
                            .setP2pCacheValid(mSerialNumber, iotServerInfo?.data?.expirationTime)

                        // If the cache step connected (isValid true), this passes false and
                        // nothing reconnects. If the cache was stale, this passes true and this
                        // ticket opens the socket.
                        getServerAddrSuccess(!isValid)
                    }
                }
            })
    }

    /**
     * connect websocket server
     * @param needSetupConnect whether the connection should be set up
     */
    private fun getServerAddrSuccess(needSetupConnect: Boolean) {
        // Once a setup has happened since the last reset, later calls return here.
        if (mIsGetServerSuccess) {
            return
        }

        // With false nothing happens, and the flag stays unset.
        if (needSetupConnect) {
            mIsGetServerSuccess = true

            mSignalServiceConnectionListener?.onNeedToSetupP2pConnection()
            // With mNeedNewP2p, no new socket is made while the state is CONNECTING or CONNECTED.
            // Otherwise toConnectWebSocket() applies only its own CONNECTING check.
            if (mNeedNewP2p) {
                if (!isConnectInBeginOrEnd()) {
                    toConnectWebSocket()
                }
            } else {
                toConnectWebSocket()
            }
        }
    }

    /**
     * connect websocket
     * @param signalServer : websocket server address
     * @param group : group id
     * @param id : id
     * @param role : role
     */
    private fun toConnectWebSocket(signalServer: String?, group: String?, id: String?, role: String?) {
        // The state is set before the client exists. Because createWebSocket runs on this thread
        // right after, the guard in toConnectWebSocket() sees both at once.
        connectionState.getAndSet(ConnectionState.CONNECTING)
        // A null or empty nickname sends an empty name, and any other is URL-encoded.
        val nickName: String? = AccountManager.getInstance().getUser()?.getName()
        val uri = URI.create(
            signalServer + "/" + group + "/" + role + "/" + id +
                    "?traceId=" + iotServerInfo?.data?.traceId + "&time=" + iotServerInfo?.data?.time +
                    "&sign=" + iotServerInfo?.data?.sign +
                    "&name=" + (if (TextUtils.isEmpty(nickName)) "" else URLEncoder.encode(nickName))
        )
        // the query carries the sign, so only the path is logged
        LogUtils.e(TAG, "AddxWebRtc--connect----websocket---uri :" + signalServer + "/" + group + "/" + role + "/" + id + "-------sn:" + mSerialNumber)
        // The client is built on the calling thread. connectBlocking, which waits for the
        // handshake, runs on a pool thread so the caller is not blocked.
        createWebSocket(uri)
        AddxThreadPools.executor.execute(Runnable {
            try {
                LogUtils.e(TAG, "AddxWebRtc--connect----websocket---connecting---sn:" + mSerialNumber)
                mSignalServiceConnectionListener?.onSocketConnecting()
                mWebSocketClient!!.connectBlocking()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        })
    }

    private fun createWebSocket(uri: URI) {
        // Draft_6455 selects the standard RFC 6455 WebSocket protocol.
        mWebSocketClient = object : WebSocketClient(uri, Draft_6455()) {
            override fun onOpen(handshakedata: ServerHandshake) {
                // Pings start only once the socket is open.
                connectionState.getAndSet(ConnectionState.CONNECTED)
                mSignalServiceConnectionListener?.onSocketConnected()
                pingPong()
                LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onOpen----sn:" + mSerialNumber)
            }

            // getString throws when messageType or messagePayload is missing, and the sender
            // fields read later then stay null. Either way processSignalMessage is still called,
            // and its sender filter decides.
            override fun onMessage(message: String) {
                var messageType: String? = null
                var messagePayload: String? = null
                var finalSenderClientId: String? = null
                var senderClientRole: String? = null
                try {
                    val jsonObject = JSONObject(message)
                    messageType = jsonObject.getString("messageType")
                    messagePayload = jsonObject.getString("messagePayload")
                    finalSenderClientId = jsonObject.optString("senderClientId")
                    senderClientRole = jsonObject.optString("senderClientRole") //角色，master\viewer
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                processSignalMessage(messageType, finalSenderClientId, senderClientRole, messagePayload)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onClose--code:" + code + "---reason:" + reason + "---remote:" + remote + "----sn:" + mSerialNumber)
                // The state becomes DISCONNECT and pings stop before the listener or the pool is
                // told.
                connectionState.getAndSet(ConnectionState.DISCONNECT)
                pingPongSubscriptions.clear()
                if (code == MAX_DEVICE_COUNT_CODE) {
                    mIsMaxConnectPersion = true
                } else {
                    mIsMaxConnectPersion = false
                }

                // With mNeedNewP2p, the serial, listener and flag go to
                // SignalServerConntectionPools.instance.retryConnected before the listener hears
                // of the disconnect.
                if (mNeedNewP2p) {
                    SignalServerConntectionPools.instance.retryConnected(mSerialNumber, mSignalServiceConnectionListener, mNeedNewP2p)
                }
                mSignalServiceConnectionListener?.onSocketDisconnected()
            }

            // This only stops the ping timer; the state is not changed here.
            override fun onError(ex: Exception?) {
                LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onError----sn:" + mSerialNumber)
                pingPongSubscriptions.clear()
            }

            override fun onWebsocketClosing(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
                LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onWebsocketClosing----code:$code---reason:$reason---remote:$remote---sn:$mSerialNumber")
                super.onWebsocketClosing(conn, code, reason, remote)
            }

            // These overrides only delegate to the base class.
            override fun onWebsocketCloseInitiated(conn: WebSocket?, code: Int, reason: String?) {
                super.onWebsocketCloseInitiated(conn, code, reason)
            }

            override fun onWebsocketHandshakeReceivedAsServer(
                conn: WebSocket?,
                draft: Draft?,
                request: ClientHandshake?
            ): ServerHandshakeBuilder {
                return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request)
            }

            override fun onWebsocketHandshakeReceivedAsClient(
                conn: WebSocket?,
                request: ClientHandshake?,
                response: ServerHandshake?
            ) {
                super.onWebsocketHandshakeReceivedAsClient(conn, request, response)
            }

            override fun onWebsocketHandshakeSentAsClient(conn: WebSocket?, request: ClientHandshake?) {
                super.onWebsocketHandshakeSentAsClient(conn, request)
            }

            override fun onWebsocketPing(conn: WebSocket?, f: Framedata?) {
                // The base class answers the server's ping with a pong frame.
                super.onWebsocketPing(conn, f)   //for ping request
            }

            override fun onWebsocketPong(conn: WebSocket?, f: Framedata?) {   //pong responses are ignored
            }
        }
    }

    /**
     * process signal messsage
     * @param finalSenderClientId : sender id， group(sn) when get offer message, userId when get answer, ice message
     * @param senderClientRole : id role master\viewer，Peer_In peer out message; master processing offer,ice message, viewer processing answer,ice message
     * @param messagePayload : offer sdp; answer sdp json; ice json; peer out: json with role
     */
    private fun processSignalMessage(
        messageType: String?,
        finalSenderClientId: String?,
        senderClientRole: String?,
        messagePayload: String?
    ) {
        // Only messages whose senderClientId equals the ticket's groupId are handled. With groupId
        // "G", sender "G" passes and sender "7" is dropped.
        if (iotServerInfo?.data?.groupId != finalSenderClientId) {
            return
        }

        // Unknown message types are ignored.
        if (messageType != null) {
            when (messageType) {
                "SDP_OFFER" -> {  //master to do
                    LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onMessage:SDP_OFFER---------sn:" + mSerialNumber)
                    // The offer payload is Base64 of the raw SDP text and is passed on decoded.
                    mSignalServiceConnectionListener?.onOffer(
                        String(
                            Base64.decode(
                                messagePayload,
                                Base64.NO_WRAP
                            )
                        ), finalSenderClientId
                    )
                }
                "SDP_ANSWER" -> {  //viewer to do
                    try {
                        LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onMessage:SDP_ANSWER---------sn:" + mSerialNumber)
                        // The answer payload is Base64 of JSON holding "type" and "sdp". Reading
                        // "type" only checks that it is present, since a missing key throws and
                        // the answer is dropped.
                        val answerObj = JSONObject(
                            String(
                                Base64.decode(
                                    messagePayload,
                                    Base64.NO_WRAP
                                )
                            )
                        )
                        answerObj.getString("type")
                        val payload = answerObj.getString("sdp")
                        mSignalServiceConnectionListener?.onAnswer(payload)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                "ICE_CANDIDATE" -> {  //master or viewer to do
                    LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onMessage:ICE_CANDIDATE--------sn:" + mSerialNumber)
                    try {
                        // The decoded JSON goes to onIce whole, with the same sdpMid,
                        // sdpMLineIndex and candidate keys that sendIceCandidate writes.
                        val jsonObject = JSONObject(
                            String(
                                Base64.decode(
                                    messagePayload,
                                    Base64.NO_WRAP
                                )
                            )
                        )
                        mSignalServiceConnectionListener?.onIce(jsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                "PEER_IN" -> {  //viewer to do
                    LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onMessage:PEER_IN----------sn:" + mSerialNumber)
                    // The pool records the peer-in state under the serial before the listener is
                    // told.
                    SignalServerConntectionPools.setDevicePeerInState(mSerialNumber, true)
                    mSignalServiceConnectionListener?.onPeerIn(finalSenderClientId)
                }
                "PEER_OUT" -> {  //master or view to do
                    LogUtils.e(TAG, "AddxWebRtc--connect----websocket---onMessage:PEER_OUT---------sn:" + mSerialNumber)
                    SignalServerConntectionPools.setDevicePeerInState(mSerialNumber, false)
                    val role = JSONObject(
                        String(
                            Base64.decode(
                                messagePayload,
                                Base64.NO_WRAP
                            )
                        )
                    ).optString("role")
                    // The role is compared after lowercasing, so "Master" also counts. A missing
                    // role reads as "" and gives false.
                    if (role.toLowerCase() == "master") {
                        mSignalServiceConnectionListener?.onPeerOut(true)
                    } else {
                        mSignalServiceConnectionListener?.onPeerOut(false)
                    }
                }
            }
        }
    }


    private fun pingPong() {
        // The interval is null when there is no ticket or no signalPingInterval.
        val interval: Long? = iotServerInfo?.data?.signalPingInterval?.toLong()
        pingPongSubscriptions.add(
            interval?.let {
                // With interval 30, pings go out at 0 s, 30 s, 60 s, and so on. onNext runs on the
                // main thread, so sendPing runs there too.
                Observable.interval(0, interval, TimeUnit.SECONDS)
                    .take(Int.MAX_VALUE) // first interval is instantaneous, second is after delay.
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Long?>() {
                        override fun onCompleted() {}
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                        }

                        override fun onNext(t: Long?) {
                            sendPing()
                        }
                    })
            }
        )
    }

    /**
     * send ice candidate to viewer or master
     * @param iceCandidate : ice candidate
     * @param recipientClientId : receiver id ，group when master send ice candidate to viewer, userid when viewer send ice candidate to master
     * @param senderClientId : sender id master or viewer
     * @param sessionId : session id
     */
    fun sendIceCandidate(
        iceCandidate: IceCandidate,
        recipientClientId: String?,
        senderClientId: String?,
        sessionId: String?,
        mode: String?
    ) {
        // The payload is Base64 of {"sdpMid","sdpMLineIndex","candidate"}, and the envelope adds
        // the routing ids.
        val jsonobj = JSONObject()
        val jsonsub = JSONObject()
        try {
            jsonsub.put("sdpMid", iceCandidate.sdpMid)
            jsonsub.put("sdpMLineIndex", iceCandidate.sdpMLineIndex)
            jsonsub.put("candidate", iceCandidate.sdp)

            jsonobj.put("messageType", "ICE_CANDIDATE")
            jsonobj.put("messagePayload", Base64.encodeToString(jsonsub.toString().toByteArray(), Base64.NO_WRAP))
            addSendBaseArg(jsonobj, recipientClientId, senderClientId, sessionId, mode)

            // send does not queue: if the socket is not open the message is only logged and lost.
            send(jsonobj.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * send offer to viewer, call only by master
     * @param sdp : offer sdp
     * @param recipientClientId : receiver id to fulfill url, group(sn)
     * @param userId : sender id to fulfill url, userid
     * @param sessionId : session id
     */
    fun sendSdpOffer(
        sdp: String,
        recipientClientId: String?,
        userId: String?,
        sessionId: String?,
        mode: String?,
        streamType: String
    ) {
        val jsonsdp = JSONObject()
        try {
            jsonsdp.put("type", "offer")
            jsonsdp.put("sdp", sdp.split("""\/""").joinToString("/"))  //unescape slashes
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // JSONObject.toString writes each "/" as "\/". Splitting on that pair and joining with "/"
        // restores the slashes, so "a\/b" becomes "a/b" before the Base64 encoding.
        val spd = jsonsdp.toString().split("""\/""").joinToString("/")

        val jo = JSONObject()
        try {
            jo.put("messageType", "SDP_OFFER")
            jo.put("messagePayload", Base64.encodeToString(spd.toByteArray(), Base64.NO_WRAP))
            // The offer carries mode at the top level of the envelope.
            jo.put("mode", mode)
            addSendBaseArg(jo, recipientClientId, userId, sessionId, mode)

            send(jo.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * send peer out to master, call only by viewer
     * @param sn : device serial number
     * @param recipientClientId : receiver id to fulfill url, group(sn)
     * @param userId : sender id to fulfill url, userid
     * @param userName : user name
     */
    fun sendPeerOut(
        sn: String?, recipientClientId: String?, userId: String?,
        userName: String?
    ) {
        // The payload names this client as a viewer, with its id, group and name.
        val jsonsdp = JSONObject()
        try {
            jsonsdp.put("role", "viewer")
            jsonsdp.put("id", userId)
            jsonsdp.put("group", sn)
            jsonsdp.put("name", userName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        LogUtils.e(TAG, "AddxWebRtc--connect----websocket---sendPeerOut-------sendPeerOut：$jsonsdp---sn:$mSerialNumber")
        val jo = JSONObject()
        try {
            jo.put("messageType", "PEER_OUT")
            jo.put("messagePayload", Base64.encodeToString(jsonsdp.toString().toByteArray(), Base64.NO_WRAP))
            // Routing ids are added only with mNeedNewP2p, and no sessionId is sent.
            if (mNeedNewP2p) {
                jo.put("recipientClientId", recipientClientId)
                jo.put("senderClientId", userId)
            }

            send(jo.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * send answer to master, call only by viewer
     * @param sdp : answer session description
     * @param recipientClientId : receiver id to fulfill url, group(sn)
     * @param senderClientId : sender id to fulfill url, userid
     */
    fun sendAnswer(
        sdp: SessionDescription,
        recipientClientId: String?,
        senderClientId: String?,
        sessionId: String?,
        mode: String?
    ) {
        val jo = JSONObject()
        try {
            jo.put("messageType", "SDP_ANSWER")
            // Unlike incoming answers, which are read as JSON, the outgoing answer payload is
            // Base64 of the raw SDP description text.
            jo.put("messagePayload", Base64.encodeToString(sdp.description.toByteArray(), Base64.NO_WRAP))
            addSendBaseArg(jo, recipientClientId, senderClientId, sessionId, mode)

            send(jo.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    fun addSendBaseArg(
        jo: JSONObject,
        recipientClientId: String?,
        senderClientId: String?,
        sessionId: String?,
        mode: String?
    ) {
        // org.json's put with a null value removes the key, so null ids are left out of the
        // envelope.
        jo.put("recipientClientId", recipientClientId)
        jo.put("senderClientId", senderClientId)
        jo.put("sessionId", sessionId)
    }

    fun release() {
        LogUtils.e(TAG, "AddxWebRtc--connect----releaseSocket-----begin---sn:$mSerialNumber")
        // The listener is cleared first, so callbacks fired while closing reach no one.
        mSignalServiceConnectionListener = null

        // CONNECT_RELEASEING marks the release while closing. onClose may set DISCONNECT
        // meanwhile, but the state still ends as CONNECT_RELEASED.
        connectionState.getAndSet(ConnectionState.CONNECT_RELEASEING)
        pingPongSubscriptions.clear()
        // Only an open socket is closed, and closeBlocking waits for the close. A client not yet
        // open is only dereferenced.
        if (mWebSocketClient != null) {
            if (mWebSocketClient!!.isOpen) {
                LogUtils.e(TAG, "AddxWebRtc--connect----releaseSocket-----closeBlocking:${mWebSocketClient?.hashCode()}----sn:$mSerialNumber")
                mWebSocketClient?.closeBlocking()
            }
        }
        mWebSocketClient = null
        LogUtils.e(TAG, "AddxWebRtc--connect----releaseSocket-----end---sn:$mSerialNumber")
        connectionState.getAndSet(ConnectionState.CONNECT_RELEASED)
    }

    fun send(mess: String) {
        if (mWebSocketClient != null) {
            if (mWebSocketClient!!.isOpen) {
                mWebSocketClient!!.send(mess)
                return
            }
        }

        LogUtils.e(TAG, "AddxWebRtc--connect----websocket---isClose----sn:$mSerialNumber")
    }

    /**
     * A closed or missing socket makes this a silent no-op.
     */
    fun sendPing() {
        if (mWebSocketClient != null) {
            if (mWebSocketClient!!.isOpen) {
                mWebSocketClient?.sendPing()
            }
        }
    }

    fun isOpen(): Boolean {
        return if (mWebSocketClient == null) false else mWebSocketClient!!.isOpen
    }

    /**
     * The guard covers only a client that is still CONNECTING. A CONNECTED client would be
     * replaced, so getServerAddrSuccess checks isConnectInBeginOrEnd first when mNeedNewP2p is
     * set. Without a ticket this does nothing.
     */
    fun toConnectWebSocket() {
        if (mWebSocketClient != null && connectionState.get() == ConnectionState.CONNECTING) {
            return
        }

        if (iotServerInfo != null) {
            toConnectWebSocket(
                iotServerInfo?.data?.signalServer,
                iotServerInfo?.data?.groupId,
                iotServerInfo?.data?.id,
                iotServerInfo?.data?.role
            )
        }

    }

    /**
     * No state belongs both to this set and to the one in isUnUsedState.
     */
    fun isUsedState(): Boolean {
        return connectionState.get() == ConnectionState.NEW || connectionState.get() == ConnectionState.CONNECTING || connectionState.get() == ConnectionState.CONNECTED
    }

    fun isConnecting(): Boolean {
        return connectionState.get() == ConnectionState.CONNECTING
    }

    fun isConnected(): Boolean {
        return connectionState.get() == ConnectionState.CONNECTED
    }

    fun isDisConnected(): Boolean {
        return connectionState.get() == ConnectionState.DISCONNECT
    }

    fun isUnUsedState(): Boolean {
        return connectionState.get() == ConnectionState.DISCONNECT || connectionState.get() == ConnectionState.CONNECT_RELEASEING || connectionState.get() == ConnectionState.CONNECT_RELEASED
    }

    fun isNewState(): Boolean {
        return connectionState.get() == ConnectionState.NEW
    }

    fun isReleaseInBeginOrEnd(): Boolean {
        return connectionState.get() == ConnectionState.CONNECT_RELEASEING || connectionState.get() == ConnectionState.CONNECT_RELEASED
    }

    /**
     * True from the moment a connect starts until the socket closes or is released.
     */
    fun isConnectInBeginOrEnd(): Boolean {
        return connectionState.get() == ConnectionState.CONNECTING || connectionState.get() == ConnectionState.CONNECTED
    }

    fun isReleased(): Boolean {
        return connectionState.get() == ConnectionState.CONNECT_RELEASED
    }

    /**
     * Callbacks run on background threads: the io scheduler, the pool thread, the socket's thread,
     * and the main thread for nothing but ping-related work. Ticket callbacks come first, then
     * onNeedToSetupP2pConnection, the socket callbacks and the signalling messages.
     */
    interface SignalServiceConnectionListener {
        fun onGetLocalServiceUrlCache()
        fun onGetWebrtcTick()
        fun onGetWebrtcTickFail(errorCode: Int)
        fun onGetWebrtcTickSuccess()
        fun onNeedToSetupP2pConnection()

        fun onSocketConnecting()
        fun onSocketConnected()
        fun onSocketDisconnected()

        fun onOffer(sdp: String, senderClientId: String?)
        fun onAnswer(sdp: String)
        fun onIce(iceCandidate: JSONObject)
        fun onPeerIn(senderClientId: String?)
        fun onPeerOut(isMaster: Boolean)
    }
}
