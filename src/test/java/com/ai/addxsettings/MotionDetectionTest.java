/*
 * Checks motion detection on both kinds of camera. Cameras given modifiable pir and tracking
 * attributes reach MotionDetectionV1Activity through the hub, where each change must show up in
 * the camera's attribute values. Cameras seeded through camera.config are tested on
 * MotionDetectionActivity, opened directly, where each change must reach the config and then show
 * again on a newly opened page. Pages load asynchronously, so every value arriving later is
 * awaited with waitUntil.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.choose;
import static com.ai.addxsettings.SettingsFlow.flip;
import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.row;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxsettings.ui.MotionDetectionActivity;
import com.ai.addxsettings.ui.MotionDetectionV1Activity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.DeviceStore;

/** Job 4: motion detection, on attribute-driven devices (V1) and on the others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class MotionDetectionTest {

    @Test
    public void attributeDrivenMotionSettingsChangeAndReadBack() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.modifiable("pirSwitch", true);
        // "mid" is the current value and high, mid and low are the options; the row shows "mid" as
        // "Medium".
        camera.modifiable("pirSensitivity", "mid", "high", "mid", "low");
        camera.modifiable("motionTrackingSwitch", false);
        DeviceSettingActivity hub = openHub();
        SettingsFlow.waitForAttributes(camera);
        tap(hub, R.id.rl_motion_detection);
        MotionDetectionV1Activity motion = follow(MotionDetectionV1Activity.class);
        View page = motion.findViewById(R.id.ll_base_group);
        assertEquals("Medium", row(page, "Sensitivity").getDescText());

        row(page, "Sensitivity").performClick();
        choose("High");
        waitUntil("the sensitivity", () -> "high".equals(camera.value("pirSensitivity")));
        waitUntil("the row", () -> "High".equals(row(page, "Sensitivity").getDescText()));

        flip(row(page, "Motion tracking").getSwitch());
        waitUntil("tracking", () -> Boolean.TRUE.equals(camera.value("motionTrackingSwitch")));

        // Turning detection off asks for confirmation first; after the right button is pressed,
        // pirSwitch becomes false and the dependent rows are hidden.
        flip(row(page, "Motion detection").getSwitch());
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        waitUntil("detection off", () -> Boolean.FALSE.equals(camera.value("pirSwitch")));
        waitUntil("the rows hidden", () -> !row(page, "Sensitivity").isShown());
    }

    @Test
    public void motionSettingsOfOtherDevicesChangeAndReadBack() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.config.setNeedMotion(1);
        // Sensitivity 2 reads "Medium" and choosing "High" stores 1, so on this page a lower
        // number means higher sensitivity.
        camera.config.setMotionSensitivity(2);
        camera.config.setVideoSeconds(10);
        // Cooldown support on the device lets the recording pause switch be used, so userEnable
        // can be turned on below.
        camera.config.getCooldown().isDeviceSupport = true;
        // This page is opened directly, without going through the hub.
        MotionDetectionActivity motion = open(MotionDetectionActivity.class);
        CommonSettingItemView sensitivity = motion.findViewById(R.id.rl_detection_sensitivity);
        // The page loads its settings asynchronously; "Medium" on the row shows that level 2 has
        // arrived.
        waitUntil("the settings", () -> "Medium".equals(sensitivity.getDescText()));

        sensitivity.performClick();
        choose("High");
        waitUntil("the sensitivity", () -> Integer.valueOf(1).equals(camera.config.getMotionSensitivity()));

        motion.findViewById(R.id.rl_record_duration).performClick();
        choose("20s");
        waitUntil("the recording length", () -> Integer.valueOf(20).equals(camera.config.getVideoSeconds()));

        flip(((CommonSettingItemView) motion.findViewById(R.id.switch_shooting_interval)).getSwitch());
        waitUntil("the pause", () -> camera.config.getCooldown().userEnable);

        // A fresh page must show all three changes read back from the cloud: "20s", "High" and the
        // pause switched on.
        MotionDetectionActivity again = open(MotionDetectionActivity.class);
        waitUntil("the read-back", () -> "20s".equals(((CommonSettingItemView) again.findViewById(R.id.rl_record_duration)).getDescText()));
        assertEquals("High", ((CommonSettingItemView) again.findViewById(R.id.rl_detection_sensitivity)).getDescText());
        assertTrue(((CommonSettingItemView) again.findViewById(R.id.switch_shooting_interval)).isChecked());
    }
}
