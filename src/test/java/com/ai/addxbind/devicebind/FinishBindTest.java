/*
 * Checks the pages that follow a successful Wi-Fi bind: signal strength, device name and location,
 * firmware update, and the camera's place in the owner's device list in the simulated cloud. Each
 * test starts from BleBindTest.sendWifi. The helper nameInTheGarden steps through the signal and
 * naming pages. name also finishes the flow and requires every bind screen closed. The second test
 * repeats the whole bind for a second camera, so the pages of one bind must not leak into the
 * next.
 */
package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.addxbase.ADDXBind;
import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.ui.BindCameraNextActivity;
import com.ai.addxbind.devicebind.ui.BindNetworkActivity;
import com.ai.addxbind.devicebind.ui.BlankFinishActivity;
import com.ai.addxbind.devicebind.ui.ConnResultActivity;
import com.ai.addxbind.devicebind.ui.DeviceUpdateActivity;
import com.ai.addxbind.devicebind.ui.SetDeviceNameActivity;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import cloud.DeviceStore;

/** Job 4: after the bind, the signal, the name and place, the firmware update, the camera in the user's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class FinishBindTest {

    /**
     * Runs after every test so rig state does not reach the next test.
     */
    @After
    public void switchOff() {
        BindRig.switchOff();
    }


    @Test
    public void namesThePlacesUpdatesAndListsTheCamera() {
        BindRig rig = new BindRig();
        // Setting a newer firmware before the bind makes the flow end on the update page. Its
        // title must carry this version.
        rig.known.latestFirmware = "1.1.0";
        List<String> bound = new ArrayList<>();
        BleBindTest.sendWifi(rig, BindRig.HOME_PASSWORD);
        // The bind callback is attached after the Wi-Fi is sent but before naming. The test then
        // waits for it to report the serial.
        ADDXBind.getBuilder().withBindCallback(bound::add);
        nameInTheGarden(rig, "Porch");

        DeviceUpdateActivity update = rig.startNext(DeviceUpdateActivity.class);
        rig.waitUntil(() -> !bound.isEmpty(), 30_000);
        assertEquals(update.getString(R.string.update_the_latest_version, "1.1.0"), ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(BindRig.CAMERA_SN, bound.get(0));
        DeviceStore.Device device = rig.cloud.state().deviceStore.get(BindRig.CAMERA_SN);
        assertEquals("Porch", device.bean.getDeviceName());
        assertEquals(rig.app.getString(R.string.garden), device.bean.getLocationName());
        assertEquals("1.1.0", device.bean.getFirmwareId());
        // The cloud must list the device under its own admin id, not only store it by serial.
        assertTrue(rig.cloud.state().deviceStore.of(device.adminId).contains(device));
    }

    /** Two cameras bound one after the other: each bind names its own camera, and its pages close when it ends. */
    @Test
    public void eachBindNamesItsOwnCameraAndClosesItsPages() {
        BindRig rig = new BindRig();
        BleBindTest.sendWifi(rig, BindRig.HOME_PASSWORD);
        name(rig, "Barn loft");

        // A second camera is advertised only after the first bind has fully ended, and the search
        // is run again from the start.
        rig.advertise(rig.secondCamera(null));
        BleBindTest.search(rig);
        ViewGroup found = BleBindTest.picker(rig).findViewById(R.id.item_root);
        for (int i = 0; i < found.getChildCount(); i++) {
            // Rows are matched by their displayed serial text, "S/N:" plus the user serial. Only
            // the second camera's row is clicked, even if the first still shows.
            if (("S/N:" + BindRig.SECOND_USER_SN).equals(((TextView) found.getChildAt(i).findViewById(R.id.sn)).getText().toString())) {
                found.getChildAt(i).performClick();
            }
        }
        BleBindTest.sendWifi(rig, rig.startNext(BindCameraNextActivity.class), BindRig.HOME_PASSWORD);
        name(rig, "Shed");

        DeviceStore store = rig.cloud.state().deviceStore;
        assertEquals("Barn loft", store.get(BindRig.CAMERA_SN).bean.getDeviceName());
        assertEquals("Shed", store.get(BindRig.SECOND_SN).bean.getDeviceName());
        // Both cameras end up under the same admin id, so that owner's list holds exactly two.
        assertEquals(2, store.of(store.get(BindRig.CAMERA_SN).adminId).size());
    }

    /** The bound camera's pages: signal, then its name in the garden. */
    private static void nameInTheGarden(BindRig rig, String name) {
        rig.startNext(ConnResultActivity.class);
        BindNetworkActivity network = rig.startNext(BindNetworkActivity.class);
        // Waits until the signal text contains the localized "strong" word before pressing Next.
        rig.waitUntil(() -> ((TextView) network.findViewById(R.id.wifi_level_text)).getText().toString().contains(network.getString(R.string.strong)), 10_000);
        network.findViewById(R.id.tv_next).performClick();
        SetDeviceNameActivity page = rig.startNext(SetDeviceNameActivity.class);
        // More than one location tile means the location list has loaded. Garden is then looked up
        // by its label, not its position.
        rig.waitUntil(() -> ((ViewGroup) page.findViewById(R.id.location_list)).getChildCount() > 1, 10_000);
        ((TextView) page.findViewById(R.id.et_device_name)).setText(name);
        locationTile(page, page.getString(R.string.garden)).performClick();
        page.findViewById(R.id.tv_next).performClick();
    }

    /** The bound camera named in the garden; done ends the flow, whose pages all close. */
    private static void name(BindRig rig, String name) {
        nameInTheGarden(rig, name);
        rig.startNext(BlankFinishActivity.class);
        // After the blank finish page no bind screen may stay open. This is what lets the second
        // bind start clean.
        assertEquals(List.of(), rig.openScreens());
    }

    private static View locationTile(SetDeviceNameActivity page, String location) {
        ViewGroup list = page.findViewById(R.id.location_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (location.equals(name.getText().toString())) return list.getChildAt(i);
        }
        // Fails the test outright when no tile carries the location's label, instead of returning
        // null to the caller.
        throw new AssertionError("no location " + location);
    }
}
