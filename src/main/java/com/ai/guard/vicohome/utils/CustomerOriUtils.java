package com.ai.guard.vicohome.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Screen rotation of the library players' fullscreen copy. onlyLandscape: the sensor only moves
 * the screen between the two landscape sides, never back to portrait (leaving fullscreen is the
 * player's own button), which is how the base class rotates.
 */
public class CustomerOriUtils extends OrientationUtils {

    public CustomerOriUtils(Activity activity, GSYBaseVideoPlayer videoPlayer, boolean onlyLandscape) {
        super(activity, videoPlayer);
    }
}
