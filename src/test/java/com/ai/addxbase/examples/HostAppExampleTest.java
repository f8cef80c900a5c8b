/*
 * Runs HostAppExample end to end against the local cloud and a powered-on camera, then checks what
 * each step changed: the name, location, settings screen, firmware, SD card size and the released
 * SDK. A system property points PROD_NODE_US at the local cloud's base URL before each test and is
 * cleared afterwards, together with releasing the SDK and stopping cameras. The second test passes
 * an unknown token and expects run to stop after the failed init.
 */
package com.ai.addxbase.examples;

import static com.ai.guard.vicohome.Flow.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.A4xContext;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.guard.vicohome.CloudTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import camera.Camera;
import camera.Cameras;
import cloud.CloudState;
import cloud.DeviceStore;

/** The README's example: a host app's calls through the SDK entry points, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class HostAppExampleTest {
    private static final String SN = "HOST-CAM-1";

    @Before
    public void pointNodeAtCloud() {
        // Set before run so that init resolves the PROD_NODE_US node to this cloud's address.
        System.setProperty("addx.node.PROD_NODE_US", cloud().baseUrl());
    }

    @After
    public void stop() throws InterruptedException {
        System.clearProperty("addx.node.PROD_NODE_US");
        // run releases the SDK only when init succeeds, so releasing here also covers the
        // failed-init test.
        A4xContext.getInstance().releaseA4xSdk();
        Cameras.stop();
    }

    @Test
    public void hostAppRunsItsCalls() throws InterruptedException {
        CloudState state = cloud().state();
        String token = state.signInNew("host@mail.example", "Secret123");
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(SN);
        bean.setDeviceName("Porch");
        bean.setFirmwareId("1.0.0");
        DeviceStore.Device device = state.deviceStore.add(state.findAccount("host@mail.example"), bean);
        device.newestFirmware = "1.1.0";
        state.deviceStore.otaStatusPolls = 1;
        // A powered-on camera is needed for the SD card read; the 20480 MB total is checked at the
        // end.
        Camera camera = Cameras.running().powerOn(SN);
        camera.sdCard().setTotalMb(20480);

        HostAppExample.Result result = HostAppExample.run(RuntimeEnvironment.getApplication(), token, "Garage cam", "Garage");

        assertEquals("Garage cam", device.bean.getDeviceName());
        assertNotNull(result.location);
        assertEquals(result.location.getId(), device.bean.getLocationId());
        assertEquals(DeviceSettingActivity.class.getName(), result.settingsScreen.getComponent().getClassName());
        assertEquals(SN, ((DeviceBean) result.settingsScreen.getSerializableExtra("DEVICE_BEAN")).getSerialNumber());
        // 100 is the last progress onProcess saw before onSuccess; a failed update would instead
        // give the negated error code.
        assertEquals(100, result.otaProgress);
        assertEquals("1.1.0", device.bean.getFirmwareId());
        assertEquals(20480, result.sdCard.total);
        // getmIsThrid is false once run's release step has happened.
        assertFalse(A4xContext.getInstance().getmIsThrid());
    }

    @Test
    public void unknownTokenFailsInit() {
        HostAppExample.Result result = HostAppExample.run(RuntimeEnvironment.getApplication(), "not-a-token", "x", "y");
        // A failed init returns the empty Result, so renamedTo and settingsScreen stay null.
        assertNull(result.renamedTo);
        assertNull(result.settingsScreen);
    }
}
