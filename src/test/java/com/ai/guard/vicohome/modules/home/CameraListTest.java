package com.ai.guard.vicohome.modules.home;

import static com.ai.guard.vicohome.modules.home.HomeStandIns.awaitCameras;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.camera;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.signedInUser;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import camera.Cameras;

/** Job 2: the camera tab lists the signed-in user's cameras from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class CameraListTest {

    @Test
    public void listsTheCamerasAsCardsAndPullingShowsANewOne() throws Exception {
        int me = signedInUser();
        int bob = HomeStandIns.otherUser("bob@mail.example", "Bob");
        camera("SN1", "Garden", me, me, 0);
        camera("SN2", "Porch", me, me, 0);
        camera("SN3", "Bob's door", bob, me, 0);
        Cameras.running().powerOn("SN1");
        HomeActivity home = startHome();

        RecyclerView list = awaitCameras(home, 3);
        assertEquals(Arrays.asList("SN1", "SN2", "SN3"), HomeStandIns.listed(home));
        View garden = list.getChildAt(0);
        View porch = list.getChildAt(1);
        assertEquals("Garden", ((TextView) garden.findViewById(com.ai.addxvideo.R.id.tv_device_name)).getText().toString());
        assertEquals("Porch", ((TextView) porch.findViewById(com.ai.addxvideo.R.id.tv_device_name)).getText().toString());
        // the camera whose camera stand-in is off shows its state; the other one can be played
        TextView porchState = porch.findViewById(com.ai.addxvideo.R.id.tv_device_state);
        assertEquals(View.VISIBLE, porchState.getVisibility());
        assertEquals(home.getString(com.ai.addxvideo.R.string.camera_offline), porchState.getText().toString());
        assertTrue(garden.findViewById(com.ai.addxvideo.R.id.tv_device_state).getVisibility() != View.VISIBLE);
        // each card shows the cloud's latest picture of its camera
        DeviceAdapter adapter = (DeviceAdapter) list.getAdapter();
        assertTrue(adapter.getDeviceBean("SN1").getThumbImgUrl().endsWith("/home/files/SN1.png"));
        ImageView thumb = garden.findViewById(com.ai.addxvideo.R.id.iv_thumb);
        Flow.waitUntil("the pushed picture", () -> thumb.getDrawable() != null);

        camera("SN4", "Hall", me, me, 0);
        ((CustomerRecycleView) home.findViewById(R.id.recycle_view_device)).setRefreshing(true);
        awaitCameras(home, 4);
        assertEquals(Arrays.asList("SN1", "SN2", "SN3", "SN4"), HomeStandIns.listed(home));
    }

    @Test
    public void showsTheEmptyPageThenTheNetworkErrorWhenTheCloudIsGone() {
        signedInUser();
        HomeActivity home = startHome();
        View empty = home.findViewById(R.id.rl_empty_container);
        Flow.waitUntil("the empty page", () -> empty != null && empty.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.add_camera).performClick();
        assertEquals("com.ai.addxbind.devicebind.ui.BlankFinishActivity", Flow.nextScreen());

        CloudTestApp.cloud().stop();
        ((CustomerRecycleView) home.findViewById(R.id.recycle_view_device)).setRefreshing(true);
        View error = home.findViewById(R.id.ll_error_container);
        Flow.waitUntil("the error page", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertEquals(home.getString(R.string.error_no_net), ((TextView) home.findViewById(R.id.tv_error_tips)).getText().toString());
    }
}
