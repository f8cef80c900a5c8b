package com.ai.guard.vicohome.modules.home;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Interim version (owned by live): the media players of list rows (GSYVideoPlayer-style, one per
 * row, keyed by the row), which the camera list pauses and releases when their row scrolls out of
 * sight. Live cards play over WebRTC and register none, so the registry is empty until the live
 * area's rows use it.
 */
public class AddxVideoManager {
    private static final Map<String, AddxVideoManager> ALL = new LinkedHashMap<>();
    private static final Map<String, AddxVideoManager> STARTED = new LinkedHashMap<>();

    /** The row's position in the list and the holder kind that plays it ("LiveViewHolder"). */
    public int playPosition = -1;
    public String playTag = "";
    /** Playing in full screen: kept when the row scrolls away. */
    public boolean isFullState;
    private GSYMediaPlayerListener listener;

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void releaseMediaPlayer() {
        listener = null;
    }

    public static Map<String, AddxVideoManager> getAllVideoManager() {
        return ALL;
    }

    public static Map<String, AddxVideoManager> getAllStartedManager() {
        return STARTED;
    }

    public static void releaseAll() {
        for (AddxVideoManager manager : ALL.values()) {
            if (manager.listener != null) {
                manager.listener.onCompletion();
            }
            manager.releaseMediaPlayer();
        }
        ALL.clear();
        STARTED.clear();
    }
}
