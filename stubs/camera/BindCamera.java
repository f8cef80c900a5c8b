// Stand-in for a camera (a device; not rebuilt) that waits to be bound. It is made known to the
// cloud stand-in (announce), shows its bind state in its Bluetooth advertisement ("00", its user
// serial number, two digits: 00 ready, 10 connecting, 20 wrong password, 21 network not found, 40
// bound), and takes the bind text - the Wi-Fi name and password and the cloud's operation id -
// over Bluetooth (the test harness hands it what the app writes over GATT), from a QR code it sees
// (readQr: the picture's pixels), or over the local network. It then joins the Wi-Fi of the place
// it stands in (networks: name -> password) and registers with the cloud stand-in step by step,
// as the app's bind check polls them; once registered it goes online (as a Camera, on the live-video
// signalling stand-in, camera.Cameras). On the local network (listenLan) it answers the app's
// discovery probe on 127.0.0.1 with its details and takes a cable bind's text on a TCP port of the
// same number.
package camera;

import cloud.BindRoutes;
import cloud.CloudState;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BindCamera extends Camera {
    public static final String READY = "00";
    public static final String CONNECTING = "10";
    public static final String PASSWORD_ERROR = "20";
    public static final String NO_AP = "21";
    public static final String BOUND = "40";

    /** Pause between the camera's steps (joining, each registration step), ms. */
    public static volatile long stepMillis = 200;

    private final String userSn;
    /** The Wi-Fi networks where the camera stands: name -> password. */
    public final Map<String, String> networks = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Bit flags of its Ethernet port (1 Wi-Fi, 2 cable port, 4 cable plugged in, 8 online over the cable). */
    public volatile int net = 1;
    private volatile String bindState = READY;
    private volatile String joinedSsid;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bind-camera");
        t.setDaemon(true);
        return t;
    });
    private BindRoutes.Binds binds;
    private BindRoutes.Known known;
    private DatagramSocket discovery;
    private ServerSocket textPort;

    public BindCamera(String serialNumber, String userSn) {
        super(serialNumber);
        this.userSn = userSn;
    }

    public String userSn() {
        return userSn;
    }

    /** Makes the camera known to the cloud: model, hotspot and addresses as the cloud keeps them. */
    public BindRoutes.Known announce(CloudState cloud, String model, String apSsid, String apPassword, String wiredMac) {
        binds = BindRoutes.Binds.of(cloud);
        known = binds.know(sn(), userSn);
        known.displayModelNo = model;
        known.apSsid = apSsid;
        known.apPassword = apPassword;
        known.wiredMacAddress = wiredMac;
        known.macAddress = "02:00:00:" + userSn.substring(userSn.length() - 6, userSn.length() - 4) + ":00:01";
        if (wiredMac != null) net |= 2;
        return known;
    }

    public String bindState() {
        return bindState;
    }

    /** What its Bluetooth advertisement carries (manufacturer data, ASCII). */
    public String advertisement() {
        return "00" + userSn + bindState;
    }

    /** The Wi-Fi network the camera joined last, null before. */
    public String joinedSsid() {
        return joinedSsid;
    }

    /** A bind text from the app (Bluetooth, hotspot, or a decoded QR code). */
    public void receiveText(String text) {
        JSONObject json;
        try {
            json = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return;
        }
        if (json == null || json.getString("o") == null) return;
        String ssid = json.getString("n");
        String password = json.getString("p");
        if (ssid != null && json.getIntValue("v") == 0) {
            ssid = new String(Base64.getDecoder().decode(ssid), StandardCharsets.UTF_8);
            password = password == null ? null : new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
        }
        String op = json.getString("o");
        String s = ssid;
        String p = password == null ? "" : password;
        worker.execute(() -> join(op, s, p));
    }

    /** The camera looks at a picture (ARGB pixels); a QR code in it is read as a bind text. */
    public boolean readQr(int[] argb, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // ZXing's search misses some codes (by their content); a picture of the code alone is then read whole
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb))), hints).getText();
                receiveText(text);
                return true;
            } catch (ReaderException e) {
                hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            }
        }
        return false;
    }

    private void join(String op, String ssid, String password) {
        setState(CONNECTING);
        pause();
        if (ssid == null) {
            // a cable bind: online over the cable
            if ((net & 8) == 0) return;
        } else if (!networks.containsKey(ssid)) {
            setState(NO_AP);
            return;
        } else if (!networks.get(ssid).equals(password)) {
            setState(PASSWORD_ERROR);
            return;
        } else {
            joinedSsid = ssid;
        }
        for (int step = 1; step <= 4; step++) {
            if (binds == null || !binds.deviceStep(op, step, sn())) {
                setState(READY);
                return;
            }
            if (step == 3) {
                goOnline();
            }
            pause();
        }
        setState(BOUND);
    }

    private void setState(String state) {
        bindState = state;
    }

    /** Registered: the camera joins the live-video signalling, so the cloud sees it online. */
    private void goOnline() {
        try {
            Cameras cameras = Cameras.start();
            cameras.add(this);
            powerOn(cameras.signal());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(stepMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ local network (cable)

    /**
     * Listens on 127.0.0.1: a UDP port that answers each discovery probe with the camera's
     * details (one datagram of at most 64 bytes: magic, user serial number, net flags), and a TCP
     * port of the same number that takes a bind text (one line). Returns the port.
     */
    public synchronized int listenLan() throws IOException {
        if (discovery != null) return discovery.getLocalPort();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // the text port has the discovery port's number (the app knows only the one)
        for (int tries = 0; textPort == null; tries++) {
            discovery = new DatagramSocket(0, loopback);
            try {
                textPort = new ServerSocket(discovery.getLocalPort(), 4, loopback);
            } catch (IOException e) {
                discovery.close();
                if (tries > 20) throw e;
            }
        }
        Thread udp = new Thread(this::answerProbes, "bind-camera-udp");
        udp.setDaemon(true);
        udp.start();
        Thread tcp = new Thread(this::takeTexts, "bind-camera-tcp");
        tcp.setDaemon(true);
        tcp.start();
        return discovery.getLocalPort();
    }

    private void answerProbes() {
        byte[] buf = new byte[256];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buf, buf.length);
                discovery.receive(probe);
                JSONObject info = new JSONObject(new LinkedHashMap<>());
                info.put("magic", "aaffxx");
                info.put("userSn", userSn);
                info.put("net", net);
                byte[] answer = info.toJSONString().getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void takeTexts() {
        while (!textPort.isClosed()) {
            try (Socket s = textPort.accept(); InputStream in = s.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) >= 0 && c != '\n') text.write(c);
                receiveText(text.toString(StandardCharsets.UTF_8.name()));
            } catch (IOException e) {
                if (textPort.isClosed()) return;
            }
        }
    }

    /** Stops listening on the local network. */
    public synchronized void closeLan() {
        if (discovery != null) discovery.close();
        try {
            if (textPort != null) textPort.close();
        } catch (IOException ignored) {
        }
        discovery = null;
        textPort = null;
    }
}
