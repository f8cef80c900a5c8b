/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served by any registry: collects a
 * player view's options and applies them all with build(player). Options the stand-in has no use
 * for are accepted and dropped: cacheWithPlay (MediaPlayer streams, there is no cache),
 * needShowWifiTip (there is no mobile-data warning dialog) and playPosition.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoOptionBuilder {

    private String url;
    private String videoTitle;
    private boolean isTouchWiget = true;
    private boolean isTouchWigetFull = true;
    private int dismissControlTime = 2500;
    private boolean rotateViewAuto = true;
    private boolean startAfterPrepared = true;
    private String playTag = "";
    private boolean showFullAnimation = true;
    private int enlargeImageRes;
    private int shrinkImageRes;
    private boolean lockLand;
    private boolean isSupportMagicPix;
    private boolean isEnableMagicPix;
    private VideoAllCallBack videoAllCallBack;

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    /** Drag gestures (seek, volume, brightness) on the inline player. */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
        return this;
    }

    /** Drag gestures on the fullscreen player. */
    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean isTouchWigetFull) {
        this.isTouchWigetFull = isTouchWigetFull;
        return this;
    }

    /** Milliseconds after which the controls hide during playback. */
    public GSYVideoOptionBuilder setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        return this;
    }

    /** In fullscreen, follow the device's rotation with the sensor. */
    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    /** Start playing once prepared (else stay paused at the start). */
    public GSYVideoOptionBuilder setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
        return this;
    }

    public GSYVideoOptionBuilder setPlayTag(String playTag) {
        this.playTag = playTag;
        return this;
    }

    /** The row a list player sits in; the manager knows the playing view itself, so it is dropped. */
    public GSYVideoOptionBuilder setPlayPosition(int playPosition) {
        return this;
    }

    /** Show the fullscreen player after a short delay instead of at once. */
    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
        return this;
    }

    /** Image of the fullscreen button on the inline player. */
    public GSYVideoOptionBuilder setEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
        return this;
    }

    /** Image of the fullscreen button on the fullscreen player. */
    public GSYVideoOptionBuilder setShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
        return this;
    }

    /** Fullscreen turns the screen to landscape. */
    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public GSYVideoOptionBuilder setNeedShowWifiTip(boolean needShowWifiTip) {
        return this;
    }

    public GSYVideoOptionBuilder setIsSupportMagicPix(boolean isSupportMagicPix) {
        this.isSupportMagicPix = isSupportMagicPix;
        return this;
    }

    public GSYVideoOptionBuilder setIsEnableMagicPix(boolean isEnableMagicPix) {
        this.isEnableMagicPix = isEnableMagicPix;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    public void build(GSYBaseVideoPlayer player) {
        player.setUp(url, videoTitle);
        player.setIsTouchWiget(isTouchWiget);
        player.setIsTouchWigetFull(isTouchWigetFull);
        player.setDismissControlTime(dismissControlTime);
        player.setRotateViewAuto(rotateViewAuto);
        player.setStartAfterPrepared(startAfterPrepared);
        player.setPlayTag(playTag);
        player.setShowFullAnimation(showFullAnimation);
        player.setEnlargeImageRes(enlargeImageRes);
        player.setShrinkImageRes(shrinkImageRes);
        player.setLockLand(lockLand);
        player.setIsSupportMagicPix(isSupportMagicPix);
        player.setIsEnableMagicPix(isEnableMagicPix);
        player.setVideoAllCallBack(videoAllCallBack);
    }
}
