// Stand-in for the app's cloud (see CloudServer): the cameras the cloud knows and the users'
// locations. A camera is known from the moment it is made (a camera stand-in announces itself
// with know()); it belongs to a user once it has registered in a bind (bind()). Minimal store of
// the bind area, kept in its own class so the other device areas can use and extend it.
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DeviceStore {
    private static final Map<CloudState, DeviceStore> STORES = new WeakHashMap<>();

    /** A camera, as the cloud keeps it. */
    public static final class Device {
        public final String serialNumber;
        public final String userSn;
        public String modelNo = "CG1";
        public String displayModelNo = "Camera";
        public String icon;
        public String firmware = "1.0.0";
        public String latestFirmware = "1.0.0";
        public String macAddress;
        public String wiredMacAddress;
        public String apSsid;
        public String apPassword;
        public boolean supportApConnect;
        /** Owner's account id, 0 while the camera is not bound. */
        public int userId;
        public String name;
        public int locationId;
        public boolean online;
        public int signalStrength;
        /** Firmware update: RxViewModel.OtaStatus values, -1 none. */
        public int otaStatus = -1;
        public int otaTransferred;
        public int otaTotal;
        public long awakeUntil;
        /** How the cloud commands the camera; null while it has not announced itself. */
        public Link link;

        Device(String serialNumber, String userSn) {
            this.serialNumber = serialNumber;
            this.userSn = userSn;
        }
    }

    /** What the cloud can tell a camera to do. */
    public interface Link {
        /** Update the firmware to target, reporting progress in the Device's ota fields. */
        void startOta(String target);
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, List<LocationBean>> locations = new LinkedHashMap<>();
    private int nextLocationId = 1;

    /** The store of this cloud. */
    public static DeviceStore of(CloudState state) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(state, s -> new DeviceStore());
        }
    }

    /** Makes the camera known to the cloud (or returns it when it is). */
    public synchronized Device know(String serialNumber, String userSn) {
        return devices.computeIfAbsent(serialNumber, sn -> new Device(sn, userSn));
    }

    public synchronized Device find(String serialNumber) {
        return serialNumber == null ? null : devices.get(serialNumber);
    }

    public synchronized Device findByUserSn(String userSn) {
        for (Device d : devices.values()) {
            if (d.userSn.equals(userSn)) {
                return d;
            }
        }
        return null;
    }

    /** The cameras of a user. */
    public synchronized List<Device> devicesOf(int userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.userId == userId) {
                list.add(d);
            }
        }
        return list;
    }

    /** The camera now belongs to the user (a new bind, or a change of Wi-Fi). */
    public synchronized void bind(Device device, int userId) {
        device.userId = userId;
        device.online = true;
    }

    public synchronized List<LocationBean> locationsOf(int userId) {
        return locations.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    public synchronized LocationBean findLocation(int userId, String name) {
        for (LocationBean l : locationsOf(userId)) {
            if (l.getLocationName().equals(name)) {
                return l;
            }
        }
        return null;
    }

    /** A new location of the user; null when one has the name already. */
    public synchronized LocationBean addLocation(int userId, String name) {
        if (findLocation(userId, name) != null) {
            return null;
        }
        LocationBean l = new LocationBean();
        l.setId(nextLocationId++);
        l.setLocationName(name);
        locationsOf(userId).add(l);
        return l;
    }

    /** The camera as the app sees it. */
    public synchronized DeviceBean bean(Device d) {
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(d.serialNumber);
        bean.setUserSn(d.userSn);
        bean.setDeviceName(d.name);
        bean.setModelNo(d.modelNo);
        bean.setDisplayModelNo(d.displayModelNo);
        bean.setIcon(d.icon);
        bean.setSmallIcon(d.icon);
        bean.setOnline(d.online ? 1 : 0);
        bean.setSignalStrength(d.signalStrength);
        bean.setFirmwareId(d.firmware);
        bean.newestFirmwareId = d.latestFirmware;
        bean.setAdminId(d.userId);
        bean.setLocationId(d.locationId);
        for (LocationBean l : locationsOf(d.userId)) {
            if (l.getId() == d.locationId) {
                bean.setLocationName(l.getLocationName());
            }
        }
        return bean;
    }
}
