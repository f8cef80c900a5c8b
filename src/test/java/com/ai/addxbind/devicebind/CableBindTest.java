package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ai.addxbase.ADDXBind;
import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.ui.AddDevice1Activity;
import com.ai.addxbind.devicebind.ui.BindCameraActivity;
import com.ai.addxbind.devicebind.ui.BindCameraNextActivity;
import com.ai.addxbind.devicebind.ui.BindNetworkActivity;
import com.ai.addxbind.devicebind.ui.BlankFinishActivity;
import com.ai.addxbind.devicebind.ui.CableGuideActivity;
import com.ai.addxbind.devicebind.ui.CableWireChooseActivity;
import com.ai.addxbind.devicebind.ui.ConnResultActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.google.android.material.checkbox.MaterialCheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import camera.BindCamera;

/** Job 6: a camera with a network cable, found over Bluetooth and on the local network, bound over the cable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class CableBindTest {

    @After
    public void switchOff() {
        BindRig.switchOff();
    }

    /** From "add camera" to the plug-in guide of a camera that has a cable port. */
    static CableGuideActivity toCableGuide(BindRig rig) {
        rig.known.wiredMacAddress = "02:00:00:00:00:e1";
        rig.camera.net |= 2;
        rig.advertise(rig.camera);
        rig.onLan(rig.camera);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ADDXBind.lanchBind(host, new ADDXBind.Builder());
        rig.startNext(BlankFinishActivity.class);
        AddDevice1Activity add = rig.startNext(AddDevice1Activity.class);
        add.findViewById(R.id.heard_light_on).performClick();
        add.findViewById(R.id.tv_next).performClick();
        rig.startNext(BindCameraActivity.class);
        CableWireChooseActivity choose = rig.startNext(CableWireChooseActivity.class);
        choose.findViewById(R.id.cable_title_root).performClick();
        return rig.startNext(CableGuideActivity.class);
    }

    @Test
    public void pluggedInCameraIsFoundOnTheNetworkAndBoundOverTheCable() {
        BindRig rig = new BindRig();
        rig.camera.net |= 4 | 8;
        CableGuideActivity guide = toCableGuide(rig);
        ((MaterialCheckBox) guide.findViewById(R.id.ensure_cable_connected_cb)).setChecked(true);
        guide.findViewById(R.id.tv_next).performClick();
        rig.startNext(ConnResultActivity.class);
        BindNetworkActivity network = rig.startNext(BindNetworkActivity.class);
        assertEquals(BindRig.CAMERA_SN, network.getIntent().getStringExtra("DEVICE_SERIAL_NO"));
        assertEquals(BindCamera.BOUND, rig.camera.bindState());
        assertNull("bound over the cable, not a Wi-Fi", rig.camera.joinedSsid());
        assertTrue(rig.cloud.state().deviceStore.get(BindRig.CAMERA_SN).adminId > 0);
    }

    /** A camera whose cable is not plugged in is not found on the network in time: the power-up check follows. */
    @Test
    public void unpluggedCameraLeadsToThePowerUpCheck() {
        BindRig rig = new BindRig();
        CableGuideActivity guide = toCableGuide(rig);
        ((MaterialCheckBox) guide.findViewById(R.id.ensure_cable_connected_cb)).setChecked(true);
        guide.findViewById(R.id.tv_next).performClick();
        rig.idle(51_000);
        rig.startNext(BindCameraNextActivity.class);
        assertEquals(BindCamera.READY, rig.camera.bindState());
    }
}
