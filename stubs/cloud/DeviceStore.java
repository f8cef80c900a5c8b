// Stand-in for the app's cloud (see CloudServer), interim: the cameras and who may see them, as
// far as the library needs it (the device areas own the real store: binding, sharing, settings).
// A camera belongs to its admin (the account that bound it) and may be shared with other
// accounts; it has activity zones (vertices "x,y,..." as fractions of the picture).
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.ZoneBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceStore {
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private int nextZoneId = 1;

    public static final class Device {
        public String serialNumber;
        public String deviceName;
        public int adminId;
        public String adminName;
        public final Set<Integer> sharedWith = new LinkedHashSet<>();
        public final List<ZoneBean> zones = new ArrayList<>();
        /** Times the siren was sounded. */
        public int sirens;
        /** Seconds the camera was last asked to stay awake. */
        public int keepAliveSeconds;
    }

    public synchronized Device add(CloudState.Account admin, String serialNumber, String name) {
        Device d = new Device();
        d.serialNumber = serialNumber;
        d.deviceName = name;
        d.adminId = admin.id;
        d.adminName = admin.name;
        devices.put(serialNumber, d);
        return d;
    }

    public synchronized ZoneBean addZone(String serialNumber, String name, String vertices) {
        ZoneBean zone = new ZoneBean();
        zone.setId(nextZoneId++);
        zone.setSerialNumber(serialNumber);
        zone.setZoneName(name);
        zone.setVertices(vertices);
        devices.get(serialNumber).zones.add(zone);
        return zone;
    }

    public synchronized Device find(String serialNumber) {
        return serialNumber == null ? null : devices.get(serialNumber);
    }

    /** The camera if the user owns it or it is shared with them. */
    synchronized Device visible(int userId, String serialNumber) {
        Device d = find(serialNumber);
        return d != null && (d.adminId == userId || d.sharedWith.contains(userId)) ? d : null;
    }

    synchronized List<Device> visibleTo(int userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.adminId == userId || d.sharedWith.contains(userId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The camera as the user's app sees it. */
    static DeviceBean bean(Device d, int userId) {
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(d.serialNumber);
        bean.setDeviceName(d.deviceName);
        bean.setAdminId(d.adminId);
        bean.setUserId(userId);
        bean.setAdminName(d.adminName);
        bean.setOnline(1);
        return bean;
    }
}
