package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.ai.addx.model.DeviceBean;
import com.ai.addxvideo.R;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.CustomSurfaceViewRenderer;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        Cameras.stop();
    }

    @Test
    public void playsTheCamerasPictureInTheCardAndFullScreen() throws Exception {
        DeviceBean bean = LiveStandIns.signedInUserWithCamera("CAM1");
        Camera camera = LiveStandIns.cameraOn("CAM1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveAddxVideoView view = LiveStandIns.card(activity, bean, new SimpleAddxViewCallBack());

        view.findViewById(R.id.start).performClick();
        LiveStandIns.waitUntil("the live picture", 20_000, view::isPlaying);
        assertEquals(1, camera.liveViewers());
        CustomSurfaceViewRenderer renderer = view.findViewById(R.id.render_view);
        LiveStandIns.waitUntil("a frame on the renderer", 5_000, () -> renderer.getLastFrameBitmap() != null);
        Bitmap shown = renderer.getLastFrameBitmap();
        assertEquals("the camera's resolution", camera.resolution(), shown.getWidth() + "x" + shown.getHeight());
        assertClose(camera.pictureColorAt(10, 10), shown.getPixel(10, 10));

        view.findViewById(R.id.iv_fullscreen).performClick();
        assertTrue(view.isFullScreen());
        assertNotNull(view.findViewById(R.id.iv_menu));
        assertTrue(view.isPlaying());
    }

    @Test
    public void showsTheCamerasStateAndTheErrorWhileItIsOffAndConnectsOnRetry() throws Exception {
        DeviceBean bean = LiveStandIns.signedInUserWithCamera("CAM2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bean.setOnline(0);
        LiveAddxVideoView view = LiveStandIns.card(activity, bean, new SimpleAddxViewCallBack());

        view.findViewById(R.id.start).performClick();
        TextView state = view.findViewById(R.id.tv_device_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(activity.getString(R.string.camera_offline), state.getText().toString());

        bean.setOnline(1);
        view.refreshVideoView(bean);
        view.findViewById(R.id.start).performClick();
        LiveStandIns.waitUntil("the connection attempt", 10_000, view::isPrepareing);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
        LiveStandIns.waitUntil("the error view", 10_000,
                () -> view.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals(AddxBaseVideoView.STATE_ERROR, view.getPlayState());

        Camera camera = LiveStandIns.cameraOn("CAM2");
        view.findViewById(R.id.tv_error_retry).performClick();
        LiveStandIns.waitUntil("the live picture after the retry", 20_000, view::isPlaying);
        assertEquals(1, camera.liveViewers());
    }

    private static void assertClose(int rgb, int argb) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (rgb >> shift) & 0xff;
            int b = (argb >> shift) & 0xff;
            assertTrue("colour " + Integer.toHexString(rgb) + " shown as " + Integer.toHexString(argb), Math.abs(a - b) <= 12);
        }
    }
}
