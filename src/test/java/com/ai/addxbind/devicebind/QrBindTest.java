/*
 * Follows the QR fallback bind: no camera is advertised over Bluetooth, the search runs out, and
 * the user goes through the voice-prompt pages and Wi-Fi entry to a QR code. The rig then shows
 * the code to the simulated camera. showQrCode holds the page walk, and the test checks that the
 * camera joins the home network and is bound.
 */
package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.addxbase.ADDXBind;
import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.ui.AddDevice1Activity;
import com.ai.addxbind.devicebind.ui.AddDeviceQRCodeActivity;
import com.ai.addxbind.devicebind.ui.BindCameraActivity;
import com.ai.addxbind.devicebind.ui.BindCameraNextActivity;
import com.ai.addxbind.devicebind.ui.BindNetworkActivity;
import com.ai.addxbind.devicebind.ui.BlankFinishActivity;
import com.ai.addxbind.devicebind.ui.ChooseWifiActivity;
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
import org.robolectric.shadows.ShadowDialog;

import camera.BindCamera;

/** Job 3: a camera not seen over Bluetooth reads the Wi-Fi from the QR code the phone shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class QrBindTest {

    /**
     * Runs after every test so rig state does not reach the next test.
     */
    @After
    public void switchOff() {
        BindRig.switchOff();
    }


    /** From "add camera", when no camera answers over Bluetooth, to the QR code with the home Wi-Fi in it. */
    static AddDeviceQRCodeActivity showQrCode(BindRig rig, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ADDXBind.lanchBind(host, new ADDXBind.Builder());
        rig.startNext(BlankFinishActivity.class);
        AddDevice1Activity add = rig.startNext(AddDevice1Activity.class);
        ((MaterialCheckBox) add.findViewById(R.id.heard_voice)).setChecked(true);
        add.findViewById(R.id.tv_next).performClick();
        BindCameraActivity search = rig.startNext(BindCameraActivity.class);
        // Nothing is advertised, so running the clock past the search timeout leaves the search
        // empty. Next then leads to the follow-up page.
        rig.idle(BindCameraActivity.SEARCH_TIMEOUT_MS);
        search.findViewById(R.id.tv_next).performClick();
        BindCameraNextActivity next = rig.startNext(BindCameraNextActivity.class);
        ((MaterialCheckBox) next.findViewById(R.id.heard_voice)).setChecked(true);
        next.findViewById(R.id.tv_next).performClick();
        ChooseWifiActivity wifi = rig.startNext(ChooseWifiActivity.class);
        // Gives the Wi-Fi page a second of simulated time before the password is typed.
        rig.idle(1000);
        ((TextView) wifi.findViewById(R.id.et_wifi_password)).setText(password);
        wifi.findViewById(R.id.tv_next).performClick();
        // Pressing Next raises a confirmation dialog. Its right-hand button must be pressed to
        // reach the QR page.
        ShadowDialog.getLatestDialog().findViewById(com.ai.guard.vicohome.R.id.right).performClick();
        AddDeviceQRCodeActivity qr = rig.startNext(AddDeviceQRCodeActivity.class);
        // The QR image is filled in after the page opens, so the helper returns only once it has a
        // drawable.
        rig.waitUntil(() -> ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable() != null, 10_000);
        return qr;
    }

    @Test
    public void theCameraReadsTheQrCodeAndBinds() {
        BindRig rig = new BindRig();
        AddDeviceQRCodeActivity qr = showQrCode(rig, BindRig.HOME_PASSWORD);
        // The QR page is up, yet the flow reports it is not in a bind.
        assertFalse(ADDXBind.isInBindFlow());
        // showToCamera returns true when the simulated camera took the code. The result and
        // network pages must then follow.
        assertTrue(rig.showToCamera(qr.findViewById(R.id.qr_code)));
        rig.startNext(ConnResultActivity.class);
        BindNetworkActivity network = rig.startNext(BindNetworkActivity.class);
        assertEquals(BindRig.CAMERA_SN, network.getIntent().getStringExtra("DEVICE_SERIAL_NO"));
        // The camera joined the Wi-Fi named in the QR code and was bound at the cloud.
        assertEquals(BindRig.HOME_SSID, rig.camera.joinedSsid());
        assertEquals(BindCamera.BOUND, rig.camera.bindState());
    }
}
