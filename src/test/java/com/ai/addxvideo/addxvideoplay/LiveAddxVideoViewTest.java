/*
 * Drives a camera's live card the way a user would, through the shared helpers in LiveStandIns:
 * sign a user in with one camera, take the card from the home screen, tap it, then check the
 * picture, full screen, the offline state, the error with its retry, and a drop while playing.
 * Each wait runs in real time while pumping the main looper, because the camera and the cloud work
 * on their own threads. The @After hook stops every running camera so the next test starts with
 * none. errorAfterTimeouts pushes the device clock ahead in 20-second jumps so the player's
 * timeouts fire without real waiting.
 */
package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.DeviceBean;
import com.ai.addxvideo.R;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.CustomSurfaceViewRenderer;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import camera.Camera;
import camera.Cameras;

/** Job 1: live in the card and full screen, against the cloud and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LiveAddxVideoViewTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        // Runs after each test, whether it passed or failed, so a camera left streaming cannot
        // feed frames into the next test's card.
        Cameras.stop();
    }

    @Test
    public void playsTheCamerasPictureInTheCardAndFullScreen() throws Exception {
        LiveStandIns.signedInUserWithCamera("CAM1");
        Camera camera = LiveStandIns.cameraOn("CAM1");
        LiveAddxVideoView view = LiveStandIns.card();

        LiveStandIns.play(view);
        // Exactly one viewer shows the card opened a single stream, not one stream per view or per
        // attempt.
        assertEquals(1, camera.liveViewers());
        CustomSurfaceViewRenderer renderer = view.findViewById(R.id.render_view);
        // The first frame comes from the camera's thread, so the bitmap stays null until it
        // arrives; waitUntil pumps the looper while it polls.
        LiveStandIns.waitUntil("a frame on the renderer", 5_000, () -> renderer.getLastFrameBitmap() != null);
        Bitmap shown = renderer.getLastFrameBitmap();
        // Compared as a "WxH" string, so a 1280 by 720 frame must read "1280x720" to match
        // camera.resolution().
        assertEquals("the camera's resolution", camera.resolution(), shown.getWidth() + "x" + shown.getHeight());
        // Samples one pixel near the corner and allows for codec loss through assertClose instead
        // of demanding an exact colour.
        assertClose(camera.pictureColorAt(10, 10), shown.getPixel(10, 10));

        LiveStandIns.tap(view.findViewById(R.id.iv_fullscreen));
        // Full screen must keep the same stream playing and add the menu button that only that
        // layout holds.
        assertTrue(view.isFullScreen());
        assertNotNull(view.findViewById(R.id.iv_menu));
        assertTrue(view.isPlaying());
    }

    /** The card's retry goes through the camera list's refresh and ends playing. */
    @Test
    public void showsTheCamerasStateAndTheErrorWhileItIsOffAndPlaysOnRetry() throws Exception {
        DeviceBean bean = LiveStandIns.signedInUserWithCamera("CAM2");
        // Zero marks the camera offline on the cloud before the card is built, so the card opens
        // already showing the offline state.
        bean.setOnline(0);
        // a battery camera: the player does not connect again in the background after a failure
        bean.deviceModel.canStandby = true;
        LiveAddxVideoView view = LiveStandIns.card();
        Activity home = (Activity) view.getContext();
        TextView state = view.findViewById(R.id.tv_device_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(home.getString(R.string.camera_offline), state.getText().toString());

        // the cloud says it is online again, but its camera does not answer
        bean.setOnline(1);
        ((CustomerRecycleView) home.findViewById(com.ai.guard.vicohome.R.id.recycle_view_device)).setRefreshing(true);
        View start = view.findViewById(R.id.start);
        // The start button only shows once the list's refresh has read the device back as online.
        LiveStandIns.waitUntil("the start button", 10_000, start::isShown);
        LiveStandIns.tap(start);
        // The camera is not powered on yet, so this connection attempt can only end in the error.
        LiveStandIns.waitUntil("the connection attempt", 10_000, view::isPrepareing);
        View retry = errorAfterTimeouts(view);

        // Powered on only after the error shows, so the retry is the first attempt that can reach
        // the camera.
        Camera camera = LiveStandIns.cameraOn("CAM2");
        LiveStandIns.tap(retry);
        LiveStandIns.waitUntil("the live picture after the retry", 20_000, view::isPlaying);
        assertEquals(1, camera.liveViewers());
        // One real second lets the list's earlier refresh rebind the card; the next wait proves
        // that playback survives the rebind.
        Thread.sleep(1000);
        LiveStandIns.waitUntil("still playing after the list's refresh", 5_000, view::isPlaying);
    }

    /** A camera that drops mid-play is reported: the error and its retry replace the picture. */
    @Test
    public void aCameraSwitchedOffWhilePlayingShowsTheErrorAndItsRetry() throws Exception {
        LiveStandIns.signedInUserWithCamera("CAM9");
        Camera camera = LiveStandIns.cameraOn("CAM9");
        LiveAddxVideoView view = LiveStandIns.card();
        LiveStandIns.play(view);

        // The card first tries to reconnect, which shows as isPrepareing, before it gives up with
        // the error.
        camera.powerOff();
        LiveStandIns.waitUntil("the drop noticed (one reconnect)", 10_000, view::isPrepareing);
        errorAfterTimeouts(view);
    }

    /** Lets the phone's time pass until the card gives up: its error and retry show; the retry. */
    private static View errorAfterTimeouts(LiveAddxVideoView view) throws InterruptedException {
        // Looked up once; the same view is polled and then returned so the caller can tap it.
        View retry = view.findViewById(R.id.tv_error_retry);
        LiveStandIns.waitUntil("the error view", 20_000, () -> {
            // Both conditions are needed, so a retry view shown in some other play state does not
            // end the wait.
            if (retry.isShown() && view.getPlayState() == AddxBaseVideoView.STATE_ERROR) return true;
            // Each failed poll moves Robolectric's clock 20 seconds ahead, so the player's
            // connection timeouts run out without being waited for in real time.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
            return false;
        });
        return retry;
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 12, and skips
     * alpha. For example, 0x336699 against 0xFF3A6690 gives differences of 9, 0 and 7, so it
     * passes.
     */
    private static void assertClose(int rgb, int argb) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (rgb >> shift) & 0xff;
            int b = (argb >> shift) & 0xff;
            assertTrue("colour " + Integer.toHexString(rgb) + " shown as " + Integer.toHexString(argb), Math.abs(a - b) <= 12);
        }
    }
}
