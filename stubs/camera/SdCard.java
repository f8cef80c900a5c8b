// Part of the camera stand-in: the camera's SD card, its recordings as [start, end] times in
// seconds, its size and use, whether it needs formatting, and a format that takes FORMAT_MS and
// empties it. It answers the SD-card data-channel commands: the recordings of a time range and the
// days that have recordings (in the phone's time zone); PlaybackCamera plays them.
package camera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class SdCard {
    /** returnValue when there is no card. */
    public static final int NO_CARD = 1;

    /** How long a format takes. */
    public static final long FORMAT_MS = 1500;
    /** Card status as the cloud reports it (DeviceBean.SDCardData.formatStatus). */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_NO_CARD = 1;
    public static final int STATUS_NEEDS_FORMAT = 13;
    /** Megabytes a second of recording takes. */
    private static final double MB_PER_SECOND = 0.1;

    private final List<long[]> recordings = new ArrayList<>();
    private boolean inserted = true;
    private boolean needsFormat;
    private int totalMb = 30 * 1024;
    private long formatStartedAt;

    public synchronized void setInserted(boolean inserted) {
        this.inserted = inserted;
    }

    public synchronized boolean inserted() {
        return inserted;
    }

    /** A recording from start to end, in seconds since the epoch. */
    public synchronized void addRecording(long start, long end) {
        recordings.add(new long[]{start, end});
        recordings.sort((a, b) -> Long.compare(a[0], b[0]));
    }

    public synchronized List<long[]> recordings() {
        return new ArrayList<>(recordings);
    }

    /** A card with a file system the camera cannot use (until it is formatted). */
    public synchronized void setNeedsFormat(boolean needsFormat) {
        this.needsFormat = needsFormat;
    }

    public synchronized void setTotalMb(int totalMb) {
        this.totalMb = totalMb;
    }

    public synchronized int totalMb() {
        return inserted ? totalMb : 0;
    }

    public synchronized int usedMb() {
        if (!inserted || needsFormat) return 0;
        long seconds = 0;
        for (long[] r : recordings) seconds += r[1] - r[0];
        return (int) Math.min(totalMb, Math.round(seconds * MB_PER_SECOND));
    }

    public synchronized int formatStatus() {
        return !inserted ? STATUS_NO_CARD : needsFormat ? STATUS_NEEDS_FORMAT : STATUS_NORMAL;
    }

    /** Starts a format; false without a card. */
    public synchronized boolean startFormat() {
        if (!inserted) return false;
        formatStartedAt = System.currentTimeMillis();
        return true;
    }

    /**
     * How far the format is, 0..100; at 100 the card is empty and usable. -1 when the card was
     * taken out while formatting.
     */
    public synchronized int formatProgress() {
        if (!inserted) return -1;
        if (formatStartedAt == 0) return 100;
        long elapsed = System.currentTimeMillis() - formatStartedAt;
        if (elapsed < FORMAT_MS) return (int) (elapsed * 100 / FORMAT_MS);
        formatStartedAt = 0;
        recordings.clear();
        needsFormat = false;
        return 100;
    }

    /** The recording playing at second t, else the next one after it; null when none is left. */
    public synchronized long[] recordingFrom(long t) {
        for (long[] r : recordings) {
            if (r[1] > t) return r.clone();
        }
        return null;
    }

    /** The end of the last recording (seconds), 0 without any. */
    public synchronized long lastEnd() {
        long end = 0;
        for (long[] r : recordings) end = Math.max(end, r[1]);
        return end;
    }

    synchronized JSONObject handle(String action, JSONObject params, JSONObject reply) throws JSONException {
        if (!inserted) return reply.put("returnValue", NO_CARD);
        if ("getSdHasVideoDays".equals(action)) {
            long from = params.optLong("startTime");
            long to = params.optLong("endTime", Long.MAX_VALUE);
            TreeSet<Long> days = new TreeSet<>();
            for (long[] r : recordings) {
                if (r[1] >= from && r[0] <= to) days.add(dayStart(Math.max(r[0], from)));
            }
            JSONArray info = new JSONArray();
            for (long day : days) info.put(new JSONObject().put("startTime", day));
            return reply.put("data", new JSONObject().put("videoInfo", info));
        }
        if ("getSdVideoList".equals(action)) {
            long from = params.optLong("startTime");
            long to = params.optLong("endTime", Long.MAX_VALUE);
            JSONArray slices = new JSONArray();
            for (long[] r : recordings) {
                if (r[1] >= from && r[0] <= to) slices.put(slice(r));
            }
            JSONObject data = new JSONObject().put("videoSlices", slices);
            data.put("earliestVideoSlice", recordings.isEmpty() ? slice(new long[]{0, 0}) : slice(recordings.get(0)));
            return reply.put("data", data);
        }
        return reply;
    }

    /** The local midnight (seconds) of the day of second t. */
    private static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static JSONObject slice(long[] r) throws JSONException {
        return new JSONObject().put("startTime", r[0]).put("endTime", r[1]);
    }
}
