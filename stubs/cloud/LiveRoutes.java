// Stand-in for the app's cloud (see CloudServer): the live-video area's calls. A camera's device
// record (CloudState.devices) with its online state read from the camera stand-in (camera.Cameras),
// the WebRTC ticket for the signalling stand-in, the siren, a stop of the camera's live streams,
// pan/tilt by yaw/pitch, and each camera's preset positions (at most MAX_PRESETS, the picture kept
// as a data URL).
// Seed: {"devices": [ <DeviceBean fields>, ... ]}; a device whose "cameraOn" is true gets its camera
// stand-in switched on.
package cloud;

import camera.Camera;
import camera.Cameras;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.response.IceServerResponse;
import com.ai.addx.model.response.PreLocationResponse;
import com.ai.addx.model.response.WebRTCTicketResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

final class LiveRoutes implements CloudServer.Routes {
    static final int MAX_PRESETS = 5;

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        r.on("getSingleDevice", call -> ok(deviceJson(deviceNow(state, device(state, call)))));
        r.on("deviceWebRTCTicket", call -> {
            CloudState.Account user = call.user();
            DeviceBean device = device(state, call);
            Camera camera = onCamera(device);
            JSONObject issued = JSON.parseObject(Cameras.running().signal()
                    .issueTicket(device.getSerialNumber(), "viewer", String.valueOf(user.id)).toString());
            WebRTCTicketResponse.DataBean ticket = issued.toJavaObject(WebRTCTicketResponse.DataBean.class);
            IceServerResponse ice = new IceServerResponse();
            ice.url = "stun:127.0.0.1:3478";
            ice.username = "";
            ice.credential = "";
            ticket.iceServer = new ArrayList<>();
            ticket.iceServer.add(ice);
            return ok(ticket);
        });
        r.on("doAlarm", call -> {
            onCamera(device(state, call)).soundSiren();
            return ok(null);
        });
        r.on("stopLive", call -> {
            onCamera(device(state, call)).stopLive();
            return ok(null);
        });
        r.on("uploadCameraRockerInfo", call -> {
            Camera camera = onCamera(device(state, call));
            camera.moveTo(String.format(Locale.US, "%.2f,%.2f", call.body().getFloatValue("yaw"), call.body().getFloatValue("pitch")));
            return ok(null);
        });
        r.on("loadPreLoacation", call -> {
            CloudState.DeviceRecord record = record(state, call);
            PreLocationResponse.DataBean data = new PreLocationResponse.DataBean();
            data.list = new ArrayList<>(record.presets);
            return ok(data);
        });
        r.on("uploadPreLocation", call -> {
            JSONObject b = call.body();
            return addPreset(record(state, call), b.getString("rotationPointName"), b.getString("coordinate"), b.getString("image"));
        });
        r.on("addPreLocation", call -> {
            JSONObject b = call.body();
            return addPreset(record(state, call), b.getString("name"), null, b.getString("previewImg"));
        });
        r.on("deletePreLocation", call -> {
            CloudState.DeviceRecord record = record(state, call);
            long id = call.body().getLongValue("pointId");
            boolean removed = record.presets.removeIf(p -> p.id == id);
            return removed ? ok(null) : error(Const.ResponseCode.INVALID_REQUEST_ID);
        });
    }

    @Override
    public void seed(JSONObject seed, CloudState state) {
        JSONArray devices = seed.getJSONArray("devices");
        if (devices == null) return;
        for (int i = 0; i < devices.size(); i++) {
            JSONObject d = devices.getJSONObject(i);
            DeviceBean bean = d.toJavaObject(DeviceBean.class);
            state.putDevice(bean);
            if (d.getBooleanValue("cameraOn")) {
                try {
                    Cameras.start().powerOn(bean.getSerialNumber());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static CloudServer.Reply addPreset(CloudState.DeviceRecord record, String name, String coordinate, String image) {
        if (record.presets.size() >= MAX_PRESETS) return error(Const.ResponseCode.REQUEST_NOT_HANDLED);
        PreLocationResponse.DataBean.PreLocationBean preset = new PreLocationResponse.DataBean.PreLocationBean();
        preset.id = ++record.lastPresetId;
        preset.rotationPointName = name;
        preset.coordinate = coordinate;
        preset.thumbnailUrl = image;
        record.presets.add(preset);
        return ok(null);
    }

    /** The caller's device named by the body's serialNumber, or the no-access answer. */
    private static DeviceBean device(CloudState state, CloudServer.Call call) {
        return record(state, call).bean;
    }

    private static CloudState.DeviceRecord record(CloudState state, CloudServer.Call call) {
        CloudState.Account user = call.user();
        CloudState.DeviceRecord record = state.deviceRecord(call.body().getString("serialNumber"));
        if (record == null || (record.bean.getUserId() != user.id && record.bean.getAdminId() != user.id
                && !state.deviceStore.get(record.bean.getSerialNumber()).sharedWith.contains(user.id))) {
            throw error(Const.ResponseCode.DEVICE_NO_ACCESS);
        }
        return record;
    }

    /** The device's camera if it is switched on; otherwise the device-offline answer. */
    private static Camera onCamera(DeviceBean device) {
        Cameras cameras = Cameras.running();
        Camera camera = cameras == null ? null : cameras.find(device.getSerialNumber());
        if (camera == null || !camera.isOn()) throw error(Const.ResponseCode.DEVICE_OFFLINE);
        return camera;
    }

    /** A device as the app reads it (without the AI tag list, which DeviceBean makes up on reading). */
    static JSONObject deviceJson(DeviceBean bean) {
        JSONObject json = (JSONObject) JSON.toJSON(bean);
        json.remove("ai");
        return json;
    }

    /** The device record with the camera's state now: online and awake while it is switched on. */
    static DeviceBean deviceNow(CloudState state, DeviceBean bean) {
        DeviceBean now = new DeviceBean();
        now.copy(bean);
        Cameras cameras = Cameras.running();
        Camera camera = cameras == null ? null : cameras.find(bean.getSerialNumber());
        boolean on = camera != null && camera.isOn();
        now.setOnline(on ? 1 : 0);
        now.setAwake(on ? 1 : 0);
        if (now.displayGitSha == null) now.displayGitSha = "";
        return now;
    }
}
