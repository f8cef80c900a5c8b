/*
 * Exercises the full-screen menu on a playing camera. Each row is clicked on the latest popup
 * through LiveStandIns.clickRow, and the test waits until the camera reports the change and, where
 * it can, until the view reads it back. The siren, white light and motion tracking share the menu
 * popup, and the resolution has its own popup of radio buttons. The settings row must leave full
 * screen, hand DeviceSettingActivity the camera's DeviceBean and end the stream. Each tap on
 * iv_menu opens a new popup, so the latest popup is read again before clicking.
 */
package com.ai.addxvideo.addxvideoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.ai.addx.model.DeviceBean;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxvideo.R;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.CustomSurfaceViewRenderer;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import camera.Camera;
import camera.Cameras;

/** Job 3: the full-screen menu's siren, motion tracking, white light, the resolution and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LiveFullScreenMenuTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        Cameras.stop();
    }

    @Test
    public void menuCommandsTakeEffectOnTheCamera() throws Exception {
        LiveStandIns.signedInUserWithCamera("CAM3");
        Camera camera = LiveStandIns.cameraOn("CAM3");
        LiveAddxVideoView view = LiveStandIns.card();
        Activity activity = (Activity) view.getContext();
        LiveStandIns.play(view);
        LiveStandIns.tap(view.findViewById(R.id.iv_fullscreen));

        LiveStandIns.tap(view.findViewById(R.id.iv_menu));
        // Robolectric records the most recently shown popup on the application's shadow, which is
        // the only handle the test has on the menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LiveStandIns.clickRow(menu, activity.getString(R.string.alert_buttom));
        LiveStandIns.waitUntil("the siren", 10_000, view::isRinging);
        // Checks that the camera received exactly one siren command, not merely that the view
        // shows it ringing.
        assertEquals("the siren went through the cloud to the camera", 1, camera.sirenCount());
        assertTrue(camera.sirenOn());

        LiveStandIns.tap(view.findViewById(R.id.iv_menu));
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LiveStandIns.clickRow(menu, activity.getString(R.string.white_light));
        LiveStandIns.waitUntil("the white light", 10_000, camera::whiteLight);
        // The light is confirmed on the camera first, and then the view's own state must catch up
        // with it.
        LiveStandIns.waitUntil("the light's state read back", 10_000, view::getWhiteLightOn);

        // Reuses the popup from the white-light step without opening the menu again, so that popup
        // must still take clicks.
        LiveStandIns.clickRow(menu, activity.getString(R.string.motion_tracking));
        LiveStandIns.waitUntil("motion tracking", 10_000, camera::motionTracking);
        // the first time, the theme's guide (com.ai.theme.ThemeGlobalResProvider) explains it
        LiveStandIns.waitUntil("the motion-tracking guide", 30_000, () -> {
            android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.TextView title = guide == null ? null : guide.findViewById(R.id.tv_title);
            return title != null && activity.getString(R.string.action_tracking).contentEquals(title.getText());
        });

        LiveStandIns.tap(view.findViewById(R.id.tv_ratio));
        PopupWindow ratios = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioButton hd = ratios.getContentView().findViewById(R.id.rb_ratio_1080);
        // The 1080 option must be visible, since the device lists HD among its supported
        // resolutions.
        assertEquals(android.view.View.VISIBLE, hd.getVisibility());
        hd.performClick();
        // The camera's switch is awaited first and the renderer's frames second, because frames at
        // the old size may still arrive after the switch.
        LiveStandIns.waitUntil("the camera's new resolution", 10_000, () -> "1920x1080".equals(camera.resolution()));
        CustomSurfaceViewRenderer renderer = view.findViewById(R.id.render_view);
        LiveStandIns.waitUntil("frames of the new resolution", 10_000,
                () -> renderer.getLastFrameBitmap() != null && renderer.getLastFrameBitmap().getWidth() == 1920);

        // Settings leaves full screen, stops the camera and opens its settings hub
        LiveStandIns.tap(view.findViewById(R.id.iv_menu));
        LiveStandIns.clickRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), activity.getString(R.string.device_info));
        // Full screen ends right on the click, before the looper is pumped again.
        assertFalse(view.isFullScreen());
        Intent settings = Flow.nextIntent();
        // The settings screen gets the same camera, carried whole in the DEVICE_BEAN extra and
        // identified by its serial number.
        assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("CAM3", ((DeviceBean) settings.getSerializableExtra("DEVICE_BEAN")).getSerialNumber());
        // The stream stops asynchronously, so zero viewers is awaited rather than asserted at
        // once.
        LiveStandIns.waitUntil("the camera to stop streaming", 10_000, () -> camera.liveViewers() == 0);
    }
}
