/*
 * Gives tests in other packages the sign-in, camera and waiting steps of LiveStandIns by
 * forwarding each call unchanged, and adds a reflective read of the doorbell's ringtone player.
 * The doorbell call test uses it to watch the ringtone start and stop.
 */
package com.ai.addxvideo.addxvideoplay;

import android.media.MediaPlayer;

import com.ai.addx.model.DeviceBean;
import com.ai.addxvideo.addxvideoplay.addxplayer.doorbell.DoorbellHelper;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import camera.Camera;

/** LiveStandIns for the live tests of other packages. */
public final class LiveStandInsAccess {
    /**
     * Holds only static forwarders, so it is never instantiated.
     */
    private LiveStandInsAccess() {
    }

    public static DeviceBean signedInUserWithCamera(String sn) {
        return LiveStandIns.signedInUserWithCamera(sn);
    }

    public static Camera cameraOn(String sn) throws InterruptedException {
        return LiveStandIns.cameraOn(sn);
    }

    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        LiveStandIns.waitUntil(what, timeoutMs, condition);
    }

    /** The doorbell's ringtone player while it rings, else null. */
    public static MediaPlayer ringtone() {
        try {
            Field f = DoorbellHelper.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            // Reads the private field of the DoorbellHelper singleton, so the test sees the player
            // the helper really holds.
            return (MediaPlayer) f.get(DoorbellHelper.Companion.getINSTANCE());
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here instead of making every caller handle
            // reflection exceptions.
            throw new AssertionError(e);
        }
    }
}
