package com.ai.addxvideo.track.videoReverse;

import com.ai.addxvideo.track.AddxTrack;
import com.belvovia.common.utils.LogUtils;

import java.util.HashMap;

import ly.count.android.sdk.Countly;

/**
 * Usage events of the recording set-up guide: an event name and its values ("param0", "param1" ...),
 * recorded with Countly when it runs (AddxTrack.init with a key), else only logged.
 */
public class VideoReverseTrackManager {
    private static final String TAG = "VideoReverseTrackManager";

    public void trace(String event, Object... values) {
        HashMap<String, Object> segmentation = new HashMap<>();
        segmentation.put("user_id", AddxTrack.getInstance().mUserid);
        for (int i = 0; i < values.length; i++) {
            segmentation.put("param" + i, String.valueOf(values[i]));
        }
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().events().recordEvent(event, segmentation);
        }
        LogUtils.d(TAG, "trace " + event + " " + segmentation);
    }
}
