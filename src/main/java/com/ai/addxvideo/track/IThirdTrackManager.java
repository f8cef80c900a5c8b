package com.ai.addxvideo.track;

import android.util.Pair;

import java.util.HashMap;

/**
 * A third-party event tracker: the fields every event carries, and an event's segmentation with
 * its name and code.
 */
public interface IThirdTrackManager {
    HashMap<String, Object> getBaseSegmentation();

    HashMap<String, Object> copySegmentation(HashMap<String, Object> segmentation, Pair<String, String> pair);
}
