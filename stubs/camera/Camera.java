// Stand-in for a camera (a device; not rebuilt): it joins the signalling stand-in as the master of
// its group (its serial number), answers each viewer's offer with a peer connection of the org.webrtc
// stand-in (a video track of the test picture, an audio track, the data channel the viewer opens),
// and answers the data-channel commands the app sends from its own state: live start/stop and
// resolution, white light, siren, pan/tilt with its coordinates, motion tracking, the P2P close and
// the SD-card commands (SdCard). It hears the app's talk-back on its audio track.
// Other stand-ins extend it: handleCommand() answers further actions, push() sends a message of the
// camera's own; sdCard() holds the recordings.
package camera;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.AudioTrackSink;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Camera {
    /** How long the siren sounds. */
    public static final long SIREN_MS = 10_000;
    /** Pan/tilt change per rotate command at full joystick deflection. */
    public static final float ROTATE_STEP = 0.1f;
    /** rotate replies: the lens reached its left, right, top or bottom limit. */
    public static final int LIMIT_LEFT = 1000;
    public static final int LIMIT_RIGHT = 1001;
    public static final int LIMIT_TOP = 1002;
    public static final int LIMIT_BOTTOM = 1003;

    private static final PeerConnectionFactory FACTORY = createFactory();

    private static PeerConnectionFactory createFactory() {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(null).createInitializationOptions());
        return PeerConnectionFactory.builder().createPeerConnectionFactory();
    }

    private final String sn;
    private final SdCard sdCard = new SdCard();
    private final TestPicture picture = new TestPicture();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private volatile int fps = 5;
    private volatile String resolution = "1280x720";
    private volatile boolean whiteLight;
    private volatile long sirenUntil;
    private volatile int sirenCount;
    private volatile boolean motionTracking;
    private volatile float pan;
    private volatile float tilt;
    private volatile long lastVoiceAt;
    private volatile double heardPitchHz;
    private volatile long talkBackChunks;
    private final short[] voiceWindow = new short[4800];
    private int voiceFill;
    private SignalServer server;
    private WebSocketClient master;
    private ScheduledExecutorService capture;

    public Camera(String sn) {
        this.sn = sn;
    }

    public String sn() {
        return sn;
    }

    public SdCard sdCard() {
        return sdCard;
    }

    // ------------------------------------------------------------------ power and signalling

    /** Joins the signalling server as the master of its group and starts its picture clock. */
    public synchronized void powerOn(SignalServer server) throws InterruptedException {
        if (master != null) return;
        this.server = server;
        JSONObject ticket = server.issueTicket(sn, "master", sn);
        URI uri = URI.create(ticket.optString("signalServer") + "/" + sn + "/master/" + sn + "?traceId=" + ticket.optString("traceId")
                + "&time=" + ticket.optLong("time") + "&sign=" + ticket.optString("sign") + "&name=" + sn);
        master = new WebSocketClient(uri, new Draft_6455()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                onSignal(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        master.setConnectionLostTimeout(0);
        if (!master.connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException("camera could not reach the signal server");
        capture = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "camera-" + sn);
            t.setDaemon(true);
            return t;
        });
        capture.scheduleAtFixedRate(this::captureFrame, 0, 1000 / Math.max(1, fps), TimeUnit.MILLISECONDS);
    }

    /** Leaves the signalling server and drops every viewer. */
    public synchronized void powerOff() throws InterruptedException {
        if (master == null) return;
        if (capture != null) capture.shutdownNow();
        capture = null;
        for (Session s : new ArrayList<>(sessions.values())) s.close();
        sessions.clear();
        master.closeBlocking();
        master = null;
    }

    /** Stops streaming to every viewer (the cloud's stop). */
    public void stopLive() {
        for (Session s : sessions.values()) s.live = false;
    }

    public boolean isOn() {
        return master != null && master.isOpen();
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    private void onSignal(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("messageType");
            String from = json.optString("senderClientId");
            String payload = new String(Base64.getDecoder().decode(json.optString("messagePayload")), StandardCharsets.UTF_8);
            switch (type) {
                case "SDP_OFFER": {
                    JSONObject offer = new JSONObject(payload);
                    answer(from, json.optString("sessionId"), offer.getString("sdp"));
                    break;
                }
                case "ICE_CANDIDATE": {
                    JSONObject c = new JSONObject(payload);
                    Session s = sessions.get(from);
                    if (s != null) {
                        s.pc.addIceCandidate(new IceCandidate(c.optString("sdpMid"), c.optInt("sdpMLineIndex"), c.optString("candidate")));
                    }
                    break;
                }
                case "PEER_OUT": {
                    Session s = sessions.remove(from);
                    if (s != null) s.close();
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException | IllegalArgumentException e) {
            // a message the camera cannot read is dropped
        }
    }

    private void sendSignal(String type, String to, String sessionId, JSONObject payload) {
        WebSocketClient ws = master;
        if (ws == null || !ws.isOpen()) return;
        try {
            JSONObject json = new JSONObject();
            json.put("messageType", type);
            json.put("messagePayload", Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)));
            json.put("recipientClientId", to);
            json.put("sessionId", sessionId);
            ws.send(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(String viewer, String sessionId, String offerSdp) {
        Session old = sessions.remove(viewer);
        if (old != null) old.close();
        Session s = new Session(viewer, sessionId);
        sessions.put(viewer, s);
        s.pc.setRemoteDescription(new Sdp("remote offer"), new SessionDescription(SessionDescription.Type.OFFER, offerSdp));
        s.pc.addTrack(s.video, Collections.singletonList(sn));
        s.pc.addTrack(s.audio, Collections.singletonList(sn));
        s.pc.createAnswer(new Sdp("answer") {
            @Override
            public void onCreateSuccess(SessionDescription answer) {
                s.pc.setLocalDescription(new Sdp("local answer"), answer);
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("type", "answer");
                    payload.put("sdp", answer.description);
                    sendSignal("SDP_ANSWER", viewer, sessionId, payload);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new MediaConstraints());
    }

    private static class Sdp implements SdpObserver {
        private final String what;

        Sdp(String what) {
            this.what = what;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            System.err.println("camera: " + what + " failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            System.err.println("camera: " + what + " failed: " + error);
        }
    }

    // ------------------------------------------------------------------ one viewer

    private final class Session implements PeerConnection.Observer {
        final String viewer;
        final String sessionId;
        final PeerConnection pc;
        final VideoSource source = FACTORY.createVideoSource(false);
        final VideoTrack video;
        final AudioTrack audio;
        volatile DataChannel channel;
        volatile boolean live;

        Session(String viewer, String sessionId) {
            this.viewer = viewer;
            this.sessionId = sessionId;
            this.pc = FACTORY.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), this);
            this.video = FACTORY.createVideoTrack(sn + "-video", source);
            this.audio = FACTORY.createAudioTrack(sn + "-audio", FACTORY.createAudioSource(new MediaConstraints()));
            source.getCapturerObserver().onCapturerStarted(true);
        }

        void close() {
            live = false;
            pc.dispose();
            source.dispose();
        }

        void reply(JSONObject reply) {
            DataChannel c = channel;
            if (c != null) c.send(new DataChannel.Buffer(ByteBuffer.wrap(reply.toString().getBytes(StandardCharsets.UTF_8)), false));
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("sdpMid", candidate.sdpMid);
                payload.put("sdpMLineIndex", candidate.sdpMLineIndex);
                payload.put("candidate", candidate.sdp);
                sendSignal("ICE_CANDIDATE", viewer, sessionId, payload);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            channel = dataChannel;
            dataChannel.registerObserver(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long previousAmount) {
                }

                @Override
                public void onStateChange() {
                }

                @Override
                public void onMessage(DataChannel.Buffer buffer) {
                    byte[] bytes = new byte[buffer.data.remaining()];
                    buffer.data.get(bytes);
                    onCommand(Session.this, new String(bytes, StandardCharsets.UTF_8));
                }
            });
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            if (receiver.track() instanceof AudioTrack) {
                ((AudioTrack) receiver.track()).addSink(talkBackSink);
            }
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            if (newState == PeerConnection.PeerConnectionState.FAILED) {
                sessions.remove(viewer, this);
                close();
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    // ------------------------------------------------------------------ commands

    private void onCommand(Session session, String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String action = message.optString("action");
        commands.add(action);
        JSONObject reply;
        try {
            reply = handleCommand(session.viewer, action, message);
            if (reply == null) {
                reply = new JSONObject();
                reply.put("returnValue", -1);
            }
            reply.put("action", action);
            reply.put("requestID", message.optString("requestID"));
        } catch (JSONException e) {
            return;
        }
        session.reply(reply);
        if ("closeP2P".equals(action)) {
            sessions.remove(session.viewer, session);
            session.close();
        }
    }

    /**
     * The reply to one command (without action and requestID, which are added), or null for an
     * action the camera does not know. Stand-ins that extend the camera answer more actions here.
     */
    protected JSONObject handleCommand(String viewer, String action, JSONObject message) throws JSONException {
        JSONObject params = message.optJSONObject("parameters");
        if (params == null) params = new JSONObject();
        JSONObject reply = new JSONObject().put("returnValue", 0);
        Session session = sessions.get(viewer);
        switch (action) {
            case "startLive":
                setResolution(params.optString("value", resolution));
                if (session != null) session.live = true;
                return reply;
            case "stopLive":
                if (session != null) session.live = false;
                return reply;
            case "setLiveResolution":
                setResolution(params.optString("value", resolution));
                return reply;
            case "setWhiteLight":
                whiteLight = params.optInt("value") == 2;
                return reply;
            case "triggerAlarm":
                soundSiren();
                return reply;
            case "rotate": {
                float x = (float) params.optDouble("x", 0);
                float y = (float) params.optDouble("y", 0);
                return reply.put("returnValue", rotate(x, y));
            }
            case "getCurCoordinate":
                return reply.put("data", new JSONObject().put("coordinate", coordinate()));
            case "moveToCoordinate":
                return reply.put("returnValue", moveTo(params.optString("coordinate")) ? 0 : -1);
            case "getMotionTrackStatus":
                return reply.put("data", new JSONObject().put("value", motionTracking ? 1 : 0));
            case "setMotionTrackStatus":
                motionTracking = params.optInt("value") == 1;
                return reply;
            case "closeP2P":
                return reply;
            case "getSdVideoList":
            case "getSdHasVideoDays":
            case "startPlaySdVideo":
            case "stopPlaySdVideo":
                return sdCard.handle(action, params, reply);
            default:
                return null;
        }
    }

    /** Sends a message of the camera's own (not a reply) to a viewer over its data channel. */
    protected void push(String viewer, JSONObject message) {
        Session s = sessions.get(viewer);
        if (s != null) s.reply(message);
    }

    // ------------------------------------------------------------------ state

    private void setResolution(String value) {
        if (value != null && value.matches("\\d+\\s*[x×]\\s*\\d+")) resolution = value.replace('×', 'x').replace(" ", "");
    }

    public String resolution() {
        return resolution;
    }

    public boolean whiteLight() {
        return whiteLight;
    }

    /** Sounds the siren for SIREN_MS (a command or the cloud's alarm call). */
    public void soundSiren() {
        sirenUntil = System.currentTimeMillis() + SIREN_MS;
        sirenCount++;
    }

    public boolean sirenOn() {
        return System.currentTimeMillis() < sirenUntil;
    }

    /** How often the siren was sounded. */
    public int sirenCount() {
        return sirenCount;
    }

    public boolean motionTracking() {
        return motionTracking;
    }

    public float pan() {
        return pan;
    }

    public float tilt() {
        return tilt;
    }

    /** Turns by the joystick's deflection; 0, or the limit reached. */
    synchronized int rotate(float x, float y) {
        float p = pan + x * ROTATE_STEP;
        float t = tilt + y * ROTATE_STEP;
        int code = 0;
        if (p < -1) code = LIMIT_LEFT;
        if (p > 1) code = LIMIT_RIGHT;
        if (t < -1) code = LIMIT_TOP;
        if (t > 1) code = LIMIT_BOTTOM;
        pan = Math.max(-1, Math.min(1, p));
        tilt = Math.max(-1, Math.min(1, t));
        return code;
    }

    /** "pan,tilt", the form moveToCoordinate takes back. */
    public String coordinate() {
        return String.format(Locale.US, "%.2f,%.2f", pan, tilt);
    }

    /** Points the lens at a coordinate from coordinate(); false when it cannot be read. */
    public synchronized boolean moveTo(String coordinate) {
        String[] parts = coordinate == null ? new String[0] : coordinate.split(",");
        if (parts.length != 2) return false;
        try {
            pan = Math.max(-1, Math.min(1, Float.parseFloat(parts[0].trim())));
            tilt = Math.max(-1, Math.min(1, Float.parseFloat(parts[1].trim())));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The actions received over the data channel, in order. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Viewers connected now. */
    public int viewers() {
        return sessions.size();
    }

    /** Viewers the camera is streaming to (after startLive). */
    public int liveViewers() {
        int n = 0;
        for (Session s : sessions.values()) {
            if (s.live) n++;
        }
        return n;
    }

    /** The colour (0xRRGGBB) the picture shows now at (x, y). */
    public int pictureColorAt(int x, int y) {
        int[] size = size();
        return TestPicture.colorAt(x, y, size[0], size[1], whiteLight, sirenOn(), pan, tilt);
    }

    private int[] size() {
        String[] wh = resolution.split("x");
        return new int[]{Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
    }

    private void captureFrame() {
        try {
            int[] size = size();
            VideoFrame frame = null;
            for (Session s : sessions.values()) {
                if (!s.live) continue;
                if (frame == null) {
                    frame = new VideoFrame(picture.picture(size[0], size[1], whiteLight, sirenOn(), pan, tilt), 0, System.nanoTime());
                }
                s.source.getCapturerObserver().onFrameCaptured(frame);
            }
        } catch (RuntimeException e) {
            System.err.println("camera " + sn + ": " + e);
        }
    }

    // ------------------------------------------------------------------ talk-back

    private final AudioTrackSink talkBackSink = (data, bits, rate, channels, frames, ts) -> onTalkBack(data, rate);

    private synchronized void onTalkBack(ByteBuffer data, int rate) {
        talkBackChunks++;
        ByteBuffer pcm = data.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        long energy = 0;
        int n = pcm.remaining() / 2;
        for (int i = 0; i < n; i++) {
            short s = pcm.getShort(i * 2);
            energy += (long) s * s;
            voiceWindow[voiceFill++] = s;
            if (voiceFill == voiceWindow.length) {
                heardPitchHz = pitch(voiceWindow, rate);
                voiceFill = 0;
            }
        }
        if (n > 0 && Math.sqrt((double) energy / n) > 300) lastVoiceAt = System.currentTimeMillis();
    }

    /** Frequency from the zero crossings of a window, 0 for silence. */
    private static double pitch(short[] window, int rate) {
        int crossings = 0;
        long energy = 0;
        for (int i = 1; i < window.length; i++) {
            energy += (long) window[i] * window[i];
            if ((window[i - 1] < 0) != (window[i] < 0)) crossings++;
        }
        if (Math.sqrt((double) energy / window.length) < 300) return 0;
        return crossings / 2.0 * rate / window.length;
    }

    /** Whether the app's voice reached the camera within the last second. */
    public boolean hearingTalkBack() {
        return System.currentTimeMillis() - lastVoiceAt < 1000;
    }

    /** Audio chunks received from the app's microphone. */
    public long talkBackChunks() {
        return talkBackChunks;
    }

    /** The pitch of the voice last heard, from its zero crossings. */
    public double heardPitchHz() {
        return heardPitchHz;
    }
}
