package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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
import com.ai.addxbind.devicebind.view.BindFindDeviceDialog;
import com.ai.guard.vicohome.CloudTestApp;
import com.google.android.material.checkbox.MaterialCheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import camera.BindCamera;

/** Binding a camera found over Bluetooth: jobs 1 (find it) and 2 (hand it the Wi-Fi, see it bound). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class BleBindTest {

    @After
    public void switchOff() {
        BindRig.switchOff();
    }


    /** From the app's "add camera" to the search for cameras over Bluetooth. */
    static BindCameraActivity search(BindRig rig) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ADDXBind.lanchBind(host, new ADDXBind.Builder());
        rig.startNext(BlankFinishActivity.class);
        AddDevice1Activity add = rig.startNext(AddDevice1Activity.class);
        add.findViewById(R.id.heard_light_on).performClick();
        add.findViewById(R.id.tv_next).performClick();
        return rig.startNext(BindCameraActivity.class);
    }

    /** From the app's "add camera" to the power-up page of the camera found over Bluetooth. */
    static BindCameraNextActivity findCamera(BindRig rig) {
        rig.advertise(rig.camera);
        search(rig);
        return rig.startNext(BindCameraNextActivity.class);
    }

    /** The picker of the cameras found (the camera and a second one in reach), once it shows them both. */
    static BindFindDeviceDialog picker(BindRig rig) {
        return rig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindFindDeviceDialog
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.item_root)).getChildCount() == 2
                ? (BindFindDeviceDialog) ShadowDialog.getLatestDialog() : null, 20_000);
    }

    /** Two cameras found: the user closes the picker without choosing, and the QR code is offered as when none is found. */
    @Test
    public void closingThePickerOffersTheQrCode() {
        BindRig rig = new BindRig();
        rig.advertise(rig.camera);
        rig.advertise(rig.secondCamera(null));
        BindCameraActivity search = search(rig);
        picker(rig).findViewById(R.id.close_btn).performClick();
        rig.idle(100);
        assertEquals(search.getString(R.string.bind_no_device_found), ((TextView) search.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_next).getVisibility());
        search.findViewById(R.id.tv_next).performClick();
        rig.startNext(BindCameraNextActivity.class);
        assertEquals("the camera reads the Wi-Fi from a QR code", Boolean.FALSE, ADDXBind.getSIsBleBindFlow());
    }

    @Test
    public void findsTheCameraOverBluetooth() {
        BindRig rig = new BindRig();
        findCamera(rig);
        assertEquals(BindRig.CAMERA_USER_SN, com.ai.addxbind.devicebind.bluetooth.BleWifiManager.INSTANCE.getMBindItem().getUserSN());
        assertTrue(ADDXBind.isInBindFlow());
    }

    /** Finds the camera, picks the home Wi-Fi and sends it with the password over Bluetooth. */
    static ChooseWifiActivity sendWifi(BindRig rig, String password) {
        return sendWifi(rig, findCamera(rig), password);
    }

    /** From the camera's power-up page: picks the home Wi-Fi and sends it with the password over Bluetooth. */
    static ChooseWifiActivity sendWifi(BindRig rig, BindCameraNextActivity next, String password) {
        ((MaterialCheckBox) next.findViewById(R.id.heard_voice)).setChecked(true);
        next.findViewById(R.id.tv_next).performClick();
        ChooseWifiActivity wifi = rig.startNext(ChooseWifiActivity.class);
        rig.idle(1000);
        assertEquals(BindRig.HOME_SSID, ((EditText) wifi.findViewById(R.id.et_wifi)).getText().toString());
        confirmPassword(wifi, password);
        return wifi;
    }

    static void confirmPassword(ChooseWifiActivity wifi, String password) {
        ((TextView) wifi.findViewById(R.id.et_wifi_password)).setText(password);
        wifi.findViewById(R.id.tv_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ai.guard.vicohome.R.id.right).performClick();
    }

    @Test
    public void sendsTheWifiOverBluetoothAndTheCameraBinds() {
        BindRig rig = new BindRig();
        sendWifi(rig, BindRig.HOME_PASSWORD);
        rig.startNext(ConnResultActivity.class);
        BindNetworkActivity network = rig.startNext(BindNetworkActivity.class);
        assertEquals(BindRig.CAMERA_SN, network.getIntent().getStringExtra("DEVICE_SERIAL_NO"));
        assertEquals(BindCamera.BOUND, rig.camera.bindState());
        assertTrue(rig.cloud.state().deviceStore.get(BindRig.CAMERA_SN).adminId > 0);
    }

    /** A wrong password: the camera says so in its advertisement, the Wi-Fi page shows why, and a retry binds. */
    @Test
    public void wrongWifiPasswordShowsItsFailureAndARetryBinds() {
        BindRig rig = new BindRig();
        sendWifi(rig, "wrong-password");
        rig.startNext(ConnResultActivity.class);
        ChooseWifiActivity retry = rig.startNext(ChooseWifiActivity.class);
        assertEquals(BindCamera.PASSWORD_ERROR, rig.camera.bindState());
        assertEquals(retry.getString(R.string.connect_error_wifi), ((TextView) retry.findViewById(R.id.choose_title)).getText().toString());
        rig.idle(1000);
        confirmPassword(retry, BindRig.HOME_PASSWORD);
        rig.startNext(ConnResultActivity.class);
        rig.startNext(BindNetworkActivity.class);
        assertEquals(BindCamera.BOUND, rig.camera.bindState());
    }
}
