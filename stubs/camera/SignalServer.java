// Stand-in for the vendor's WebRTC signalling server (not rebuilt): a WebSocket server on
// 127.0.0.1 (Java-WebSocket) with the URL scheme the app dials, ws://host:port/<group>/<role>/<id>
// ?traceId=&time=&sign=&name=. It checks the sign of the ticket it issued, keeps one master (the
// camera, whose id is the group, its serial number) and up to MAX_VIEWERS viewers per group, tells
// viewers when the master is in (PEER_IN) or leaves (PEER_OUT) and the master when a viewer leaves,
// and relays every other message (SDP_OFFER, SDP_ANSWER, ICE_CANDIDATE, PEER_OUT) to its
// recipientClientId in the same group, stamped with the sender's id and role.
package camera;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignalServer extends WebSocketServer {
    /** Close code the app reads as "too many viewers" (SignalServerConntection.MAX_DEVICE_COUNT_CODE). */
    public static final int MAX_VIEWERS_CODE = 3002;
    public static final int MAX_VIEWERS = 4;
    /** Close code for a ticket whose sign does not check out. */
    public static final int BAD_SIGN_CODE = 4001;
    /** Seconds a ticket is valid. */
    public static final long TICKET_SECONDS = 600;

    /** One connected client. */
    static final class Client {
        final String group;
        final String role;
        final String id;
        final String name;
        final WebSocket socket;

        Client(String group, String role, String id, String name, WebSocket socket) {
            this.group = group;
            this.role = role;
            this.id = id;
            this.name = name;
            this.socket = socket;
        }

        boolean isMaster() {
            return "master".equals(role);
        }
    }

    private final String secret = UUID.randomUUID().toString();
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private SignalServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and waits until it listens. */
    public static SignalServer open(int port) throws InterruptedException {
        SignalServer server = new SignalServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("signal server did not start");
        return server;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    /**
     * A ticket for one client: signalServer, groupId, role, id, traceId, time, sign, expirationTime
     * (epoch ms), signalPingInterval (s) and appStopLiveTimeout (s), the fields of the cloud's
     * WebRTC ticket.
     */
    public JSONObject issueTicket(String group, String role, String id) {
        long time = System.currentTimeMillis() / 1000;
        JSONObject ticket = new JSONObject();
        try {
            ticket.put("signalServer", url());
            ticket.put("groupId", group);
            ticket.put("role", role);
            ticket.put("id", id);
            ticket.put("traceId", UUID.randomUUID().toString().replace("-", ""));
            ticket.put("time", time);
            ticket.put("sign", sign(group, role, id, time));
            ticket.put("expirationTime", (time + TICKET_SECONDS) * 1000);
            ticket.put("signalPingInterval", 30);
            ticket.put("appStopLiveTimeout", 20);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ticket;
    }

    String sign(String group, String role, String id, long time) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((group + "/" + role + "/" + id + "/" + time + "/" + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ids of the viewers in a group now. */
    public List<String> viewers(String group) {
        List<String> ids = new ArrayList<>();
        for (Client c : clients.values()) {
            if (c.group.equals(group) && !c.isMaster()) ids.add(c.id);
        }
        return ids;
    }

    public boolean hasMaster(String group) {
        return master(group) != null;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        String[] parts = uri.getPath().replaceFirst("^/+", "").split("/");
        Map<String, String> query = query(uri.getRawQuery());
        if (parts.length != 3) {
            conn.close(BAD_SIGN_CODE, "path must be /group/role/id");
            return;
        }
        String group = parts[0];
        String role = parts[1];
        String id = parts[2];
        long time;
        try {
            time = Long.parseLong(query.get("time"));
        } catch (RuntimeException e) {
            conn.close(BAD_SIGN_CODE, "no time");
            return;
        }
        if (!sign(group, role, id, time).equals(query.get("sign"))
                || System.currentTimeMillis() / 1000 > time + TICKET_SECONDS) {
            conn.close(BAD_SIGN_CODE, "bad or expired sign");
            return;
        }
        Client client = new Client(group, role, id, query.get("name"), conn);
        if (client.isMaster()) {
            if (!group.equals(id)) {
                conn.close(BAD_SIGN_CODE, "a master's id is its group");
                return;
            }
            Client old = master(group);
            clients.put(conn, client);
            if (old != null) old.socket.close(1000, "replaced");
            for (Client c : clients.values()) {
                if (c.group.equals(group) && !c.isMaster()) send(c, peerMessage("PEER_IN", client, null));
            }
        } else {
            if (viewers(group).size() >= MAX_VIEWERS) {
                conn.close(MAX_VIEWERS_CODE, "too many viewers");
                return;
            }
            clients.put(conn, client);
            Client master = master(group);
            if (master != null) send(client, peerMessage("PEER_IN", master, null));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Client from = clients.get(conn);
        if (from == null) return;
        JSONObject json;
        try {
            json = new JSONObject(message);
            json.put("senderClientId", from.id);
            json.put("senderClientRole", from.role);
        } catch (JSONException e) {
            return;
        }
        String recipient = json.optString("recipientClientId", "");
        if (recipient.isEmpty() || "null".equals(recipient)) {
            recipient = from.isMaster() ? "" : from.group;
        }
        for (Client c : clients.values()) {
            if (c != from && c.group.equals(from.group) && c.id.equals(recipient)) send(c, json.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Client gone = clients.remove(conn);
        if (gone == null) return;
        if (gone.isMaster()) {
            if (master(gone.group) != null) return;
            for (Client c : clients.values()) {
                if (c.group.equals(gone.group)) send(c, peerMessage("PEER_OUT", gone, null));
            }
        } else {
            Client master = master(gone.group);
            if (master != null) send(master, peerMessage("PEER_OUT", gone, null));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
    }

    private Client master(String group) {
        for (Client c : clients.values()) {
            if (c.group.equals(group) && c.isMaster()) return c;
        }
        return null;
    }

    private static String peerMessage(String type, Client about, String recipient) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("role", about.role);
            payload.put("id", about.id);
            payload.put("group", about.group);
            payload.put("name", about.name == null ? "" : about.name);
            JSONObject json = new JSONObject();
            json.put("messageType", type);
            json.put("messagePayload", java.util.Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)));
            json.put("senderClientId", about.id);
            json.put("senderClientRole", about.role);
            if (recipient != null) json.put("recipientClientId", recipient);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(Client to, String text) {
        if (to.socket.isOpen()) to.socket.send(text);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
