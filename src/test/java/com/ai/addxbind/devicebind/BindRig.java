package com.ai.addxbind.devicebind;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.addxbind.devicebind.bluetooth.BleConstants;
import com.ai.guard.vicohome.CloudTestApp;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import camera.BindCamera;
import camera.Hotspot;
import camera.Cameras;
import cloud.BindRoutes;
import cloud.CloudServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The phone and the room the tests (and the start command) bind in: a signed-in user, location,
 * Bluetooth and Wi-Fi on, the phone on the home network, and a camera stand-in (BindCamera) that
 * the cloud stand-in knows, stands in reach of the home network, advertises over Bluetooth (fed to
 * Robolectric's LE scanner) and takes what the app writes to it over GATT.
 */
public final class BindRig {
    public static final String HOME_SSID = "Home";
    public static final String HOME_PASSWORD = "garden-2024";
    public static final String CAMERA_SN = "SN0000000001";
    public static final String CAMERA_USER_SN = "AIC00000000000001";
    public static final String SECOND_SN = "SN0000000002";
    public static final String SECOND_USER_SN = "AIC00000000000002";

    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudServer cloud = CloudTestApp.cloud();
    public final BindCamera camera = new BindCamera(CAMERA_SN, CAMERA_USER_SN);
    /** The camera as the cloud knows it before it is bound. */
    public final BindRoutes.Known known;
    /** A second camera of the same kind, once asked for (secondCamera). */
    public BindCamera second;
    private final Handler main = new Handler(Looper.getMainLooper());

    private static BindRig current;

    public BindRig() {
        current = this;
        // The platform creates the app's content providers before the Application; Robolectric
        // leaves that to the test.
        Robolectric.setupContentProvider(com.ai.addxbase.contentprovider.MyApp.ContextProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        onHomeWifi();
        // a new phone: the app's Bluetooth side forgets the cameras (and their devices) an earlier test's phone saw
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(com.ai.addxbind.devicebind.bluetooth.BleWifiManager.INSTANCE, "mSeen")).clear();
        signIn("ann@mail.example");
        BindCamera.stepMillis = 50;
        known = camera.announce(cloud.state(), "Camera CG1", "AIC-0001", "ap-secret", null);
        camera.networks.put(HOME_SSID, HOME_PASSWORD);
    }

    /** A second camera, known to the cloud and in reach of the home network (wiredMac: its cable port, or null). */
    public BindCamera secondCamera(String wiredMac) {
        second = new BindCamera(SECOND_SN, SECOND_USER_SN);
        second.announce(cloud.state(), "Camera CG1", "AIC-0002", "ap-secret", wiredMac);
        second.networks.put(HOME_SSID, HOME_PASSWORD);
        return second;
    }

    /** Wi-Fi on, the home network (2.4 GHz) in the scan, the phone joined to it. */
    public void onHomeWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ShadowWifiManager shadow = shadowOf(wifi);
        android.net.wifi.ScanResult home = new android.net.wifi.ScanResult();
        home.SSID = HOME_SSID;
        home.frequency = 2437;
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -45;
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        results.add(home);
        shadow.setScanResults(results);
        WifiInfo joined = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(HOME_SSID);
        shadowOf(joined).setBSSID("02:00:00:00:00:aa");
        shadowOf(joined).setNetworkId(1);
        shadowOf(joined).setFrequency(2437);
        shadow.setConnectionInfo(joined);
    }

    /** Signs up a new account at the cloud stand-in and signs the app in with it. */
    public void signIn(String email) {
        post("account/registerCode", "{\"email\":\"" + email + "\"}");
        String code = cloud.state().lastCode(email);
        JSONObject user = post("account/register", "{\"email\":\"" + email + "\",\"code\":\"" + code
                + "\",\"password\":\"secret-1\",\"name\":\"Ann\"}").getJSONObject("data");
        UserBean bean = new UserBean();
        bean.setId(user.getIntValue("id"));
        bean.setEmail(email);
        TokenBean token = new TokenBean();
        token.setToken(user.getJSONObject("token").getString("token"));
        bean.setToken(token);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(bean);
        AccountManager.getInstance().updateInfo(info);
    }

    private JSONObject post(String path, String json) {
        Request request = new Request.Builder().url(cloud.baseUrl() + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera looks at the picture the view shows. */
    public boolean showToCamera(android.widget.ImageView view) {
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return camera.readQr(pixels, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The camera advertises over Bluetooth LE: every ADVERTISE_MS (of the main looper's clock) its
     * current advertisement reaches the phone's running LE scans. A GATT connection to it reaches
     * the camera, which gets what is written to its bind characteristic.
     */
    public BluetoothDevice advertise(BindCamera cam) {
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:00:" + cam.userSn().substring(cam.userSn().length() - 2));
        main.post(new Runnable() {
            @Override
            public void run() {
                ScanResult result = scanResult(dev, cam);
                for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                main.postDelayed(this, ADVERTISE_MS);
            }
        });
        ShadowBluetoothDevice shadow = shadowOf(dev);
        shadow.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(BleConstants.INSTANCE.getSERVICE(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(BleConstants.INSTANCE.getWRITE_CHARACTERISTIC(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            g.addDiscoverableService(service);
            g.setGattCallback(new CameraSide(g.getGattCallback(), cam));
            g.notifyConnection(dev.getAddress());
        });
        return dev;
    }

    /** How often a camera advertises. */
    public static final long ADVERTISE_MS = 500;

    private static ScanResult scanResult(BluetoothDevice dev, BindCamera cam) {
        byte[] data = cam.advertisement().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[data.length + 5];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (data.length + 1);
        record[4] = (byte) 0xFF;
        System.arraycopy(data, 0, record, 5, data.length);
        return new ScanResult(dev, ScanRecord.parseFromBytes(record), -50, 0L);
    }

    /** The camera's end of a GATT link: collects the chunks written to it up to END_OF_TEXT. */
    private static final class CameraSide extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BindCamera cam;
        private final ByteArrayOutputStream text = new ByteArrayOutputStream();

        CameraSide(BluetoothGattCallback app, BindCamera cam) {
            this.app = app;
            this.cam = cam;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] chunk = characteristic.getValue();
            text.write(chunk, 0, chunk.length);
            String all = new String(text.toByteArray(), StandardCharsets.UTF_8);
            int end = all.indexOf(BleConstants.END_OF_TEXT);
            if (end >= 0) {
                text.reset();
                cam.receiveText(all.substring(0, end));
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    // ------------------------------------------------------------------ driving the screens

    /** The screens started so far, bottom first: the task the platform keeps. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    /**
     * Starts the activity of the intent, as the app started it. As the platform does, a singleTask
     * screen (launch mode as the manifest gives it) already in the task gets the intent instead,
     * once the screens above it are ended; a screen finished then ends too.
     */
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = null;
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (ActivityController<? extends Activity> c : task) {
                    if (controller == null && c.get().getClass() == cls && !c.get().isFinishing()) controller = c;
                    else if (controller != null) end(c);
                }
            }
            if (controller == null) {
                task.add(controller = Robolectric.buildActivity(cls, intent).setup());
            } else {
                controller.newIntent(intent);
                if (controller.get().isFinishing()) end(controller);
            }
            idle(300);
            @SuppressWarnings("unchecked") T activity = (T) controller.get();
            return activity;
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void end(ActivityController<? extends Activity> c) {
        if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /** The screens started that are neither finished nor ended. */
    public List<Activity> openScreens() {
        List<Activity> open = new ArrayList<>();
        for (ActivityController<? extends Activity> c : task) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) open.add(c.get());
        }
        return open;
    }

    /** The next activity the app started, or null. */
    public Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the next activity the app started, which must be of class cls. */
    public <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = waitFor(() -> peekNext(cls), 20_000);
        return start(intent);
    }

    private Intent peekNext(Class<?> cls) {
        Intent intent;
        while ((intent = next()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Lets the main looper run for ms of its clock (and real time pass for the cloud and camera). */
    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (its clock moving 100 ms a round) until the value is there, or fails after timeoutMs real time. */
    public <T> T waitFor(java.util.function.Supplier<T> value, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    public void waitUntil(BooleanSupplier condition, long timeoutMs) {
        waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null, timeoutMs);
    }

    // ------------------------------------------------------------------ local network

    /**
     * The camera on the home network: it listens on 127.0.0.1 (BindCamera.listenLan), and the
     * phone's service discovery (Robolectric's NsdManager) finds and resolves it there - found
     * on the main thread, resolved on a thread of its own as the platform does.
     */
    public void onLan(BindCamera cam) {
        int port;
        try {
            port = cam.listenLan();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        android.net.nsd.NsdManager nsd = (android.net.nsd.NsdManager) app.getSystemService(Context.NSD_SERVICE);
        java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        main.post(new Runnable() {
            @Override
            public void run() {
                android.net.nsd.NsdServiceInfo info = new android.net.nsd.NsdServiceInfo();
                info.setServiceName("a4x-" + cam.userSn());
                info.setServiceType("_a4xbind._tcp");
                java.util.List<android.net.nsd.NsdManager.DiscoveryListener> found = shadowOf(nsd).getDiscoveryListeners("_a4xbind._tcp");
                for (android.net.nsd.NsdManager.DiscoveryListener l : found == null ? java.util.List.<android.net.nsd.NsdManager.DiscoveryListener>of() : found) {
                    if (answered.add(l)) l.onServiceFound(info);
                }
                java.util.List<android.net.nsd.NsdManager.ResolveListener> resolving = shadowOf(nsd).getResolveListeners(info);
                for (android.net.nsd.NsdManager.ResolveListener l : resolving == null ? java.util.List.<android.net.nsd.NsdManager.ResolveListener>of() : resolving) {
                    if (!answered.add(l)) continue;
                    android.net.nsd.NsdServiceInfo resolved = new android.net.nsd.NsdServiceInfo();
                    resolved.setServiceName(info.getServiceName());
                    resolved.setServiceType(info.getServiceType());
                    resolved.setHost(java.net.InetAddress.getLoopbackAddress());
                    resolved.setPort(port);
                    new Thread(() -> l.onServiceResolved(resolved), "nsd-resolve").start();
                }
                main.postDelayed(this, ADVERTISE_MS);
            }
        });
    }

    // ------------------------------------------------------------------ the camera's hotspot

    /** The camera's own hotspot, once opened. */
    public Hotspot hotspot;

    /**
     * The camera may also stay a hotspot camera: the cloud says so, with the password its hotspot
     * is to get then. Its hotspot listens on 127.0.0.1, where the app's settings for the hotspot
     * address ("a4x_player" ap_host/ap_port) lead, and the phone joins it when the app asks the
     * platform (Robolectric's ConnectivityManager) for that network with its password; a request
     * for any other network, or with another password, is unavailable.
     */
    public Hotspot openHotspot(String safePassword) {
        known.supportApConnect = true;
        known.apSafePassword = safePassword;
        try {
            hotspot = Hotspot.open(CAMERA_SN, CAMERA_USER_SN, known.apSsid, known.apPassword);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        app.getSharedPreferences("a4x_player", Context.MODE_PRIVATE).edit()
                .putString("ap_host", "127.0.0.1").putInt("ap_port", hotspot.getPort()).commit();
        java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        main.post(new Runnable() {
            @Override
            public void run() {
                java.util.Map<android.net.ConnectivityManager.NetworkCallback, Object> requests =
                        org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowConnectivityManager.class, "networkCallbacks");
                for (java.util.Map.Entry<android.net.ConnectivityManager.NetworkCallback, Object> e : new ArrayList<>(requests.entrySet())) {
                    android.net.NetworkRequest request = org.robolectric.util.ReflectionHelpers.getField(e.getValue(), "request");
                    if (request == null || !(request.getNetworkSpecifier() instanceof android.net.wifi.WifiNetworkSpecifier) || !answered.add(e.getKey())) continue;
                    android.net.wifi.WifiNetworkSpecifier wanted = (android.net.wifi.WifiNetworkSpecifier) request.getNetworkSpecifier();
                    if (hotspot.ssid.equals(wanted.ssidPatternMatcher.getPath())
                            && ("\"" + hotspot.password + "\"").equals(wanted.wifiConfiguration.preSharedKey)) {
                        WifiInfo joined = org.robolectric.shadows.ShadowWifiInfo.newInstance();
                        shadowOf(joined).setSSID(hotspot.ssid);
                        shadowOf(joined).setBSSID("02:00:00:00:00:a1");
                        shadowOf(joined).setNetworkId(2);
                        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
                        e.getKey().onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(2));
                    } else {
                        e.getKey().onUnavailable();
                    }
                }
                main.postDelayed(this, 200);
            }
        });
        return hotspot;
    }

    /** Switches off the stand-ins of the last rig made (for a test's @After). */
    public static void switchOff() {
        if (current != null) current.close();
        current = null;
    }

    /** Ends the app's camera search, switches the camera stand-ins off (the signalling ones too) and stops their listening. */
    public void close() {
        com.ai.addxbind.devicebind.bluetooth.DeviceSearcher.Companion.get().stopSearch(true);
        camera.closeLan();
        if (second != null) second.closeLan();
        if (hotspot != null) hotspot.close();
        // the phone is off the hotspot: its session there ends, even one a replaced player dropped unnoticed
        com.ai.addxbase.bluetooth.LocalWebSocketClient.getINSTANCE().clearConnectedDatas();
        try {
            Cameras.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
