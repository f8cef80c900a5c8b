package com.ai.addxvideo.addxvideoplay;

import com.ai.addx.model.DeviceBean;

import java.util.function.BooleanSupplier;

import camera.Camera;

/** LiveStandIns for the live tests of other packages. */
public final class LiveStandInsAccess {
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
}
