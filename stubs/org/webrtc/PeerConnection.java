// Stand-in for org.webrtc.PeerConnection (libwebrtc's Android API; the served Android build loads
// native code that cannot run here). Plain Java: offers and answers are real SDP text listing the
// transceivers and the data section; ICE gathers one host candidate, a TCP listener on 127.0.0.1;
// the offering side connects to the answering side's candidate and checks its ice-ufrag, and the
// connection then carries data-channel messages, I420 video frames and 16-bit PCM audio between the
// two peers (in one process or two). Callbacks come on the connection's own signaling thread, media
// on its worker thread, as in libwebrtc. When the peer goes away the data channels close and the
// connection turns FAILED.
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onConnectionChange(PeerConnectionState newState);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Arrays.asList(url));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    // ---- wire frames of the loopback transport
    private static final int HELLO = 1;
    private static final int DC_OPEN = 2;
    private static final int DC_MSG = 3;
    private static final int DC_CLOSE = 4;
    private static final int VIDEO = 5;
    private static final int AUDIO = 6;
    private static final int AUDIO_TEST = 7;
    private static final int BYE = 8;

    private static final Random RANDOM = new Random();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final ExecutorService signaling;
    private volatile Thread signalingThread;
    private final ExecutorService worker;
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String ufrag = token(8);
    private final String icePwd = token(24);
    private final AtomicLong bytesSent = new AtomicLong();
    private final AtomicLong bytesReceived = new AtomicLong();

    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile String remoteUfrag;
    private volatile boolean remoteHasApplication;
    private volatile boolean controlling;
    private volatile boolean disposed;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private int nextMid;
    private int nextChannelId = -1;
    private ServerSocket listener;
    private volatile Socket socket;
    private DataOutputStream out;
    private String candidatePort;

    /**
     * The RTCConfiguration is ignored. No ICE server is contacted, and the bundle, gathering, key,
     * mux and TCP candidate policies have no effect, unlike libwebrtc, which applies them.
     */
    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        this.signaling = Executors.newSingleThreadExecutor(r -> signalingThread = thread(r, "pc-signaling"));
        this.worker = Executors.newSingleThreadExecutor(r -> thread(r, "pc-worker"));
    }

    private static Thread thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private void post(Runnable r) {
        if (disposed) return;
        try {
            signaling.execute(r);
        } catch (RuntimeException ignored) {
            // disposed meanwhile
        }
    }

    // ------------------------------------------------------------------ transceivers, tracks

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType) {
        RtpTransceiver t = new RtpTransceiver(this, mediaType, null, "sendrecv");
        // No onRenegotiationNeeded follows here, nor after addTrack or the first
        // createDataChannel. In libwebrtc those calls fire it, and the app answers by making a new
        // offer.
        transceivers.add(t);
        return t;
    }

    /**
     * Adds a local track; it rides on a transceiver of its kind that sends nothing yet. It runs on
     * the signaling thread after the calls before it (a remote offer being set), as in libwebrtc.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (Thread.currentThread() != signalingThread && !disposed) {
            try {
                return signaling.submit(() -> addTrack(track, streamIds)).get();
            } catch (InterruptedException | java.util.concurrent.ExecutionException | RuntimeException e) {
                throw new IllegalStateException("addTrack failed", e);
            }
        }
        MediaStreamTrack.MediaType type = track instanceof VideoTrack
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        RtpTransceiver target = null;
        for (RtpTransceiver t : transceivers) {
            if (t.mediaType == type && t.sender.track == null) {
                target = t;
                break;
            }
        }
        if (target == null) {
            target = new RtpTransceiver(this, type, null, "sendrecv");
            transceivers.add(target);
        }
        target.streamId = streamIds.isEmpty() ? "stream" : streamIds.get(0);
        target.sender.setTrack(track, false);
        return target.sender;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /** A sender's track changed: video is forwarded from the track, audio from the audio device. */
    void senderTrackChanged(RtpSender sender) {
        MediaStreamTrack track = sender.track;
        if (track instanceof VideoTrack) {
            ((VideoTrack) track).addSink(senderSink(sender));
        }
        factory.audioDevice().updateCapture();
    }

    private final Map<RtpSender, VideoSink> senderSinks = new LinkedHashMap<>();

    private synchronized VideoSink senderSink(RtpSender sender) {
        VideoSink sink = senderSinks.get(sender);
        if (sink == null) {
            sink = frame -> {
                if (sender.track != null && sender.track.enabled()) sendMedia(sender, frame);
            };
            senderSinks.put(sender, sink);
        }
        return sink;
    }

    private void sendMedia(RtpSender sender, VideoFrame frame) {
        RtpTransceiver t = transceiverOf(sender);
        if (t == null || t.mid == null || !canSend(t)) return;
        byte[] packed = Frames.pack(frame);
        write(VIDEO, o -> {
            o.writeUTF(t.mid);
            o.writeInt(packed.length);
            o.write(packed);
        });
    }

    /** 10 ms of PCM from the audio device for every connected sender of an enabled local audio track. */
    boolean sendCapturedAudio(byte[] pcm, int sampleRate, int channelCount) {
        boolean sent = false;
        for (RtpTransceiver t : transceivers) {
            MediaStreamTrack track = t.sender.track;
            if (!(track instanceof AudioTrack) || !track.enabled() || track.isDisposed() || !canSend(t)) continue;
            write(AUDIO, o -> {
                o.writeUTF(t.mid);
                o.writeInt(sampleRate);
                o.writeInt(channelCount);
                o.writeInt(pcm.length);
                o.write(pcm);
            });
            sent = true;
        }
        return sent;
    }

    /** Whether the audio device should record for this connection. */
    boolean wantsCapture() {
        if (connectionState != PeerConnectionState.CONNECTED) return false;
        for (RtpTransceiver t : transceivers) {
            MediaStreamTrack track = t.sender.track;
            if (track instanceof AudioTrack && track.enabled() && !track.isDisposed() && canSend(t)) return true;
        }
        return false;
    }

    private boolean canSend(RtpTransceiver t) {
        return connectionState == PeerConnectionState.CONNECTED && t.direction.startsWith("send")
                && t.remoteReceives;
    }

    private RtpTransceiver transceiverOf(RtpSender sender) {
        for (RtpTransceiver t : transceivers) {
            if (t.sender == sender) return t;
        }
        return null;
    }

    void sendAudioTest(String mid, boolean open, String params) {
        write(AUDIO_TEST, o -> {
            o.writeUTF(mid == null ? "" : mid);
            o.writeBoolean(open);
            o.writeUTF(params == null ? "" : params);
        });
    }

    // ------------------------------------------------------------------ data channels

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel;
        synchronized (this) {
            boolean connected = connectionState == PeerConnectionState.CONNECTED;
            // Init is ignored. The id always comes from allocateChannelId even when
            // init.negotiated and init.id are set, and ordered, maxRetransmits and
            // maxRetransmitTimeMs change nothing, unlike libwebrtc, which honours them.
            channel = new DataChannel(this, label, connected ? allocateChannelId() : -1);
            channels.add(channel);
        }
        if (connectionState == PeerConnectionState.CONNECTED) {
            announce(channel);
        }
        return channel;
    }

    /** The answering side (DTLS client) takes even ids, the offering side odd ones. */
    private synchronized int allocateChannelId() {
        if (nextChannelId < 0) nextChannelId = controlling ? 1 : 0;
        int id = nextChannelId;
        nextChannelId += 2;
        return id;
    }

    private void announce(DataChannel channel) {
        int id = channel.id() >= 0 ? channel.id() : allocateChannelId();
        write(DC_OPEN, o -> {
            o.writeInt(id);
            o.writeUTF(channel.label());
        });
        post(() -> channel.open(id));
    }

    boolean sendOnChannel(DataChannel channel, byte[] bytes, boolean binary) {
        return write(DC_MSG, o -> {
            o.writeInt(channel.id());
            o.writeBoolean(binary);
            o.writeInt(bytes.length);
            o.write(bytes);
        });
    }

    void closeChannel(DataChannel channel) {
        channels.remove(channel);
        if (channel.id() >= 0) write(DC_CLOSE, o -> o.writeInt(channel.id()));
    }

    // ------------------------------------------------------------------ offer / answer

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            ensureTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, constraints.isTrue("OfferToReceiveAudio"));
            ensureTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, constraints.isTrue("OfferToReceiveVideo"));
            for (RtpTransceiver t : transceivers) {
                if (t.mid == null) t.mid = String.valueOf(nextMid++);
            }
            if (!channels.isEmpty() && applicationMid == null) applicationMid = String.valueOf(nextMid++);
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp("actpass", null)));
        });
    }

    private String applicationMid;

    private void ensureTransceiver(MediaStreamTrack.MediaType type, boolean wanted) {
        if (!wanted) return;
        for (RtpTransceiver t : transceivers) {
            if (t.mediaType == type) return;
        }
        transceivers.add(new RtpTransceiver(this, type, null, "recvonly"));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription offer = remoteDescription;
            if (offer == null || offer.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp("active", offer)));
        });
    }

    /** SDP for this side; for an answer, the m-lines follow the offer's order. */
    private String writeSdp(String setup, SessionDescription offer) {
        StringBuilder sb = new StringBuilder();
        List<String> mids = new ArrayList<>();
        List<String[]> sections = new ArrayList<>();
        if (offer == null) {
            for (RtpTransceiver t : transceivers) sections.add(new String[]{t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio", t.mid});
            if (applicationMid != null) sections.add(new String[]{"application", applicationMid});
        } else {
            for (Sdp.Media m : Sdp.parse(offer.description).media) sections.add(new String[]{m.kind, m.mid});
        }
        for (String[] s : sections) mids.add(s[1]);
        sb.append("v=0\r\n")
                .append("o=- ").append(Math.abs(RANDOM.nextLong())).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n")
                .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                .append("a=ice-pwd:").append(icePwd).append("\r\n")
                .append("a=setup:").append(setup).append("\r\n");
        for (String[] s : sections) {
            String kind = s[0];
            String mid = s[1];
            if ("application".equals(kind)) {
                sb.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n")
                        .append("a=mid:").append(mid).append("\r\n")
                        .append("a=sctp-port:5000\r\n");
                continue;
            }
            RtpTransceiver t = transceiverByMid(mid);
            boolean video = "video".equals(kind);
            String direction;
            if (offer == null) {
                direction = t.sender.track != null || "sendrecv".equals(t.direction) ? t.direction : "recvonly";
            } else {
                Sdp.Media remote = Sdp.parse(offer.description).byMid(mid);
                boolean send = t != null && t.sender.track != null && remote.receives();
                boolean recv = remote.sends();
                direction = send && recv ? "sendrecv" : send ? "sendonly" : recv ? "recvonly" : "inactive";
                if (t != null) t.direction = direction;
            }
            sb.append(video ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:").append(mid).append("\r\n")
                    .append("a=").append(direction).append("\r\n");
            if (t != null && t.sender.track != null && direction.startsWith("send")) {
                sb.append("a=msid:").append(t.streamId == null ? "stream" : t.streamId).append(' ')
                        .append(t.sender.track.id()).append("\r\n");
            }
            // Each media section names one fixed codec and no DTLS fingerprint, since frames and
            // PCM travel raw over the loopback socket. In libwebrtc the SDP lists every negotiable
            // codec plus a certificate fingerprint.
            sb.append(video ? "a=rtpmap:96 H264/90000\r\n" : "a=rtpmap:111 opus/48000/2\r\n");
        }
        return sb.toString();
    }

    private RtpTransceiver transceiverByMid(String mid) {
        for (RtpTransceiver t : transceivers) {
            if (mid.equals(t.mid)) return t;
        }
        return null;
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // Any description is accepted without checking the signaling state, and
            // onSignalingChange fires even when the state is unchanged. In libwebrtc a description
            // set in the wrong state fails through onSetFailure, and the observer hears only real
            // changes.
            localDescription = sdp;
            if (sdp.type == SessionDescription.Type.OFFER && remoteDescription == null) controlling = true;
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            gather();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            Sdp parsed;
            try {
                parsed = Sdp.parse(sdp.description);
            } catch (RuntimeException e) {
                sdpObserver.onSetFailure("SessionDescription is invalid: " + e.getMessage());
                return;
            }
            remoteDescription = sdp;
            remoteUfrag = parsed.ufrag;
            if (sdp.type == SessionDescription.Type.OFFER && localDescription == null) controlling = false;
            if (sdp.type == SessionDescription.Type.ANSWER) controlling = true;
            List<RtpReceiver> newReceivers = new ArrayList<>();
            Map<String, MediaStream> streams = new LinkedHashMap<>();
            for (Sdp.Media m : parsed.media) {
                if ("application".equals(m.kind)) {
                    remoteHasApplication = true;
                    if (applicationMid == null) applicationMid = m.mid;
                    continue;
                }
                MediaStreamTrack.MediaType type = "video".equals(m.kind)
                        ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
                RtpTransceiver t = transceiverByMid(m.mid);
                if (t == null) {
                    for (RtpTransceiver c : transceivers) {
                        if (c.mid == null && c.mediaType == type) {
                            t = c;
                            break;
                        }
                    }
                }
                if (t == null) {
                    t = new RtpTransceiver(this, type, m.mid, "recvonly");
                    transceivers.add(t);
                }
                t.mid = m.mid;
                t.remoteReceives = m.receives();
                if (sdp.type == SessionDescription.Type.ANSWER) {
                    t.direction = m.sends() && m.receives() ? "sendrecv" : m.receives() ? "sendonly" : m.sends() ? "recvonly" : "inactive";
                }
                if (m.sends() && t.receiver == null) {
                    String trackId = m.trackId != null ? m.trackId : m.kind + "-" + m.mid;
                    MediaStreamTrack track = type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                            ? new VideoTrack(trackId) : new AudioTrack(trackId, null);
                    t.receiver = new RtpReceiver(track);
                    newReceivers.add(t.receiver);
                    if (m.streamId == null) continue;
                    MediaStream stream = streams.get(m.streamId);
                    if (stream == null) {
                        stream = new MediaStream(m.streamId);
                        streams.put(m.streamId, stream);
                    }
                    if (track instanceof VideoTrack) stream.videoTracks.add((VideoTrack) track);
                    else stream.audioTracks.add((AudioTrack) track);
                }
            }
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            for (RtpReceiver receiver : newReceivers) {
                List<MediaStream> of = new ArrayList<>();
                for (MediaStream s : streams.values()) {
                    if (s.audioTracks.contains(receiver.track()) || s.videoTracks.contains(receiver.track())) of.add(s);
                }
                observer.onAddTrack(receiver, of.toArray(new MediaStream[0]));
            }
            for (MediaStream s : streams.values()) observer.onAddStream(s);
            factory.audioDevice().updateCapture();
            maybeConnect();
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    // ------------------------------------------------------------------ ICE and the transport

    /** One host candidate: a TCP listener on the loopback address. */
    private void gather() {
        if (listener != null || disposed) return;
        try {
            listener = new ServerSocket();
            listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        } catch (IOException e) {
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            return;
        }
        candidatePort = String.valueOf(listener.getLocalPort());
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        String firstMid = transceivers.isEmpty() ? (applicationMid == null ? "0" : applicationMid) : transceivers.get(0).mid;
        observer.onIceCandidate(new IceCandidate(firstMid == null ? "0" : firstMid, 0,
                "candidate:1 1 tcp 2105524479 127.0.0.1 " + candidatePort + " typ host tcptype passive generation 0 ufrag " + ufrag));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        Thread accept = thread(this::acceptLoop, "pc-ice-accept");
        accept.start();
    }

    private void acceptLoop() {
        ServerSocket server = listener;
        while (!disposed && socket == null) {
            try {
                Socket s = server.accept();
                DataInputStream in = new DataInputStream(s.getInputStream());
                if (in.readUnsignedByte() != HELLO) {
                    s.close();
                    continue;
                }
                String to = in.readUTF();
                String from = in.readUTF();
                if (!ufrag.equals(to) || controlling) {
                    s.close();
                    continue;
                }
                remoteUfrag = from;
                attach(s, in);
            } catch (IOException e) {
                return;
            }
        }
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (candidate == null || candidate.sdp == null) return false;
        synchronized (remoteCandidates) {
            // Candidates are stored and true is returned even before any remote description is
            // set, unlike libwebrtc, which refuses a candidate while there is no remote
            // description.
            remoteCandidates.add(candidate);
        }
        post(this::maybeConnect);
        return true;
    }

    /** The controlling (offering) side dials the first remote candidate once it has the answer. */
    private void maybeConnect() {
        if (!controlling || remoteDescription == null || socket != null || iceState != IceConnectionState.NEW) return;
        IceCandidate target;
        synchronized (remoteCandidates) {
            if (remoteCandidates.isEmpty()) return;
            // Only the first remote candidate is ever dialled, and later ones are kept but never
            // tried. In libwebrtc ICE checks every candidate pair and can switch to another one.
            target = remoteCandidates.get(0);
        }
        String[] parts = target.sdp.trim().split("\\s+");
        if (parts.length < 6) return;
        String host = parts[4];
        int port;
        try {
            port = Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            return;
        }
        setIceState(IceConnectionState.CHECKING);
        setConnectionState(PeerConnectionState.CONNECTING);
        Thread dial = thread(() -> {
            try {
                Socket s = new Socket();
                // The socket carries no DTLS or SRTP, and the only check is the HELLO frame's
                // ice-ufrag. In libwebrtc media and data go over encrypted DTLS and SRTP after
                // STUN connectivity checks that use the ICE password.
                s.connect(new InetSocketAddress(host, port), 5000);
                DataOutputStream o = new DataOutputStream(s.getOutputStream());
                o.writeByte(HELLO);
                o.writeUTF(remoteUfrag == null ? "" : remoteUfrag);
                o.writeUTF(ufrag);
                o.flush();
                attach(s, new DataInputStream(s.getInputStream()));
            } catch (IOException e) {
                post(() -> {
                    setIceState(IceConnectionState.FAILED);
                    setConnectionState(PeerConnectionState.FAILED);
                });
            }
        }, "pc-ice-connect");
        dial.start();
    }

    private void attach(Socket s, DataInputStream in) throws IOException {
        synchronized (this) {
            if (disposed) {
                s.close();
                return;
            }
            socket = s;
            s.setTcpNoDelay(true);
            out = new DataOutputStream(new java.io.BufferedOutputStream(s.getOutputStream()));
        }
        try {
            if (listener != null) listener.close();
        } catch (IOException ignored) {
            // closing the listener only
        }
        Thread reader = thread(() -> readLoop(in), "pc-transport");
        reader.start();
        post(() -> {
            if (iceState == IceConnectionState.NEW) setIceState(IceConnectionState.CHECKING);
            if (connectionState == PeerConnectionState.NEW) setConnectionState(PeerConnectionState.CONNECTING);
            setIceState(IceConnectionState.CONNECTED);
            setConnectionState(PeerConnectionState.CONNECTED);
            for (DataChannel channel : channels) {
                if (channel.state() == DataChannel.State.CONNECTING) announce(channel);
            }
            factory.audioDevice().updateCapture();
        });
    }

    private interface Body {
        void write(DataOutputStream o) throws IOException;
    }

    private boolean write(int type, Body body) {
        DataOutputStream o = out;
        if (o == null || disposed) return false;
        synchronized (o) {
            try {
                int before = o.size();
                o.writeByte(type);
                body.write(o);
                o.flush();
                bytesSent.addAndGet(o.size() - before);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private void readLoop(DataInputStream in) {
        try {
            while (!disposed) {
                int type = in.readUnsignedByte();
                switch (type) {
                    case DC_OPEN: {
                        int id = in.readInt();
                        String label = in.readUTF();
                        post(() -> {
                            DataChannel existing = channelById(id);
                            if (existing != null) return;
                            DataChannel channel = new DataChannel(this, label, id);
                            channels.add(channel);
                            channel.open(id);
                            observer.onDataChannel(channel);
                        });
                        break;
                    }
                    case DC_MSG: {
                        int id = in.readInt();
                        boolean binary = in.readBoolean();
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        bytesReceived.addAndGet(bytes.length);
                        post(() -> {
                            DataChannel channel = channelById(id);
                            if (channel != null) channel.receive(bytes, binary);
                        });
                        break;
                    }
                    case DC_CLOSE: {
                        int id = in.readInt();
                        post(() -> {
                            DataChannel channel = channelById(id);
                            if (channel != null) {
                                channels.remove(channel);
                                channel.setState(DataChannel.State.CLOSED);
                            }
                        });
                        break;
                    }
                    case VIDEO: {
                        String mid = in.readUTF();
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        bytesReceived.addAndGet(bytes.length);
                        RtpTransceiver t = transceiverByMid(mid);
                        if (t != null && t.receiver != null && t.receiver.track() instanceof VideoTrack) {
                            VideoTrack track = (VideoTrack) t.receiver.track();
                            runOnWorker(() -> track.deliver(Frames.unpack(bytes)));
                        }
                        break;
                    }
                    case AUDIO: {
                        String mid = in.readUTF();
                        int rate = in.readInt();
                        int channelCount = in.readInt();
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        bytesReceived.addAndGet(bytes.length);
                        RtpTransceiver t = transceiverByMid(mid);
                        if (t != null && t.receiver != null && t.receiver.track() instanceof AudioTrack) {
                            AudioTrack track = (AudioTrack) t.receiver.track();
                            runOnWorker(() -> track.deliverRemote(bytes, rate, channelCount));
                        }
                        break;
                    }
                    case AUDIO_TEST: {
                        String mid = in.readUTF();
                        boolean open = in.readBoolean();
                        String params = in.readUTF();
                        RtpTransceiver t = transceiverByMid(mid);
                        if (t != null) {
                            t.remoteAudioTest = open ? params : null;
                        }
                        break;
                    }
                    case BYE:
                        throw new EOFException("peer closed");
                    default:
                        throw new IOException("unknown frame " + type);
                }
            }
        } catch (IOException e) {
            post(this::lost);
        }
    }

    private void runOnWorker(Runnable r) {
        if (disposed) return;
        try {
            worker.execute(r);
        } catch (RuntimeException ignored) {
            // disposed meanwhile
        }
    }

    /** The peer went away: the data channels close and the connection fails. */
    private void lost() {
        if (disposed || connectionState == PeerConnectionState.FAILED) return;
        for (DataChannel channel : channels) channel.setState(DataChannel.State.CLOSED);
        channels.clear();
        setIceState(IceConnectionState.DISCONNECTED);
        setConnectionState(PeerConnectionState.DISCONNECTED);
        setIceState(IceConnectionState.FAILED);
        setConnectionState(PeerConnectionState.FAILED);
        factory.audioDevice().updateCapture();
    }

    private DataChannel channelById(int id) {
        for (DataChannel channel : channels) {
            if (channel.id() == id) return channel;
        }
        return null;
    }

    private void setIceState(IceConnectionState state) {
        if (iceState == state) return;
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    private void setConnectionState(PeerConnectionState state) {
        if (connectionState == state) return;
        connectionState = state;
        observer.onConnectionChange(state);
    }

    boolean isDisposed() {
        return disposed;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    // ------------------------------------------------------------------ stats

    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> {
            long now = System.currentTimeMillis() * 1000;
            Map<String, RTCStats> stats = new LinkedHashMap<>();
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("transportId", "T01");
            pair.put("localCandidateId", "I-local");
            pair.put("remoteCandidateId", "I-remote");
            pair.put("state", connectionState == PeerConnectionState.CONNECTED ? "succeeded" : "waiting");
            stats.put("CP-local-remote", new RTCStats(now, "candidate-pair", "CP-local-remote", pair));
            Map<String, Object> local = new LinkedHashMap<>();
            local.put("address", "127.0.0.1");
            local.put("port", candidatePort == null ? 0 : Integer.parseInt(candidatePort));
            local.put("protocol", "tcp");
            local.put("candidateType", "host");
            stats.put("I-local", new RTCStats(now, "local-candidate", "I-local", local));
            Map<String, Object> remote = new LinkedHashMap<>();
            remote.put("address", "127.0.0.1");
            remote.put("protocol", "tcp");
            remote.put("candidateType", "host");
            stats.put("I-remote", new RTCStats(now, "remote-candidate", "I-remote", remote));
            Map<String, Object> transport = new LinkedHashMap<>();
            transport.put("bytesSent", bytesSent.get());
            transport.put("bytesReceived", bytesReceived.get());
            transport.put("selectedCandidatePairId", "CP-local-remote");
            stats.put("T01", new RTCStats(now, "transport", "T01", transport));
            // A single track entry of kind video is always reported, whatever tracks exist, and
            // the ids, addresses and candidate pair are fixed. libwebrtc reports one entry for
            // each real track, RTP stream and candidate pair.
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("kind", "video");
            stats.put("TR01", new RTCStats(now, "track", "TR01", track));
            callback.onStatsDelivered(new RTCStatsReport(now, stats));
        });
    }

    // ------------------------------------------------------------------ teardown

    public void close() {
        // close() fully disposes. After it, posted calls such as getStats, createOffer or
        // setRemoteDescription are silently dropped, and no CLOSED state reaches the observer. In
        // libwebrtc, close() leaves the object usable for stats until dispose().
        dispose();
    }

    public void dispose() {
        synchronized (this) {
            if (disposed) return;
            if (out != null) write(BYE, o -> { });
            disposed = true;
        }
        connectionState = PeerConnectionState.CLOSED;
        iceState = IceConnectionState.CLOSED;
        for (DataChannel channel : channels) channel.setState(DataChannel.State.CLOSED);
        channels.clear();
        try {
            if (socket != null) socket.close();
            if (listener != null) listener.close();
        } catch (IOException ignored) {
            // closing only
        }
        factory.audioDevice().updateCapture();
        signaling.shutdownNow();
        worker.shutdownNow();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "PeerConnection[%s %s %s]", ufrag, connectionState, controlling ? "offer" : "answer");
    }
}
