/*
 * Exercises the camera tab's location popup, its split-view switch and the do-not-disturb control
 * against the cloud. The location filter is chosen through the title's popup, whose rows must be
 * laid out by hand before they can be tapped; the results are read back with HomeStandIns.listed.
 * Do-not-disturb is checked on both sides, the cloud's status through HomeRoutes and the counter
 * on screen. The waits are ordered so that a late answer from the cloud cannot undo the choice the
 * test has just made.
 */
package com.ai.guard.vicohome.modules.home;

import static com.ai.guard.vicohome.modules.home.HomeStandIns.awaitCameras;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.camera;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.layOut;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.listed;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.location;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.signedInUser;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.startHome;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ai.addx.model.response.NotDisturbResponse;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.modules.home.voiceTalk.NotDisturbViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import cloud.HomeRoutes;

/** Job 3: the camera tab by location, in split view, and do-not-disturb for all cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class CameraFilterAndDndTest {

    /**
     * Opens the popup from the title and taps the parent of the text view that holds the name,
     * which is the row view. Flow.idle then lets the filtered list settle before the caller reads
     * it.
     */
    private static void chooseLocation(HomeActivity home, String name) {
        home.findViewById(R.id.tv_camera_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = layOut(popup.getContentView()).findViewById(R.id.recycle_view_base_popup_window);
        layOut(popup.getContentView());
        ((View) withText(rows, name).getParent()).performClick();
        Flow.idle();
    }

    /** How many values the app has set on this LiveData (its version counts from -1). */
    private static int answersHeard(LiveData<?> data) {
        try {
            // getVersion is not public, so it is found by reflection. After two values have been
            // set, the version is 1 and this returns 2.
            Method version = LiveData.class.getDeclaredMethod("getVersion");
            version.setAccessible(true);
            return (int) version.invoke(data) + 1;
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown as an AssertionError, which fails the test without
            // a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void filtersByLocationAndSwitchesToSplitView() {
        int me = signedInUser();
        int bob = HomeStandIns.otherUser("bob@mail.example", "Bob");
        int home1 = location(me, "Home").getId();
        int office = location(me, "Office").getId();
        // SN1 is in Home, SN2 is in Office, and SN3 is Bob's camera seen by the user with no
        // location, so each single filter below yields one camera.
        camera("SN1", "Garden", me, me, home1);
        camera("SN2", "Desk", me, me, office);
        camera("SN3", "Bob's door", bob, me, 0);
        HomeActivity home = startHome();
        awaitCameras(home, 3);
        TextView title = home.findViewById(R.id.tv_camera_title);
        assertEquals(home.getString(R.string.all_device), title.getText().toString());

        chooseLocation(home, "Office");
        assertEquals(Collections.singletonList("SN2"), listed(home));
        assertEquals("Office", title.getText().toString());
        // The shared filter keeps only cameras whose admin is another account, which here is SN3
        // alone.
        chooseLocation(home, home.getString(R.string.shared_devices));
        assertEquals(Collections.singletonList("SN3"), listed(home));
        chooseLocation(home, home.getString(R.string.all_device));
        // Going back to all devices restores every camera in its original order.
        assertEquals(Arrays.asList("SN1", "SN2", "SN3"), listed(home));

        home.findViewById(R.id.iv_change_mode).performClick();
        RecyclerView list = HomeStandIns.cameraList(home);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // After the switch, the list uses a staggered grid and the adapter reports view type 3 for
        // its first row.
        assertEquals(3, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void doNotDisturbLastsTheChosenTimeOnTheCloudAndEndsEarly() {
        int me = signedInUser();
        camera("SN1", "Garden", me, me, 0);
        HomeActivity home = startHome();
        awaitCameras(home, 1);
        // HomeRoutes reads each account's do-not-disturb status straight from the cloud's state,
        // apart from what the app shows.
        HomeRoutes cloud = HomeRoutes.of(CloudTestApp.cloud().state());
        View dndButton = home.findViewById(R.id.iv_not_disturb);
        // The button shows only after the app has heard its first status, so tapping it earlier
        // could find it hidden.
        Flow.waitUntil("the do-not-disturb button", () -> dndButton.getVisibility() == View.VISIBLE);
        // the home screen asks for do-not-disturb on resuming and with the camera list; an answer
        // it hears after the choice's would hide the counter, so the user taps once it has both
        LiveData<?> state = new ViewModelProvider(FragmentManager.findFragment(home.findViewById(R.id.recycle_view_device)))
                .get(NotDisturbViewModel.class).getNotDisturbStatueLiveData;
        Flow.waitUntil("both answers", () -> answersHeard(state) >= 2);

        // the button is hidden while the counter shows, so a user chooses once
        Flow.tap(dndButton);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.h12)).performClick();
        // The 12-hour choice is stored in seconds: 12 × 3600 = 43200.
        Flow.waitUntil("12 hours on the cloud", () -> cloud.status(me).isShield && cloud.status(me).timeSlot == 43200);
        View counter = home.findViewById(R.id.ll_no_disturb_counter);
        TextView left = home.findViewById(R.id.tv_no_disturb_time);
        Flow.waitUntil("the counter", () -> counter.getVisibility() == View.VISIBLE);
        // The counter counts down from 12:00:00 and may already read 11:59:59 when it is checked,
        // so the pattern accepts an hour of 11 or 12.
        assertTrue(left.getText().toString(), left.getText().toString().matches("1[12]:[0-5]\\d:[0-5]\\d"));
        assertTrue(dndButton.getVisibility() != View.VISIBLE);

        // Tapping the counter offers to end do-not-disturb early, and the dialog's right button
        // takes that choice.
        counter.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // A one-element array lets the lambda keep the last status it read, so that status can be
        // checked after the wait.
        NotDisturbResponse.DataBean[] now = new NotDisturbResponse.DataBean[1];
        Flow.waitUntil("the end on the cloud", () -> !(now[0] = cloud.status(me)).isShield);
        // the app hears the cloud's answer a moment after the cloud has changed
        Flow.waitUntil("the counter gone", () -> counter.getVisibility() == View.GONE);
        assertFalse(now[0].isShield);
    }
}
