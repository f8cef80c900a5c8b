/*
 * Replays the notification auto-play path on a live card. The test asks for the PIR toast, enters
 * full screen through the card's own click handler and opens the siren prompt. It then checks that
 * the stream starts, that the toast shows, that confirming the prompt rings the camera's siren
 * once, and that stopPlay ends the camera's stream.
 */
package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ai.addxvideo.R;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import camera.Camera;
import camera.Cameras;

/**
 * Job 6: auto-live from a notification, with the siren when asked, driven as
 * CameraFragment.autoPlayFromNotifyNow drives the card's view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LiveAutoPlayTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        // Stops every camera after the test so that no stream outlives it.
        Cameras.stop();
    }

    @Test
    public void notificationOpensTheCameraFullScreenAndSoundsTheSiren() throws Exception {
        LiveStandIns.signedInUserWithCamera("CAM8");
        Camera camera = LiveStandIns.cameraOn("CAM8");
        LiveAddxVideoView view = LiveStandIns.card();
        Activity activity = (Activity) view.getContext();

        view.setShowPirToast(true);
        // Calls onClick directly with the button, bypassing the helper tap, which only presses a
        // view that is shown and enabled.
        view.onClick(view.getFullScreenBtn());
        view.showAlarmDialog(null);

        assertTrue(view.isFullScreen());
        LiveStandIns.waitUntil("the live picture", 20_000, view::isPlaying);
        LiveStandIns.waitUntil("the alert's toast", 5_000,
                () -> activity.getString(R.string.live_from_notification).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the siren prompt opened by showAlarmDialog; its positive button
        // confirms it.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveStandIns.waitUntil("the siren", 10_000, view::isRinging);
        // A count of exactly one shows that the confirmation sent a single siren command to the
        // camera.
        assertEquals(1, camera.sirenCount());
        view.stopPlay();
        // Zero viewers confirms that stopPlay closed the stream on the camera's side, not only in
        // the view.
        LiveStandIns.waitUntil("the camera to stop streaming", 10_000, () -> camera.liveViewers() == 0);
    }
}
