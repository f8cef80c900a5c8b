/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served by any registry: a
 * GSYMediaPlayerListener that ignores every event; subclasses override the ones they want.
 */
package com.shuyu.gsyvideoplayer.listener;

public class GSYSimpleMediaListener implements GSYMediaPlayerListener {
    @Override
    public void onPrepared() {
    }

    @Override
    public void onAutoCompletion() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoResume() {
    }

    @Override
    public void onVideoResume(boolean seek) {
    }
}
