/*
 * Checks the settings hub of a camera. For the owner it shows which rows appear and how many pages
 * the more-settings list holds. For a guest the camera is shared with, it checks the share row,
 * which leads to the guest sharing page. Settings declared with modifiable before the hub opens
 * are what the hub loads, and waitForAttributes waits for that load.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.text;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxsettings.ui.share.DeviceSharedGuestActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.DeviceStore;

/** Job 1: the hub of a camera's settings lists what the camera has. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class DeviceSettingHubTest {

    @Test
    public void hubListsTheItemsOfTheDevice() {
        DeviceStore.Device camera = signedInWithCamera();
        // Two settings are declared before the hub opens; the more-settings list is later awaited
        // to hold exactly two entries.
        camera.modifiable("motionAlertSwitch", false);
        camera.modifiable("powerSource", "battery", "battery", "solar");

        DeviceSettingActivity hub = openHub();
        SettingsFlow.waitForAttributes(camera);

        assertEquals("Front door", ((TextView) hub.findViewById(R.id.camera_name)).getText().toString());
        // These rows are expected to show for this camera without any declared setting.
        for (int item : new int[]{R.id.rl_motion_detection, R.id.rl_notification_setting, R.id.firmware_info,
                R.id.light_settings, R.id.voice_settings, R.id.tv_unbind_device}) {
            assertEquals(View.VISIBLE, hub.findViewById(item).getVisibility());
        }
        // no SD card: no playback
        assertEquals(View.GONE, hub.findViewById(R.id.rl_sdcard_7day).getVisibility());
        ViewGroup more = hub.findViewById(R.id.ll_more_settings);
        // The list fills in after the attributes load, so the test polls for the exact count of
        // two.
        waitUntil("the device's own pages", () -> more.getChildCount() == 2);
        assertTrue(more.getVisibility() == View.VISIBLE);
    }

    /** Issue 18 part 4: a guest's hub shows its share row (2015), which opens its sharing page. */
    @Test
    public void guestOpensItsSharingFromTheHub() {
        signedInWithCamera();
        // A new account is created and the camera is shared with it, then that account signs in,
        // so the hub opens as a guest's.
        cloud().state().deviceStore.share(SettingsFlow.SN, cloud().state().createAccount("us", "bob@mail.example", null, "Bob", SettingsFlow.PASSWORD));
        SettingsFlow.signIn("bob@mail.example");

        DeviceSettingActivity hub = openHub();
        // The owner's share settings are hidden for a guest.
        assertEquals(View.GONE, hub.findViewById(R.id.share_settings).getVisibility());
        tap(hub, R.id.share_item);
        DeviceSharedGuestActivity guest = follow(DeviceSharedGuestActivity.class);
        // The guest sharing page must name the shared camera.
        assertEquals("Front door", text(guest, R.id.tv_device_name));
    }
}
