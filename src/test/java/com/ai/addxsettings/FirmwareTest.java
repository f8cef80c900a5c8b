/*
 * Checks the firmware page and the automatic-update switch. The first test gives the camera a
 * newer version and a release note in DeviceStore. It then goes from the hub to the version page,
 * the update dialog and the install, and waits for the progress strip to reach 100 and the version
 * to change. The second test flips the auto-update switch on the page the info row opens and
 * checks the device config, then returns to see the row updated.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.addxsettings.SettingsFlow.topPage;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.dialog.FirewareUpdateDialog;
import com.ai.addxsettings.ui.DeviceBaseInfoActivity;
import com.ai.addxsettings.ui.DeviceVersionInfoActivity;
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.belvovia.common.utils.ViewModelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.DeviceStore;

/** Job 3: firmware version, update offer and installation, automatic updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class FirmwareTest {

    /**
     * Reads the description text of a CommonSettingItemView row. An id that names another view
     * type fails with a ClassCastException.
     */
    private static String desc(android.app.Activity activity, int id) {
        return ((CommonSettingItemView) activity.findViewById(id)).getDescText();
    }

    @Test
    public void newerFirmwareIsOfferedAndInstalled() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.newestFirmware = "1.1.0";
        camera.releaseNotes.add("Faster start");
        cloud().state().deviceStore.otaStatusPolls = 1;

        tap(openHub(), R.id.firmware_info);
        DeviceVersionInfoActivity firmware = follow(DeviceVersionInfoActivity.class);
        // Before the update the version row shows the current 1.0.0.
        waitUntil("the version", () -> "1.0.0".equals(desc(firmware, R.id.tv_system_version)));

        tap(firmware, R.id.rl__check_firware_update);
        // The offer dialog appears asynchronously, so the test polls the latest dialog until it is
        // the update dialog.
        waitUntil("the offer", () -> ShadowDialog.getLatestDialog() instanceof FirewareUpdateDialog);
        FirewareUpdateDialog offer = (FirewareUpdateDialog) ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.tv_firmware_update).performClick();

        // The expected strip text is the progress string formatted with 100.
        String done = firmware.getString(R.string.fireware_updating_progress, 100);
        waitUntil("the update done", () -> {
            android.widget.TextView strip = firmware.findViewById(R.id.global_update_strip);
            // The strip may not exist until the update starts, hence the null check.
            return strip != null && done.contentEquals(strip.getText());
        });
        // Two seconds of main-looper time pass before the new version is awaited, letting delayed
        // work after the update run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        waitUntil("the new version", () -> "1.1.0".equals(desc(firmware, R.id.tv_system_version)));
        // After installing, the firmware status must have the bit for mask 4 clear, and the red
        // dot on the check row must be gone.
        assertEquals(0, camera.bean.getFirmwareStatus() & 4);
        assertEquals(View.GONE, firmware.findViewById(R.id.rl__check_firware_update).findViewById(R.id.red_pointer).getVisibility());
    }

    @Test
    public void automaticUpdatesAreSwitchedOn() {
        DeviceStore.Device camera = signedInWithCamera();
        DeviceBaseInfoActivity info = open(DeviceBaseInfoActivity.class);
        // the page's own reloads of the device and of its settings (open waits for these) redraw the row: they are answered before the change
        DeviceConfigViewModel model = ViewModelHelper.get(DeviceConfigViewModel.class, info);
        waitUntil("the device reloaded", () -> model.getMSingleDeviceData().getValue() != null);
        tap(info, R.id.auto_ota);
        // The auto-update row opens a page inside the same activity; topPage returns that page's
        // view.
        View page = topPage(info);
        SwitchCompat toggle = ((CommonSettingItemView) page.findViewById(R.id.cs_switch)).getSwitch();
        // The switch is marked pressed and then toggled, the way a touch would do it.
        toggle.setPressed(true);
        toggle.toggle();
        waitUntil("the device setting", () -> Boolean.TRUE.equals(camera.config.getOtaAutoUpgrade()));

        ((com.base.resmodule.view.MyToolBar) page.findViewById(R.id.my_tool_bar)).getLeftImageView().performClick();
        // After the toolbar's back, idle lets the page close before the info row is read.
        com.ai.guard.vicohome.Flow.idle();
        // The row now shows the open_led text, and the switch object stays checked.
        assertEquals(info.getString(R.string.open_led), desc(info, R.id.auto_ota));
        assertTrue(toggle.isChecked());
    }
}
