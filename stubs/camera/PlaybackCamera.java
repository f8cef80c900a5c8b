// Part of the camera stand-in: a camera that plays its SD card's recordings to a viewer. On
// startPlaySdVideo (from a second) it streams its picture from the recording at or after that
// second, tells the viewer every half second how far it has played (replaySeek, milliseconds since
// the asked second) and, past the last recording, that the recordings ended (replayDevReport with
// END_OF_VIDEOS); stopPlaySdVideo stops it. Without a card or a recording left it answers
// SdCard.NO_CARD or NO_VIDEO and reports NO_CARD_REPORT or END_OF_VIDEOS the same way.
package camera;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PlaybackCamera extends Camera {
    /** startPlaySdVideo's returnValue when no recording is left after the asked second. */
    public static final int NO_VIDEO = 2;
    /** replayDevReport's values: playing went past the last recording; the card is missing. */
    public static final int END_OF_VIDEOS = 1;
    public static final int NO_CARD_REPORT = 3;
    /** How often the viewer is told the position. */
    static final long POSITION_MS = 500;

    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sd-playback");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, ScheduledFuture<?>> playing = new ConcurrentHashMap<>();

    public PlaybackCamera(String sn) {
        super(sn);
    }

    @Override
    protected JSONObject handleCommand(String viewer, String action, JSONObject message) throws JSONException {
        JSONObject params = message.optJSONObject("parameters");
        if (params == null) params = new JSONObject();
        switch (action) {
            case "startPlaySdVideo": {
                if (!sdCard().inserted()) {
                    report(viewer, NO_CARD_REPORT);
                    return new JSONObject().put("returnValue", SdCard.NO_CARD);
                }
                long asked = params.optLong("startTime");
                long[] recording = sdCard().recordingFrom(asked);
                if (recording == null) {
                    report(viewer, END_OF_VIDEOS);
                    return new JSONObject().put("returnValue", NO_VIDEO);
                }
                stopPlaying(viewer);
                super.handleCommand(viewer, "startLive", new JSONObject());
                long from = Math.max(asked, recording[0]);
                long endMs = sdCard().lastEnd() * 1000;
                long began = System.currentTimeMillis();
                playing.put(viewer, clock.scheduleAtFixedRate(() -> tick(viewer, asked, from, endMs, began),
                        POSITION_MS, POSITION_MS, TimeUnit.MILLISECONDS));
                return new JSONObject().put("returnValue", 0);
            }
            case "stopPlaySdVideo":
                stopPlaying(viewer);
                super.handleCommand(viewer, "stopLive", message);
                return new JSONObject().put("returnValue", 0);
            default:
                return super.handleCommand(viewer, action, message);
        }
    }

    private void tick(String viewer, long asked, long from, long endMs, long began) {
        try {
            long at = from * 1000 + System.currentTimeMillis() - began;
            if (at >= endMs) {
                stopPlaying(viewer);
                super.handleCommand(viewer, "stopLive", new JSONObject());
                report(viewer, END_OF_VIDEOS);
                return;
            }
            push(viewer, new JSONObject().put("action", "replaySeek")
                    .put("parameters", new JSONObject().put("seekTime", at - asked * 1000)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void report(String viewer, int value) throws JSONException {
        push(viewer, new JSONObject().put("action", "replayDevReport").put("parameters", new JSONObject().put("value", value)));
    }

    private void stopPlaying(String viewer) {
        ScheduledFuture<?> f = playing.remove(viewer);
        if (f != null) f.cancel(false);
    }

    /** Whether it is playing its card to some viewer. */
    public boolean playingCard() {
        return !playing.isEmpty();
    }

    @Override
    public synchronized void powerOff() throws InterruptedException {
        for (String viewer : playing.keySet()) stopPlaying(viewer);
        super.powerOff();
    }
}
