package com.ai.addxvideo.track;

import android.util.Pair;

import java.util.HashMap;

/**
 * A usage tracker of an outside service: the fields every event carries, and an event's own copy
 * of them.
 */
public interface IThirdTrackManager {
    HashMap<String, Object> getBaseSegmentation();

    HashMap<String, Object> copySegmentation(HashMap<String, Object> segmentation, Pair<String, String> pair);
}
