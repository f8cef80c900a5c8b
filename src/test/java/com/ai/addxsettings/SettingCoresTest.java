/*
 * Calls the settingcore singletons directly, with no screen open, and checks each answer against
 * the cloud's state. The calls fetch the device and the device list, switch an attribute off, set
 * and read merged push, read and delete an activity zone, put the camera to sleep and remove it.
 * The device cache is cleared first, so calls that depend on the cached list must fetch it
 * themselves. Each call goes through answer(), which waits for its callback and fails the test on
 * any error.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.SN;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.MergePushResponse;
import com.ai.addxbase.CallBack;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.settingcore.DeviceAICore;
import com.ai.settingcore.DeviceActivityZoneCore;
import com.ai.settingcore.DeviceManageCore;
import com.ai.settingcore.DeviceSettingCore;
import com.ai.settingcore.DeviceSleepPlanCore;
import com.ai.settingcore.model.response.DeviceAttributesBean;
import com.ai.settingcore.model.response.DeviceAttributesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import cloud.DeviceStore;
import cloud.ZonesRoutes;

/** Job 10: the settingcore cores called directly, as AddxFunJump-style callers do, give what the screens give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class SettingCoresTest {

    /** Runs a core call and returns the data it answered with; the call must succeed. */
    private static <T> T answer(String what, Consumer<CallBack<T>> call) {
        // The callback stores an array: [code, data] on success, [code, null, msg] on error. The
        // array's length therefore tells the two apart even when an error code is not negative.
        AtomicReference<Object[]> got = new AtomicReference<>();
        call.accept(new CallBack<T>() {
            @Override
            public void onSuccess(int code, String msg, T data) {
                got.set(new Object[]{code, data});
            }

            @Override
            public void onError(int code, String msg) {
                got.set(new Object[]{code, null, msg});
            }
        });
        waitUntil(what, () -> got.get() != null);
        // Passes only on a success callback whose code is zero or more. Otherwise the message
        // shows the whole stored array, error text included.
        assertTrue(what + " failed: " + java.util.Arrays.toString(got.get()), (int) got.get()[0] >= 0 && got.get().length == 2);
        // The unchecked cast is sound because the success callback stored a T. A null result
        // passes through as null.
        @SuppressWarnings("unchecked") T data = (T) got.get()[1];
        return data;
    }

    @Test
    public void coresReadAndChangeTheDevice() {
        DeviceStore.Device camera = signedInWithCamera();
        // Gives the cloud's camera one modifiable attribute, starting true, so the change below is
        // visible as a flip.
        camera.modifiable("motionAlertSwitch", true);
        // a caller that never loaded the device list (the app has no cached list yet)
        com.ai.addxbase.cache.CacheDoubleUtils.getInstance(true).remove("CACHE_DEVICE");
        // The eight numbers are four x,y corners of a square, which is a zone the app treats as
        // valid.
        ZonesRoutes.of(cloud().state()).addZone(SN, "Door", "0.1,0.1,0.6,0.1,0.6,0.6,0.1,0.6");

        DeviceBean device = answer("the device", cb -> DeviceManageCore.Companion.getInstance().querySingleDeviceInfo(SN, cb));
        assertEquals("Front door", device.getDeviceName());
        List<DeviceBean> list = answer("the list", cb -> DeviceManageCore.Companion.getInstance().queryDeviceList(cb));
        assertEquals(1, list.size());

        // The explicit type argument is needed because the lambda alone does not let the compiler
        // infer T.
        SettingCoresTest.<BaseResponse>answer("the siren off", cb -> DeviceSettingCore.Companion.getInstance().updateAttribute(SN, "motionAlertSwitch", false, cb));
        // Reads the value from the cloud's device, not from the app, to show the update reached
        // the cloud.
        assertEquals(false, camera.value("motionAlertSwitch"));
        DeviceAttributesBean attributes = answer("the attributes", cb -> DeviceSettingCore.Companion.getInstance().getModifiableAttributes(SN, cb));
        // The first modifiable attribute is expected to be the one set true above, now read back
        // as false.
        DeviceAttributesResponse.Modifiable siren = attributes.modifiableAttributes.get(0);
        assertEquals("motionAlertSwitch", siren.name);
        assertEquals(false, siren.value);

        SettingCoresTest.<BaseResponse>answer("merged push on", cb -> DeviceAICore.Companion.getInstance().updateMergePushData(1, cb));
        MergePushResponse merged = answer("merged push", cb -> DeviceAICore.Companion.getInstance().getMergePushData(cb));
        // The switch is sent as the int 1 and comes back as the string "1".
        assertEquals("1", merged.data.messageMergeSwitch);

        List<ZoneBean> zones = answer("the zones", cb -> DeviceActivityZoneCore.Companion.getInstance().getActivityZone(SN, cb));
        assertEquals("Door", zones.get(0).getZoneName());
        SettingCoresTest.<BaseResponse>answer("the zone deleted", cb -> DeviceActivityZoneCore.Companion.getInstance().deleteActivityZone(SN, zones.get(0).getId(), cb));
        // The same read as above, repeated after the delete, must now find no zones.
        List<ZoneBean> none = answer("the zones", cb -> DeviceActivityZoneCore.Companion.getInstance().getActivityZone(SN, cb));
        assertTrue(none.isEmpty());

        // a camera that can sleep
        camera.bean.deviceSupport = new DeviceBean.DeviceSupport();
        // Marks the camera as supporting dormancy before asking it to sleep.
        camera.bean.deviceSupport.deviceDormancySupport = 1;
        SettingCoresTest.<BaseResponse>answer("asleep", cb -> DeviceSleepPlanCore.Companion.getInstance().setSleep(SN, true, cb));
        // An awake value of 0 on the cloud's device means the sleep request took effect.
        assertEquals(0, camera.bean.getAwake());

        SettingCoresTest.<BaseResponse>answer("removed", cb -> DeviceManageCore.Companion.getInstance().deleteDevice(SN, cb));
        // Deleting the device removes it from the cloud's store entirely.
        assertNull(cloud().state().deviceStore.get(SN));
    }
}
