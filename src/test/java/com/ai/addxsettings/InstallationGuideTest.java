/*
 * Walks the three-page installation guide with a camera simulated through LiveStandInsAccess and
 * camera.Cameras. The first page leads to the next page, which leads to the last, each built by
 * the local follow from the intent its predecessor started. On the last page the live video view
 * must be playing with one viewer, and the Wi-Fi tip must rate a signal of -50 as strong. Its
 * button returns to the first page, and destroying the last page must stop the video.
 * Cameras.stop() runs after each test.
 */
package com.ai.addxsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ai.addx.model.DeviceBean;
import com.ai.addxsettings.ui.SetupActivity;
import com.ai.addxsettings.ui.SetupLastActivity;
import com.ai.addxsettings.ui.SetupNextActivity;
import com.ai.addxvideo.addxvideoplay.LiveStandInsAccess;
import com.ai.addxvideo.addxvideoplay.NoControlAddxVideoView;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import camera.Camera;
import camera.Cameras;

/** Job 9, second part: the installation guide's pages, the last with the camera's live picture and Wi-Fi signal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class InstallationGuideTest {
    @After
    public void switchCamerasOff() throws InterruptedException {
        Cameras.stop();
    }

    @Test
    public void guideShowsTheLivePictureAndSignalThenReturnsToItsFirstPage() throws Exception {
        DeviceBean bean = LiveStandInsAccess.signedInUserWithCamera("GUIDE1");
        // The signal strength set here is what the last page must rate as strong.
        bean.setSignalStrength(-50);
        Camera camera = LiveStandInsAccess.cameraOn("GUIDE1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class);
        intent.putExtra("DEVICE_BEAN", bean);
        SetupActivity first = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();

        first.findViewById(R.id.setup_btn).performClick();
        SetupNextActivity next = follow(first, SetupNextActivity.class).get();
        next.findViewById(R.id.setup_next_btn).performClick();
        ActivityController<SetupLastActivity> lastPage = follow(next, SetupLastActivity.class);
        SetupLastActivity last = lastPage.get();

        NoControlAddxVideoView live = last.findViewById(R.id.setup_desc_live);
        // Two seconds of main-looper time let the view start its stream, then the test polls up to
        // 30 000 ms for playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        LiveStandInsAccess.waitUntil("the live picture", 30_000, live::isPlaying);
        // Exactly one viewer watches the camera: the guide's live view.
        assertEquals(1, camera.liveViewers());
        TextView tip = last.findViewById(R.id.wifi_tip);
        // The expected tip is the check_wifi_2 text followed directly by the strong text.
        String strong = last.getString(R.string.check_wifi_2) + last.getString(R.string.strong);
        LiveStandInsAccess.waitUntil("the signal", 30_000, () -> strong.equals(tip.getText().toString()));
        assertEquals(last.getString(R.string.check_wifi_3), ((TextView) last.findViewById(R.id.wifi_ret)).getText().toString());

        last.findViewById(R.id.setup_last_btn).performClick();
        Intent back = shadowOf(last).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), back.getComponent().getClassName());
        // The last page starts SetupActivity again with CLEAR_TOP, carrying the same bean, so the
        // first page is brought back.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("GUIDE1", ((DeviceBean) back.getSerializableExtra("DEVICE_BEAN")).getSerialNumber());
        // Taking the last page through pause, stop and destroy must end playback.
        lastPage.pause().stop().destroy();
        assertFalse(live.isPlaying());
    }

    /** Opens the page the activity started, with the intent it started it with. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> page) {
        // The intent the page actually started is used, so the next page gets its extras; the
        // class check fails the test if a different page was started.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(page, started).setup();
    }
}
