// Part of the camera stand-in: a camera's own Wi-Fi hotspot (a device; not rebuilt), reduced to
// what the app reaches over it - the camera's WebSocket on 127.0.0.1 (Java-WebSocket), at the path
// the app's AP-mode signalling dials, /<serial number>/viewer/<user id>. It takes the app's JSON
// requests (messageType) and answers each with messageType + "_RESPONSE" and result "success" or
// the reason it failed: REQUEST_LOGIN issues a token that every later request must carry;
// REQUEST_SET_TIME; REQUEST_AP_DIRECT_CONNECT makes the camera a hotspot camera of the user who
// logged in; REQUEST_SET_PASSWORD changes the hotspot's password; REQUEST_GET_INFO answers the
// camera's info (online while its live side, the Camera of the running Cameras, is switched on).
// Every client on the hotspot is also a viewer of that camera: the rest of its messages (the live
// signalling: SDP_OFFER, ICE_CANDIDATE, ...) go to the camera and the camera's come back, carried
// through the running signalling stand-in as a viewer with a ticket of its own.
package camera;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Hotspot extends WebSocketServer {
    private final String sn;
    private final String userSn;
    /** The hotspot's network name. */
    public final String ssid;
    /** The hotspot's password, as the camera keeps it now. */
    public volatile String password;
    /** The user the camera serves as a hotspot camera, null before. */
    public volatile String directUser;
    private final Map<WebSocket, String> logins = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> tokens = new ConcurrentHashMap<>();
    private final Map<WebSocket, WebSocketClient> live = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private Hotspot(String sn, String userSn, String ssid, String password) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.sn = sn;
        this.userSn = userSn;
        this.ssid = ssid;
        this.password = password;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    /** Opens the camera's hotspot on a free port of 127.0.0.1 and waits until it listens. */
    public static Hotspot open(String sn, String userSn, String ssid, String password) throws InterruptedException {
        Hotspot hotspot = new Hotspot(sn, userSn, ssid, password);
        hotspot.start();
        if (!hotspot.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("hotspot did not start");
        return hotspot;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String[] parts = handshake.getResourceDescriptor().replaceFirst("^/+", "").split("[/?]");
        if (parts.length < 3 || !sn.equals(parts[0])) {
            conn.close(1008, "not this camera");
            return;
        }
        Cameras cameras = Cameras.running();
        if (cameras == null) return;
        org.json.JSONObject ticket = cameras.signal().issueTicket(sn, "viewer", parts[2]);
        WebSocketClient relay = new WebSocketClient(URI.create(ticket.optString("signalServer") + "/" + sn + "/viewer/" + parts[2]
                + "?time=" + ticket.optLong("time") + "&sign=" + ticket.optString("sign"))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                if (conn.isOpen()) conn.send(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        live.put(conn, relay);
        relay.connect();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject request;
        try {
            request = JSON.parseObject(message);
        } catch (RuntimeException e) {
            return;
        }
        String type = request == null ? null : request.getString("messageType");
        if (type == null) return;
        if (!type.startsWith("REQUEST_")) {
            WebSocketClient relay = live.get(conn);
            if (relay != null && relay.isOpen()) relay.send(message);
            return;
        }
        JSONObject answer = new JSONObject();
        answer.put("messageType", type + "_RESPONSE");
        String result = "success";
        if ("REQUEST_LOGIN".equals(type)) {
            String uid = request.getString("uid");
            if (uid == null || uid.isEmpty() || (directUser != null && !directUser.equals(uid))) {
                result = "not_owner";
            } else {
                String token = UUID.randomUUID().toString();
                logins.put(conn, uid);
                tokens.put(conn, token);
                answer.put("token", token);
            }
        } else if (tokens.get(conn) == null || !tokens.get(conn).equals(request.getString("token"))) {
            result = "token_error";
        } else if ("REQUEST_AP_DIRECT_CONNECT".equals(type)) {
            directUser = logins.get(conn);
        } else if ("REQUEST_SET_PASSWORD".equals(type)) {
            String next = request.getString("password");
            if (next == null || next.length() < 8) {
                result = "password_invalid";
            } else {
                password = next;
            }
        } else if ("REQUEST_GET_INFO".equals(type)) {
            Camera camera = Cameras.running() == null ? null : Cameras.running().find(sn);
            JSONObject info = new JSONObject();
            info.put("serialNumber", sn);
            info.put("userSn", userSn);
            info.put("online", camera != null && camera.isOn() ? 1 : 0);
            JSONObject model = new JSONObject();
            model.put("streamProtocol", "webrtc");
            info.put("deviceModel", model);
            info.put("deviceSupport", new JSONObject());
            answer.put("info", info);
        } else if (!"REQUEST_SET_TIME".equals(type)) {
            result = "unsupported";
        }
        answer.put("result", result);
        if (conn.isOpen()) conn.send(answer.toJSONString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        logins.remove(conn);
        tokens.remove(conn);
        WebSocketClient relay = live.remove(conn);
        if (relay != null) relay.close();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
    }

    /** Switches the hotspot off. */
    public void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
