/*
 * Exercises the pages the hub hosts inside its own activity: siren, power, calls, anti-removal,
 * cry detection, chime and pan/tilt. Each test declares or sets the camera's settings in
 * DeviceStore, opens a page with page(), and changes a value through a row, a chooser or a switch.
 * It then waits until the store holds the new value. At the end each page is opened again with
 * page(), which calls openHub every time, so the read-back shows what the store now holds.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.choose;
import static com.ai.addxsettings.SettingsFlow.flip;
import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.row;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.addxsettings.SettingsFlow.topPage;
import static com.ai.addxsettings.SettingsFlow.viewWithText;
import static com.ai.addxsettings.SettingsFlow.waitForAttributes;
import static com.ai.guard.vicohome.Flow.idle;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.DeviceStore;

/** Job 7: the pages the hub hosts (siren, power, calls, anti-removal, cry detection, chime, pan/tilt). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class HubPagesTest {

    /** Opens the hub's own page titled title and returns its view. */
    private static View page(DeviceStore.Device camera, String title) {
        // A new hub is opened each call and its attributes are awaited before any row can appear.
        DeviceSettingActivity hub = openHub();
        waitForAttributes(camera);
        // The row with this title shows up only after the attributes are drawn; row then finds it
        // by its title.
        waitUntil("the row " + title, () -> viewWithText(hub.findViewById(R.id.ll_more_settings), title) != null);
        row(hub.findViewById(R.id.ll_more_settings), title).performClick();
        // idle lets the click finish opening the page before topPage reads the top view.
        idle();
        return topPage(hub);
    }

    @Test
    public void sirenPowerCallsAndAntiRemovalChangeOnTheDevice() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.modifiable("motionAlertSwitch", true);
        // Each modifiable call gives the current value first and then the choices, so the siren
        // starts at 5 with 5, 10 and 30 on offer.
        camera.modifiable("alarmDuration", 5, 5, 10, 30);
        camera.modifiable("powerSource", "battery", "battery", "solar");
        camera.modifiable("deviceCallNotifySwitch", false);
        camera.modifiable("antiDisassemblyAlarmSwitch", false);

        View siren = page(camera, "Siren");
        row(siren, "Siren duration").performClick();
        choose("30 s");
        // Choosing the label "30 s" must store the integer 30.
        waitUntil("the siren duration", () -> Integer.valueOf(30).equals(camera.value("alarmDuration")));
        waitUntil("the shown duration", () -> "30 s".equals(row(siren, "Siren duration").getDescText()));
        flip(row(siren, "Siren on motion").getSwitch());
        // Turning the siren off on motion is also expected to hide the duration row.
        waitUntil("the siren off", () -> Boolean.FALSE.equals(camera.value("motionAlertSwitch")));
        waitUntil("the duration hidden", () -> row(siren, "Siren duration").getVisibility() == View.GONE);

        View power = page(camera, "Power");
        row(power, "Power source").performClick();
        choose("Solar panel");
        // The label "Solar panel" maps to the stored value "solar".
        waitUntil("the power source", () -> "solar".equals(camera.value("powerSource")));

        View calls = page(camera, "Calls");
        flip(row(calls, "Call notifications").getSwitch());
        waitUntil("calls on", () -> Boolean.TRUE.equals(camera.value("deviceCallNotifySwitch")));

        View antiRemoval = page(camera, "Anti-removal alarm");
        // The anti-removal page has no titled row, so its switch is found by the cs_switch id.
        flip(((CommonSettingItemView) antiRemoval.findViewById(R.id.cs_switch)).getSwitch());
        waitUntil("anti-removal on", () -> Boolean.TRUE.equals(camera.value("antiDisassemblyAlarmSwitch")));

        // read back: each page shows what the device now has
        assertEquals("30 s", row(page(camera, "Siren"), "Siren duration").getDescText());
        assertEquals("Solar panel", row(page(camera, "Power"), "Power source").getDescText());
        assertEquals(true, row(page(camera, "Calls"), "Call notifications").getSwitch().isChecked());
        assertEquals(true, ((CommonSettingItemView) page(camera, "Anti-removal alarm").findViewById(R.id.cs_switch)).isSwitchCheck());
    }

    @Test
    public void cryDetectionChimeAndCalibrationWorkOnTheDevice() {
        DeviceStore.Device camera = signedInWithCamera();
        // Support for cry detection and chime, a charging mode and rotation are set before the hub
        // opens. The test then expects the cry, chime and pan/tilt pages.
        camera.bean.deviceSupport = new DeviceBean.DeviceSupport();
        camera.bean.deviceSupport.supportCryDetect = true;
        camera.bean.deviceSupport.supportMechanicalDingDong = true;
        camera.bean.chargingMode = 1;
        camera.bean.deviceModel.canRotate = true;
        camera.modifiable("mechanicalDingDongSwitch", false);
        camera.modifiable("mechanicalDingDongDuration", 500);
        // Cry detection and the chime start off, and the cry level starts at 1.
        camera.config.setCryDetect(0);
        camera.config.setCryDetectLevel(1);
        camera.config.setMechanicalDingDongSwitch(0);
        // The camera starts calibrated, so the item first offers "Start calibration".
        camera.calibrated = true;

        View cry = page(camera, "Baby cry detection");
        CommonSettingItemView crySwitch = cry.findViewById(R.id.cry_switch);
        flip(crySwitch.getSwitch());
        // the page takes no level while its switch request is still being answered
        waitUntil("cry detection on", () -> Integer.valueOf(1).equals(camera.config.getCryDetect()) && crySwitch.getLoadingState() == 0);
        ((android.view.ViewGroup) cry.findViewById(R.id.tab_root)).getChildAt(2).performClick();
        waitUntil("the level", () -> Integer.valueOf(3).equals(camera.config.getCryDetectLevel()));
        waitUntil("the shown level", () -> "High".equals(((TextView) cry.findViewById(R.id.text_state_cry)).getText().toString()));

        View chime = page(camera, "Chime");
        flip(((CommonSettingItemView) chime.findViewById(R.id.switch_ringtone)).getSwitch());
        waitUntil("the chime on", () -> Integer.valueOf(1).equals(camera.config.getMechanicalDingDongSwitch()));

        View panTilt = page(camera, "Pan/tilt");
        View calibration = viewWithText(panTilt, "Pan/tilt calibration");
        // The found text view sits inside the calibration item, so the loop climbs parents until
        // it reaches it.
        while (!(calibration instanceof com.ai.addxsettings.manager.CalibrationItemView)) {
            calibration = (View) calibration.getParent();
        }
        com.ai.addxsettings.manager.CalibrationItemView item = (com.ai.addxsettings.manager.CalibrationItemView) calibration;
        waitUntil("ready to calibrate", () -> "Start calibration".equals(item.getDescText()));
        item.performClick();
        idle();
        // While calibrating, the store's flag is false and the item reads "Calibrating…". Both
        // return once calibration ends.
        waitUntil("calibrating", () -> !camera.calibrated && "Calibrating…".equals(item.getDescText()));
        waitUntil("ready again", () -> camera.calibrated && "Start calibration".equals(item.getDescText()));

        // read back
        View again = page(camera, "Baby cry detection");
        // The fresh page loads its values asynchronously, so the read-back polls for the switch
        // and level text together.
        waitUntil("the read-back", () -> ((CommonSettingItemView) again.findViewById(R.id.cry_switch)).isSwitchCheck()
                && "High".equals(((TextView) again.findViewById(R.id.text_state_cry)).getText().toString()));
        assertEquals(true, ((CommonSettingItemView) page(camera, "Chime").findViewById(R.id.switch_ringtone)).isSwitchCheck());
    }
}
