// Stand-in for the app's cloud (see CloudServer): what the cloud keeps about each camera beyond its
// device record (CloudState.DeviceRecord, the live area's): the accounts it is shared with, its
// settings (UserConfigBean), its attributes (fixed, real-time and modifiable, as the settings SDK
// reads them), its firmware, calibration, notification and audio state; and each account's
// locations. A device's entry here is made on first use for any device record. The device is
// online as its camera stand-in is (camera.Cameras) when it has one, else as its record says.
// The routes are in SettingsRoutes (device list, device settings, locations); other areas reach
// the store as state.deviceStore.
//
// Tests add devices with add(owner, bean); a seed file may give their settings too
// (SettingsRoutes.seed). Only test code sets a device's paid plan (setVipLevel): the seed cannot.
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.UserConfigBean;
import com.ai.settingcore.model.response.DeviceAttributesBean;
import com.ai.settingcore.model.response.DeviceAttributesResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceStore {
    /** Status queries an OTA takes before the device reports it installed. */
    public int otaStatusPolls = 3;
    /** Status queries a pan/tilt calibration takes before it is done. */
    public int calibrationPolls = 2;

    private final CloudState state;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, List<LocationBean>> locations = new LinkedHashMap<>();
    private int nextLocationId = 1;

    DeviceStore(CloudState state) {
        this.state = state;
    }

    /** One camera as the cloud keeps it. */
    public final class Device {
        public final String serialNumber;
        public final int adminId;
        public final Set<Integer> sharedWith = new LinkedHashSet<>();
        /** The list entry (the device record's bean); userId, adminId, roleName and the admin (the owning account) are filled in per reader. */
        public final DeviceBean bean;
        public UserConfigBean config = new UserConfigBean();
        public final DeviceAttributesBean.FixedAttributes fixed = new DeviceAttributesBean.FixedAttributes();
        public final List<DeviceAttributesResponse.Modifiable> modifiable = new ArrayList<>();
        /** A firmware newer than the running one, offered by the OTA check; null when up to date. */
        public String newestFirmware;
        public List<String> releaseNotes = new ArrayList<>();
        public long firmwareSize = 12 * 1024 * 1024;
        /** While an OTA runs: the status queries left until it is installed, else -1. */
        int otaPollsLeft = -1;
        /** While a calibration runs: the status queries left, else -1. */
        int calibrationPollsLeft = -1;
        public boolean calibrated;
        /** Keep-alive requests: awake until then (ms since the epoch). */
        long awakeUntil;
        public boolean pushIgnored;
        /** Smart push per event kind (person, pet, vehicle, package, other): chosen or not. */
        public final Map<String, Boolean> smartPush = new LinkedHashMap<>();
        /** Smart push per sub-event of vehicle and package (vehicle_enter, package_drop_off ...): chosen or not. */
        public final Map<String, Boolean> smartPushSubEvents = new LinkedHashMap<>();
        /** AI analysis per event object (person, pet, vehicle, package): on or off. */
        public final Map<String, Boolean> aiEvents = new LinkedHashMap<>();
        public boolean liveAudio = true;
        public boolean recordingAudio = true;
        public int liveSpeakerVolume = 50;
        public int doorBellRingKey = 1;

        Device(String serialNumber, int adminId, DeviceBean bean) {
            this.serialNumber = serialNumber;
            this.adminId = adminId;
            this.bean = bean;
            config.setSerialNumber(serialNumber);
            for (String kind : Arrays.asList("person", "pet", "vehicle", "package", "other")) {
                smartPush.put(kind, true);
            }
            for (String sub : Arrays.asList("vehicle_enter", "vehicle_out", "vehicle_held_up", "package_drop_off", "package_pick_up", "package_exist")) {
                smartPushSubEvents.put(sub, true);
            }
            for (String kind : Arrays.asList("person", "pet", "vehicle", "package")) {
                aiEvents.put(kind, true);
            }
        }

        /** Adds a setting the device can change (attribute name, current value, allowed values). */
        public DeviceAttributesResponse.Modifiable modifiable(String name, Object value, Object... options) {
            DeviceAttributesResponse.Modifiable m = find(name);
            if (m == null) {
                m = new DeviceAttributesResponse.Modifiable();
                m.name = name;
                modifiable.add(m);
            }
            m.value = value;
            m.options = options.length == 0 ? null : new ArrayList<>(Arrays.asList(options));
            return m;
        }

        public DeviceAttributesResponse.Modifiable find(String name) {
            for (DeviceAttributesResponse.Modifiable m : modifiable) {
                if (m.name.equals(name)) {
                    return m;
                }
            }
            return null;
        }

        public Object value(String name) {
            DeviceAttributesResponse.Modifiable m = find(name);
            return m == null ? null : m.value;
        }

        public boolean isOtaRunning() {
            return otaPollsLeft >= 0;
        }

        boolean visibleTo(int userId) {
            return adminId == userId || bean.getUserId() == userId || sharedWith.contains(userId);
        }

        /** Online (and awake unless asleep), with its SD card, as its camera stand-in is, when it has one. */
        void applyCamera() {
            camera.Cameras cameras = camera.Cameras.running();
            camera.Camera cam = cameras == null ? null : cameras.find(serialNumber);
            if (cam != null) {
                bean.setOnline(cam.isOn() ? 1 : 0);
                bean.setAwake(cam.isOn() && bean.deviceStatus != 3 ? 1 : 0);
                // the card as the camera reports it (zones area: SD card)
                DeviceBean.SDCardData card = new DeviceBean.SDCardData();
                card.formatStatus = cam.sdCard().formatStatus();
                card.total = cam.sdCard().totalMb();
                card.used = cam.sdCard().usedMb();
                bean.sdCard = card;
            }
        }

        /**
         * The list entry as the account sees it, as JSON (without "ai", which the app's beans
         * cannot read back).
         */
        JSONObject beanFor(int userId) {
            applyCamera();
            if (bean.displayGitSha == null) {
                bean.displayGitSha = "";
            }
            DeviceBean copy = new DeviceBean();
            copy.copy(bean);
            copy.setIcon(bean.getIcon());
            copy.setSmallIcon(bean.getSmallIcon());
            copy.setAntiflickerSupport(bean.isAntiflickerSupport());
            copy.setUserId(userId);
            copy.setAdminId(adminId);
            copy.setRoleName(userId == adminId ? "admin" : "guest");
            copy.setRole(userId == adminId ? 1 : 2);
            CloudState.Account admin = state.findById(adminId);
            if (admin != null) {
                copy.setAdminName(admin.name);
                copy.setAdminEmail(admin.email);
                copy.adminPhone = admin.phone;
            }
            copy.pushIgnored = pushIgnored;
            JSONObject json = (JSONObject) JSON.toJSON(copy);
            json.remove("ai");
            return json;
        }
    }

    /**
     * A new device of the account (a device record of CloudState owned by it). The bean gives its
     * list fields; it needs a serial number.
     */
    public Device add(CloudState.Account owner, DeviceBean bean) {
        if (bean.getSerialNumber() == null || bean.getSerialNumber().isEmpty()) {
            throw new IllegalArgumentException("a device needs a serial number");
        }
        if (bean.getDeviceName() == null) {
            bean.setDeviceName(bean.getSerialNumber());
        }
        bean.setAdminId(owner.id);
        bean.setUserId(owner.id);
        bean.deviceVipLevel = 0;
        devices.remove(bean.getSerialNumber());
        state.putDevice(bean);
        return get(bean.getSerialNumber());
    }

    /** The device of a record, its entry made on first use; null when there is no such device. */
    public Device get(String serialNumber) {
        CloudState.DeviceRecord record = state.deviceRecord(serialNumber);
        if (record == null || record.bean == null) {
            return null;
        }
        Device device = devices.get(serialNumber);
        if (device == null || device.bean != record.bean) {
            device = new Device(serialNumber, record.bean.getAdminId(), record.bean);
            device.fixed.userSn = record.bean.getUserSn();
            device.config.setTimeZone(record.bean.getTimeZone());
            devices.put(serialNumber, device);
        }
        return device;
    }

    /** Unbinding: the device is gone from every list. */
    void remove(String serialNumber) {
        devices.remove(serialNumber);
        state.removeDevice(serialNumber);
    }

    /** Test code only: the device's own paid plan (0 none). */
    public void setVipLevel(String serialNumber, int level) {
        devices.get(serialNumber).bean.deviceVipLevel = level;
    }

    public void share(String serialNumber, CloudState.Account guest) {
        devices.get(serialNumber).sharedWith.add(guest.id);
    }

    /** The devices the account owns or was shared, in the order they were added. */
    public List<Device> of(int userId) {
        List<Device> list = new ArrayList<>();
        for (CloudState.DeviceRecord record : state.deviceRecords()) {
            Device d = record.bean == null ? null : get(record.bean.getSerialNumber());
            if (d != null && d.visibleTo(userId)) {
                list.add(d);
            }
        }
        return list;
    }

    // ---- locations ----

    public List<LocationBean> locations(int userId) {
        return locations.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    public LocationBean addLocation(int userId, String name) {
        LocationBean location = new LocationBean();
        location.setId(nextLocationId++);
        location.setLocationName(name);
        locations(userId).add(location);
        return location;
    }

    LocationBean location(int userId, int id) {
        for (LocationBean l : locations(userId)) {
            if (l.getId() == id) {
                return l;
            }
        }
        return null;
    }
}
