/*
 * Runs four SDK jobs under Robolectric against the in-process cloud and cameras: the firmware
 * check and update, screens chosen by the user's role, location create/rename/list/delete, and SD
 * card format. Each test first calls ownerWithCamera, which signs a new account into the cloud
 * state, copies its id and token into AccountManager, and registers camera SN under it, so the SDK
 * calls that follow act as that owner. Answers come back through callbacks, so each test stores
 * them in an AtomicReference and polls with waitUntil before asserting. The @After hook stops
 * powered-on cameras so none carries into the next test.
 */
package com.ai.addxbase;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LocationBean;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.OtaBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addx.model.response.GetOtaStatueResponse;
import com.ai.guard.vicohome.CloudTestApp;
import com.belvovia.common.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import camera.Camera;
import camera.Cameras;
import cloud.CloudState;
import cloud.DeviceStore;

/** The SDK entry points' jobs, each through its core against the cloud and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class SdkEntryPointsTest {
    /**
     * One serial number is shared by the cloud record and the powered-on camera, and every SDK
     * call here looks the camera up by it.
     */
    private static final String SN = "SDK-CAM-1";

    @After
    public void stopCameras() throws InterruptedException {
        // The format test powers a camera on through Cameras.running(); stopping here keeps it
        // from running into later tests.
        Cameras.stop();
    }

    /** A signed-in owner (the SDK's token set) of camera SN, online. */
    private static DeviceStore.Device ownerWithCamera(boolean online) {
        CloudState state = cloud().state();
        // signInNew returns the token the cloud accepts, and the account is then found by the same
        // e-mail to get the numeric id AccountManager needs.
        String token = state.signInNew("owner@mail.example", "Secret123");
        CloudState.Account owner = state.findAccount("owner@mail.example");
        signedInAs(owner.id, token);
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(SN);
        bean.setFirmwareId("1.0.0");
        // Online and awake both follow the one flag; the OTA test later changes only online on the
        // returned record.
        bean.setOnline(online ? 1 : 0);
        bean.setAwake(online ? 1 : 0);
        // The Device is returned so tests can change its bean or newestFirmware after
        // registration, and later cloud answers reflect those changes.
        return state.deviceStore.add(owner, bean);
    }

    /**
     * Replaces the SDK's current login with one for userId and token; the screen test calls it
     * again with another id to act as a non-admin.
     */
    private static void signedInAs(int userId, String token) {
        UserBean user = new UserBean();
        user.setId(userId);
        TokenBean tokenBean = new TokenBean();
        tokenBean.setToken(token);
        user.setToken(tokenBean);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);
    }

    /** Collects one CallBack answer: the data, or "error <code>". */
    private static <T> CallBack<T> into(AtomicReference<Object> answer) {
        return new CallBack<T>() {
            @Override
            public void onSuccess(int code, String msg, T data) {
                // A null payload is stored as "success" because an AtomicReference still holding
                // null would look to waitUntil like no answer yet.
                answer.set(data == null ? "success" : data);
            }

            @Override
            public void onError(int code, String msg) {
                answer.set("error " + code);
            }
        };
    }

    @Test
    public void firmwareCheckedAndUpdateRefusedWhileOffline() {
        DeviceStore.Device camera = ownerWithCamera(true);
        // Setting newestFirmware before the check makes the detail report 1.1.0 while the camera
        // still runs 1.0.0.
        camera.newestFirmware = "1.1.0";
        AtomicReference<Object> detail = new AtomicReference<>();
        DeviceOTACore.Companion.getInstance().getDeviceOtaDetail(SN, into(detail));
        waitUntil("the check", () -> detail.get() != null);
        assertEquals("1.1.0", ((OtaBean) detail.get()).newestFirmwareId);

        // The camera goes offline between the check and the start, so otaStart must be refused
        // with DEVICE_OFFLINE rather than begin.
        camera.bean.setOnline(0);
        AtomicReference<Object> start = new AtomicReference<>();
        // Every callback event ends the wait below, so a progress report arriving before the
        // refusal would leave "progress N" and fail the assert.
        DeviceOTACore.Companion.getInstance().otaStart(SN, new OTACallback<GetOtaStatueResponse>() {
            @Override
            public void onProcess(int progress) {
                start.set("progress " + progress);
            }

            @Override
            public void onSuccess(int code, String msg, GetOtaStatueResponse data) {
                start.set("success");
            }

            @Override
            public void onError(int code, String msg) {
                start.set("error " + code);
            }

            @Override
            public boolean isNeedOtastatusProcess() {
                return true;
            }

            @Override
            public boolean isNeedOtaStartProcess() {
                return true;
            }
        });
        waitUntil("the refusal", () -> start.get() != null);
        assertEquals("error " + Const.ResponseCode.DEVICE_OFFLINE, start.get());
        // The unchanged firmware id shows the refused update never reached the camera record.
        assertEquals("1.0.0", camera.bean.getFirmwareId());
    }

    @Test
    public void screensOpenedByClassNameFollowTheUsersRole() {
        DeviceStore.Device camera = ownerWithCamera(true);
        Application app = RuntimeEnvironment.getApplication();
        DeviceBean bean = camera.bean;

        AddxFunJump.toUpdate(app, bean);
        // getNextStartedActivity takes the recorded intent off the queue, so each check reads the
        // intent its own call started.
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ai.addxsettings.ui.DeviceVersionInfoActivity", update.getComponent().getClassName());
        assertEquals(true, update.getBooleanExtra("need_ota", false));
        AddxFunJump.jumpToSharePage(app, bean);
        assertEquals("com.ai.addxsettings.ui.share.DeviceSharedAdminActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An id one above the camera's admin id makes the signed-in user a non-admin, so the same
        // toUpdate call opens the guest share screen with no need_ota extra.
        signedInAs(bean.getAdminId() + 1, "");
        AddxFunJump.toUpdate(app, bean);
        Intent guest = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ai.addxsettings.ui.share.DeviceSharedGuestActivity", guest.getComponent().getClassName());
        assertFalse(guest.hasExtra("need_ota"));
    }

    @Test
    public void locationsMadeRenamedListedAndDeleted() {
        // Only the sign-in matters here; the camera itself takes no part.
        ownerWithCamera(true);
        DeviceClicent client = DeviceClicent.getInstance();
        AtomicReference<Object> added = new AtomicReference<>();
        // The callback's data is the new LocationBean, whose id the rename, list and delete steps
        // all use.
        client.addNewDeviceLocation("Shed", (message, data) -> added.set(data));
        waitUntil("the new location", () -> added.get() != null);
        LocationBean shed = (LocationBean) added.get();

        AtomicReference<Object> renamed = new AtomicReference<>();
        // The user id comes from AccountManager, as set by ownerWithCamera; a response code of 0
        // marks the rename as done.
        client.updateDeviceLocation(shed.getId(), AccountManager.getInstance().getUserId(), "Barn", (message, data) -> renamed.set(message));
        waitUntil("the rename", () -> renamed.get() != null);
        assertEquals(0, ((IDeviceClient.ResponseMessage) renamed.get()).getResponseCode());

        AtomicReference<List<? extends LocationBean>> listed = new AtomicReference<>();
        client.queryDeviceLocationList((message, data) -> listed.set(data));
        waitUntil("the list", () -> listed.get() != null);
        // The list is searched by id, not position, since it may hold other locations too.
        assertEquals("Barn", listed.get().stream().filter(l -> l.getId() == shed.getId()).findFirst().get().getLocationName());

        AtomicReference<Object> deleted = new AtomicReference<>();
        client.deleteDeviceLocation(shed.getId(), (message, data) -> deleted.set(message));
        waitUntil("the deletion", () -> deleted.get() != null);
        // listed is cleared first; otherwise waitUntil would return at once on the earlier list.
        listed.set(null);
        client.queryDeviceLocationList((message, data) -> listed.set(data));
        waitUntil("the list again", () -> listed.get() != null);
        assertFalse(listed.get().stream().anyMatch(l -> l.getId() == shed.getId()));
    }

    @Test
    public void sdCardFormatIsStartedAndRefusedWhileTheCameraIsOff() throws InterruptedException {
        // No camera is powered on yet, so even with the cloud record online the format is refused
        // with DEVICE_OFFLINE.
        ownerWithCamera(true);
        AtomicReference<Object> off = new AtomicReference<>();
        SDCardManager.Companion.getSInstance().sdCardFormat(SN, into(off));
        waitUntil("the refusal", () -> off.get() != null);
        assertEquals("error " + Const.ResponseCode.DEVICE_OFFLINE, off.get());

        Camera camera = Cameras.running().powerOn(SN);
        // Times are in seconds, so the recording spans the last 2048 seconds and gives the card
        // content to format.
        long now = System.currentTimeMillis() / 1000;
        camera.sdCard().addRecording(now - 2048, now);
        AtomicReference<Object> formatted = new AtomicReference<>();
        SDCardManager.Companion.getSInstance().sdCardFormat(SN, into(formatted));
        waitUntil("the format", () -> formatted.get() != null);
        // A successful format answers with an empty string, which into stores as is, since only
        // null becomes "success".
        assertEquals("", formatted.get());
    }
}
