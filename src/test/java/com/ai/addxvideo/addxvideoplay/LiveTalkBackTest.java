package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.ai.addxvideo.R;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import camera.Camera;
import camera.Cameras;

/** Job 2: talk-back while the microphone is held, in each voice of the voice changer (A4xSoundTouch). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LiveTalkBackTest {
    /**
     * The reference pitch that each expected voice pitch is derived from.
     */
    private static final double TONE_HZ = 440;

    @After
    public void quiet() throws InterruptedException {
        // The fake microphone source is static in Robolectric, so it is cleared here to keep it
        // from leaking into other tests.
        ShadowAudioRecord.clearSource();
        Cameras.stop();
    }

    @Test
    public void theCameraHearsTheUserInEachVoice() throws Exception {
        // The tone source is installed before any recording starts, so the first buffer the app
        // reads is already the tone.
        speakTone();
        // Talk-back records from the microphone, which needs this permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveStandIns.signedInUserWithCamera("CAM5");
        Camera camera = LiveStandIns.cameraOn("CAM5");
        LiveAddxVideoView view = LiveStandIns.card();
        Activity activity = (Activity) view.getContext();
        LiveStandIns.play(view);
        LiveStandIns.tap(view.findViewById(R.id.iv_fullscreen));

        LiveStandIns.tap(view.findViewById(R.id.iv_speaker));
        View mic = view.findViewById(R.id.iv_mic);
        // Only ACTION_DOWN is sent, so the button stays held through all the voice changes until
        // ACTION_UP below.
        touch(mic, MotionEvent.ACTION_DOWN);
        LiveStandIns.waitUntil("the camera to hear the user", 10_000, () -> camera.hearingTalkBack() && camera.heardPitchHz() > 0);
        // With no voice chosen yet, the heard pitch must be the raw tone within ±30 Hz.
        assertEquals(TONE_HZ, camera.heardPitchHz(), 30);

        // the voice changer shifts the pitch by the voice's semitones: girl +6, man -4, monster -9, normal 0
        int[] voices = {R.string.change_voice_girl, R.string.change_voice_man, R.string.change_voice_monster, R.string.change_voice_normal};
        // Semitone shifts, in the same order as voices.
        int[] semitones = {6, -4, -9, 0};
        for (int i = 0; i < voices.length; i++) {
            LiveStandIns.tap(view.findViewById(R.id.iv_broke_voice));
            PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            LiveStandIns.clickRow(choice, activity.getString(voices[i]));
            // The equal-tempered shift gives girl 440·2^(6/12) ≈ 622.3 Hz, man ≈ 349.2 Hz, monster
            // ≈ 261.6 Hz and normal 440 Hz.
            double expected = TONE_HZ * Math.pow(2, semitones[i] / 12.0);
            // The loop waits instead of asserting once, because the new voice reaches the camera
            // only after audio already sent under the old voice has played.
            LiveStandIns.waitUntil("the voice " + activity.getString(voices[i]) + " at " + expected + " Hz", 10_000,
                    () -> Math.abs(camera.heardPitchHz() - expected) < 25);
        }

        touch(mic, MotionEvent.ACTION_UP);
        // The chunk count is taken right after release, and 500 ms later talk-back counts as
        // stopped if no chunk came in the meantime or the camera no longer hears talk-back.
        long chunks = camera.talkBackChunks();
        Thread.sleep(500);
        LiveStandIns.waitUntil("talk-back to stop", 10_000, () -> camera.talkBackChunks() == chunks || !camera.hearingTalkBack());
    }

    /** The phone's microphone hears a steady tone. */
    private static void speakTone() {
        // A one-element array lets the anonymous source advance the phase across reads, so the
        // sine wave stays continuous from one buffer to the next.
        double[] phase = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples of amplitude 8000; each sample advances the
                // phase by 2π·440/48000 ≈ 0.0576 rad, a 440 Hz tone at 48000 samples per second.
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (8000 * Math.sin(phase[0]));
                    phase[0] += 2 * Math.PI * TONE_HZ / 48000;
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                // Every read reports the full requested size, so the recorder never sees a short
                // or empty read.
                return size;
            }
        });
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (10, 10) in the view with no meta state is enough for the mic
        // button's touch handling.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(event);
        // Obtained events come from a pool and are handed back once dispatched.
        event.recycle();
    }
}
