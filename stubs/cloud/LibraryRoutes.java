// Stand-in for the app's cloud (see CloudServer): the library area's calls. Recordings of the
// user's cameras (CloudState's devices: the user is the device's admin or its user) kept in memory with their marks, read state
// and video feedback; queries by day, camera, activity zone, detection, unread and marked, as
// one row per recording or per event (the recordings of one motion event); the days that have
// recordings; deletion (only of the cameras the user owns); the siren; the familiar-vehicle
// labels. The recordings' video and picture files are served by GET under library/files/ from
// stubs/cloud/library (a 2 s 64x36 MP4 and a JPEG). The camera list (listDevice)
// and keepAlive are the settings area's (SettingsRoutes).
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.RecordBean;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.request.CarMarkLabel;
import com.ai.addx.model.request.DeleteRecordResponse;
import com.ai.addx.model.response.FilterResponse;
import com.ai.addx.model.response.LibraryFeedbackResponse;
import com.ai.addx.model.response.LibraryStatusResponse;
import com.ai.addx.model.response.QuestionFeedBackBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

public final class LibraryRoutes implements CloudServer.Routes {
    private static final Map<CloudState, LibraryRoutes> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());
    private static final File FILES = new File(System.getProperty("user.dir"), "stubs/cloud/library");
    /** Answers of the video feedback form: the playback ones, then the detection ones (codes over 100). */
    private static final String[][] PLAY_OPTIONS = {{"1", "The video does not play"}, {"2", "The video is blurry"}, {"3", "The video ends too early"}};
    private static final String[][] AI_OPTIONS = {{"101", "It was not a person"}, {"102", "It was not a vehicle"}, {"103", "It was not a pet"}, {"104", "It was not a package"}};

    private final List<Recording> recordings = new ArrayList<>();
    private final List<CarMark> carMarks = new ArrayList<>();
    /** Feedback by user and recording: "userId:libraryId". */
    private final Map<String, JSONObject> feedback = new HashMap<>();
    private CloudState state;
    private int nextId = 1;

    /** The library stand-in of the cloud with this state (for tests and the launcher). */
    public static LibraryRoutes of(CloudState state) {
        return BY_STATE.get(state);
    }

    /** One recording: a camera's clip with its time (seconds), length, detections and flags. */
    public static final class Recording {
        public int id;
        public String serialNumber;
        public long timestamp;
        public int period;
        /** Detections, e.g. "person,vehicle_enter". */
        public String tags = "";
        /** The motion event the clip belongs to; clips without one are events of their own. */
        public String videoEvent;
        public final List<Integer> zoneIds = new ArrayList<>();
        public int marked;
        /** 1 until someone watched it. */
        public int missing = 1;
    }

    /** A vehicle the cameras keep seeing; pushed once the user was asked about it. */
    public static final class CarMark {
        public String labelId;
        public String labelName;
        public int userId;
        public boolean marked;
        public boolean pushed;
        /** The pictures the cameras took of it (URLs); the first is its cover. */
        public final List<String> images = new ArrayList<>();
    }

    public synchronized Recording addRecording(String serialNumber, long timestamp, int period, String tags, String videoEvent) {
        Recording r = new Recording();
        r.id = nextId++;
        r.serialNumber = serialNumber;
        r.timestamp = timestamp;
        r.period = period;
        r.tags = tags == null ? "" : tags;
        r.videoEvent = videoEvent;
        recordings.add(r);
        return r;
    }

    public synchronized Recording recording(int id) {
        for (Recording r : recordings) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** An activity zone of the camera (kept by the zones area, ZonesRoutes). */
    public ZoneBean addZone(String serialNumber, String name, String vertices) {
        return ZonesRoutes.of(state).addZone(serialNumber, name, vertices);
    }

    public synchronized CarMark addCarMark(CloudState.Account user, String name) {
        CarMark mark = new CarMark();
        mark.labelId = "car" + nextId++;
        mark.labelName = name;
        mark.userId = user.id;
        carMarks.add(mark);
        return mark;
    }

    public synchronized List<CarMark> carMarks() {
        return new ArrayList<>(carMarks);
    }

    /** The feedback the user gave on the recording, or null. */
    public synchronized JSONObject feedback(int userId, int libraryId) {
        return feedback.get(userId + ":" + libraryId);
    }

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        this.state = state;
        BY_STATE.put(state, this);
        r.files("library/files/", this::file);

        r.on("getRecordByFilter", call -> {
            CloudState.Account user = call.user();
            List<Recording> found = query(user.id, call.body());
            FilterResponse.DataBean data = new FilterResponse.DataBean();
            data.total = found.size();
            data.libraryCount = found.size();
            data.eventCount = events(found).size();
            data.list = new ArrayList<>();
            for (Recording rec : page(found, call.body())) {
                data.list.add(bean(rec, user.id));
            }
            return ok(data);
        });
        r.on("getEventRecordByFilter", call -> {
            CloudState.Account user = call.user();
            List<Recording> found = query(user.id, call.body());
            List<List<Recording>> events = new ArrayList<>(events(found).values());
            FilterResponse.DataBean data = new FilterResponse.DataBean();
            data.total = events.size();
            data.eventCount = events.size();
            data.libraryCount = found.size();
            data.list = new ArrayList<>();
            for (List<Recording> event : page(events, call.body())) {
                data.list.add(eventBean(event, user.id));
            }
            return ok(data);
        });
        r.on("getLibraryStatus", call -> {
            CloudState.Account user = call.user();
            TreeMap<Long, Boolean> days = new TreeMap<>(Collections.reverseOrder());
            for (Recording rec : query(user.id, call.body())) {
                days.put(dayStart(rec.timestamp), true);
            }
            LibraryStatusResponse.DataBean data = new LibraryStatusResponse.DataBean();
            data.list = new ArrayList<>();
            for (long day : days.keySet()) {
                LibraryStatusResponse.DataBean.ListBean item = new LibraryStatusResponse.DataBean.ListBean();
                item.dateTimestamp = day;
                data.list.add(item);
            }
            return ok(data);
        });
        r.on("getLibraryByLibraryId", call -> record(call.user(), call.body().getIntValue("libraryId")));
        r.on("deleteRecord", call -> {
            CloudState.Account user = call.user();
            DeleteRecordResponse.DataBean data = new DeleteRecordResponse.DataBean();
            data.removed = new ArrayList<>();
            data.failed = new ArrayList<>();
            JSONArray ids = call.body().getJSONArray("libraryList");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                int id = ids.getIntValue(i);
                Recording rec = visible(user.id, id);
                if (rec != null && state.deviceRecord(rec.serialNumber).bean.getAdminId() == user.id) {
                    recordings.remove(rec);
                    data.removed.add(id);
                } else {
                    data.failed.add(id);
                }
            }
            return ok(data);
        });
        r.on("setMarkStatue", call -> {
            CloudState.Account user = call.user();
            int marked = call.body().getIntValue("marked");
            for (int id : ids(call.body())) {
                Recording rec = visible(user.id, id);
                if (rec == null) {
                    return error(Const.ResponseCode.DEVICE_NO_ACCESS);
                }
                rec.marked = marked;
            }
            return ok(null);
        });
        r.on("setReadStatue", call -> {
            Recording rec = visible(call.user().id, call.body().getIntValue("libraryId"));
            if (rec == null) {
                return error(Const.ResponseCode.DEVICE_NO_ACCESS);
            }
            rec.missing = call.body().getIntValue("missing");
            return ok(null);
        });
        r.on("getLibraryFeedback", call -> {
            CloudState.Account user = call.user();
            int libraryId = call.body().getIntValue("libraryId");
            if (visible(user.id, libraryId) == null) {
                return error(Const.ResponseCode.DEVICE_NO_ACCESS);
            }
            JSONObject given = feedback(user.id, libraryId);
            List<Integer> codes = given == null ? Collections.emptyList() : given.getJSONArray("codes").toJavaList(Integer.class);
            QuestionFeedBackBean form = new QuestionFeedBackBean();
            form.first = given == null;
            form.remark = given == null ? null : given.getString("remark");
            form.aiRecognitionTitle = "Wrong detection";
            form.playOptions = options(PLAY_OPTIONS, codes);
            form.options = options(AI_OPTIONS, codes);
            return ok(form);
        });
        r.on("uploadFeedbackInfo", call -> {
            CloudState.Account user = call.user();
            int libraryId = call.body().getIntValue("libraryId");
            if (visible(user.id, libraryId) == null) {
                return error(Const.ResponseCode.DEVICE_NO_ACCESS);
            }
            JSONObject given = new JSONObject();
            given.put("codes", call.body().getJSONArray("codes") == null ? new JSONArray() : call.body().getJSONArray("codes"));
            given.put("remark", call.body().getString("remark"));
            feedback.put(user.id + ":" + libraryId, given);
            return ok(null);
        });
        r.on("queryNotPushedCarMark", call -> {
            List<CarMarkLabel> labels = new ArrayList<>();
            for (CarMark mark : carMarks) {
                if (mark.userId == call.user().id && !mark.pushed) {
                    labels.add(label(mark));
                }
            }
            return ok(labels);
        });
        r.on("queryCarMarks", call -> {
            List<CarMarkLabel> labels = new ArrayList<>();
            for (CarMark mark : carMarks) {
                if (mark.userId == call.user().id) {
                    labels.add(label(mark));
                }
            }
            return ok(labels);
        });
        r.on("updatePushedCarMark", call -> {
            for (CarMark mark : userMarks(call.user().id, call.body().getJSONArray("labelIds"))) {
                mark.pushed = true;
            }
            return ok(null);
        });
        r.on("updateCarMarks", call -> {
            int userId = call.user().id;
            for (CarMark mark : userMarks(userId, call.body().getJSONArray("markLabelIds"))) {
                mark.marked = true;
                mark.pushed = true;
            }
            for (CarMark mark : userMarks(userId, call.body().getJSONArray("unmarkLabelIds"))) {
                mark.marked = false;
            }
            carMarks.removeAll(userMarks(userId, call.body().getJSONArray("deleteLabelIds")));
            JSONArray merges = call.body().getJSONArray("merges");
            for (int i = 0; merges != null && i < merges.size(); i++) {
                JSONObject merge = merges.getJSONObject(i);
                List<CarMark> from = userMarks(userId, new JSONArray(Collections.singletonList(merge.getString("labelId"))));
                List<CarMark> to = userMarks(userId, new JSONArray(Collections.singletonList(merge.getString("toLabelId"))));
                if (from.isEmpty() || to.isEmpty() || from.get(0) == to.get(0)) {
                    return error(Const.ResponseCode.REQUEST_NOT_HANDLED);
                }
                // the merged label's pictures (and its mark) go to the one it is merged into
                to.get(0).images.addAll(from.get(0).images);
                to.get(0).marked |= from.get(0).marked;
                carMarks.remove(from.get(0));
            }
            return ok(null);
        });
    }

    /**
     * Seed: {"recordings": [{"serialNumber",
     * "timestamp", "period", "tags", "videoEvent", "zoneIds": [..]}]}; the cameras come from the
     * seed's "devices" (the live area's part).
     */
    @Override
    public void seed(JSONObject seed, CloudState state) {
        JSONArray recs = seed.getJSONArray("recordings");
        for (int i = 0; recs != null && i < recs.size(); i++) {
            JSONObject rec = recs.getJSONObject(i);
            Recording added = addRecording(rec.getString("serialNumber"), rec.getLongValue("timestamp"), rec.getIntValue("period"),
                    rec.getString("tags"), rec.getString("videoEvent"));
            JSONArray ids = rec.getJSONArray("zoneIds");
            for (int z = 0; ids != null && z < ids.size(); z++) {
                added.zoneIds.add(ids.getIntValue(z));
            }
        }
    }

    private byte[] file(String name) {
        int dot = name.lastIndexOf('.');
        Recording rec;
        try {
            rec = dot < 0 ? null : recording(Integer.parseInt(name.substring(0, dot)));
        } catch (NumberFormatException e) {
            rec = null;
        }
        if (rec == null) {
            return null;
        }
        String stored = name.endsWith(".mp4") ? "clip.mp4" : name.endsWith(".jpg") ? "cover.jpg" : null;
        try {
            return stored == null ? null : Files.readAllBytes(new File(FILES, stored).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** One recording with its event descriptions, if the user may see it (also PushRoutes' look-up by trace). */
    CloudServer.Reply record(CloudState.Account user, int libraryId) {
        Recording rec = visible(user.id, libraryId);
        if (rec == null) {
            return error(Const.ResponseCode.DEVICE_NO_ACCESS);
        }
        RecordBean bean = bean(rec, user.id);
        List<String> infos = new ArrayList<>();
        for (String tag : tags(rec)) {
            infos.add(eventInfo(tag));
        }
        bean.setEventInfoList(infos);
        return ok(bean);
    }

    private Recording visible(int userId, int id) {
        Recording rec = recording(id);
        return rec != null && visible(userId, rec.serialNumber) != null ? rec : null;
    }

    /** The camera if the user is its admin or its user (as the live area's calls check). */
    private CloudState.DeviceRecord visible(int userId, String serialNumber) {
        CloudState.DeviceRecord d = state.deviceRecord(serialNumber);
        return d != null && (d.bean.getAdminId() == userId || d.bean.getUserId() == userId) ? d : null;
    }

    private List<CloudState.DeviceRecord> visibleTo(int userId) {
        List<CloudState.DeviceRecord> list = new ArrayList<>();
        for (CloudState.DeviceRecord d : state.deviceRecords()) {
            if (visible(userId, d.bean.getSerialNumber()) != null) {
                list.add(d);
            }
        }
        return list;
    }

    /** The user's recordings that match the query's filters, newest first. */
    private List<Recording> query(int userId, JSONObject f) {
        long start = f.getLongValue("startTimestamp");
        long end = f.getLongValue("endTimestamp");
        JSONObject zonesBySn = f.getJSONObject("serialNumberToActivityZone");
        JSONArray serialNumbers = f.getJSONArray("serialNumber");
        JSONArray tags = f.getJSONArray("tags");
        String videoEvent = f.getString("videoEvent");
        List<Recording> found = new ArrayList<>();
        for (Recording rec : recordings) {
            if (visible(userId, rec.serialNumber) == null
                    || rec.timestamp < start || (end > 0 && rec.timestamp >= end)
                    || (serialNumbers != null && !serialNumbers.isEmpty() && !serialNumbers.contains(rec.serialNumber))
                    || (f.getIntValue("missing") == 1 && rec.missing != 1)
                    || (f.getIntValue("marked") == 1 && rec.marked != 1)
                    || (videoEvent != null && !videoEvent.equals(event(rec)))) {
                continue;
            }
            if (zonesBySn != null && !zonesBySn.isEmpty()) {
                JSONArray zones = zonesBySn.getJSONArray(rec.serialNumber);
                if (zones == null) {
                    continue;
                }
                boolean inZone = zones.isEmpty();
                for (int z : rec.zoneIds) {
                    inZone |= zones.contains(z);
                }
                if (!inZone) {
                    continue;
                }
            }
            if (tags != null && !tags.isEmpty()) {
                boolean tagged = false;
                for (String tag : tags(rec)) {
                    tagged |= tags.contains(tag);
                }
                if (!tagged) {
                    continue;
                }
            }
            found.add(rec);
        }
        found.sort(Comparator.comparingLong((Recording rec) -> rec.timestamp).thenComparingInt(rec -> rec.id).reversed());
        return found;
    }

    /** The part [from, to) of the list; all of it when the query names no page. */
    private static <T> List<T> page(List<T> all, JSONObject f) {
        Integer from = f.getInteger("from");
        Integer to = f.getInteger("to");
        if (from == null || to == null) {
            return all;
        }
        int a = Math.max(0, Math.min(from, all.size()));
        return all.subList(a, Math.max(a, Math.min(to, all.size())));
    }

    private static String event(Recording rec) {
        return rec.videoEvent != null ? rec.videoEvent : "library-" + rec.id;
    }

    /** The recordings grouped by event, in the order of their newest recording. */
    private static Map<String, List<Recording>> events(List<Recording> newestFirst) {
        Map<String, List<Recording>> events = new LinkedHashMap<>();
        for (Recording rec : newestFirst) {
            events.computeIfAbsent(event(rec), k -> new ArrayList<>()).add(rec);
        }
        return events;
    }

    private static List<String> tags(Recording rec) {
        List<String> list = new ArrayList<>();
        for (String tag : rec.tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                list.add(tag.trim());
            }
        }
        return list;
    }

    private static String eventInfo(String tag) {
        return tag.replace('_', ' ') + " detected";
    }

    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private RecordBean bean(Recording rec, int userId) {
        DeviceBean d = state.deviceRecord(rec.serialNumber).bean;
        RecordBean bean = new RecordBean();
        bean.setId(rec.id);
        bean.setSerialNumber(rec.serialNumber);
        bean.setDeviceName(d.getDeviceName());
        bean.setAdminId(d.getAdminId());
        CloudState.Account admin = state.findById(d.getAdminId());
        bean.setAdminName(admin == null ? null : admin.name);
        bean.setUserId(userId);
        bean.setTimestamp((int) rec.timestamp);
        bean.setStartTime((int) rec.timestamp);
        bean.setEndTime((int) rec.timestamp + rec.period);
        bean.setPeriod(rec.period);
        bean.setTags(rec.tags);
        bean.setVideoEvent(event(rec));
        bean.setMarked(rec.marked);
        bean.setMissing(rec.missing);
        bean.setImageUrl(state.baseUrl + "/library/files/" + rec.id + ".jpg");
        bean.setVideoUrl(state.baseUrl + "/library/files/" + rec.id + ".mp4");
        bean.setFileSize((int) new File(FILES, "clip.mp4").length());
        bean.setType(0);
        for (ZoneBean zone : ZonesRoutes.of(state).zones(rec.serialNumber)) {
            if (rec.zoneIds.contains(zone.getId())) {
                bean.setActivityZoneName(zone.getZoneName());
            }
        }
        return bean;
    }

    /** An event row: its newest recording, the span and count of its recordings, tag counts as JSON. */
    private RecordBean eventBean(List<Recording> newestFirst, int userId) {
        RecordBean bean = bean(newestFirst.get(0), userId);
        StringBuilder ids = new StringBuilder();
        Map<String, Integer> tagCounts = new LinkedHashMap<>();
        long start = Long.MAX_VALUE;
        long end = 0;
        boolean marked = false;
        boolean missing = false;
        for (Recording rec : newestFirst) {
            ids.append(ids.length() == 0 ? "" : ",").append(rec.id);
            for (String tag : tags(rec)) {
                tagCounts.merge(tag, 1, Integer::sum);
            }
            start = Math.min(start, rec.timestamp);
            end = Math.max(end, rec.timestamp + rec.period);
            marked |= rec.marked == 1;
            missing |= rec.missing == 1;
        }
        bean.setLibraryIds(ids.toString());
        bean.setLibraryCount(newestFirst.size());
        bean.setStartTime((int) start);
        bean.setEndTime((int) end);
        bean.setPeriod(end - start);
        bean.setTags(JSON.toJSONString(tagCounts));
        bean.setMarked(marked ? 1 : 0);
        bean.setMissing(missing ? 1 : 0);
        return bean;
    }

    private static List<LibraryFeedbackResponse.ItemBean> options(String[][] options, List<Integer> checked) {
        List<LibraryFeedbackResponse.ItemBean> list = new ArrayList<>();
        for (String[] o : options) {
            LibraryFeedbackResponse.ItemBean item = new LibraryFeedbackResponse.ItemBean();
            item.code = Integer.parseInt(o[0]);
            item.title = o[1];
            item.checked = checked.contains(item.code);
            list.add(item);
        }
        return list;
    }

    /** The recordings a mark request names: libraryIds "1,2", else libraryId. */
    private static Set<Integer> ids(JSONObject body) {
        Set<Integer> ids = new LinkedHashSet<>();
        String many = body.getString("libraryIds");
        if (many != null && !many.trim().isEmpty()) {
            for (String id : many.split(",")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        } else {
            ids.add(body.getIntValue("libraryId"));
        }
        return ids;
    }

    private CarMarkLabel label(CarMark mark) {
        CarMarkLabel label = new CarMarkLabel();
        label.labelId = mark.labelId;
        label.labelName = mark.labelName;
        label.marked = mark.marked;
        label.coverImageUrl = mark.images.isEmpty() ? null : mark.images.get(0);
        label.images = new ArrayList<>(mark.images);
        return label;
    }

    private List<CarMark> userMarks(int userId, JSONArray ids) {
        List<CarMark> list = new ArrayList<>();
        for (CarMark mark : carMarks) {
            if (mark.userId == userId && ids != null && ids.contains(mark.labelId)) {
                list.add(mark);
            }
        }
        return list;
    }
}
