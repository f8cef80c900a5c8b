// Stand-in for the app's cloud (see CloudServer): the camera list and the users' locations (the
// home area). The cameras are the device records of CloudState (the store the live-video routes
// use); a camera belongs to its admin and is seen by its user too (a camera shared with them).
// Each listed camera carries its state now (online while its camera stand-in is switched on, see
// LiveRoutes.deviceNow) and the name of its location. Locations are kept per account here, ids
// counting from 1; names are unique per account; deleting one leaves its cameras without a
// location. Each camera's latest pushed picture is a small
// PNG (stubs/cloud/home/thumb.png) served under home/files/<serial>.png.
// Seed: {"locations": [{"account": "<email>", "locationName": "..."}, ...]} after the accounts exist.
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.response.DeviceThumbImageResponse;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

public final class DeviceRoutes implements CloudServer.Routes {
    private static final Map<CloudState, DeviceRoutes> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());
    private static final File THUMB = new File(System.getProperty("user.dir"), "stubs/cloud/home/thumb.png");

    private final Map<Integer, List<LocationBean>> locations = new LinkedHashMap<>();
    private final Map<String, Long> pushTimes = new LinkedHashMap<>();
    private CloudState state;
    private int nextLocationId = 1;

    /** The device routes of the cloud with this state (for tests and the launcher). */
    public static DeviceRoutes of(CloudState state) {
        return BY_STATE.get(state);
    }

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        this.state = state;
        BY_STATE.put(state, this);
        r.files("home/files/", this::file);

        r.on("listDevice", call -> {
            CloudState.Account user = call.user();
            JSONArray list = new JSONArray();
            for (DeviceBean bean : visibleTo(user.id)) {
                DeviceBean now = LiveRoutes.deviceNow(state, bean);
                now.setUserId(user.id);
                now.setLocationName(locationName(bean.getAdminId(), bean.getLocationId()));
                list.add(LiveRoutes.deviceJson(now));
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return ok(data);
        });
        r.on("deviceThumbImage", call -> {
            List<DeviceThumbImageResponse.DataBean> list = new ArrayList<>();
            for (DeviceBean bean : visibleTo(call.user().id)) {
                DeviceThumbImageResponse.DataBean thumb = new DeviceThumbImageResponse.DataBean();
                thumb.serialNumber = bean.getSerialNumber();
                thumb.lastPushTime = pushTime(bean.getSerialNumber());
                thumb.lastPushImageUrl = state.baseUrl + "/home/files/" + bean.getSerialNumber() + ".png";
                list.add(thumb);
            }
            return ok(list);
        });
        r.on("listLocation", call -> ok(new ArrayList<>(locationsOf(call.user().id))));
        r.on("addLocation", call -> {
            LocationBean added = addLocation(call.user().id, call.body().getString("locationName"));
            return added == null ? error(Const.ResponseCode.LOCATION_NAME_USED) : ok(added);
        });
        r.on("updateLocation", call -> {
            int userId = call.user().id;
            String name = call.body().getString("locationName");
            LocationBean location = null;
            for (LocationBean l : locationsOf(userId)) {
                if (l.getId() == call.body().getIntValue("id")) {
                    location = l;
                }
            }
            if (location == null || name == null || name.trim().isEmpty()) {
                return error(Const.ResponseCode.INVALID_REQUEST_ID);
            }
            LocationBean same = find(userId, name);
            if (same != null && same != location) {
                return error(Const.ResponseCode.LOCATION_NAME_USED);
            }
            location.setLocationName(name);
            return ok(null);
        });
        r.on("deleteLocation", call -> {
            int id = call.body().getIntValue("id");
            boolean removed;
            synchronized (this) {
                removed = locationsOf(call.user().id).removeIf(l -> l.getId() == id);
            }
            return removed ? ok(null) : error(Const.ResponseCode.INVALID_REQUEST_ID);
        });
    }

    @Override
    public void seed(JSONObject seed, CloudState state) {
        JSONArray list = seed.getJSONArray("locations");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject l = list.getJSONObject(i);
            addLocation(state.findAccount(l.getString("account")).id, l.getString("locationName"));
        }
    }

    /** A new location of the user; null when the name is empty or one has it already. */
    public synchronized LocationBean addLocation(int userId, String name) {
        if (name == null || name.trim().isEmpty() || find(userId, name) != null) {
            return null;
        }
        LocationBean l = new LocationBean();
        l.setId(nextLocationId++);
        l.setLocationName(name);
        locationsOf(userId).add(l);
        return l;
    }

    public synchronized List<LocationBean> locationsOf(int userId) {
        return locations.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private LocationBean find(int userId, String name) {
        for (LocationBean l : locationsOf(userId)) {
            if (l.getLocationName().equals(name)) {
                return l;
            }
        }
        return null;
    }

    private String locationName(int adminId, int locationId) {
        for (LocationBean l : locationsOf(adminId)) {
            if (l.getId() == locationId) {
                return l.getLocationName();
            }
        }
        return null;
    }

    /** The cameras the user owns or that are shared with them. */
    private List<DeviceBean> visibleTo(int userId) {
        List<DeviceBean> list = new ArrayList<>();
        for (CloudState.DeviceRecord record : state.deviceRecords()) {
            if (record.bean.getAdminId() == userId || record.bean.getUserId() == userId) {
                list.add(record.bean);
            }
        }
        return list;
    }

    /** When the camera last pushed a picture (seconds): the first time anyone asked. */
    private synchronized long pushTime(String serialNumber) {
        return pushTimes.computeIfAbsent(serialNumber, sn -> System.currentTimeMillis() / 1000);
    }

    private byte[] file(String name) {
        if (!name.endsWith(".png") || state.deviceRecord(name.substring(0, name.length() - 4)) == null) {
            return null;
        }
        try {
            return Files.readAllBytes(THUMB.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
