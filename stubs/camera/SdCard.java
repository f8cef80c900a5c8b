// Part of the camera stand-in: the camera's SD card, its recordings as [start, end] times in
// seconds. It answers the SD-card data-channel commands (the SD-card issue adds playback and days).
package camera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SdCard {
    /** returnValue when there is no card. */
    public static final int NO_CARD = 1;

    private final List<long[]> recordings = new ArrayList<>();
    private boolean inserted = true;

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

    synchronized JSONObject handle(String action, JSONObject params, JSONObject reply) throws JSONException {
        if (!inserted) return reply.put("returnValue", NO_CARD);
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

    private static JSONObject slice(long[] r) throws JSONException {
        return new JSONObject().put("startTime", r[0]).put("endTime", r[1]);
    }
}
