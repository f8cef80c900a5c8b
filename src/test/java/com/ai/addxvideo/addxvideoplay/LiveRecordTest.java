/*
 * Takes a snapshot and a short recording of a camera that is playing in full screen. The snapshot
 * is found by its shot_ prefix in the app's image folder and must match the camera's resolution
 * and, within 16 per channel, its colour at one pixel. The recording must start, write a file
 * under the record folder, and after a second report that it was saved through a toast. A @Before
 * hook registers an AAC encoder with Robolectric so that the recorder's audio path can run.
 */
package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ai.addxbase.DirManager;
import com.ai.addxvideo.R;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import camera.Camera;
import camera.Cameras;

/** Job 5: a snapshot and a recording of the live picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LiveRecordTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        // Stops every camera after the test so that no stream outlives it.
        Cameras.stop();
    }

    @Test
    public void snapshotAndRecordingHoldTheLivePicture() throws Exception {
        LiveStandIns.signedInUserWithCamera("CAM6");
        Camera camera = LiveStandIns.cameraOn("CAM6");
        LiveAddxVideoView view = LiveStandIns.card();
        Activity activity = (Activity) view.getContext();
        LiveStandIns.play(view);
        // performClick presses the button whatever its visibility, unlike the helper tap.
        view.findViewById(R.id.iv_fullscreen).performClick();

        File images = new File(DirManager.getInstance().getImagePath());
        view.findViewById(R.id.iv_screen_shot).performClick();
        // The file appears only once the snapshot has been written, so the folder is polled for
        // it.
        LiveStandIns.waitUntil("the snapshot file", 10_000, () -> shots(images) != null);
        Bitmap shot = BitmapFactory.decodeFile(shots(images).getAbsolutePath());
        assertEquals(camera.resolution(), shot.getWidth() + "x" + shot.getHeight());

        int[] picture = new int[1];
        // Reads the single pixel at (10, 10) into a one-element array, with a stride of 1 to match
        // that width.
        shot.getPixels(picture, 0, 1, 10, 10, 1, 1);
        assertClose(camera.pictureColorAt(10, 10), picture[0]);

        view.findViewById(R.id.iv_record).performClick();
        LiveStandIns.waitUntil("the recording", 10_000, view::isRecording);
        // lastRecordFile is a path string, so startsWith checks which folder it lies in.
        assertTrue(view.lastRecordFile().startsWith(DirManager.getInstance().getRecordVideoPath()));
        // One real second so the recording holds frames before it is stopped.
        Thread.sleep(1000);
        // A second click on the same button stops the recording.
        view.findViewById(R.id.iv_record).performClick();
        LiveStandIns.waitUntil("the recording to end", 10_000,
                () -> activity.getString(R.string.record_saved).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The platform's AAC encoder takes the recorder's 10 ms chunks (Robolectric's default buffer is smaller). */
    @Before
    public void audioEncoder() {
        // Input and output buffers of 102400 bytes each; the codec copies each input buffer
        // straight to its output.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(102400, 102400, (in, out) -> out.put(in)));
    }

    private static void assertClose(int rgb, int argb) {
        for (int shift = 0; shift <= 16; shift += 8) {
            // Checks the blue, green and red bytes, each within 16, and ignores alpha.
            assertTrue(Math.abs(((rgb >> shift) & 0xff) - ((argb >> shift) & 0xff)) <= 16);
        }
    }

    private static File shots(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("shot_"));
        // A null from listFiles and an empty array both give null, so the caller's wait keeps
        // polling.
        return files == null || files.length == 0 ? null : files[0];
    }
}
