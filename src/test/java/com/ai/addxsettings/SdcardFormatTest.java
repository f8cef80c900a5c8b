/*
 * Checks the SD-card screen from display to a finished format. A camera is powered on whose card
 * holds one recording and reports 20480 MB in total, and the screen is opened as a settings row
 * opens it. The test reads the capacity line, then confirms a format. Robolectric only records
 * services that are started, so the test builds and starts the format service itself from the
 * captured intent. It then advances the main looper one second at a time until the camera's card
 * is empty and back to its normal status.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.SN;
import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.ui.SdcardManageActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import camera.Camera;
import camera.Cameras;
import camera.SdCard;

/** Job 3: the camera's SD card shown, formatted, the format followed to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class SdcardFormatTest {

    @After
    public void switchCamerasOff() throws InterruptedException {
        // Stops the cameras this test started, so the next test in the same process begins with
        // none running.
        Cameras.stop();
    }

    @Test
    public void cardShownThenFormatted() throws InterruptedException {
        signedInWithCamera();
        Camera camera = Cameras.running().powerOn(SN);
        // Whole seconds since the epoch, the unit the card's recording bounds are given in.
        long now = System.currentTimeMillis() / 1000;
        camera.sdCard().addRecording(now - 20480, now);
        // The total of 20480 MB shows as 20480 / 1024 = 20.0G. The 2.0G used is whatever the card
        // itself counts for the recording added above.
        camera.sdCard().setTotalMb(20480);

        SdcardManageActivity activity = open(SdcardManageActivity.class);
        CommonSettingItemView detail = activity.findViewById(R.id.sd_card_detail);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sd_card_container).getVisibility());
        assertEquals("2.0G/20.0G", String.valueOf(detail.getDescText()));

        activity.findViewById(R.id.sd_card_format).performClick();
        // The left button of the confirmation dialog is the one that goes on to start the format
        // service.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        // A one-element array lets the lambda below store the intent, since a lambda cannot assign
        // a local variable.
        android.content.Intent[] service = new android.content.Intent[1];
        waitUntil("the format service", () -> (service[0] = Shadows.shadowOf(activity).getNextStartedService()) != null);
        // Flags 0 and start id 1 deliver the intent once, as the system would after startService.
        org.robolectric.Robolectric.buildService(com.ai.addxsettings.service.SDFormatService.class, service[0])
                .create().startCommand(0, 1);
        // the service asks for the progress every second (the main looper's clock)
        waitUntil("the card emptied", () -> idleForASecond() && camera.sdCard().usedMb() == 0
                && camera.sdCard().formatStatus() == SdCard.STATUS_NORMAL);
    }

    /**
     * Moves the main looper's clock on one second and runs whatever falls due. It returns true so
     * it can open the && chain in a wait condition.
     */
    private static boolean idleForASecond() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return true;
    }
}
