/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not served by any registry: turns the
 * activity between portrait and landscape for a fullscreen player. resolveByClick toggles;
 * when enabled, the sensor turns a landscape screen to whichever landscape side the device is
 * held in (only while the system's auto-rotate is on, if rotateWithSystem).
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {

    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;
    private static final int REVERSE_LANDSCAPE = 2;

    private final Activity activity;
    private final GSYBaseVideoPlayer videoPlayer;
    private final OrientationEventListener orientationListener;
    private int isLand = PORTRAIT;
    private boolean rotateWithSystem = true;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (isLand == PORTRAIT || degrees == ORIENTATION_UNKNOWN || (rotateWithSystem && !systemAutoRotate())) {
                    return;
                }
                if (degrees > 60 && degrees < 120) {
                    setLand(REVERSE_LANDSCAPE);
                } else if (degrees > 240 && degrees < 300) {
                    setLand(LANDSCAPE);
                }
            }
        };
    }

    private boolean systemAutoRotate() {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    private void setLand(int land) {
        if (isLand == land) {
            return;
        }
        isLand = land;
        activity.setRequestedOrientation(land == PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : land == REVERSE_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Sensor rotation on or off. */
    public void setEnable(boolean enable) {
        if (enable) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    /** 0 portrait, 1 landscape, 2 reverse landscape. */
    public int getIsLand() {
        return isLand;
    }

    /** Portrait to landscape (the side the player's screen type names), landscape to portrait. */
    public void resolveByClick() {
        if (isLand == PORTRAIT) {
            setLand(videoPlayer.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? REVERSE_LANDSCAPE : LANDSCAPE);
        } else {
            setLand(PORTRAIT);
        }
    }

    /** Back to portrait, sensor off (leaving fullscreen). */
    public void backToPortrait() {
        orientationListener.disable();
        setLand(PORTRAIT);
    }
}
