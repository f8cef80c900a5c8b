/*
 * Seeds one day of four recordings on two cameras and drives the Library's filter screen: by zone,
 * by detection type combined with unread, and by marked only. openFilter keeps tapping the filter
 * icon until the request lists both cameras, then stops the home activity and builds
 * FilterActivity. confirm hands the filter's result back to home by hand and resumes it. row finds
 * a filter entry by its visible text, and each check reads the Library adapter's rows.
 */
package com.ai.guard.vicohome.modules.library;

import static com.ai.guard.vicohome.modules.library.LibraryWorld.camera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.idle;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.library;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.openLibrary;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.signUp;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.today;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.FilterItemBean;
import com.ai.addx.model.FilterType;
import com.ai.addx.model.MultiItemFilterDevice;
import com.ai.addx.model.ZoneBean;
import com.ai.addx.model.RecordBean;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.list.adapter.RvFilterAdapter;
import com.ai.guard.vicohome.list.adapter.RvRecordAdapter;
import com.ai.guard.vicohome.modules.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cloud.CloudState;
import cloud.LibraryRoutes;

/** Job 2: the filter (cameras and their zones, detections, unread, marked) narrows the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibraryFilterTest {
    /**
     * These hold the four recordings seeded by aDayOfTwoCameras, so the filtered rows can be
     * compared by id.
     */
    private LibraryRoutes.Recording porchPerson;
    private LibraryRoutes.Recording doorPet;
    private LibraryRoutes.Recording gardenCar;
    private LibraryRoutes.Recording gardenPersonSeen;
    private LibraryFragment fragment;
    private RvRecordAdapter adapter;

    private void aDayOfTwoCameras() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        camera(ann, "SN2", "Garden");
        // porchPerson alone carries the Porch zone, so it is the only recording that a zone filter
        // on SN1 can keep.
        int porch = library().addZone("SN1", "Porch", "0.1,0.1,0.5,0.1,0.5,0.5").getId();
        porchPerson = library().addRecording("SN1", today(8, 0), 10, "person", null);
        porchPerson.zoneIds.add(porch);
        doorPet = library().addRecording("SN1", today(9, 0), 10, "pet", null);
        gardenCar = library().addRecording("SN2", today(10, 0), 10, "vehicle_enter", null);
        // gardenCar is the only marked recording. gardenPersonSeen is the only one with missing
        // set to 0, which is why the unread filter drops it but keeps porchPerson.
        gardenCar.marked = 1;
        gardenPersonSeen = library().addRecording("SN2", today(11, 0), 10, "person", null);
        gardenPersonSeen.missing = 0;

        fragment = openLibrary();
        RecyclerView list = ((CustomerRecycleView) fragment.getView().findViewById(R.id.rv_record)).getRefreshableView();
        adapter = (RvRecordAdapter) list.getAdapter();
        waitUntil("the day's four recordings", () -> adapter.getData().size() == 4);
    }

    /** Opens the filter from the Library's title bar once both cameras are known; it covers home. */
    private FilterActivity openFilter() {
        Activity home = fragment.requireActivity();
        // Each poll taps the icon again, because a request sent before both cameras load lists
        // fewer of them. The last request is kept in filterIntent for confirm.
        waitUntil("the cameras", () -> {
            fragment.getView().findViewById(R.id.iv_filter).performClick();
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            filterIntent = next == null ? null : next.intent;
            return filterIntent != null && cameras(filterIntent) == 2;
        });
        // The filter covers home, so home is paused and stopped first; confirm restarts it.
        LibraryWorld.homeController.pause().stop();
        return Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
    }

    /** The cameras the filter is offered. */
    private static int cameras(Intent filter) {
        int count = 0;
        for (Object item : (java.util.List<?>) filter.getSerializableExtra("EXTRA_FILTER_LIST")) {
            FilterItemBean<?> bean = ((MultiItemFilterDevice) item).getData();
            // Only DEVICE items whose zone bean holds a device are counted. Every other filter
            // item adds 0.
            count += bean.getFilterType() == FilterType.DEVICE && ((ZoneBean) bean.getData()).getDeviceBean() != null ? 1 : 0;
        }
        return count;
    }

    private Intent filterIntent;

    /** Confirms the filter: its result goes back to the Library, and home comes to the front again. */
    private void confirm(FilterActivity filter) {
        filter.findViewById(R.id.tv_filter_confirm).performClick();
        // Robolectric does not pass results between activities, so the filter's result is given to
        // home along with the original request intent.
        shadowOf(fragment.requireActivity()).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        LibraryWorld.homeController.restart().resume();
        idle();
    }

    /** The filter's row whose name is name. */
    private static View row(View view, String name) {
        // Searches depth-first for a tv_value TextView whose text matches exactly, and returns its
        // parent as the clickable row. It returns null when nothing matches.
        if (view instanceof TextView && view.getId() == R.id.tv_value && name.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void filtersByAZoneAndHandsZoneSettingToTheCamera() {
        aDayOfTwoCameras();
        FilterActivity filter = openFilter();
        ViewGroup tiles = (ViewGroup) ((View) row(filter.findViewById(R.id.content_list), "Front door").getParent())
                .findViewById(R.id.device_az_container);
        waitUntil("the zone tile", () -> tiles.getChildCount() == 2);
        // Child 1 is the Porch tile, the one that leaves only porchPerson in the list.
        tiles.getChildAt(1).performClick();
        confirm(filter);
        waitUntil("the porch only", () -> adapter.getData().size() == 1);
        assertEquals(porchPerson.id, adapter.getData().get(0).getId());

        // the garden has no zones: its tile row offers the camera's settings
        FilterActivity again = openFilter();
        ViewGroup gardenTiles = (ViewGroup) ((View) row(again.findViewById(R.id.content_list), "Garden").getParent())
                .findViewById(R.id.device_az_container);
        waitUntil("the zone setting", () -> gardenTiles.findViewById(R.id.tv_toaz) != null);
        // the setting button is the whole tile row
        gardenTiles.performClick();
        Intent settings = shadowOf(again).getNextStartedActivity();
        // Other activities may start first, so recorded intents are skipped until the device
        // settings one appears.
        while (settings != null && !"com.ai.addxsettings.ui.DeviceSettingActivity".equals(settings.getComponent().getClassName())) {
            settings = shadowOf(again).getNextStartedActivity();
        }
        assertEquals("com.ai.addxsettings.ui.DeviceSettingActivity", settings.getComponent().getClassName());
        // The settings screen receives the garden camera's DeviceBean.
        assertEquals("SN2", ((DeviceBean) settings.getSerializableExtra("DEVICE_BEAN")).getSerialNumber());
    }

    @Test
    public void detectionsAndUnreadCombine() {
        aDayOfTwoCameras();
        FilterActivity filter = openFilter();
        row(filter.findViewById(R.id.content_list), filter.getString(R.string.notification_detection_people)).performClick();
        row(filter.findViewById(R.id.content_list), filter.getString(R.string.missed)).performClick();
        confirm(filter);
        // Both conditions must hold. Of the two people, only porchPerson is unread, so the pet,
        // the car and the seen person all drop out.
        waitUntil("the unread people", () -> adapter.getData().size() == 1);
        RecordBean only = adapter.getData().get(0);
        assertEquals(porchPerson.id, only.getId());

        // removing the chip of "unread" brings the seen one back
        RecyclerView chips = ((CustomerRecycleView) fragment.getView().findViewById(R.id.rv_filter)).getRefreshableView();
        RvFilterAdapter chipAdapter = (RvFilterAdapter) chips.getAdapter();
        waitUntil("two chips", () -> chipAdapter.getItemCount() == 2);
        // The chip listener acts on the clicked view's id, so a bare View carrying the iv_close id
        // reaches the close branch. Position 1 is the unread chip.
        View close = new View(fragment.requireContext());
        close.setId(R.id.iv_close);
        chipAdapter.getOnItemChildClickListener().onItemChildClick(chipAdapter, close, 1);
        waitUntil("both people", () -> adapter.getData().size() == 2);
        // Rows are newest first, so gardenPersonSeen at 11:00 comes before porchPerson at 8:00.
        assertEquals(gardenPersonSeen.id, adapter.getData().get(0).getId());
    }

    @Test
    public void markedOnly() {
        aDayOfTwoCameras();
        FilterActivity filter = openFilter();
        row(filter.findViewById(R.id.content_list), filter.getString(R.string.marked_success)).performClick();
        confirm(filter);
        waitUntil("the marked one", () -> adapter.getData().size() == 1);
        // gardenCar is the only recording seeded with marked set to 1.
        assertEquals(gardenCar.id, adapter.getData().get(0).getId());
    }
}
