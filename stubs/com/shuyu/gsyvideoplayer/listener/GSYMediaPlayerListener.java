/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served by any registry: the events
 * GSYVideoManager hands to the view that owns the playback (the player views implement it).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    /** The video played to its end. */
    void onAutoCompletion();

    /** The playback was taken away (another view started, or everything was released). */
    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    /** Bring the video back from the fullscreen copy. */
    void onBackFullscreen();

    void onVideoPause();

    void onVideoResume();

    /** seek: go back to the position saved at the pause first. */
    void onVideoResume(boolean seek);
}
