/*
 * Drives the cable-bind pages end to end against simulated cameras and a simulated cloud held by a
 * BindRig. toCableGuide walks the shared path from the bind launch to the cable guide. Each test
 * then ticks the cable box, presses Next and checks where the flow lands: a bound camera, a
 * failure page whose Retry returns to the guide, or the power-up check once the clock runs on. One
 * test skips the pages and drives BindCore directly with one camera seen over Bluetooth and one on
 * the network, checking that each bind reports its own serial.
 */
package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.addxbase.ADDXBind;
import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.bluetooth.DeviceSearcher;
import com.ai.addxbind.devicebind.model.BindDeviceModel;
import com.ai.addxbind.devicebind.ui.AddDevice1Activity;
import com.ai.addxbind.devicebind.ui.BindCameraActivity;
import com.ai.addxbind.devicebind.ui.BindCameraNextActivity;
import com.ai.addxbind.devicebind.ui.BindNetworkActivity;
import com.ai.addxbind.devicebind.ui.BlankFinishActivity;
import com.ai.addxbind.devicebind.ui.CableGuideActivity;
import com.ai.addxbind.devicebind.ui.CableWireChooseActivity;
import com.ai.addxbind.devicebind.ui.ConnResultActivity;
import com.ai.addxbind.devicebind.ui.OtherErrorActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.google.android.material.checkbox.MaterialCheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import camera.BindCamera;

/** Job 6: a camera with a network cable, found over Bluetooth and on the local network, bound over the cable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class CableBindTest {

    /**
     * Runs after every test, pass or fail, so whatever the rig set up does not reach the next
     * test.
     */
    @After
    public void switchOff() {
        BindRig.switchOff();
    }

    /** From "add camera" to the plug-in guide of a camera that has a cable port. */
    static CableGuideActivity toCableGuide(BindRig rig) {
        // These two settings on the rig's camera must be in place before the camera is advertised
        // and put on the network below, so that what is found already carries them.
        rig.known.wiredMacAddress = "02:00:00:00:00:e1";
        rig.camera.net |= 2;
        rig.advertise(rig.camera);
        rig.onLan(rig.camera);
        // A bare activity stands in for the host app that starts the bind.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ADDXBind.lanchBind(host, new ADDXBind.Builder());
        // Each startNext names the page the flow must reach next and returns that activity. The
        // order here is the order the pages open.
        rig.startNext(BlankFinishActivity.class);
        AddDevice1Activity add = rig.startNext(AddDevice1Activity.class);
        add.findViewById(R.id.heard_light_on).performClick();
        add.findViewById(R.id.tv_next).performClick();
        rig.startNext(BindCameraActivity.class);
        CableWireChooseActivity choose = rig.startNext(CableWireChooseActivity.class);
        // Tapping the cable option on the wire-choice page leads to the cable guide rather than
        // the wireless path.
        choose.findViewById(R.id.cable_title_root).performClick();
        return rig.startNext(CableGuideActivity.class);
    }

    @Test
    public void pluggedInCameraIsFoundOnTheNetworkAndBoundOverTheCable() {
        BindRig rig = new BindRig();
        // The extra net bits are set before toCableGuide so they are in place when the camera is
        // advertised and put on the network. unpluggedCameraLeadsToThePowerUpCheck leaves them
        // unset.
        rig.camera.net |= 4 | 8;
        CableGuideActivity guide = toCableGuide(rig);
        ((MaterialCheckBox) guide.findViewById(R.id.ensure_cable_connected_cb)).setChecked(true);
        guide.findViewById(R.id.tv_next).performClick();
        rig.startNext(ConnResultActivity.class);
        BindNetworkActivity network = rig.startNext(BindNetworkActivity.class);
        // The network page must be for this camera: its intent carries the serial the rig gave it.
        assertEquals(BindRig.CAMERA_SN, network.getIntent().getStringExtra("DEVICE_SERIAL_NO"));
        assertEquals(BindCamera.BOUND, rig.camera.bindState());
        assertNull("bound over the cable, not a Wi-Fi", rig.camera.joinedSsid());
        // A positive admin id in the cloud's device store shows the cloud recorded an owner for
        // the camera.
        assertTrue(rig.cloud.state().deviceStore.get(BindRig.CAMERA_SN).adminId > 0);
    }

    /**
     * The cable bind fails (the cloud is gone once the camera is found on the network): the
     * failure page tells of the cable, and its Retry goes back to the cable guide.
     */
    @Test
    public void failedCableBindShowsItsOwnTextAndRetriesTheCable() {
        BindRig rig = new BindRig();
        rig.camera.net |= 4 | 8;
        CableGuideActivity guide = toCableGuide(rig);
        ((MaterialCheckBox) guide.findViewById(R.id.ensure_cable_connected_cb)).setChecked(true);
        // Registered after reaching the guide but before Next, so it only sees searches the cable
        // step starts. Stopping the cloud as soon as a model reports the network enabled makes the
        // bind fail after discovery.
        DeviceSearcher.Companion.get().addListener(new DeviceSearcher.ChangeListener() {
            @Override
            public void onChange(List<BindDeviceModel> list, BindDeviceModel data) {
                if (data.isNetoworkEnabled()) rig.cloud.stop();
            }

            @Override
            public void onLoadedInfo(List<BindDeviceModel> list, BindDeviceModel data) {
                // Both callbacks share one check, so the cloud stops whichever callback reports
                // the networked camera first.
                onChange(list, data);
            }
        });
        guide.findViewById(R.id.tv_next).performClick();
        OtherErrorActivity error = rig.startNext(OtherErrorActivity.class);
        // The failure text is read from the content view of the first row in the error message
        // container.
        TextView tip = ((ViewGroup) error.findViewById(R.id.error_msg_container)).getChildAt(0).findViewById(R.id.content);
        assertEquals(error.getString(R.string.bind_cable_failed), tip.getText().toString());
        error.findViewById(R.id.tv_next).performClick();
        // Gives the Retry click 300 ms to close the error page. The next three checks show it
        // returns to the still-open guide and does not open a Wi-Fi page.
        rig.idle(300);
        assertTrue(error.isFinishing());
        assertNull("no Wi-Fi page", rig.next());
        assertFalse(guide.isFinishing());
    }

    /**
     * A host app's binds through the bind engine (BindCore): one camera over Bluetooth, then
     * another over the cable; each bind reports its own camera.
     */
    @Test
    public void theBindEngineReportsEachBindsOwnCamera() {
        BindRig rig = new BindRig();
        // The second camera gets its own wired MAC. The first camera is only advertised over
        // Bluetooth, and only the second is put on the network.
        BindCamera cabled = rig.secondCamera("02:00:00:00:00:e2");
        cabled.net |= 4 | 8;
        rig.advertise(rig.camera);
        rig.onLan(cabled);
        // A concurrent map, since it is written by the discovery callback and read by the polling
        // lambdas below, whatever thread the callback runs on.
        Map<String, BindDeviceModel> found = new ConcurrentHashMap<>();
        BindCore.getInstance().discoverDevice(Robolectric.buildActivity(Activity.class).setup().get(), new DisCoverCallBack() {
            @Override
            public void onDiscoverDevice(BindDeviceModel model) {
                found.put(model.getUserSN(), model);
            }

            @Override
            public void onDiscoverError(int code, String msg) {
            }
        });
        // waitFor keeps polling until the lambda returns non-null. The Bluetooth camera counts as
        // found only once its user AP info is filled in, and the cabled one only once it reports
        // the network enabled.
        BindDeviceModel overBluetooth = rig.waitFor(() -> found.containsKey(BindRig.CAMERA_USER_SN)
                && found.get(BindRig.CAMERA_USER_SN).getWirelessDevice().getUserApInfo() != null ? found.get(BindRig.CAMERA_USER_SN) : null, 20_000);
        BindDeviceModel overCable = rig.waitFor(() -> found.containsKey(BindRig.SECOND_USER_SN)
                && found.get(BindRig.SECOND_USER_SN).isNetoworkEnabled() ? found.get(BindRig.SECOND_USER_SN) : null, 20_000);
        List<String> bound = new ArrayList<>();
        // One callback serves both binds. An error also adds an entry, so the waits below end and
        // the final list shows the code and message instead of timing out.
        StartBindCallbackAdapter callback = new StartBindCallbackAdapter() {
            @Override
            public void onSuccess(int code, String serialNumber) {
                bound.add(serialNumber);
            }

            @Override
            public void onError(int code, String message) {
                bound.add("error " + code + " " + message);
            }
        };
        BindCore.getInstance().startBind(BindRig.HOME_SSID, BindRig.HOME_PASSWORD, overBluetooth, BindType.WIRELESS_BIND, callback);
        // The cable bind starts only after the wireless one has reported. The final list must
        // therefore be the first camera's serial followed by the second's.
        rig.waitUntil(() -> bound.size() == 1, 30_000);
        BindCore.getInstance().startBind(null, null, overCable, BindType.WIRE_BIND, callback);
        rig.waitUntil(() -> bound.size() == 2, 30_000);
        assertEquals(List.of(BindRig.CAMERA_SN, BindRig.SECOND_SN), bound);
    }

    /** A camera whose cable is not plugged in is not found on the network in time: the power-up check follows. */
    @Test
    public void unpluggedCameraLeadsToThePowerUpCheck() {
        BindRig rig = new BindRig();
        CableGuideActivity guide = toCableGuide(rig);
        ((MaterialCheckBox) guide.findViewById(R.id.ensure_cable_connected_cb)).setChecked(true);
        guide.findViewById(R.id.tv_next).performClick();
        // With the cable bits left unset, the clock is run 51 000 ms ahead before the power-up
        // page is expected. The camera staying READY shows no bind happened.
        rig.idle(51_000);
        rig.startNext(BindCameraNextActivity.class);
        assertEquals(BindCamera.READY, rig.camera.bindState());
    }
}
