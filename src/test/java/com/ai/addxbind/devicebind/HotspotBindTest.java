/*
 * Exercises the local hotspot bind, where the phone joins the camera's own Wi-Fi and keeps the
 * camera on the phone instead of binding it at the cloud. toHotspotPage walks from the bind launch
 * through the hotspot choice. Each test opens a simulated hotspot through the rig and checks what
 * the camera records (the user it serves directly, its password) and what the phone keeps locally.
 * Under NAME_ASCENDING the tests run dingDong…, then hotspotThePhone…, then phoneJoins…, so the
 * one that plays live video runs last, as the class comment requires.
 */
package com.ai.addxbind.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.ADDXBind;
import com.ai.addxbase.UserManager;
import com.ai.addxbase.bluetooth.APDeviceManager;
import com.ai.addxbind.R;
import com.ai.addxbind.devicebind.ui.APSetDeviceNameActivity;
import com.ai.addxbind.devicebind.ui.APSetPasswordActivity;
import com.ai.addxbind.devicebind.ui.AddAPDevice1Activity;
import com.ai.addxbind.devicebind.ui.AddAPDevice2Activity;
import com.ai.addxbind.devicebind.ui.AddDevice1Activity;
import com.ai.addxbind.devicebind.ui.BindCameraAPDingDongActivity;
import com.ai.addxbind.devicebind.ui.BindCameraAPSearchingActivity;
import com.ai.addxbind.devicebind.ui.BindCameraActivity;
import com.ai.addxbind.devicebind.ui.BlankFinishActivity;
import com.ai.addxvideo.addxvideoplay.LiveAddxVideoView;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.modules.home.ApDeviceListActivity;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import camera.BindCamera;
import camera.Camera;
import camera.Cameras;
import camera.Hotspot;

/** Job 5: a camera kept as a hotspot camera of the phone - joined over its own Wi-Fi, named, its hotspot password set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
// the bind whose camera then plays live runs last: the player swap on its first info closes the phone's hotspot
// session unnoticed (AddxPlayerManager), which would reach a later bind in this class
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HotspotBindTest {
    /**
     * Opens the simulated hotspot in every test. It is also the password the password page must
     * show and the phone must store for the camera.
     */
    private static final String SAFE_PASSWORD = "safe-0001-pass";

    /**
     * Runs after every test so rig state does not reach the next test.
     */
    @After
    public void switchOff() {
        BindRig.switchOff();
    }

    /** From "add camera" to the hotspot page, where the phone is to join the camera found over Bluetooth. */
    static AddAPDevice2Activity toHotspotPage(BindRig rig) {
        // Only Bluetooth advertising is set up. The hotspot itself is opened by each test before
        // this is called.
        rig.advertise(rig.camera);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ADDXBind.lanchBind(host, new ADDXBind.Builder());
        rig.startNext(BlankFinishActivity.class);
        AddDevice1Activity add = rig.startNext(AddDevice1Activity.class);
        add.findViewById(R.id.heard_light_on).performClick();
        add.findViewById(R.id.tv_next).performClick();
        rig.startNext(BindCameraActivity.class);
        AddAPDevice1Activity choose = rig.startNext(AddAPDevice1Activity.class);
        // Picking the hotspot option on the first page leads to the second hotspot page, which is
        // returned unclicked so each test presses it itself.
        choose.findViewById(R.id.connect_ap_bind).performClick();
        return rig.startNext(AddAPDevice2Activity.class);
    }

    @Test
    public void phoneJoinsTheHotspotNamesTheCameraAndSetsItsPassword() throws Exception {
        BindRig rig = new BindRig();
        Hotspot hotspot = rig.openHotspot(SAFE_PASSWORD);
        toHotspotPage(rig).findViewById(R.id.connect_ap_bind).performClick();

        APSetDeviceNameActivity name = rig.startNext(APSetDeviceNameActivity.class);
        String uid = String.valueOf(UserManager.getInstance().getUserId());
        // The hotspot records which user it serves directly, and it must be the logged-in user id
        // as a string.
        assertEquals("the camera serves the phone's user over its hotspot", uid, hotspot.directUser);
        ((TextView) name.findViewById(R.id.et_device_name)).setText("Garden");
        name.findViewById(R.id.tv_next).performClick();

        APSetPasswordActivity password = rig.startNext(APSetPasswordActivity.class);
        assertEquals(SAFE_PASSWORD, ((TextView) password.findViewById(R.id.ap_ssid_password)).getText().toString());
        // Waits for the camera's hotspot to hold the password. Then it polls the phone's local
        // store until the saved entry carries the same password, not just any entry for this
        // camera.
        rig.waitUntil(() -> SAFE_PASSWORD.equals(hotspot.password), 30_000);
        DeviceBean kept = rig.waitFor(() -> {
            DeviceBean d = APDeviceManager.getINSTANCE().getLocalApDeviceInfo(BindRig.CAMERA_USER_SN);
            return d != null && SAFE_PASSWORD.equals(d.apDeviceSSIDPassword) ? d : null;
        }, 30_000);
        assertEquals("Garden", kept.getDeviceName());
        assertEquals(BindRig.CAMERA_SN, kept.getSerialNumber());
        // The camera is still READY, so this bind kept it on the phone only.
        assertEquals("not bound at the cloud", BindCamera.READY, rig.camera.bindState());

        password.findViewById(R.id.tv_next).performClick();
        // The device list is checked by the started intent's class name as a string, then launched
        // from that same intent so it gets whatever extras the flow put in.
        Intent list = rig.waitFor(rig::next, 30_000);
        assertEquals("com.ai.guard.vicohome.modules.home.ApDeviceListActivity", list.getComponent().getClassName());

        // the phone is still logged in to the camera, whose info it has not read: the card's start reads it, then plays
        Camera live = Cameras.start().powerOn(BindRig.CAMERA_SN);
        ActivityController<ApDeviceListActivity> controller = Robolectric.buildActivity(ApDeviceListActivity.class, list).setup();
        ApDeviceListActivity aps = controller.get();
        RecyclerView rows = ((CustomerRecycleView) aps.findViewById(com.ai.guard.vicohome.R.id.recycle_view_device)).getRefreshableView();
        // The card is the first child of the first row's parent layout. Polls until the recycler
        // has a row, since it fills after setup.
        LiveAddxVideoView card = rig.waitFor(() -> rows.getChildCount() == 0 ? null
                : (LiveAddxVideoView) ((ViewGroup) rows.getChildAt(0).findViewById(com.ai.guard.vicohome.R.id.rl_parent)).getChildAt(0), 10_000);
        TextView state = card.findViewById(com.ai.addxvideo.R.id.tv_device_state);
        // Before the tap the card shows the offline state, and that label must be visible for the
        // tap to count.
        assertEquals(rig.app.getString(com.ai.addxvideo.R.string.camera_offline), state.getText().toString());
        assertTrue("a user can tap it", state.isShown());
        state.performClick();
        rig.waitUntil(card::isPlaying, 30_000);
        // One live viewer while playing and none after stopPlay show the card's stream opened and
        // closed on the camera. The controller is then taken down in order: pause, stop, destroy.
        assertEquals(1, live.liveViewers());
        card.stopPlay();
        rig.waitUntil(() -> live.liveViewers() == 0, 10_000);
        controller.pause().stop().destroy();
    }

    /** A host app that asks for a hotspot camera: the camera says ding-dong, is looked for over Bluetooth and joined over its hotspot. */
    @Test
    public void dingDongCheckLeadsToTheHotspotBind() {
        BindRig rig = new BindRig();
        Hotspot hotspot = rig.openHotspot(SAFE_PASSWORD);
        rig.advertise(rig.camera);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ADDXBind.Builder builder = new ADDXBind.Builder();
        // Asking the builder for the local hotspot type sends the flow to the ding-dong page
        // instead of the bind-type choice.
        builder.setBindType(ADDXBind.BindType.LOCAL_AP);
        ADDXBind.lanchBind(host, builder);
        rig.startNext(BlankFinishActivity.class);
        AddDevice1Activity add = rig.startNext(AddDevice1Activity.class);
        add.findViewById(R.id.heard_light_on).performClick();
        add.findViewById(R.id.tv_next).performClick();
        BindCameraAPDingDongActivity dingDong = rig.startNext(BindCameraAPDingDongActivity.class);
        dingDong.findViewById(R.id.heard_scan_qr).performClick();
        dingDong.findViewById(R.id.tv_next).performClick();
        rig.startNext(BindCameraAPSearchingActivity.class);
        rig.startNext(APSetDeviceNameActivity.class);
        assertEquals(String.valueOf(UserManager.getInstance().getUserId()), hotspot.directUser);
    }

    /** The camera's hotspot no longer takes the password the cloud knows: the phone cannot join, and the user is told to retry. */
    @Test
    public void hotspotThePhoneCannotJoinFailsWithARetryHint() {
        BindRig rig = new BindRig();
        Hotspot hotspot = rig.openHotspot(SAFE_PASSWORD);
        // The hotspot's password is changed after opening, so it no longer matches what the phone
        // will try.
        hotspot.password = "changed-elsewhere";
        toHotspotPage(rig).findViewById(R.id.connect_ap_bind).performClick();
        // Success here is the localized retry toast. The wait polls the latest toast text for up
        // to 30 000 ms.
        rig.waitUntil(() -> rig.app.getString(R.string.open_fail_retry).equals(ShadowToast.getTextOfLatestToast()), 30_000);
        assertNull(hotspot.directUser);
        // Drains every queued start. None of them may be the naming page, since the phone never
        // joined.
        for (Intent started; (started = rig.next()) != null; ) {
            assertNotEquals(APSetDeviceNameActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
