package com.ai.guard.vicohome.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 2: the camera tab lists the signed-in user's cameras from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class CameraListTest {

    @Test
    public void listsTheUsersCamerasAsCards() {
        int me = HomeStandIns.signedInUser();
        HomeStandIns.camera("SN1", "Garden", me, me, 0);
        HomeStandIns.camera("SN2", "Porch", me, me, 0);
        HomeActivity home = HomeStandIns.startHome();

        RecyclerView list = ((com.ai.a4xstandarddesign.CustomerRecycleView) home.findViewById(R.id.recycle_view_device)).getRefreshableView();
        Flow.waitUntil("two cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View card = list.getChildAt(0);
        assertEquals("Garden", ((TextView) card.findViewById(com.ai.addxvideo.R.id.tv_device_name)).getText().toString());
    }
}
