// Stand-in for the app's cloud (see CloudServer): the zones area's calls, on the devices of
// state.deviceStore. Activity zones per camera (list, add, change, delete; every zone of the
// user's cameras for the library's filter): a zone needs three or more readable corners, and
// adding or changing one needs a paid plan, as the other smart features do. Sleep plans per camera
// (one entry per day of a plan, grouped by period) and the plan switch. The SD-card format, run
// by the camera stand-in's card (camera.SdCard) and followed by its progress. Bird recognition:
// the birds a recording was matched with, a fuzzy search over the names the cloud knows, the
// users' corrections. The familiar-vehicle labels' names and notify settings (the labels are the
// library's, LibraryRoutes). The AI features the cloud enables for a phone model (MagicPix).
// The wiki (GET under wiki/<lang>/, where the setting addx.wiki points the app): the English
// pages of the birds the cloud knows, with a description made from their names and a picture.
package cloud;

import com.ai.addx.model.DeviceSleepPlanBean;
import com.ai.addx.model.MagicPixBean;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.request.NotifyLabelEntry;
import com.ai.addx.model.response.AiCapabilityResponse;
import com.ai.addx.model.response.BirdModel;
import com.ai.addx.model.response.BirdSearchedModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

public final class ZonesRoutes implements CloudServer.Routes {
    private static final Map<CloudState, ZonesRoutes> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());
    /** A value the call does not accept. */
    static final int INVALID_VALUE = Const.ResponseCode.REQUEST_NOT_HANDLED;
    /** querySDCardFormat: the format failed (the card was taken out); else data is its progress in percent. */
    static final int FORMAT_FAILED = -101;
    /** The names the bird search knows: [scientific (standard) name, common name]. */
    private static final String[][] BIRD_NAMES = {
            {"Cardinalis cardinalis", "Northern Cardinal"},
            {"Cyanocitta cristata", "Blue Jay"},
            {"Turdus migratorius", "American Robin"},
            {"Erithacus rubecula", "European Robin"},
            {"Passer domesticus", "House Sparrow"},
            {"Haemorhous mexicanus", "House Finch"},
            {"Parus major", "Great Tit"},
            {"Cyanistes caeruleus", "Eurasian Blue Tit"},
            {"Poecile atricapillus", "Black-capped Chickadee"},
            {"Zenaida macroura", "Mourning Dove"},
            {"Pica pica", "Eurasian Magpie"},
            {"Sturnus vulgaris", "Common Starling"},
    };

    /** The picture every bird's wiki page shows. */
    private static final File BIRD_PICTURE = new File(System.getProperty("user.dir"), "stubs/cloud/home/thumb.png");

    private CloudState state;
    private final Map<String, List<ZoneBean>> zones = new HashMap<>();
    private int nextZoneId = 1;
    private final Map<String, List<DeviceSleepPlanBean>> sleepPlans = new HashMap<>();
    private final Map<String, Boolean> sleepPlanSwitch = new HashMap<>();
    private int nextPeriod = 1;
    /** Format jobs by queue id: the camera's serial number. */
    private final Map<String, String> formats = new HashMap<>();
    private int nextQueueId = 1;
    /** The birds each recording (trace id) was matched with, best first: standard names. */
    private final Map<String, List<String>> similarBirds = new HashMap<>();
    /** Corrections the users sent, in order. */
    public final List<JSONObject> birdFeedback = Collections.synchronizedList(new ArrayList<>());
    /** Vehicle notifications per camera: "known"/"unknown" -> notified. */
    private final Map<String, Map<String, Boolean>> vehicleNotify = new HashMap<>();
    /** Phone models the MagicPix enhancer is enabled for; null enables it for every model. */
    public List<String> magicPixModels;

    /** The zones stand-in of the cloud with this state (for tests and the launcher). */
    public static ZonesRoutes of(CloudState state) {
        return BY_STATE.get(state);
    }

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        this.state = state;
        BY_STATE.put(state, this);
        DeviceStore store = state.deviceStore;

        // ---- activity zones ----
        r.on("getActivityZone", call -> {
            DeviceStore.Device d = SettingsRoutes.device(store, call);
            JSONObject data = new JSONObject();
            data.put("list", zonesOf(d.serialNumber));
            return ok(data);
        });
        r.on("addActivityZone", call -> {
            DeviceStore.Device d = paid(store, call);
            JSONObject b = call.body();
            if (!readable(b.getString("vertices")) || blank(b.getString("zoneName"))) {
                return error(INVALID_VALUE);
            }
            ZoneBean zone = addZone(d.serialNumber, b.getString("zoneName").trim(), b.getString("vertices"));
            zone.setNeedRecord(b.getIntValue("needRecord"));
            zone.setNeedPush(b.getIntValue("needPush"));
            return ok(zone);
        });
        r.on("updateActivityZone", call -> {
            DeviceStore.Device d = paid(store, call);
            JSONObject b = call.body();
            ZoneBean zone = zone(d.serialNumber, b.getIntValue("id"));
            if (zone == null || !readable(b.getString("vertices")) || blank(b.getString("zoneName"))) {
                return error(INVALID_VALUE);
            }
            zone.setZoneName(b.getString("zoneName").trim());
            zone.setVertices(b.getString("vertices"));
            zone.setNeedRecord(b.getIntValue("needRecord"));
            zone.setNeedPush(b.getIntValue("needPush"));
            zone.setNeedAlarm(b.getIntValue("needAlarm"));
            return ok(zone);
        });
        r.on("deleteActivityZone", call -> {
            DeviceStore.Device d = SettingsRoutes.device(store, call);
            ZoneBean zone = zone(d.serialNumber, call.body().getIntValue("id"));
            if (zone == null) {
                return error(INVALID_VALUE);
            }
            zonesOf(d.serialNumber).remove(zone);
            return ok(zone);
        });
        r.on("queryUserActivityZone", call -> {
            List<ZoneBean> list = new ArrayList<>();
            for (DeviceStore.Device d : store.of(call.user().id)) {
                list.addAll(zonesOf(d.serialNumber));
            }
            return ok(list);
        });

        // ---- sleep plans ----
        r.on("listSleepPlan", call -> ok(plansOf(SettingsRoutes.device(store, call).serialNumber)));
        r.on("createSleepPlan", call -> {
            DeviceStore.Device d = SettingsRoutes.admin(store, call);
            List<DeviceSleepPlanBean> days = planDays(call.body(), nextPeriod);
            if (days == null) {
                return error(INVALID_VALUE);
            }
            nextPeriod++;
            plansOf(d.serialNumber).addAll(days);
            return ok(null);
        });
        r.on("editSleepPlan", call -> {
            DeviceStore.Device d = SettingsRoutes.admin(store, call);
            int period = call.body().getIntValue("period");
            List<DeviceSleepPlanBean> days = planDays(call.body(), period);
            if (days == null || !removePlan(d.serialNumber, period)) {
                return error(INVALID_VALUE);
            }
            plansOf(d.serialNumber).addAll(days);
            return ok(null);
        });
        r.on("deleteSleepPlan", call -> {
            DeviceStore.Device d = SettingsRoutes.admin(store, call);
            return removePlan(d.serialNumber, call.body().getIntValue("period")) ? ok(null) : error(INVALID_VALUE);
        });
        r.on("sleepPlanSwitchSetting", call -> {
            DeviceStore.Device d = SettingsRoutes.admin(store, call);
            int enable = call.body().getIntValue("enable");
            if (enable != 0 && enable != 1) {
                return error(INVALID_VALUE);
            }
            sleepPlanSwitch.put(d.serialNumber, enable == 1);
            return ok(null);
        });
        r.on("getSleepPlanSwitchSetting", call ->
                ok(sleepPlanSwitch.getOrDefault(SettingsRoutes.device(store, call).serialNumber, false) ? "1" : "0"));

        // ---- SD card ----
        r.on("startSDCardFormat", call -> {
            DeviceStore.Device d = SettingsRoutes.admin(store, call);
            camera.Camera cam = cameraOf(d);
            if (d.bean.isDeviceSleep()) {
                return error(Const.ResponseCode.DEVICE_SLEEP);
            }
            if (cam == null || !cam.isOn()) {
                return error(Const.ResponseCode.DEVICE_OFFLINE);
            }
            if (!cam.sdCard().startFormat()) {
                return error(INVALID_VALUE);
            }
            String queueId = "format-" + nextQueueId++;
            formats.put(queueId, d.serialNumber);
            return ok(queueId);
        });
        r.on("querySDCardFormat", call -> {
            DeviceStore.Device d = SettingsRoutes.device(store, call);
            String sn = formats.get(call.body().getString("queueId"));
            camera.Camera cam = cameraOf(d);
            if (!d.serialNumber.equals(sn) || cam == null) {
                return error(INVALID_VALUE);
            }
            int progress = cam.sdCard().formatProgress();
            if (progress < 0) {
                formats.remove(call.body().getString("queueId"));
                return error(FORMAT_FAILED);
            }
            if (progress == 100) {
                formats.remove(call.body().getString("queueId"));
            }
            return ok(String.valueOf(progress));
        });

        // ---- bird recognition ----
        r.on("querySimilarBird", call -> {
            call.user();
            List<String> names = similarBirds.get(call.body().getString("traceId"));
            if (names == null) {
                return error(INVALID_VALUE);
            }
            List<BirdModel> birds = new ArrayList<>();
            for (String std : names) {
                String[] known = bird(std);
                BirdModel bird = new BirdModel();
                bird.birdStdName = std;
                bird.birdName = known == null ? std : known[1];
                bird.matchName = bird.birdName;
                bird.enName = bird.birdName;
                birds.add(bird);
            }
            return ok(birds);
        });
        r.on("querySearchBird", call -> {
            call.user();
            String input = call.body().getString("inputName");
            int limit = call.body().getIntValue("limitNumber");
            if (blank(input) || limit <= 0) {
                return error(INVALID_VALUE);
            }
            return ok(searchBirds(input.trim(), limit));
        });
        r.on("uploadBirdFeedback", call -> {
            call.user();
            JSONObject b = call.body();
            if (!similarBirds.containsKey(b.getString("traceId")) || blank(b.getString("inputName"))) {
                return error(INVALID_VALUE);
            }
            JSONObject feedback = new JSONObject();
            for (String key : new String[]{"traceId", "inputName", "selectStdName", "possibleStdName"}) {
                feedback.put(key, b.getString(key));
            }
            birdFeedback.add(feedback);
            return ok(null);
        });

        r.files("wiki/", this::wiki);

        // ---- familiar vehicles (names and notify settings of the library's labels) ----
        r.on("updateCarMarkName", call -> {
            int userId = call.user().id;
            String name = call.body().getString("labelName");
            for (LibraryRoutes.CarMark mark : LibraryRoutes.of(state).carMarks()) {
                if (mark.userId == userId && mark.labelId.equals(call.body().getString("labelId")) && !blank(name)) {
                    mark.labelName = name.trim();
                    return ok(null);
                }
            }
            return error(INVALID_VALUE);
        });
        r.on("queryNotifySetting", call -> {
            Map<String, Boolean> notify = notifyOf(SettingsRoutes.device(store, call).serialNumber);
            List<NotifyLabelEntry> list = new ArrayList<>();
            for (Map.Entry<String, Boolean> e : notify.entrySet()) {
                NotifyLabelEntry entry = new NotifyLabelEntry();
                entry.mark = e.getKey();
                entry.checked = e.getValue();
                list.add(entry);
            }
            return ok(list);
        });
        r.on("updateNotifySetting", call -> {
            DeviceStore.Device d = paid(store, call);
            Map<String, Boolean> notify = notifyOf(d.serialNumber);
            JSONArray options = call.body().getJSONArray("options");
            if (options == null || options.isEmpty()) {
                return error(INVALID_VALUE);
            }
            for (int i = 0; i < options.size(); i++) {
                JSONObject option = options.getJSONObject(i);
                if (!"vehicle".equals(option.getString("eventObject")) || !notify.containsKey(option.getString("mark"))) {
                    return error(INVALID_VALUE);
                }
            }
            for (int i = 0; i < options.size(); i++) {
                notify.put(options.getJSONObject(i).getString("mark"), options.getJSONObject(i).getBooleanValue("checked"));
            }
            return ok(null);
        });

        // ---- AI capability of the phone ----
        r.on("queryAiCapability", call -> {
            call.user();
            String model = call.body().getString("deviceCode");
            AiCapabilityResponse.DataBean data = new AiCapabilityResponse.DataBean();
            if (magicPixModels == null || magicPixModels.contains(model)) {
                data.magicPix = new MagicPixBean();
            }
            return ok(data);
        });
    }

    /**
     * Seed: {"zones": [{"serialNumber", "zoneName", "vertices"}], "birds": [{"traceId",
     * "names": [standard names]}]}.
     */
    @Override
    public void seed(JSONObject seed, CloudState state) {
        JSONArray zoneList = seed.getJSONArray("zones");
        for (int i = 0; zoneList != null && i < zoneList.size(); i++) {
            JSONObject z = zoneList.getJSONObject(i);
            addZone(z.getString("serialNumber"), z.getString("zoneName"), z.getString("vertices"));
        }
        JSONArray birds = seed.getJSONArray("birds");
        for (int i = 0; birds != null && i < birds.size(); i++) {
            JSONObject b = birds.getJSONObject(i);
            setSimilarBirds(b.getString("traceId"), b.getJSONArray("names").toJavaList(String.class));
        }
    }

    // ---- for tests and the seed ----

    /** An activity zone of the camera: vertices "x,y,..." as fractions of the picture. */
    public synchronized ZoneBean addZone(String serialNumber, String name, String vertices) {
        ZoneBean zone = new ZoneBean();
        zone.setId(nextZoneId++);
        zone.setSerialNumber(serialNumber);
        zone.setZoneName(name);
        zone.setVertices(vertices);
        zonesOf(serialNumber).add(zone);
        return zone;
    }

    public synchronized List<ZoneBean> zones(String serialNumber) {
        return new ArrayList<>(zonesOf(serialNumber));
    }

    /** The camera's sleep plans, one entry per day. */
    public synchronized List<DeviceSleepPlanBean> sleepPlans(String serialNumber) {
        return new ArrayList<>(plansOf(serialNumber));
    }

    public synchronized boolean sleepPlanSwitch(String serialNumber) {
        return sleepPlanSwitch.getOrDefault(serialNumber, false);
    }

    /** The birds a recording was matched with (standard names, best first). */
    public synchronized void setSimilarBirds(String traceId, List<String> standardNames) {
        similarBirds.put(traceId, new ArrayList<>(standardNames));
    }

    public synchronized Map<String, Boolean> vehicleNotify(String serialNumber) {
        return new LinkedHashMap<>(notifyOf(serialNumber));
    }

    // ---- rules ----

    private List<ZoneBean> zonesOf(String serialNumber) {
        return zones.computeIfAbsent(serialNumber, k -> new ArrayList<>());
    }

    private ZoneBean zone(String serialNumber, int id) {
        for (ZoneBean z : zonesOf(serialNumber)) {
            if (z.getId() == id) {
                return z;
            }
        }
        return null;
    }

    /** Three or more corners, each a pair of numbers. */
    private static boolean readable(String vertices) {
        if (vertices == null) {
            return false;
        }
        String[] values = vertices.split(",");
        if (values.length < 6 || values.length % 2 != 0) {
            return false;
        }
        try {
            for (String v : values) {
                Float.parseFloat(v.trim());
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private List<DeviceSleepPlanBean> plansOf(String serialNumber) {
        return sleepPlans.computeIfAbsent(serialNumber, k -> new ArrayList<>());
    }

    private boolean removePlan(String serialNumber, int period) {
        return plansOf(serialNumber).removeIf(p -> p.period != null && p.period == period);
    }

    /**
     * The days of a plan from a create/edit body: days 0..6 (not repeated), start and end within
     * the day (the end may be the next day's, up to 24:00 later), and not the same time; null if
     * any of it is wrong.
     */
    private static List<DeviceSleepPlanBean> planDays(JSONObject b, int period) {
        JSONArray planDay = b.getJSONArray("planDay");
        Integer startHour = b.getInteger("startHour");
        Integer startMinute = b.getInteger("startMinute");
        Integer endHour = b.getInteger("endHour");
        Integer endMinute = b.getInteger("endMinute");
        if (planDay == null || planDay.isEmpty() || startHour == null || startMinute == null || endHour == null || endMinute == null
                || startHour < 0 || startHour > 23 || endHour < 0 || endHour > 47 || startMinute < 0 || startMinute > 59
                || endMinute < 0 || endMinute > 59) {
            return null;
        }
        int start = startHour * 60 + startMinute;
        int end = endHour * 60 + endMinute;
        if (start == end || end - start >= 24 * 60 || end < start && end >= 24 * 60) {
            return null;
        }
        List<DeviceSleepPlanBean> days = new ArrayList<>();
        for (int i = 0; i < planDay.size(); i++) {
            int day = planDay.getIntValue(i);
            if (day < 0 || day > 6) {
                return null;
            }
            for (DeviceSleepPlanBean other : days) {
                if (other.planDay == day) {
                    return null;
                }
            }
            DeviceSleepPlanBean bean = new DeviceSleepPlanBean();
            bean.period = period;
            bean.planDay = day;
            bean.startHour = startHour;
            bean.startMinute = startMinute;
            bean.endHour = endHour;
            bean.endMinute = endMinute;
            days.add(bean);
        }
        return days;
    }

    /**
     * The wiki: "<lang>/w/api.php?...&prop=extracts|pageimages&titles=<name>" answers the page of a
     * bird known by its common or standard name (English pages only; others are missing) with its
     * description or its picture, "<lang>/thumb/<name>.png" that picture.
     */
    private byte[] wiki(String name) {
        try {
            if (name.matches("[a-z]+/thumb/[^/?]+\\.png")) {
                return Files.readAllBytes(BIRD_PICTURE.toPath());
            }
            String lang = name.substring(0, Math.max(0, name.indexOf('/')));
            if (!name.startsWith(lang + "/w/api.php?")) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (String pair : name.substring(name.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8.name()));
            }
            String title = params.get("titles");
            String[] known = null;
            for (String[] b : BIRD_NAMES) {
                if ("en".equals(lang) && (b[0].equalsIgnoreCase(title) || b[1].equalsIgnoreCase(title))) {
                    known = b;
                }
            }
            JSONObject page = new JSONObject();
            page.put("title", title);
            if (known == null) {
                page.put("missing", "");
            } else if ("extracts".equals(params.get("prop"))) {
                page.put("extract", "The " + known[1] + " (" + known[0] + ") is a bird.");
            } else if ("pageimages".equals(params.get("prop"))) {
                JSONObject thumbnail = new JSONObject();
                thumbnail.put("source", state.baseUrl + "/wiki/" + lang + "/thumb/" + known[0].replace(' ', '_') + ".png");
                page.put("thumbnail", thumbnail);
            }
            JSONObject pages = new JSONObject();
            pages.put(known == null ? "-1" : String.valueOf(known[0].hashCode() & 0xffff), page);
            JSONObject query = new JSONObject();
            query.put("pages", pages);
            JSONObject answer = new JSONObject();
            answer.put("query", query);
            return answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static String[] bird(String standardName) {
        for (String[] b : BIRD_NAMES) {
            if (b[0].equalsIgnoreCase(standardName)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Names matching the input: those containing it first (a name starting with it before the
     * others), then those with a word within a small spelling distance of it (about one typo per
     * four letters), closest first; at most limit of them.
     */
    static List<BirdSearchedModel> searchBirds(String input, int limit) {
        String in = input.toLowerCase(Locale.ROOT);
        int allowed = Math.max(1, in.length() / 4);
        List<Object[]> hits = new ArrayList<>();
        for (String[] b : BIRD_NAMES) {
            String name = b[1].toLowerCase(Locale.ROOT);
            int score;
            if (name.startsWith(in)) {
                score = 0;
            } else if (name.contains(in) || b[0].toLowerCase(Locale.ROOT).contains(in)) {
                score = 1;
            } else {
                int best = Integer.MAX_VALUE;
                for (String word : name.split("[ -]")) {
                    best = Math.min(best, distance(word, in));
                }
                if (best > allowed) {
                    continue;
                }
                score = 1 + best;
            }
            hits.add(new Object[]{score, b});
        }
        hits.sort(Comparator.comparingInt((Object[] h) -> (Integer) h[0]).thenComparing(h -> ((String[]) h[1])[1]));
        List<BirdSearchedModel> models = new ArrayList<>();
        for (Object[] h : hits.subList(0, Math.min(limit, hits.size()))) {
            String[] b = (String[]) h[1];
            BirdSearchedModel model = new BirdSearchedModel();
            model.stdName = b[0];
            model.matchName = b[1];
            models.add(model);
        }
        return models;
    }

    /** Edit distance (insertions, deletions, changes) between two words. */
    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1];
        int[] cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int change = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                cur[j] = Math.min(change, Math.min(prev[j] + 1, cur[j - 1] + 1));
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    private Map<String, Boolean> notifyOf(String serialNumber) {
        return vehicleNotify.computeIfAbsent(serialNumber, k -> {
            Map<String, Boolean> m = new LinkedHashMap<>();
            m.put(NotifyLabelEntry.KNOWN, true);
            m.put(NotifyLabelEntry.UNKNOWN, true);
            return m;
        });
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static camera.Camera cameraOf(DeviceStore.Device d) {
        camera.Cameras cameras = camera.Cameras.running();
        return cameras == null ? null : cameras.find(d.serialNumber);
    }

    /** As device(), for what a paid plan (the device's own) covers. */
    private static DeviceStore.Device paid(DeviceStore store, CloudServer.Call call) {
        DeviceStore.Device d = SettingsRoutes.device(store, call);
        if (!d.bean.isDeviceVip()) {
            throw error(Const.ResponseCode.DEVICE_AUTH_LIMITATION);
        }
        return d;
    }
}
