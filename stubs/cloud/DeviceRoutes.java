// Stand-in for the app's cloud (see CloudServer): the home area's part of the camera list. The
// list itself and the locations are SettingsRoutes' (on state.deviceStore); here the tests' and the
// seed's way to add a location (names unique per account), and each camera's latest pushed picture, a small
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

    private final Map<String, Long> pushTimes = new LinkedHashMap<>();
    private CloudState state;

    /** The device routes of the cloud with this state (for tests and the launcher). */
    public static DeviceRoutes of(CloudState state) {
        return BY_STATE.get(state);
    }

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        this.state = state;
        BY_STATE.put(state, this);
        r.files("home/files/", this::file);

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
        return state.deviceStore.addLocation(userId, name);
    }

    public synchronized List<LocationBean> locationsOf(int userId) {
        return state.deviceStore.locations(userId);
    }

    private LocationBean find(int userId, String name) {
        for (LocationBean l : locationsOf(userId)) {
            if (l.getLocationName().equals(name)) {
                return l;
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
