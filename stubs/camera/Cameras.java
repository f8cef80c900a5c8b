// Part of the camera stand-in: the running signalling server and the cameras that use it, for the
// start command, the tests and the cloud stand-in (which issues WebRTC tickets for it and forwards
// its alarm call to a camera).
package camera;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Cameras {
    private static volatile Cameras running;

    private final SignalServer signal;
    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();

    private Cameras(SignalServer signal) {
        this.signal = signal;
    }

    /** Starts the signalling server on a free port of 127.0.0.1 (once). */
    public static synchronized Cameras start() throws InterruptedException {
        if (running == null) running = new Cameras(SignalServer.open(0));
        return running;
    }

    /** The running stand-in, or null. */
    public static Cameras running() {
        return running;
    }

    public SignalServer signal() {
        return signal;
    }

    /** The camera with this serial number, made (switched off) on first use. */
    public Camera camera(String sn) {
        return cameras.computeIfAbsent(sn, Camera::new);
    }

    /** Adds a camera (for stand-ins that extend Camera); it replaces one with the same serial. */
    public <T extends Camera> T add(T camera) {
        cameras.put(camera.sn(), camera);
        return camera;
    }

    /** The camera if it exists, else null. */
    public Camera find(String sn) {
        return cameras.get(sn);
    }

    /** A camera switched on, joined to the signalling server. */
    public Camera powerOn(String sn) throws InterruptedException {
        Camera camera = camera(sn);
        camera.powerOn(signal);
        return camera;
    }

    /** Switches every camera off and stops the server. */
    public static synchronized void stop() throws InterruptedException {
        if (running == null) return;
        for (Camera c : running.cameras.values()) c.powerOff();
        running.signal.stop(1000);
        running = null;
    }
}
