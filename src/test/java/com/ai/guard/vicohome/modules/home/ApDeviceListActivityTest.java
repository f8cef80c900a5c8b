/*
 * Drives the hotspot camera list from end to end: a camera saved on the phone as a hotspot device
 * appears as a live video card. Tapping the card's state joins the hotspot, logs in over the local
 * web socket and plays. BindRig opens the hotspot, picks up each newly started activity and polls
 * conditions with a timeout in milliseconds. Its switchOff runs after each test, whether the test
 * passes or fails.
 */
package com.ai.guard.vicohome.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.DeviceBean;
import com.ai.addxbase.WifiGuideNavigator;
import com.ai.addxbase.bluetooth.APDeviceManager;
import com.ai.addxbase.bluetooth.LocalWebSocketClient;
import com.ai.addxbind.devicebind.BindRig;
import com.ai.addxvideo.addxvideoplay.LiveAddxVideoView;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import camera.Camera;
import camera.Cameras;
import camera.Hotspot;

/** Job 8 of the live video: the hotspot camera list plays the camera live over its hotspot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ApDeviceListActivityTest {
    @After
    public void switchOff() {
        BindRig.switchOff();
    }

    @Test
    public void listsTheHotspotCameraJoinsItsHotspotOnStartAndPlaysItLive() throws Exception {
        BindRig rig = new BindRig();
        Hotspot hotspot = rig.openHotspot("safe-0001-pass");
        // The powered camera uses the same serial as the saved bean, so the card's stream reaches
        // this camera.
        Camera camera = Cameras.start().powerOn(BindRig.CAMERA_SN);
        // the camera as the hotspot bind leaves it on the phone
        DeviceBean kept = new DeviceBean();
        kept.setSerialNumber(BindRig.CAMERA_SN);
        kept.setUserSn(BindRig.CAMERA_USER_SN);
        kept.setDeviceName("Garden");
        kept.apDeviceSSID = hotspot.ssid;
        kept.apDeviceSSIDPassword = hotspot.password;
        kept.mApType = true;
        // The list screen reads hotspot devices from local storage, so the bean must be saved
        // before the list is started.
        APDeviceManager.getINSTANCE().saveAPDeviceToLocal(kept);

        // A bare Activity serves only as the context the navigator launches from; startNext then
        // builds the activity it started.
        WifiGuideNavigator.jumpToApDeviceList(Robolectric.buildActivity(Activity.class).setup().get());
        ApDeviceListActivity list = rig.startNext(ApDeviceListActivity.class);
        RecyclerView rows = ((CustomerRecycleView) list.findViewById(R.id.recycle_view_device)).getRefreshableView();
        // The lookup returns null until the adapter has bound a row, which keeps waitFor polling
        // for up to 10 seconds; the card is the first child of the row's rl_parent.
        LiveAddxVideoView card = rig.waitFor(() -> rows.getChildCount() == 0 ? null
                : (LiveAddxVideoView) ((android.view.ViewGroup) rows.getChildAt(0).findViewById(R.id.rl_parent)).getChildAt(0), 10_000);
        assertEquals("Garden", ((TextView) card.findViewById(com.ai.addxvideo.R.id.tv_device_name)).getText().toString());

        // not on the camera's hotspot yet: its card's start joins it, logs in, reads the camera's info there and plays
        TextView state = card.findViewById(com.ai.addxvideo.R.id.tv_device_state);
        assertTrue("a user can tap it", state.isShown());
        state.performClick();
        rig.waitUntil(() -> LocalWebSocketClient.getINSTANCE().isLogined(BindRig.CAMERA_USER_SN), 30_000);
        rig.waitUntil(card::isPlaying, 30_000);
        // Exactly one viewer shows that the card opened a single stream on the camera.
        assertEquals(1, camera.liveViewers());
        card.stopPlay();
        // Stopping must release that stream on the camera side, seen as the viewer count falling
        // back to 0.
        rig.waitUntil(() -> camera.liveViewers() == 0, 10_000);
    }
}
