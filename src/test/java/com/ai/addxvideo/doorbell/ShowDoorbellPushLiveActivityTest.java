package com.ai.addxvideo.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ai.addxvideo.R;
import com.ai.addxvideo.addxvideoplay.DoorbellPushLiveAddxVideoView;
import com.ai.addxvideo.addxvideoplay.LiveStandInsAccess;
import com.ai.addxvideo.addxvideoplay.addxplayer.doorbell.DoorbellHelper;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;


import camera.Camera;
import camera.Cameras;

/** Job 7: a doorbell call rings, is answered from the call popup, plays live, and hangs up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ShowDoorbellPushLiveActivityTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        Cameras.stop();
    }

    @Test
    public void answeredCallPlaysLiveUntilHungUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source is given an 800 ms duration and no preparation delay, so the ringtone
        // player can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        LiveStandInsAccess.signedInUserWithCamera("BELL1");
        Camera camera = LiveStandInsAccess.cameraOn("BELL1");

        DoorbellHelper.Companion.getINSTANCE().playLocalDoorBell("BELL1");
        // While the bell rings, the helper's player field is set; ringtone() returns null once it
        // is released.
        assertNotNull("the ringtone plays", LiveStandInsAccess.ringtone());

        // The call time is passed in whole seconds since the epoch.
        int callTime = (int) (System.currentTimeMillis() / 1000);
        DoorbellHelper.jumpDoorbellActivity(app, "BELL1", true, true, callTime, "");
        // The call screen is not started by Robolectric; the test takes the intent the app asked
        // for and builds the activity itself.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowDoorbellPushLiveActivity.class.getName(), call.getComponent().getClassName());
        // setup() runs the page through create, start and resume, so it begins connecting to the
        // camera at once.
        ActivityController<ShowDoorbellPushLiveActivity> controller = Robolectric.buildActivity(ShowDoorbellPushLiveActivity.class, call).setup();
        ShowDoorbellPushLiveActivity page = controller.get();
        LiveStandInsAccess.waitUntil("the call's live picture", 20_000, () -> {
            DoorbellPushLiveAddxVideoView v = page.findViewById(R.id.doorbell_videoview);
            return v.isPlaying();
        });
        // Answering must open a single live stream, not one per attempt.
        assertEquals(1, camera.liveViewers());
        // The ring must stop on its own once the call is answered, without any other step.
        LiveStandInsAccess.waitUntil("the ringtone to stop", 5_000, () -> LiveStandInsAccess.ringtone() == null);
        LiveStandInsAccess.waitUntil("the talk-back audio at the door", 10_000, () -> camera.talkBackChunks() > 0);

        page.findViewById(R.id.ll_doorbell_stop_btn).performClick();
        // The stop button must finish the page at once, while the stream shuts down
        // asynchronously.
        assertTrue(page.isFinishing());
        LiveStandInsAccess.waitUntil("the camera to stop streaming", 10_000, () -> camera.liveViewers() == 0);
        // The rest of the lifecycle is driven by hand, because Robolectric does not destroy the
        // activity after finish().
        controller.pause().stop().destroy();
    }
}
