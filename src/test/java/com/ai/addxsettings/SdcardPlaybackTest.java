/*
 * Opens the SD-card playback screen for a camera that streams over webrtc and holds one recording
 * on its card. The test waits until the time axis shows that recording and the calendar marks its
 * day, and checks that the pointer sits at the recording's start. It then taps start and requires
 * both the app's player and the camera to report card playback from that start time.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;

import com.ai.addxsettings.ui.playback.PlaybackActivity;
import com.ai.addxsettings.ui.playback.SdcardControlFragment;
import com.ai.addxvideo.addxvideoplay.SdcardAddxVideoView;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import camera.Cameras;
import camera.PlaybackCamera;
import cloud.DeviceStore;

/** Issue 8 job 2: the SD-card playback (as the hub's row opens it), the card's recordings on the axis, played from the pointer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class SdcardPlaybackTest {

    @After
    public void switchCamerasOff() throws InterruptedException {
        Cameras.stop();
    }

    @Test
    public void recordingsOfTheCardShownAndPlayedOverTheDataChannel() throws InterruptedException {
        DeviceStore.Device device = signedInWithCamera();
        // The device record in the cloud is changed before the screen opens, because open() takes
        // the device bean from the cloud's single-device answer.
        device.bean.deviceModel.streamProtocol = "webrtc";
        device.bean.deviceSupport = new com.ai.addx.model.DeviceBean.DeviceSupport();
        PlaybackCamera camera = Cameras.running().add(new PlaybackCamera(SettingsFlow.SN));
        // The playback camera is powered on with the running cameras' signal, which is what lets
        // it answer the app's playback session.
        camera.powerOn(Cameras.running().signal());
        long now = System.currentTimeMillis() / 1000;
        // With now = 10000 the recording runs from 9400 to 9940 seconds, so it ends a minute
        // before the test runs.
        camera.sdCard().addRecording(now - 600, now - 60);

        PlaybackActivity playback = open(PlaybackActivity.class);

        // get() throws if no such fragment is attached, which fails the test at this point.
        SdcardControlFragment card = (SdcardControlFragment) playback.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SdcardControlFragment).findFirst().get();
        // The axis works in milliseconds. In the example above the end is 9940 × 1000 = 9940000.
        waitUntil("the recording on the axis", () -> card.getPlayEndTime() == (now - 60) * 1000);
        waitUntil("the day marked", () -> !card.getSchemeMap().isEmpty());
        assertEquals((now - 600) * 1000, card.getPointTime());

        SdcardAddxVideoView player = playback.findViewById(R.id.playback_live_player);
        player.findViewById(R.id.start).performClick();
        // Both sides must agree: the view is playing and the camera is serving the card stream.
        waitUntil("the card playing", () -> player.isPlaying() && camera.playingCard());
        assertEquals((now - 600) * 1000, player.getPlayingStartTime());
    }
}
