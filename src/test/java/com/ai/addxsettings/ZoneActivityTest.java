/*
 * Opens the activity-zone screen for a camera with two zones in the cloud: a square, and a tiny
 * triangle that the screen lists apart as bad. The signed-in test user has no paid plan, so the
 * screen also shows the buy section.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.SN;
import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addxsettings.ui.ZoneActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import camera.Cameras;
import cloud.ZonesRoutes;

/** Job 1: the camera's activity zones, a bad zone kept apart, the buy path for an unpaid user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ZoneActivityTest {

    @After
    public void switchCamerasOff() throws InterruptedException {
        Cameras.stop();
    }

    @Test
    public void zonesListedWithBadOnesApartAndUnpaidUserOfferedToBuy() {
        signedInWithCamera();
        ZonesRoutes zones = ZonesRoutes.of(cloud().state());
        // Four x,y corners of a square, which is a valid zone.
        zones.addZone(SN, "Door", "0.1,0.1,0.6,0.1,0.6,0.6,0.1,0.6");
        // Three points at most 0.01 apart make a sliver-sized triangle, and the screen lists it
        // under the bad-zone title.
        zones.addZone(SN, "Speck", "0.1,0.1,0.11,0.1,0.1,0.11");

        ZoneActivity activity = open(ZoneActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_zone);
        // the good zone, the title of the bad ones, the bad zone
        waitUntil("the zones", () -> list.getAdapter().getItemCount() == 3);
        // Visible because the signed-in user holds no paid plan.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_buy_root).getVisibility());
    }
}
