// Stand-in for the app's cloud (see CloudServer): the bind area's calls. A bind flow gets a bind
// code; each way of handing the Wi-Fi to a camera (QR picture, Bluetooth or hotspot text, cable)
// opens an operation whose id the camera brings back when it registers (Binds.deviceStep, called by
// the camera stand-in), so the app's bind check sees its steps: 1 Wi-Fi joined, 2 camera reached
// the cloud, 3 registered to the user, 4 initialised. Then the bound camera's name suggestion,
// the user's locations and whether its firmware is behind.
// Cameras that are made but not yet bound are known here (Binds.know, by the camera stand-in);
// at step 3 the camera becomes the user's device in the cloud's device store (state.deviceStore,
// the settings area's, which answers the device calls from then on).
package cloud;

import com.ai.addx.model.BindApResponse;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.UserSnResponseData;
import com.ai.addx.model.response.BindCableResponse;
import com.ai.addx.model.response.CheckBindResponse;
import com.ai.addx.model.response.DeviceBindInitResponse;
import com.ai.addx.model.response.FindIconResponse;
import com.ai.addx.model.response.SimpleImageResponse;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

public final class BindRoutes implements CloudServer.Routes {
    /** Answer of queryDeviceUserSn for a camera the cloud does not know. */
    static final int UNKNOWN_DEVICE = -2002;

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        Binds binds = Binds.of(state);
        DeviceStore store = state.deviceStore;
        r.on("queryBindCode", call -> ok(binds.newCode(call.user().id)));
        r.on("getSimpleQrImage", call -> qrImage(binds, call, Op.QR));
        r.on("getSimpleQrImageNew", call -> qrImage(binds, call, Op.QR));
        r.on("queryDeviceBindByApText", call -> {
            JSONObject b = call.body();
            Op op = binds.open(call.user().id, Op.TEXT, b);
            BindApResponse.DataBean data = new BindApResponse.DataBean();
            data.operationId = op.id;
            data.bindText = op.text(b);
            return ok(data);
        });
        r.on("queryCableOptionId", call -> {
            JSONObject b = call.body();
            if (binds.known(b.getString("userSn")) == null) {
                return error(UNKNOWN_DEVICE);
            }
            Op op = binds.open(call.user().id, Op.CABLE, b);
            BindCableResponse.BindCableData data = new BindCableResponse.BindCableData();
            data.setOperationId(op.id);
            data.setContents(op.text(b));
            return ok(data);
        });
        r.on("queryDeviceBindCodeByte", call -> {
            JSONObject b = call.body();
            Op op = binds.open(call.user().id, Op.CABLE, b);
            BindCableResponse.BindCableData data = new BindCableResponse.BindCableData();
            data.setOperationId(op.id);
            data.setImage(qrPng(op.text(b), b.getIntValue("width")));
            return ok(data);
        });
        r.on("queryDeviceUserSn", call -> {
            Known d = matchAdvertisement(binds, call.body().getString("userSn"));
            if (d == null) {
                return error(UNKNOWN_DEVICE);
            }
            UserSnResponseData.DataBean data = new UserSnResponseData.DataBean();
            data.deviceApInfo = apInfo(d);
            return ok(data);
        });
        r.on("queryFoundDeviceInfo", call -> {
            List<FindIconResponse.DeviceIconInfo> found = new ArrayList<>();
            JSONArray userSns = call.body().getJSONArray("userSns");
            for (int i = 0; userSns != null && i < userSns.size(); i++) {
                Known d = binds.known(userSns.getString(i));
                if (d != null) {
                    FindIconResponse.DeviceIconInfo info = new FindIconResponse.DeviceIconInfo();
                    info.setUserSn(d.userSn);
                    info.setIcon(d.icon);
                    info.setSmallIcon(d.icon);
                    found.add(info);
                }
            }
            FindIconResponse.FindIconData data = new FindIconResponse.FindIconData();
            data.setDevices(found);
            return ok(data);
        });
        r.on("bindCheck", call -> {
            int userId = call.user().id;
            Op best = null;
            for (String id : String.valueOf(call.body().getString("operationId")).split(",")) {
                Op op = binds.find(id.trim());
                if (op != null && op.userId == userId && (best == null || op.step > best.step)) {
                    best = op;
                }
            }
            CheckBindResponse.DataBean data = new CheckBindResponse.DataBean();
            data.deviceBindStep = String.valueOf(best == null ? 0 : best.step);
            data.opretionId = best == null ? null : best.id;
            data.serialNumber = best == null ? null : best.serialNumber;
            return ok(data);
        });
        r.on("bindComplete", call -> {
            Op op = binds.find(call.body().getString("operationId"));
            if (op != null && op.userId == call.user().id) {
                op.confirmedStep = Math.max(op.confirmedStep, call.body().getIntValue("bindStep"));
            }
            return ok(null);
        });
        r.on("deviceBindInit", call -> {
            DeviceStore.Device d = store.get(call.body().getString("serialNumber"));
            if (d == null || d.adminId != call.user().id) {
                return error(Const.ResponseCode.DEVICE_NO_ACCESS);
            }
            DeviceBindInitResponse.DataBean data = new DeviceBindInitResponse.DataBean();
            // a camera bound before (a change of Wi-Fi) keeps its name; a new one gets the app's default
            data.deviceName = d.bean.getSerialNumber().equals(d.bean.getDeviceName()) ? null : d.bean.getDeviceName();
            data.locationDOList = new ArrayList<>();
            for (LocationBean l : store.locations(d.adminId)) {
                LocationBean copy = new LocationBean();
                copy.setId(l.getId());
                copy.setLocationName(l.getLocationName());
                copy.setSelected(l.getId() == d.bean.getLocationId());
                data.locationDOList.add(copy);
            }
            data.otaRequired = d.newestFirmware != null && !d.newestFirmware.equals(d.bean.getFirmwareId());
            return ok(data);
        });
    }

    private static CloudServer.Reply qrImage(Binds binds, CloudServer.Call call, String kind) {
        JSONObject b = call.body();
        Op op = binds.open(call.user().id, kind, b);
        SimpleImageResponse.SimpleImage data = new SimpleImageResponse.SimpleImage();
        data.operationId = op.id;
        data.image = qrPng(op.text(b), b.getIntValue("width"));
        return ok(data);
    }

    /** The camera whose user serial number the text holds (the whole advertisement, or the number). */
    private static Known matchAdvertisement(Binds binds, String text) {
        if (text == null) {
            return null;
        }
        Known exact = binds.known(text);
        if (exact != null) {
            return exact;
        }
        String start = "00";
        if (text.startsWith(start) && text.length() >= start.length() + USER_SN_LENGTH) {
            return binds.known(text.substring(start.length(), start.length() + USER_SN_LENGTH));
        }
        return null;
    }

    /** Length of a camera's user serial number ("AIC" and 14 characters). */
    static final int USER_SN_LENGTH = 17;

    private static UserSnResponseData.DeviceApInfo apInfo(Known d) {
        UserSnResponseData.DeviceApInfo info = new UserSnResponseData.DeviceApInfo();
        info.serialNumber = d.serialNumber;
        info.userSn = d.userSn;
        info.modelNo = d.modelNo;
        info.displayModelNo = d.displayModelNo;
        info.icon = d.icon;
        info.smallIcon = d.icon;
        JSONObject ap = new JSONObject();
        ap.put("ssid", d.apSsid);
        ap.put("password", d.apPassword);
        ap.put("safePassword", d.apSafePassword);
        info.apInfo = ap.toJSONString();
        // the advertisement is "00", the user serial number, then the two-digit bind state
        info.apRuleTextDeviceStatePosition = (2 + USER_SN_LENGTH) + "-" + (4 + USER_SN_LENGTH);
        info.supportApConnect = d.supportApConnect ? 1 : 0;
        info.supportApSetWifi = 1;
        info.macAddress = d.macAddress;
        info.wiredMacAddress = d.wiredMacAddress;
        return info;
    }

    /** A PNG of the QR code of text, width pixels wide, as Base64. */
    static String qrPng(String text, int width) {
        try {
            int size = Math.max(width, 200);
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One hand-over of Wi-Fi (or cable) to a camera, and how far the camera got with it. */
    static final class Op {
        static final String QR = "qr";
        static final String TEXT = "text";
        static final String CABLE = "cable";

        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        final int userId;
        final String kind;
        final boolean rebind;
        volatile int step;
        volatile int confirmedStep;
        volatile String serialNumber;

        Op(int userId, String kind, boolean rebind) {
            this.userId = userId;
            this.kind = kind;
            this.rebind = rebind;
        }

        /** What the camera gets: the operation, and the Wi-Fi as the app sent it (v: 1 plain, 0 Base64). */
        String text(JSONObject entry) {
            JSONObject text = new JSONObject(new LinkedHashMap<>());
            text.put("o", id);
            if (!CABLE.equals(kind)) {
                text.put("n", entry.getString("networkName"));
                text.put("p", entry.getString("password"));
                text.put("v", QR.equals(kind) ? entry.getIntValue("codeType") : 1);
            }
            text.put("tz", entry.getString("timeZone"));
            return text.toJSONString();
        }
    }

    /** A camera the cloud knows from its making: what it says about itself before it is bound. */
    public static final class Known {
        public final String serialNumber;
        public final String userSn;
        public String modelNo = "CG1";
        public String displayModelNo = "Camera";
        public String icon;
        public String firmware = "1.0.0";
        /** The firmware the cloud offers it once bound; null when it is up to date. */
        public String latestFirmware;
        public String macAddress;
        public String wiredMacAddress;
        public String apSsid;
        public String apPassword;
        /** The password its hotspot is to get once it is a hotspot camera of the user. */
        public String apSafePassword;
        public boolean supportApConnect;

        Known(String serialNumber, String userSn) {
            this.serialNumber = serialNumber;
            this.userSn = userSn;
        }
    }

    /** The bind codes and operations of one cloud, and the camera's side of it. */
    public static final class Binds {
        private static final Map<CloudState, Binds> ALL = new WeakHashMap<>();

        private final CloudState state;
        private final Map<String, Op> ops = new LinkedHashMap<>();
        private final Map<String, Integer> codes = new HashMap<>();
        private final Map<String, Known> cameras = new LinkedHashMap<>();

        private Binds(CloudState state) {
            this.state = state;
        }

        public static Binds of(CloudState state) {
            synchronized (ALL) {
                return ALL.computeIfAbsent(state, Binds::new);
            }
        }

        /** Makes a camera known to the cloud (or returns it when it is). */
        public synchronized Known know(String serialNumber, String userSn) {
            return cameras.computeIfAbsent(userSn, u -> new Known(serialNumber, userSn));
        }

        /** The known camera with this user serial number, or null. */
        public synchronized Known known(String userSn) {
            return userSn == null ? null : cameras.get(userSn);
        }

        synchronized String newCode(int userId) {
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
            codes.put(code, userId);
            return code;
        }

        synchronized Op open(int userId, String kind, JSONObject entry) {
            Op op = new Op(userId, kind, entry.getIntValue("type") == 1);
            ops.put(op.id, op);
            return op;
        }

        synchronized Op find(String id) {
            return id == null ? null : ops.get(id);
        }

        /**
         * The camera reports how far it got with the operation opId (1..4). At step 3 it becomes
         * the user's camera. False for an unknown operation, which the camera then gives up.
         */
        public boolean deviceStep(String opId, int step, String serialNumber) {
            Op op;
            Known camera = null;
            synchronized (this) {
                op = ops.get(opId);
                for (Known k : cameras.values()) {
                    if (k.serialNumber.equals(serialNumber)) camera = k;
                }
            }
            if (op == null || camera == null) {
                return false;
            }
            if (step >= 3) {
                register(op, camera);
            }
            op.serialNumber = serialNumber;
            op.step = Math.max(op.step, step);
            return true;
        }

        /** The camera becomes the user's device (a device bound before keeps its name and place). */
        private void register(Op op, Known camera) {
            synchronized (state) {
                DeviceStore store = state.deviceStore;
                DeviceStore.Device device = store.get(camera.serialNumber);
                if (device != null && device.adminId == op.userId) {
                    return;
                }
                DeviceBean bean = new DeviceBean();
                bean.setSerialNumber(camera.serialNumber);
                bean.setUserSn(camera.userSn);
                bean.setModelNo(camera.modelNo);
                bean.setDisplayModelNo(camera.displayModelNo);
                bean.setIcon(camera.icon);
                bean.setSmallIcon(camera.icon);
                bean.setFirmwareId(camera.firmware);
                bean.setSignalStrength(-50);
                bean.setOnline(1);
                store.add(state.findById(op.userId), bean).newestFirmware = camera.latestFirmware;
            }
        }
    }
}
