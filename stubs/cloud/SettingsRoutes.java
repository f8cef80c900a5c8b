// Stand-in for the app's cloud (see CloudServer): the settings area's calls. The device list and
// each device's entry (name, location, sleep, unbinding, keep-alive), its settings
// (device/config), attributes (read and modify), firmware (check, start, progress), audio,
// notification and AI switches, pan/tilt calibration, the account's locations, and the installation
// guides' pages (GET under guide/, from stubs/cloud/guide). Everything is
// kept in state.deviceStore (DeviceStore, beside the device records of CloudState) and read back as last set. A device that is offline or
// asleep refuses changes as a camera would; a setting the device does not have, or a value it
// does not offer, is refused. Smart notifications and AI analysis need a paid plan.
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.UserConfigBean;
import com.ai.addx.model.request.CooldownEntry;
import com.ai.addx.model.response.AiEventResponse;
import com.ai.addx.model.response.GetOtaStatueResponse;
import com.ai.addx.model.response.MergePushResponse;
import com.ai.addx.model.response.OtaCheckResponse;
import com.ai.addx.model.response.PersonDetectionResponse;
import com.ai.addx.model.response.SwitchEnCodeResponse;
import com.ai.addx.model.response.VoiceReiceverResponse;
import com.ai.settingcore.model.response.DeviceAttributesBean;
import com.ai.settingcore.model.response.DeviceAttributesResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

final class SettingsRoutes implements CloudServer.Routes {
    /** A value the call does not accept (empty name, unknown setting, value not offered). */
    static final int INVALID_VALUE = Const.ResponseCode.REQUEST_NOT_HANDLED;
    /** ota status values (RxViewModel.OtaStatus) */
    private static final int OTA_DOWNLOADING = 1;
    private static final int OTA_INSTALLED = 3;
    private static final File GUIDES = new File(System.getProperty("user.dir"), "stubs/cloud/guide");
    /**
     * Fields of a config update that are not settings: what every request body carries
     * (BaseEntry), and the pause between recordings, which has its own call (updateCooldown).
     */
    private static final List<String> ENTRY_FIELDS = Arrays.asList("app", "appVersion", "language", "countryNo", "tenantId", "serialNumber", "cooldown");

    /** Merged push per account ("1" on, "0" off). */
    private final Map<Integer, String> mergePush = new HashMap<>();

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        DeviceStore store = state.deviceStore;

        // ---- the device list and each device's entry ----
        r.on("listDevice", call -> {
            CloudState.Account user = call.user();
            JSONArray list = new JSONArray();
            for (DeviceStore.Device d : store.of(user.id)) {
                list.add(entry(store, d, user.id));
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return ok(data);
        });
        r.on("getSingleDevice", call -> ok(entry(store, device(store, call), call.user().id)));
        r.on("setDeviceName", call -> {
            DeviceStore.Device d = admin(store, call);
            String name = call.body().getString("deviceName");
            if (name == null || name.trim().isEmpty()) {
                return error(INVALID_VALUE);
            }
            d.bean.setDeviceName(name.trim());
            // naming a new camera in the bind flow also places it: an existing location, or one by name
            if (call.body().containsKey("locationId")) {
                LocationBean place = store.location(d.adminId, call.body().getIntValue("locationId"));
                String placeName = call.body().getString("locationName");
                if (place == null && placeName != null && !placeName.trim().isEmpty()) {
                    for (LocationBean l : store.locations(d.adminId)) {
                        if (l.getLocationName().equals(placeName.trim())) place = l;
                    }
                    if (place == null) place = store.addLocation(d.adminId, placeName.trim());
                }
                if (place != null) {
                    d.bean.setLocationId(place.getId());
                    d.bean.setLocationName(place.getLocationName());
                }
            }
            return ok(null);
        });
        r.on("unbindDevice", call -> {
            store.remove(admin(store, call).serialNumber);
            return ok(null);
        });
        r.on("guestDeleteDevice", call -> {
            DeviceStore.Device d = device(store, call);
            if (d.adminId == call.user().id) {
                return error(Const.ResponseCode.DEVICE_NO_ACCESS);
            }
            d.sharedWith.remove(call.user().id);
            return ok(null);
        });
        r.on("keepAlive", call -> {
            DeviceStore.Device d = awake(store, call);
            int seconds = call.body().getIntValue("seconds");
            d.awakeUntil = seconds <= 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
            return ok(null);
        });
        r.on("sleepSwitchSetting", call -> {
            DeviceStore.Device d = admin(store, call);
            if (!d.bean.isSupportSleep()) {
                return error(INVALID_VALUE);
            }
            if (!d.bean.isDeviceOnLine()) {
                return error(Const.ResponseCode.DEVICE_OFFLINE);
            }
            boolean sleep = call.body().getIntValue("enable") == 1;
            d.bean.deviceStatus = sleep ? 3 : 0;
            d.bean.setAwake(sleep ? 0 : 1);
            return ok(null);
        });

        // ---- settings (device/config) ----
        r.on("getUserConfig", call -> ok(device(store, call).config));
        r.on("updateUserConfig", call -> {
            DeviceStore.Device d = awake(store, call);
            JSONObject config = (JSONObject) JSON.toJSON(d.config);
            for (Map.Entry<String, Object> e : call.body().entrySet()) {
                if (e.getValue() != null && !ENTRY_FIELDS.contains(e.getKey())) {
                    config.put(e.getKey(), e.getValue());
                }
            }
            d.config = config.toJavaObject(UserConfigBean.class);
            if (d.config.getTimeZone() != null) {
                d.bean.setTimeZone(d.config.getTimeZone());
            }
            return ok(null);
        });
        r.on("updateCooldown", call -> {
            DeviceStore.Device d = awake(store, call);
            CooldownEntry.Cooldown cooldown = call.body().getObject("cooldown", CooldownEntry.Cooldown.class);
            if (cooldown == null) {
                return error(INVALID_VALUE);
            }
            // whether the device has a pause at all is the device's, not the user's to set
            cooldown.isDeviceSupport = d.config.getCooldown().isDeviceSupport;
            d.config.setCooldown(cooldown);
            return ok(null);
        });
        r.on("updateVideoResulution", call -> {
            DeviceStore.Device d = awake(store, call);
            d.bean.recResolution = call.body().getString("recResolution");
            return ok(null);
        });
        r.on("updatedefaultcodec", call -> {
            DeviceStore.Device d = awake(store, call);
            String codec = call.body().getString("defaultCodec");
            if (!"h264".equalsIgnoreCase(codec) && !"h265".equalsIgnoreCase(codec)) {
                return error(INVALID_VALUE);
            }
            d.bean.setDefaultCodec(codec);
            if (d.find("liveStreamCodec") != null) {
                d.find("liveStreamCodec").value = codec;
            }
            SwitchEnCodeResponse.DataBean data = new SwitchEnCodeResponse.DataBean();
            data.defaultCodec = codec;
            return ok(data);
        });
        r.on("queryDeviceAudio", call -> {
            DeviceStore.Device d = device(store, call);
            VoiceReiceverResponse.DataBean data = new VoiceReiceverResponse.DataBean();
            data.deviceAudio = new VoiceReiceverResponse.DeviceAudio();
            data.deviceAudio.liveAudioToggleOn = d.liveAudio;
            data.deviceAudio.recordingAudioToggleOn = d.recordingAudio;
            data.deviceAudio.liveSpeakerVolume = d.liveSpeakerVolume;
            data.deviceAudio.doorBellRingKey = d.doorBellRingKey;
            return ok(data);
        });
        r.on("updateDeviceAudio", call -> {
            DeviceStore.Device d = awake(store, call);
            VoiceReiceverResponse.DeviceAudio audio = call.body().getObject("deviceAudio", VoiceReiceverResponse.DeviceAudio.class);
            if (audio == null || audio.liveSpeakerVolume < 0 || audio.liveSpeakerVolume > 100) {
                return error(INVALID_VALUE);
            }
            d.liveAudio = audio.liveAudioToggleOn;
            d.recordingAudio = audio.recordingAudioToggleOn;
            d.liveSpeakerVolume = audio.liveSpeakerVolume;
            d.doorBellRingKey = audio.doorBellRingKey;
            return ok(null);
        });

        // ---- attributes ----
        r.on("getDeviceAttributes", call -> {
            DeviceStore.Device d = device(store, call);
            JSONObject b = call.body();
            DeviceAttributesBean data = new DeviceAttributesBean();
            data.serialNumber = d.serialNumber;
            if (b.getBooleanValue("fixedAttributes")) {
                data.fixedAttributes = d.fixed;
                d.fixed.roleName = d.adminId == call.user().id ? "admin" : "guest";
            }
            if (b.getBooleanValue("realTimeAttributes")) {
                data.realTimeAttributes = new DeviceAttributesBean.RealTimeAttributes();
                data.realTimeAttributes.deviceStatus = d.bean.deviceStatus;
                data.realTimeAttributes.online = d.bean.getOnline();
                data.realTimeAttributes.deviceNetType = 0;
            }
            if (b.getBooleanValue("modifiableAttributes")) {
                data.modifiableAttributes = d.modifiable;
            }
            return ok(data);
        });
        r.on("modifyDeviceAttributes", call -> {
            DeviceStore.Device d = awake(store, call);
            JSONArray changes = call.body().getJSONArray("modifiableAttributes");
            if (changes == null || changes.isEmpty()) {
                return error(INVALID_VALUE);
            }
            List<Object[]> accepted = new ArrayList<>();
            for (int i = 0; i < changes.size(); i++) {
                JSONObject change = changes.getJSONObject(i);
                DeviceAttributesResponse.Modifiable m = d.find(change.getString("name"));
                Object value = change.get("value");
                if (m == null || m.disabled || value == null) {
                    return error(INVALID_VALUE);
                }
                Object offered = offered(m, value);
                if (offered == null) {
                    return error(INVALID_VALUE);
                }
                accepted.add(new Object[]{m, offered});
            }
            for (Object[] a : accepted) {
                ((DeviceAttributesResponse.Modifiable) a[0]).value = a[1];
            }
            return ok(null);
        });
        r.on("audition", call -> {
            awake(store, call);
            return ok(null);
        });
        r.on("rotateCalibration", call -> {
            DeviceStore.Device d = awake(store, call);
            if (call.body().getBooleanValue("start")) {
                d.calibrated = false;
                d.calibrationPollsLeft = store.calibrationPolls;
            } else if (d.calibrationPollsLeft >= 0 && --d.calibrationPollsLeft <= 0) {
                d.calibrationPollsLeft = -1;
                d.calibrated = true;
            }
            // false only while a calibration runs
            return ok(d.calibrationPollsLeft < 0);
        });

        // ---- firmware ----
        r.on("oatCheck", call -> {
            DeviceStore.Device d = admin(store, call);
            OtaCheckResponse.DataBean data = new OtaCheckResponse.DataBean();
            data.list = new OtaCheckResponse.DataBean.ListBean();
            boolean newer = d.newestFirmware != null;
            data.list.newestFirmwareId = newer ? d.newestFirmware : d.bean.getFirmwareId();
            data.list.firmwareStatus = d.bean.getFirmwareStatus() & ~1 | (newer ? 1 : 0);
            data.list.size = d.firmwareSize;
            data.list.releaseNote = d.releaseNotes;
            return ok(data);
        });
        r.on("startOta", call -> startOta(store, call, null));
        r.on("startDevOta", call -> startOta(store, call, call.body().getString("targetFirmware")));
        r.on("getOtaStatue", call -> {
            DeviceStore.Device d = device(store, call);
            GetOtaStatueResponse.DataBean data = new GetOtaStatueResponse.DataBean();
            data.setSerialNumber(d.serialNumber);
            data.setTotalSize((int) d.firmwareSize);
            if (d.isOtaRunning() && --d.otaPollsLeft > 0) {
                data.setOtaStatus(OTA_DOWNLOADING);
                data.setTransferredSize((int) (d.firmwareSize * (store.otaStatusPolls - d.otaPollsLeft) / store.otaStatusPolls));
            } else {
                if (d.isOtaRunning()) {
                    d.otaPollsLeft = -1;
                    d.bean.setFirmwareId(d.newestFirmware != null ? d.newestFirmware : d.bean.getFirmwareId());
                    d.bean.setNewestFirmwareId(d.bean.getFirmwareId());
                    d.newestFirmware = null;
                    d.bean.setFirmwareStatus(0);
                }
                data.setOtaStatus(OTA_INSTALLED);
                data.setTransferredSize((int) d.firmwareSize);
            }
            data.setTargetFirmware(d.newestFirmware != null ? d.newestFirmware : d.bean.getFirmwareId());
            return ok(data);
        });

        // ---- notifications and AI analysis ----
        r.on("updatePushSwitch", call -> {
            DeviceStore.Device d = device(store, call);
            // switchOn asks to ignore the device's pushes (DeviceAICore.closePush; the app sends !checked)
            d.pushIgnored = call.body().getBooleanValue("switchOn");
            return ok(null);
        });
        r.on("loadPersonDetectionDetailInfo", call -> {
            DeviceStore.Device d = device(store, call);
            PersonDetectionResponse.DataBean data = new PersonDetectionResponse.DataBean();
            data.list = new ArrayList<>();
            for (Map.Entry<String, Boolean> e : d.smartPush.entrySet()) {
                PersonDetectionResponse.DataBean.ListBean item = new PersonDetectionResponse.DataBean.ListBean();
                item.name = e.getKey();
                item.choice = e.getValue();
                item.subEvent = new ArrayList<>();
                for (Map.Entry<String, Boolean> s : d.smartPushSubEvents.entrySet()) {
                    if (s.getKey().startsWith(e.getKey() + "_")) {
                        PersonDetectionResponse.DataBean.NotificationConfigBean sub = new PersonDetectionResponse.DataBean.NotificationConfigBean();
                        sub.name = s.getKey();
                        sub.choice = s.getValue();
                        item.subEvent.add(sub);
                    }
                }
                data.list.add(item);
            }
            return ok(data);
        });
        r.on("uploadPersonDetectionDetailInfo", call -> {
            DeviceStore.Device d = paid(store, call);
            JSONObject kinds = call.body().getJSONObject("eventObjectType");
            if (kinds == null) {
                return error(INVALID_VALUE);
            }
            for (String kind : new ArrayList<>(d.smartPush.keySet())) {
                // person, pet and other are chosen by being sent (an empty list); vehicle and package by their sub-events
                JSONArray chosen = kinds.getJSONArray("package".equals(kind) ? "packageContent" : kind);
                boolean hasSubEvents = "vehicle".equals(kind) || "package".equals(kind);
                d.smartPush.put(kind, chosen != null && (!hasSubEvents || !chosen.isEmpty()));
            }
            for (Map.Entry<String, Boolean> s : d.smartPushSubEvents.entrySet()) {
                JSONArray chosen = kinds.getJSONArray(s.getKey().startsWith("package") ? "packageContent" : "vehicle");
                s.setValue(chosen != null && chosen.contains(s.getKey()));
            }
            return ok(null);
        });
        r.on("queryMargePushSwitch", call -> {
            MergePushResponse.DataBean data = new MergePushResponse.DataBean();
            data.messageMergeSwitch = mergePush.getOrDefault(call.user().id, "0");
            return ok(data);
        });
        r.on("updateMargePushSwitch", call -> {
            int on = call.body().getIntValue("messageMergeSwitch");
            if (on != 0 && on != 1) {
                return error(INVALID_VALUE);
            }
            mergePush.put(call.user().id, String.valueOf(on));
            return ok(null);
        });
        r.on("queryAiEventInfo", call -> {
            CloudState.Account user = call.user();
            JSONArray sns = call.body().getJSONArray("serialNumbers");
            List<AiEventResponse.DataBean> data = new ArrayList<>();
            for (DeviceStore.Device d : store.of(user.id)) {
                if (call.body().getBooleanValue("isAll") || (sns != null && sns.contains(d.serialNumber))) {
                    AiEventResponse.DataBean item = new AiEventResponse.DataBean();
                    item.serialNumber = d.serialNumber;
                    item.list = new ArrayList<>();
                    for (Map.Entry<String, Boolean> e : d.aiEvents.entrySet()) {
                        AiEventResponse.AnalysisModelBean model = new AiEventResponse.AnalysisModelBean();
                        model.eventObject = e.getKey();
                        model.checked = e.getValue();
                        item.list.add(model);
                    }
                    data.add(item);
                }
            }
            return ok(data);
        });
        r.on("updateEventObjectSwitch", call -> {
            DeviceStore.Device d = paid(store, call);
            String kind = call.body().getString("eventObject");
            if (!d.aiEvents.containsKey(kind)) {
                return error(INVALID_VALUE);
            }
            d.aiEvents.put(kind, call.body().getBooleanValue("checked"));
            return ok(null);
        });

        // ---- locations ----
        r.on("listLocation", call -> ok(store.locations(call.user().id)));
        r.on("addLocation", call -> {
            int userId = call.user().id;
            String name = locationName(store, userId, call.body().getString("locationName"), -1);
            return ok(store.addLocation(userId, name));
        });
        r.on("updateLocation", call -> {
            int userId = call.user().id;
            LocationBean location = store.location(userId, call.body().getIntValue("id"));
            if (location == null) {
                return error(INVALID_VALUE);
            }
            location.setLocationName(locationName(store, userId, call.body().getString("locationName"), location.getId()));
            for (DeviceStore.Device d : store.of(userId)) {
                if (d.bean.getLocationId() == location.getId()) {
                    d.bean.setLocationName(location.getLocationName());
                }
            }
            return ok(null);
        });
        r.on("deleteLocation", call -> {
            int userId = call.user().id;
            LocationBean location = store.location(userId, call.body().getIntValue("id"));
            if (location == null) {
                return error(INVALID_VALUE);
            }
            store.locations(userId).remove(location);
            JSONArray moved = new JSONArray();
            for (DeviceStore.Device d : store.of(userId)) {
                if (d.bean.getLocationId() == location.getId()) {
                    d.bean.setLocationId(0);
                    d.bean.setLocationName(null);
                    moved.add(d.beanFor(userId));
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", moved);
            return ok(data);
        });
        r.on("rebindLocation", call -> {
            DeviceStore.Device d = admin(store, call);
            LocationBean location = store.location(call.user().id, call.body().getIntValue("locationId"));
            if (location == null) {
                return error(INVALID_VALUE);
            }
            d.bean.setLocationId(location.getId());
            d.bean.setLocationName(location.getLocationName());
            return ok(null);
        });

        // ---- installation guides (GuideUtils): plain pages, "doorbell?power=1" (the battery doorbell's) is doorbell-power.html ----
        r.files("guide/", name -> {
            try {
                return Files.readAllBytes(new File(GUIDES, name.replace("?power=1", "-power") + ".html").toPath());
            } catch (IOException e) {
                return null;
            }
        });
    }

    /**
     * The seed file's "deviceSettings": [{"owner": e-mail or phone, "device": {DeviceBean fields},
     * "attributes": [{"name", "value", "options": [...]}], "newestFirmware": "x"}]. A paid plan
     * cannot be seeded.
     */
    @Override
    public void seed(JSONObject seed, CloudState state) {
        JSONArray devices = seed.getJSONArray("deviceSettings");
        if (devices == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            JSONObject entry = devices.getJSONObject(i);
            CloudState.Account owner = state.findAccount(entry.getString("owner"));
            if (owner == null) {
                throw new IllegalArgumentException("seed: no account " + entry.getString("owner"));
            }
            DeviceStore.Device d = state.deviceStore.add(owner, entry.getObject("device", DeviceBean.class));
            JSONArray attributes = entry.getJSONArray("attributes");
            for (int j = 0; attributes != null && j < attributes.size(); j++) {
                JSONObject a = attributes.getJSONObject(j);
                JSONArray options = a.getJSONArray("options");
                d.modifiable(a.getString("name"), a.get("value"), options == null ? new Object[0] : options.toArray());
            }
            d.newestFirmware = entry.getString("newestFirmware");
        }
    }

    private static CloudServer.Reply startOta(DeviceStore store, CloudServer.Call call, String target) {
        DeviceStore.Device d = admin(store, call);
        if (d.bean.isDeviceSleep()) {
            return error(Const.ResponseCode.DEVICE_SLEEP);
        }
        if (!d.bean.isDeviceOnLine()) {
            return error(Const.ResponseCode.DEVICE_OFFLINE);
        }
        if (target != null) {
            d.newestFirmware = target;
        }
        d.otaPollsLeft = store.otaStatusPolls;
        d.bean.setFirmwareStatus(d.bean.getFirmwareStatus() | 4);
        return ok(null);
    }

    /** The device's entry as the account sees it, with its location's name. */
    private static JSONObject entry(DeviceStore store, DeviceStore.Device d, int userId) {
        JSONObject bean = d.beanFor(userId);
        LocationBean location = store.location(d.adminId, d.bean.getLocationId());
        bean.put("locationName", location == null ? null : location.getLocationName());
        return bean;
    }

    /** The device of the body's serial number, if the signed-in account may see it. */
    static DeviceStore.Device device(DeviceStore store, CloudServer.Call call) {
        CloudState.Account user = call.user();
        DeviceStore.Device d = store.get(call.body().getString("serialNumber"));
        if (d == null) {
            d = store.get(call.body().getString("sn"));
        }
        if (d == null || !d.visibleTo(user.id)) {
            throw error(Const.ResponseCode.DEVICE_NO_ACCESS);
        }
        d.applyCamera();
        return d;
    }

    /** As device(), for calls only the owner may make. */
    static DeviceStore.Device admin(DeviceStore store, CloudServer.Call call) {
        DeviceStore.Device d = device(store, call);
        if (d.adminId != call.user().id) {
            throw error(Const.ResponseCode.DEVICE_NO_ACCESS);
        }
        return d;
    }

    /** As device(), for changes the camera itself must make: it must be online and awake. */
    private static DeviceStore.Device awake(DeviceStore store, CloudServer.Call call) {
        DeviceStore.Device d = device(store, call);
        if (!d.bean.isDeviceOnLine()) {
            throw error(Const.ResponseCode.DEVICE_OFFLINE);
        }
        if (d.bean.isDeviceSleep()) {
            throw error(Const.ResponseCode.DEVICE_SLEEP);
        }
        return d;
    }

    /** As device(), for what a paid plan (the device's own) covers. */
    private static DeviceStore.Device paid(DeviceStore store, CloudServer.Call call) {
        DeviceStore.Device d = device(store, call);
        if (!d.bean.isDeviceVip()) {
            throw error(Const.ResponseCode.DEVICE_AUTH_LIMITATION);
        }
        return d;
    }

    /** The offered value equal to value (as text), in the option's own type; null if not offered. */
    private static Object offered(DeviceAttributesResponse.Modifiable m, Object value) {
        if (m.disabledOptions != null && contains(m.disabledOptions, value)) {
            return null;
        }
        if (m.options == null || m.options.isEmpty()) {
            // a switch or a number without a list: the current value's kind decides
            if (m.value instanceof Boolean) {
                return "true".equals(String.valueOf(value)) ? Boolean.TRUE : "false".equals(String.valueOf(value)) ? Boolean.FALSE : null;
            }
            if (m.value instanceof Number) {
                try {
                    int number = Integer.parseInt(String.valueOf(value));
                    return number >= 0 && number <= 100 ? number : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return value;
        }
        for (Object option : m.options) {
            if (String.valueOf(option).equals(String.valueOf(value))) {
                return option;
            }
            // options that are objects (a doorbell tone: id and url) are chosen by their id
            if (option instanceof Map && ((Map<?, ?>) option).get("id") != null
                    && String.valueOf(((Map<?, ?>) option).get("id")).equals(idOf(value))) {
                return option;
            }
        }
        return null;
    }

    /** The id a client sends for an object option: the id itself, or the object's id. */
    private static String idOf(Object value) {
        if (value instanceof Map) {
            Object id = ((Map<?, ?>) value).get("id");
            return id == null ? null : String.valueOf(id);
        }
        return String.valueOf(value);
    }

    private static boolean contains(List<Object> list, Object value) {
        for (Object o : list) {
            if (String.valueOf(o).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    /** A location name to keep: not empty and not another location's. */
    private static String locationName(DeviceStore store, int userId, String name, int exceptId) {
        if (name == null || name.trim().isEmpty()) {
            throw error(INVALID_VALUE);
        }
        for (LocationBean l : store.locations(userId)) {
            if (l.getId() != exceptId && l.getLocationName().equals(name.trim())) {
                throw error(Const.ResponseCode.LOCATION_NAME_USED);
            }
        }
        return name.trim();
    }
}
