package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.addxbase.ADDXBind;
import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.ui.AddDevice1Activity;
import com.ai.addxbind.devicebind.ui.BindCameraActivity;
import com.ai.addxbind.devicebind.ui.BindCameraNextActivity;
import com.ai.addxbind.devicebind.ui.BindNetworkActivity;
import com.ai.addxbind.devicebind.ui.BlankFinishActivity;
import com.ai.addxbind.devicebind.ui.ChooseWifiActivity;
import com.ai.addxbind.devicebind.ui.ConnResultActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.google.android.material.checkbox.MaterialCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import camera.BindCamera;
import cloud.DeviceStore;

/** Binding a camera found over Bluetooth: jobs 1 (find it) and 2 (hand it the Wi-Fi, see it bound). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class BleBindTest {

    /** From the app's "add camera" to the power-up page of the camera found over Bluetooth. */
    static BindCameraNextActivity findCamera(BindRig rig) {
        rig.advertise(rig.camera);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ADDXBind.lanchBind(host, new ADDXBind.Builder());
        rig.startNext(BlankFinishActivity.class);
        AddDevice1Activity add = rig.startNext(AddDevice1Activity.class);
        add.findViewById(R.id.heard_light_on).performClick();
        add.findViewById(R.id.tv_next).performClick();
        rig.startNext(BindCameraActivity.class);
        return rig.startNext(BindCameraNextActivity.class);
    }

    @Test
    public void findsTheCameraOverBluetooth() {
        BindRig rig = new BindRig();
        findCamera(rig);
        assertEquals(BindRig.CAMERA_USER_SN, com.ai.addxbind.devicebind.bluetooth.BleWifiManager.INSTANCE.getMBindItem().getUserSN());
        assertTrue(ADDXBind.isInBindFlow());
    }

    @Test
    public void sendsTheWifiOverBluetoothAndTheCameraBinds() {
        BindRig rig = new BindRig();
        BindCameraNextActivity next = findCamera(rig);
        ((MaterialCheckBox) next.findViewById(R.id.heard_voice)).setChecked(true);
        next.findViewById(R.id.tv_next).performClick();
        ChooseWifiActivity wifi = rig.startNext(ChooseWifiActivity.class);
        rig.idle(1000);
        assertEquals(BindRig.HOME_SSID, ((EditText) wifi.findViewById(R.id.et_wifi)).getText().toString());
        ((TextView) wifi.findViewById(R.id.et_wifi_password)).setText(BindRig.HOME_PASSWORD);
        wifi.findViewById(R.id.tv_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ai.guard.vicohome.R.id.right).performClick();
        rig.startNext(ConnResultActivity.class);
        BindNetworkActivity network = rig.startNext(BindNetworkActivity.class);
        assertEquals(BindRig.CAMERA_SN, network.getIntent().getStringExtra("DEVICE_SERIAL_NO"));
        assertEquals(BindCamera.BOUND, rig.camera.bindState());
        DeviceStore.Device device = DeviceStore.of(rig.cloud.state()).find(BindRig.CAMERA_SN);
        assertTrue(device.userId > 0);
    }
}
