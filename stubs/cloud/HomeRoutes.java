// Stand-in for the app's cloud (see CloudServer): the home screen's other calls. The newest app
// release (latestApkId: 0 until a test or the seed names a newer build), do-not-disturb for all of
// a user's cameras (set for a number of seconds from now, its state with the cloud's time, ended
// early), and which accounts have linked their cameras to Alexa (their cameras are then listed as
// linked).
// Seed: {"latestApkId": n, "alexaLinked": ["<email>", ...]} after the accounts exist.
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.response.GetLastAppResponse;
import com.ai.addx.model.response.NotDisturbResponse;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static cloud.CloudServer.Reply.ok;

public final class HomeRoutes implements CloudServer.Routes {
    private static final Map<CloudState, HomeRoutes> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** The newest release's build number; the app offers an update when it is above its own. */
    public volatile int latestApkId;
    /** Accounts whose cameras are linked to Alexa. */
    public final Set<Integer> alexaLinked = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Do-not-disturb by account: [start, length] in seconds. */
    private final Map<Integer, long[]> notDisturb = new HashMap<>();

    /** The home routes of the cloud with this state (for tests and the launcher). */
    public static HomeRoutes of(CloudState state) {
        return BY_STATE.get(state);
    }

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        BY_STATE.put(state, this);
        r.on("getLastApp", call -> {
            GetLastAppResponse.DataBean data = new GetLastAppResponse.DataBean();
            data.apkId = latestApkId;
            return ok(data);
        });
        r.on("setNotDisturb", call -> {
            int seconds = call.body().getIntValue("timeSlot");
            long now = now();
            synchronized (this) {
                notDisturb.put(call.user().id, new long[]{now, seconds});
            }
            return ok(status(call.user().id));
        });
        r.on("getNotDisturbStatue", call -> ok(status(call.user().id)));
        r.on("closeNotDisturb", call -> {
            synchronized (this) {
                notDisturb.remove(call.user().id);
            }
            return ok(null);
        });
        r.on("getSupportAlexaDevices", call -> {
            JSONObject data = new JSONObject();
            int userId = call.user().id;
            if (alexaLinked.contains(userId)) {
                JSONArray alexa = new JSONArray();
                for (CloudState.DeviceRecord record : state.deviceRecords()) {
                    if (record.bean.getAdminId() == userId) {
                        DeviceBean linked = new DeviceBean();
                        linked.setSerialNumber(record.bean.getSerialNumber());
                        linked.setDeviceName(record.bean.getDeviceName());
                        alexa.add(LiveRoutes.deviceJson(linked));
                    }
                }
                JSONObject linkedMap = new JSONObject();
                linkedMap.put("alexa", alexa);
                data.put("platformLinkedDevicesMap", linkedMap);
            }
            return ok(data);
        });
    }

    @Override
    public void seed(JSONObject seed, CloudState state) {
        latestApkId = seed.getIntValue("latestApkId");
        JSONArray linked = seed.getJSONArray("alexaLinked");
        for (int i = 0; linked != null && i < linked.size(); i++) {
            alexaLinked.add(state.findAccount(linked.getString(i)).id);
        }
    }

    /** The user's do-not-disturb as the app reads it: on while the slot has not run out. */
    public synchronized NotDisturbResponse.DataBean status(int userId) {
        NotDisturbResponse.DataBean data = new NotDisturbResponse.DataBean();
        long now = now();
        data.currentTime = (int) now;
        long[] slot = notDisturb.get(userId);
        if (slot != null && now < slot[0] + slot[1]) {
            data.isShield = true;
            data.timeSet = (int) slot[0];
            data.timeSlot = (int) slot[1];
        }
        return data;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
