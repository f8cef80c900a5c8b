/*
 * Runs one WebRTC live session with a device named by a serial number. setUpConnection arms a
 * timeout and gets a pooled signaling connection. That connection's callbacks feed peer-in, offer,
 * answer and ICE messages into a PeerConnection, which is built once per session and carries a
 * data channel and an audio transceiver. The session becomes CONNECTED only when the data channel
 * opens, which cancels the timeout and notifies the listener. Socket loss, master peer-out, a
 * FAILED PeerConnection and the timeout all end in releaseP2pConnect, and a compareAndSet into
 * CONNECT_RELEASEING lets only one caller run it. connectionProcess, connectionStepTimeStamp and
 * mAllLog record how far each attempt got.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.belvovia.common.utils.AddxThreadPools
import com.belvovia.common.utils.LogUtils
import com.belvovia.common.utils.NetworkUtils
import com.belvovia.common.utils.PackageUtils
import com.belvovia.common.utils.TimeUtils
import com.ai.addx.model.request.ReporLiveP2pConnectEntry
import com.ai.addxbase.A4xContext
import com.ai.addxbase.AccountManager
import com.ai.addxvideo.addxvideoplay.addxplayer.ConnectionState
import com.ai.addxvideo.track.other.TrackManager
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicReference

/**
 * Two HandlerThreads are started once in init, one for the connect timeout and one for delayed
 * stop runnables, and both are quit in releaseP2pConnect; the listener is held only through a
 * WeakReference.
 */
class AddxWebrtcConnection(connectionListener: ConnectionListener) {

    /**
     * Volatile so a write from one thread is seen by others; releaseP2pConnect resets it to false.
     */
    @Volatile
    var retryConnect = false

    var TAG = "AddxWebrtcConnection"

    /**
     * Built in setUpConnection as "Android-<user id>-<current millis>" and attached to every
     * offer, answer, ICE candidate and report of this session; releaseP2pConnect sets it back to
     * null as its last step.
     */
    var mSessionId: String? = null

    /**
     * Fallback delay of 20000 ms for delayStopConnect, used when the server info gives no
     * appStopLiveTimeout.
     */
    val CHECK_STOP_CONNECTION_SPAN = 20000L

    /**
     * Moves NEW -> CONNECTING in setUpConnection, -> CONNECTED when the data channel opens, ->
     * DISCONNECT on a loss, then CONNECT_RELEASEING -> CONNECT_RELEASED during release;
     * compareAndSet on this reference decides which thread runs the release.
     */
    var connectionState =  AtomicReference(ConnectionState.NEW)

    var mMainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The connect-timeout runnable posted by setUpConnection runs on this handler's thread; the
     * queue is cleared when the data channel opens, when ticket fetch fails, on a disconnect and
     * on release.
     */
    var connectCheckHandler: Handler? = null
    var connectCheckThread: HandlerThread? = null

    /**
     * Runs the runnables queued by delayStopConnect on their own thread, so they never wait behind
     * the connect timeout; clearStopConnect empties this queue.
     */
    var mStopConnectionHandler: Handler? = null
    var checkStopConnectionThread: HandlerThread? = null

    var signalServerConntection: SignalServerConntection? = null

    /**
     * When true, release keeps the pooled signaling connection, and socket disconnect or master
     * peer-out do not start a release; the same flag is passed to the pool when the connection is
     * applied and the socket is set up.
     */
    var mNeedNewP2p = false

    /**
     * Millisecond time of the last PeerIn message; reset to 0 by setUpConnection and by release.
     */
    var mPeerInTime = 0L

    /**
     * Millisecond time at which toSetupP2pConnection finished building the PeerConnection; reset
     * to 0 by release.
     */
    var mRevLiveidTime = 0L

    /**
     * Millisecond time of the latest recorded connection step, updated together with
     * connectionProcess.
     */
    @Volatile
    var connectionStepTimeStamp = 0L

    /**
     * Label of the furthest step reached, such as "websocket_open" or "p2p_datachannel_success";
     * culFailStep replaces it with "error_phone_no_internet" only when the phone has no network.
     */
    @Volatile
    var connectionProcess = ""

    /**
     * StringBuffer, not StringBuilder, because signaling, data channel and PeerConnection
     * callbacks append to it from different threads; setUpConnection empties it for each new
     * session.
     */
    @Volatile
    var mAllLog = StringBuffer()

    /**
     * Stored by setUpConnection and sent unchanged with each SDP offer.
     */
    var mIsInitStream = "None"

    /**
     * Weak so this connection does not keep the listener alive; releaseP2pConnect nulls it before
     * notifying, so callbacks that arrive after release reach no listener.
     */
    var mConnectionListener: WeakReference<ConnectionListener?>? = null

    init {
        // start() must come before reading looper, because the looper exists only once the thread
        // runs; getLooper waits until it is ready.
        connectCheckThread = HandlerThread("connectCheckThread")
        connectCheckThread?.start()
        connectCheckHandler = Handler(connectCheckThread?.looper!!)

        checkStopConnectionThread = HandlerThread("checkStopConnectionThread")
        checkStopConnectionThread?.start()
        mStopConnectionHandler = Handler(checkStopConnectionThread?.looper!!)

        // Only the WeakReference is stored, and every use goes through get(), so a collected
        // listener is skipped without error.
        mConnectionListener = WeakReference(connectionListener)
    }

    /**
     * Key for every pool lookup: signaling connection, send id, device peer-in state and
     * need-connect flag.
     */
    var mSerialNumber: String? = null

    /**
     * Only cleared here on release; no shown method sets it.
     */
    var mSpeakerAudioTrack: AudioTrack? = null
    var mRemoteVideoTrack: VideoTrack? = null
    /**
     * Set in onAddStream and kept disabled there, so remote audio starts muted.
     */
    var mRemoteAudioTrack: AudioTrack? = null

    /**
     * Built at most once per session by toSetupP2pConnection; createAnswer, setRemoteDescription
     * and addIceCandidate dereference it with !! and so require it to exist.
     */
    var peerConnection: PeerConnection? = null

    var localDataChannel: DataChannel? = null

    /**
     * Audio transceiver added in createPeerConnection; setAudioTest sends its test settings
     * through it.
     */
    var transceiver: RtpTransceiver? = null

    /**
     * Tears the session down and tells the listener why. The listener is taken and the field
     * nulled first, so later WebRTC or signaling callbacks notify nobody. Then both timers and
     * their threads are stopped, the PeerConnection is disposed, and the references and timestamps
     * are cleared. The pooled signaling connection is returned unless mNeedNewP2p is set. The
     * state becomes CONNECT_RELEASED, and only after that is onDisConnected called. Other callers
     * move the state to CONNECT_RELEASEING by compareAndSet before they call this.
     */
    fun releaseP2pConnect(errorCode: Int) {
        try {
            val listener = mConnectionListener
            mConnectionListener = null
            connectCheckHandler?.removeCallbacksAndMessages(null)
            connectCheckThread?.quit()
            connectCheckThread = null
            mStopConnectionHandler?.removeCallbacksAndMessages(null)
            checkStopConnectionThread?.quit()
            checkStopConnectionThread = null
            LogUtils.e(TAG, "AddxWebRtc--connect----releaseP2pConnect-----begin：---sn:$mSerialNumber")
            // Set here as well, so the state is also right when this method is called directly
            // without the compareAndSet guard.
            connectionState.getAndSet(ConnectionState.CONNECT_RELEASEING)
            connectCheckHandler?.removeCallbacksAndMessages(null)
            clearStopConnect()
            // dispose closes the native connection, and with it the data channel and the tracks,
            // so the fields below are only dropped, not closed one by one.
            peerConnection?.dispose()
            LogUtils.e(TAG, "AddxWebRtc--connect----peerConnection?.dispose()---completed：---sn:$mSerialNumber")
            peerConnection = null
            mRemoteAudioTrack = null
            mRemoteVideoTrack = null
            localDataChannel = null
            transceiver = null
            mSpeakerAudioTrack = null
            retryConnect = false
            mPeerInTime = 0L
            mRevLiveidTime = 0L
            // With mNeedNewP2p set, the pooled signaling connection is left open for the caller
            // that asked for a new P2P link.
            if(!mNeedNewP2p){
                LogUtils.e(TAG, "AddxWebRtc--connect----releaseP2pConnect-----SignalServerConntectionPools.release：---sn:$mSerialNumber")
                SignalServerConntectionPools.release(mSerialNumber)
            }
            connectionState.getAndSet(ConnectionState.CONNECT_RELEASED)
            LogUtils.e(TAG, "AddxWebRtc--connect----releaseP2pConnect-----end：---sn:$mSerialNumber")
            // When the signaling connection reports mIsMaxConnectPersion, -120000 replaces the
            // caller's code; otherwise errorCode is passed through. culFailStep runs first in both
            // branches, so connectionProcess shows no-network when that was the cause.
            if (signalServerConntection?.mIsMaxConnectPersion!!){
                listener?.get()?.run {
                    culFailStep()
                    onDisConnected(-120000)
                }
            }else{
                listener?.get()?.run {
                    culFailStep()
                    onDisConnected(errorCode)
                }
            }
            // Cleared only after the listener has been notified.
            mSessionId = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
            LogUtils.d(TAG, "AddxWebRtc--connect----releaseP2pConnect-----InterruptedException--${e.message}--sn:$mSerialNumber")
        }
    }

    /**
     * Shared path for socket disconnect, master peer-out and a FAILED PeerConnection. The state
     * becomes DISCONNECT unless a release is already under way or done. The release itself runs on
     * the pool executor, so this callback's thread is never blocked by dispose.
     */
    private fun releaseP2pConnectWhenDisconnection(errorCode: Int){
        clearStopConnect()
        if (connectionState.get() != ConnectionState.CONNECT_RELEASEING && connectionState.get() != ConnectionState.CONNECT_RELEASED) {
            connectCheckHandler?.removeCallbacksAndMessages(null)
            connectionState.getAndSet(ConnectionState.DISCONNECT)
        }
        AddxThreadPools.executor.execute {
            // If two triggers, for example FAILED and a socket disconnect, both post here, both
            // saw DISCONNECT, but only the first compareAndSet succeeds; the second finds
            // CONNECT_RELEASEING and does nothing. A state already moved by the timeout also fails
            // the check.
            if (connectionState.compareAndSet(ConnectionState.DISCONNECT, ConnectionState.CONNECT_RELEASEING)) {
                releaseP2pConnect(errorCode)
            }
        }
    }

    /**
     * AtomicReference.toString prints the current enum value.
     */
    override fun toString(): String {
        return "connectionState $connectionState   "
    }

    /**
     * Starts a session; sn must be non-null or NullPointerException is thrown. Per-session fields
     * are reset, the timeout is posted, the state becomes CONNECTING and the signaling connection
     * is applied. Its state then picks the path. While still connecting, only the PeerConnection
     * is built and the offer waits for PeerIn. Once connected, an offer goes at once to the send
     * id the pool stored earlier. Otherwise only a log line is written and the posted timeout
     * remains.
     */
    fun setUpConnection(sn: String?, needNewP2p: Boolean, isInitStream: String) {
        if(sn==null){
            throw NullPointerException(TAG+"----setUpConnection----mDeviceSnSource is null")
        }
        //生成这次流id
        mSessionId="Android-${AccountManager.getInstance().user?.id}-${System.currentTimeMillis()}"
        mIsInitStream = isInitStream
        mAllLog.setLength(0)
        mPeerInTime=0L
        connectionProcess = ""
        mSerialNumber = sn
        mNeedNewP2p = needNewP2p
        LogUtils.e(TAG, "AddxWebRtc--connect----setUpConnection----${mSerialNumber}")
        // Runs CONNECT_TIMTOUT (20000 ms) later unless an open data channel or a release clears
        // the queue first. The state read just before is the expected value for compareAndSet, so
        // a state changed by another thread in between makes this timeout skip the release.
        connectCheckHandler?.postDelayed({
            try {
                LogUtils.e(TAG, "AddxWebRtc--connect----setUpConnection---timeout----sn:${mSerialNumber}")
                val state = connectionState.get()
                if (state != ConnectionState.CONNECT_RELEASEING && state != ConnectionState.CONNECT_RELEASED
                    && connectionState.compareAndSet(state, ConnectionState.CONNECT_RELEASEING)) {
                    // -10009 is passed through to the listener as the error code.
                    releaseP2pConnect(-10009)
                }
            } catch (e: InterruptedException) {
                LogUtils.d(TAG, "AddxWebRtc--connect----connectCheckHandler-----InterruptedException--sn:${mSerialNumber}")
            }
        }, CONNECT_TIMTOUT)
        connectionStepTimeStamp = System.currentTimeMillis()
        connectionState.getAndSet(ConnectionState.CONNECTING)
        // Must run before the checks below, which read signalServerConntection.
        createSignalServiceConnect()
        if (signalServerConntection?.isConnecting()!!) {
            toSetupP2pConnection()
        } else if (signalServerConntection?.isConnected()!!) {
            toSetupP2pConnection()
            createAndSendoffer(SignalServerConntectionPools.getConnectSendId(mSerialNumber), null)
        } else {
            mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----setUpConnection-----websocket is not connecting or connected------\n")
        }
    }

    /**
     * Gets this serial number's signaling connection from the pool with a listener that turns each
     * socket and signaling event into a step record, a report or a WebRTC action. It then asks the
     * pool to fetch the service address and connect the socket, using mNeedNewP2p.
     */
    fun createSignalServiceConnect() {
        signalServerConntection = SignalServerConntectionPools.instance.applySignalServerConnection(mSerialNumber, object : SignalServerConntection.SignalServiceConnectionListener {
            // toSetupP2pConnection is synchronized and returns early when a PeerConnection exists,
            // so this is harmless after setUpConnection has already built one.
            override fun onNeedToSetupP2pConnection() {
                LogUtils.e(TAG, "AddxWebRtc--connect----onNeedToSetupP2pConnection-------sn:$mSerialNumber")
                toSetupP2pConnection()
                TrackManager.getBackEndTrackManager().reportLiveGetWebRtcTicket(mSerialNumber, signalServerConntection?.iotServerInfo?.data?.traceId, true)
            }

            override fun onGetLocalServiceUrlCache() {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----deviceWebRTCTicketCache---------sn:$mSerialNumber\n")
                connectionProcess="deviceWebRTCTicketCache"
            }

            override fun onGetWebrtcTick() {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----deviceWebRTCTicket------\n")
            }

            override fun onGetWebrtcTickSuccess() {
                connectionProcess="deviceWebRTCTicket"
            }
            // Cancels the pending connect timeout but starts no release here; the failure is only
            // logged and reported.
            override fun onGetWebrtcTickFail(errorCode: Int) {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----deviceWebRTCTicket----doOnError:${errorCode}----$mSerialNumber\n")
                LogUtils.e(TAG, "AddxWebRtc--connect----deviceWebRTCTicket----doOnError----sn:$mSerialNumber")
                if (connectionState.get() != ConnectionState.CONNECT_RELEASEING && connectionState.get() != ConnectionState.CONNECT_RELEASED) {
                    connectCheckHandler?.removeCallbacksAndMessages(null)
                }
                TrackManager.getBackEndTrackManager().reportLiveGetWebRtcTicket(mSerialNumber, errorCode.toString(), false)
            }

            override fun onSocketConnecting() {
                TrackManager.getBackEndTrackManager().reportLiveWebsocketStart(mConnectionListener?.get()?.getNewLiveReportData(false,null))
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect-----websocket---connecting------sn:$mSerialNumber\n")
                connectionStepTimeStamp = System.currentTimeMillis()
                connectionProcess="websocket_connecting"
            }

            // Without mNeedNewP2p a lost socket ends the session with code -111.
            override fun onSocketDisconnected() {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect-----websocket---disconnect------sn:$mSerialNumber\n")
                connectionProcess="websocket_disconnect"
                if(!mNeedNewP2p){
                    releaseP2pConnectWhenDisconnection(-111)
                }
                TrackManager.getBackEndTrackManager().reportLiveWebSocketFail(mSerialNumber,signalServerConntection?.iotServerInfo?.data?.traceId,"onError","")
            }

            override fun onSocketConnected() {
                TrackManager.getBackEndTrackManager().reportLiveWebsocketConnected(mConnectionListener?.get()?.getNewLiveReportData(false,null))
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect-----websocket---onOpen---sn:$mSerialNumber\n")
                connectionStepTimeStamp = System.currentTimeMillis()
                connectionProcess="websocket_open"
                TrackManager.getBackEndTrackManager().reportLiveWebSocketSuccess(mSerialNumber,signalServerConntection?.iotServerInfo?.data?.traceId)
            }

            // The sender id is stored in the pool first, because ICE candidates and later offers
            // look it up there instead of receiving it directly.
            override fun onPeerIn(finalSenderClientId: String?) {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---onMessage:PeerIn-----\n")
                connectionStepTimeStamp = System.currentTimeMillis()
                connectionProcess="peerconnection_peer_in"
                mPeerInTime = System.currentTimeMillis()
                SignalServerConntectionPools.setConnectSendId(mSerialNumber, finalSenderClientId)
                createAndSendoffer(finalSenderClientId, null)
            }

            // The device sent the offer, so this side answers instead of offering.
            override fun onOffer(messagePayload: String, finalSenderClientId: String?) {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---onMessage:onOffer-----\n")
                connectionStepTimeStamp = System.currentTimeMillis()
                connectionProcess="peerconnection_sdp_offer"
                createAnswer(messagePayload, finalSenderClientId)
            }

            override fun onAnswer(sdpstr: String) {
                LogUtils.e(TAG, "AddxWebRtc--connect----onAnswer---remoteSdp:" + sdpstr + "----mSessionId:" + mSessionId + "----sn:" + mSerialNumber)
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---onMessage:onAnswer---------mSessionId:$mSessionId\n")
                connectionStepTimeStamp = System.currentTimeMillis()
                connectionProcess="peerconnection_sdp_answer"
                setRemoteDescription(sdpstr)
            }

            override fun onIce(jsonObject: JSONObject) {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---onMessage:onIce---------mSessionId:$mSessionId\n")
                connectionStepTimeStamp = System.currentTimeMillis()
                connectionProcess="peerconnection_ice_candidate"
                addIceCandidate(jsonObject)
            }

            // Only a master peer-out ends the session, and only when mNeedNewP2p is false.
            override fun onPeerOut(isMaster: Boolean) {
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---onMessage:onPeerOut---------mSessionId:${mSessionId}\n")
                connectionStepTimeStamp = System.currentTimeMillis()
                connectionProcess = "peerconnection_peer_out"
                if(isMaster&&!mNeedNewP2p) releaseP2pConnectWhenDisconnection(-111)
            }
        },mNeedNewP2p)
        SignalServerConntectionPools.instance.getIotServiceAddrAndConnectSocket(mSerialNumber, mNeedNewP2p)
    }

    /**
     * Synchronized with the null check so callbacks from several threads build just one
     * PeerConnection per session.
     */
    @Synchronized
    fun toSetupP2pConnection() {
        if (peerConnection != null) return
        LogUtils.e(TAG, "AddxWebRtc--connect----toSetupP2pConnection---sn:$mSerialNumber")
        peerConnection = createPeerConnection {
            mConnectionListener?.get()?.onMediaStreamRealdy(it)
        }
        // Returns without a data channel when createPeerConnection yielded null (no ICE servers),
        // so mRevLiveidTime is not stamped.
        createAndAddDataChannel(peerConnection ?: return)
        mRevLiveidTime = System.currentTimeMillis()
    }

    /**
     * Created right after the PeerConnection and before any offer, so the offer carries a data
     * section.
     */
    fun createAndAddDataChannel(peerConnection: PeerConnection) {
        localDataChannel = peerConnection.createDataChannel("data-channel-of-", DataChannel.Init())
        localDataChannel?.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(l: Long) {
                LogUtils.e(TAG, "AddxWebRtc--connect-----createAndAddDataChannel--onBufferedAmountChange-------sn:$mSerialNumber")
            }

            override fun onStateChange() {
                LogUtils.e(TAG, "AddxWebRtc--connect----createAndAddDataChannel--onStateChange------:${localDataChannel?.state()}----sn:$mSerialNumber")
                // An open data channel, not PeerConnectionState.CONNECTED, is what marks the
                // session connected: the timeout is cancelled and the listener's onConnected is
                // called.
                if (localDataChannel?.state() == DataChannel.State.OPEN) {
                    mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect-----DataChannel:OPEN----mSessionId:$mSessionId\n")
                    connectionStepTimeStamp = System.currentTimeMillis()
                    connectionProcess="p2p_datachannel_success"
                    connectCheckHandler?.removeCallbacksAndMessages(null)
                    connectionState.getAndSet(ConnectionState.CONNECTED)
                    mConnectionListener?.get()?.onConnected()
                } else if (localDataChannel?.state() == DataChannel.State.CLOSED) {
                }
            }

            override fun onMessage(buffer: DataChannel.Buffer) {
                // A heap buffer gives its whole backing array; any other buffer is copied from its
                // current position for remaining() bytes.
                val data: ByteArray = if (buffer.data.hasArray()) {
                    buffer.data.array()
                } else {
                    val byteArray = ByteArray(buffer.data.remaining())
                    buffer.data[byteArray]
                    byteArray
                }
                // Decoded with the platform default charset, which is UTF-8 on Android.
                val message = String(data, Charset.defaultCharset())
                LogUtils.e(TAG, "AddxWebRtc--connect----DataChannelMessage:--onMessage--$message----sn:$mSerialNumber")
                mConnectionListener?.get()?.onChannelMessage(message)
            }
        })
    }

    /**
     * Returns null, building nothing, when the signaling connection lists no ICE services;
     * otherwise each service becomes an ICE server with its username and credential. The result is
     * stored in peerConnection here as well as returned. An audio transceiver is added before
     * returning, so it is present when the first offer is made.
     */
    fun createPeerConnection(addRemoteMediaStream: (MediaStream) -> Unit): PeerConnection? {
        val iceServers: MutableList<PeerConnection.IceServer> = ArrayList()
        val iceServices = signalServerConntection?.getIceServices()
        if (iceServices?.size!! <= 0){
            return null
        }
        iceServices.forEach {
            val iceServer = PeerConnection.IceServer.builder(it.url).setUsername(it.username).setPassword(it.credential).createIceServer()
            iceServers.add(iceServer)
        }
        val configuration = PeerConnection.RTCConfiguration(iceServers)
        // MAXBUNDLE with RtcpMuxPolicy.REQUIRE carries all media and RTCP over one transport;
        // UNIFIED_PLAN is the semantics addTransceiver needs.
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
        configuration.keyType = PeerConnection.KeyType.ECDSA
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        // TCP candidates are not gathered, so only UDP candidates are offered.
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        peerConnection = PeerConnectionFactoryProxy.instance!!.peerConnectionFactory?.createPeerConnection(configuration, object : PeerConnectionAdapter() {
            // Each local candidate goes to the send id stored at PeerIn, tagged with the user id
            // and session id.
            override fun onIceCandidate(iceCandidate: IceCandidate) {
                super.onIceCandidate(iceCandidate)
                LogUtils.e(TAG, "AddxWebRtc--connect----createPeerConnection====onIceCandidate------sn:$mSerialNumber")
                signalServerConntection?.sendIceCandidate(iceCandidate, SignalServerConntectionPools.getConnectSendId(mSerialNumber), AccountManager.getInstance().user?.id?.toString(), mSessionId,"vicoo")
            }

            override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
                LogUtils.e(TAG, "AddxWebRtc--connect----createPeerConnection====Ice---ConnectionChange---iceConnectionState:$iceConnectionState---sn:$mSerialNumber")
            }

            override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<MediaStream>) {
                super.onAddTrack(rtpReceiver, mediaStreams)
                LogUtils.e(TAG, "AddxWebRtc--connect----createPeerConnection====onAddTrack----sn:$mSerialNumber")
            }

            // Keeps the first video track and the first audio track of the stream. Any previous
            // audio track is disabled before it is replaced, and the new one starts disabled, so
            // no remote sound plays until it is enabled elsewhere. The stream is then passed to
            // the callback from toSetupP2pConnection.
            override fun onAddStream(mediaStream: MediaStream) {
                LogUtils.e(TAG, "AddxWebRtc--connect----createPeerConnection====onAddStream---${mediaStream.audioTracks.size}:${mediaStream.videoTracks.size}:${mediaStream.id}----sn:$mSerialNumber")
                super.onAddStream(mediaStream)
                mRemoteVideoTrack = if (mediaStream.videoTracks != null && mediaStream.videoTracks.size > 0) mediaStream.videoTracks[0] else null
                LogUtils.e(TAG, "AddxWebRtc--player-----muteVoice------setEnabled-----onAddStream--hash:${mRemoteAudioTrack?.hashCode()}------mRemoteAudioTrack：${mRemoteAudioTrack == null}----sn:$mSerialNumber")
                mRemoteAudioTrack?.setEnabled(false)
                mRemoteAudioTrack = if (mediaStream.audioTracks != null && mediaStream.audioTracks.size > 0) mediaStream.audioTracks[0] else null
                mRemoteAudioTrack?.setEnabled(false)
                LogUtils.e(TAG, "AddxWebRtc--player-----muteVoice------setEnabled----onAddStream---hash:${mRemoteAudioTrack?.hashCode()}------mRemoteAudioTrack：${mRemoteAudioTrack == null}----sn:$mSerialNumber")
                addRemoteMediaStream(mediaStream)
            }

            override fun onDataChannel(dataChannel: DataChannel) {
                LogUtils.e(TAG, "AddxWebRtc--connect----createPeerConnection====onDataChannel-------sn:$mSerialNumber")
                super.onDataChannel(dataChannel)
            }

            // FAILED starts the shared release path with -111 and CONNECTED only reports; the
            // state itself changes only when the data channel opens, and DISCONNECTED is only
            // logged.
            override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
                LogUtils.e(
                    TAG,
                    "AddxWebRtc--connect----createPeerConnection====p2p----onConnectionChange newState:" + newState + " ----peerConnection.hashCode：" + (peerConnection?.hashCode()
                        ?: 0) + "----sn:" + mSerialNumber
                )
                when (newState) {
                    PeerConnection.PeerConnectionState.FAILED -> {
                        releaseP2pConnectWhenDisconnection(-111)
                        mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect-----PeerConnection.PeerConnectionState.FAILED----mSessionId:$mSessionId\n")
                    }
                    PeerConnection.PeerConnectionState.DISCONNECTED -> mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect-----PeerConnection.PeerConnectionState.DISCONNECTED----mSessionId:${mSessionId}\n")
                    PeerConnection.PeerConnectionState.CONNECTED -> {
                        val reporEntry = ReporLiveP2pConnectEntry()
                        reporEntry.sessionid = mSessionId
                        mConnectionListener?.get()?.getNewLiveReportData(false,reporEntry)
                        TrackManager.getBackEndTrackManager().reportLivep2pConnected(reporEntry)
                        mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect-----PeerConnection.PeerConnectionState.CONNECTED----mSessionId:${mSessionId}\n")
                        connectionStepTimeStamp = System.currentTimeMillis()
                        connectionProcess="p2p_connect_success"
                    }
                    else -> {}
                }
            }
        })
        transceiver = peerConnection?.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)
        return peerConnection
    }

    /**
     * 建立p2p
     */
    fun createAndSendoffer(finalSenderClientId: String?, callBack: OfferCallBack?) {
        if (callBack == null) {
            //sdp
            connectionProcess="send_offer"
            val deviceSocketState = SignalServerConntectionPools.getDevicePeerInState(mSerialNumber)
            // An offer is sent only if the device peer-in state is unknown (null) or true, the
            // session is not CONNECTED, the socket is connected and the pool says the device needs
            // a connection; a device state of false only writes the sendOfferStateErr log.
            if ((deviceSocketState == null || deviceSocketState) && connectionState.get() != ConnectionState.CONNECTED && signalServerConntection?.isConnected()!! && AddxWebrtcConnectionPools.getDeviceNeedConnect(mSerialNumber)) {
                LogUtils.e(TAG, "AddxWebRtc--connect----websocket---sendOffer----mSessionId:$mSessionId---mIsInitStream：$mIsInitStream--sn:$mSerialNumber")
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---sendOffer--appSocketState:${signalServerConntection?.isConnected()}----deviceSocketState:${SignalServerConntectionPools.getDevicePeerInState(mSerialNumber)}----p2pConnectState:${connectionState.get() == ConnectionState.CONNECTED}----needConnect:${AddxWebrtcConnectionPools.getDeviceNeedConnect(mSerialNumber)}---mSessionId:${mSessionId}\n")
                createOffer(finalSenderClientId, object : OfferCallBack {
                    override fun createOffSuccess(offer: String, sendClientId: String?) {
                        sendOffer(offer, sendClientId)
                    }
                })
            } else {
                LogUtils.e(TAG, "AddxWebRtc--connect----websocket---sendOfferStateErr----appSocketState:${signalServerConntection?.isConnected()}----deviceSocketState:${SignalServerConntectionPools.getDevicePeerInState(mSerialNumber)}----p2pConnectState:${connectionState.get() == ConnectionState.CONNECTED}----needConnect:${AddxWebrtcConnectionPools.getDeviceNeedConnect(mSerialNumber)}---sn:$mSerialNumber")
                mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---sendOfferStateErr--appSocketState:${signalServerConntection?.isConnected()}----deviceSocketState:${SignalServerConntectionPools.getDevicePeerInState(mSerialNumber)}----p2pConnectState:${connectionState.get() == ConnectionState.CONNECTED}----needConnect:${AddxWebrtcConnectionPools.getDeviceNeedConnect(mSerialNumber)}---mSessionId:$mSessionId\n")
            }
        } else {
            //transceiver
            LogUtils.e(TAG, "AddxWebRtc--connect----websocket---requestChangeTransceiverOffer-------appSocketState:${signalServerConntection?.isConnected() ?: null}----deviceSocketState:${SignalServerConntectionPools.getDevicePeerInState(mSerialNumber)}----p2pConnectState:${connectionState.get() == ConnectionState.CONNECTED}----needConnect:${AddxWebrtcConnectionPools.getDeviceNeedConnect(mSerialNumber)}---sn:$mSerialNumber")
            mAllLog.append("${TimeUtils.getCurrentDateFormat()}--AddxWebRtc--connect----websocket---requestChangeTransceiverOffer-------appSocketState:${signalServerConntection?.isConnected() ?: null}----deviceSocketState:${SignalServerConntectionPools.getDevicePeerInState(mSerialNumber)}----p2pConnectState:${connectionState.get() == ConnectionState.CONNECTED}----needConnect:${AddxWebrtcConnectionPools.getDeviceNeedConnect(mSerialNumber)}\n")
            connectionProcess="requestChangeTransceiverOffer_send_offer"
            // With a callBack, only the need-connect flag is checked, and the SDP goes to that
            // callback instead of being sent here.
            if (!AddxWebrtcConnectionPools.getDeviceNeedConnect(mSerialNumber)) {
                return
            }
            createOffer(finalSenderClientId, callBack)
        }
    }

    /**
     * Asks to receive both video and audio, sets the created SDP as the local description, then
     * gives its text to callBack together with the sender id. With no PeerConnection nothing is
     * created and callBack is never called.
     */
    private fun createOffer(finalSenderClientId: String?, callBack: OfferCallBack?) {
        LogUtils.e(TAG, "AddxWebRtc--connect----createOffer-------sn:$mSerialNumber")
        val sdpMediaConstraints =  MediaConstraints()
        sdpMediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        sdpMediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        peerConnection?.createOffer(object : SdpAdapter("setLocalDescription") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                peerConnection!!.setLocalDescription(SdpAdapter("setLocalDescription"), sessionDescription)
                callBack?.createOffSuccess(sessionDescription.description, finalSenderClientId)
            }
        }, sdpMediaConstraints)
    }

    interface OfferCallBack {
        fun createOffSuccess(offer: String, sendClientId: String?)
    }

    /**
     * Reports the offer with this session id and then sends it with the user id, session id and
     * mIsInitStream.
     */
    private fun sendOffer(offer: String, sendClientId: String?) {
        val registerEntity = ReporLiveP2pConnectEntry()
        registerEntity.sessionid = mSessionId
        mConnectionListener?.get()?.getNewLiveReportData(false,registerEntity)
        TrackManager.getBackEndTrackManager().reportLiveSendOffer(registerEntity)
        if (signalServerConntection != null) {
            signalServerConntection?.sendSdpOffer(offer, sendClientId, AccountManager.getInstance().user?.id?.toString(), mSessionId,"vicoo",mIsInitStream)
        }
    }

    /**
     * The device's offer is applied as the remote description first, and the answer is created
     * after that; the answer is set locally and then sent to the sender id.
     */
    private fun createAnswer(messagePayload: String, finalSenderClientId: String?) {
        peerConnection!!.setRemoteDescription(SdpAdapter("setRemoteDescription"), SessionDescription(SessionDescription.Type.OFFER, messagePayload))
        peerConnection!!.createAnswer(object : SdpAdapter("createAnswer") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                peerConnection!!.setLocalDescription(SdpAdapter("setLocalDescription"), sessionDescription)

                signalServerConntection?.sendAnswer(sessionDescription, finalSenderClientId, AccountManager.getInstance().user?.id?.toString(), mSessionId,"vicoo")
            }
        }, MediaConstraints())
    }

    /**
     * Applies the device's answer to the offer this side sent; needs a PeerConnection.
     */
    fun setRemoteDescription(sdpstr: String) {
        peerConnection!!.setRemoteDescription(SdpAdapter("setRemoteDescription"), SessionDescription(SessionDescription.Type.ANSWER, sdpstr))
    }

    fun addIceCandidate(data: JSONObject) {
        // optString and optInt fall back to "" and 0 when a key is missing, so a partial candidate
        // is still passed to addIceCandidate.
        peerConnection!!.addIceCandidate(IceCandidate(data.optString("sdpMid"), data.optInt("sdpMLineIndex"), data.optString("candidate")))
        LogUtils.e(TAG, "AddxWebRtc--connect----addIceCandidate----candidate:${data.optString("candidate")}------sn:$mSerialNumber")
    }

    fun culFailStep(){
        // With network present, connectionProcess keeps its last step, so it shows how far the
        // failed attempt got.
        if (!NetworkUtils.isConnected(A4xContext.getInstance().getmContext())){
            connectionProcess="error_phone_no_internet"
        }
    }

    /**
     * Null when no signaling connection has been applied.
     */
    fun getIotServiceInfo()= signalServerConntection?.iotServerInfo

    fun delayStopConnect(runnable: Runnable) {
        // appStopLiveTimeout is in seconds: 30 gives a 30000 ms delay; a missing value gives
        // CHECK_STOP_CONNECTION_SPAN (20000 ms).
        mStopConnectionHandler?.postDelayed(runnable,getIotServiceInfo()?.data?.appStopLiveTimeout?.toLong()?.times(1000)?: CHECK_STOP_CONNECTION_SPAN)
    }

    fun clearStopConnect() {
        // Removes every pending runnable queued by delayStopConnect.
        mStopConnectionHandler?.removeCallbacksAndMessages(null)
    }

    /****************************************通道测试****************************************/
    fun setAudioTest(testOpen:Boolean,audioSignalTest:Boolean){
        // In signal-test mode a JSON with the app version and signalTest=1 is sent; otherwise the
        // app version name alone is sent. Nothing is sent before createPeerConnection has added
        // the transceiver.
        if (audioSignalTest){
            val testParams=JSONObject()
            testParams.put("appVer", PackageUtils.getAppVersionName(A4xContext.getInstance().getmContext()))
            testParams.put("signalTest",1)
            LogUtils.e(TAG, "====audioSignalTest=${testParams.toString()}")
            transceiver?.setAudioTest(testOpen,testParams.toString())
        }else{
            transceiver?.setAudioTest(testOpen,PackageUtils.getAppVersionName(A4xContext.getInstance().getmContext()))
        }
    }

    /**
     * 开始P2p直播
     */
    @Deprecated("不需要上传此埋点")
    fun reportStartP2PLive(traceId: String?) {}

    companion object {
        /**
         * Delay in ms (20 seconds) of the connect timeout posted in setUpConnection.
         */
        val CONNECT_TIMTOUT = 20 * 1000L
    }

}
