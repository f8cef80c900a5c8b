package com.ai.addxvideo.track;

import android.util.Pair;

import java.util.HashMap;

/** A tracking back end: the fields every event carries, and an event built from them. */
public interface IThirdTrackManager {
    HashMap<String, Object> getBaseSegmentation();

    HashMap<String, Object> copySegmentation(HashMap<String, Object> segmentation, Pair<String, String> pair);
}
