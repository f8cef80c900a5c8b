/*
 * Drives the Library screen of one signed-up user with one camera through paging, pull-to-refresh,
 * the per-event view and the calendar's marked days, all under Robolectric. Each test seeds
 * recordings through library(), opens the fragment and then polls with waitUntil, because rows and
 * calendar marks arrive asynchronously. The marked days are read by reflection from the fragment's
 * private schemeDataMap, so those checks depend on that field name.
 */
package com.ai.guard.vicohome.modules.library;

import static com.ai.guard.vicohome.modules.library.LibraryWorld.camera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.library;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.openLibrary;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.signUp;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.today;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.day;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.idle;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addx.model.RecordBean;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.list.adapter.RvRecordAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cloud.CloudState;

/** Job 1: browsing the recordings by day, page by page, as recordings or as events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibraryBrowseTest {

    /** The days the fragment marks on its calendar. */
    static Map<String, ?> schemes(LibraryFragment fragment) {
        // A renamed or removed field becomes an AssertionError, so the calling test fails instead
        // of passing unchecked.
        try {
            Field f = LibraryFragment.class.getDeclaredField("schemeDataMap");
            f.setAccessible(true);
            return (Map<String, ?>) f.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void browsesTodayPageByPageAndSwitchesToEvents() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        // The 22 recordings fall at minutes 30 to 51. i / 2 pairs them into events ev0 (i = 0, 1)
        // through ev10 (i = 20, 21), which gives eleven events of two recordings each.
        for (int i = 0; i < 22; i++) {
            library().addRecording("SN1", today(0, 30 + i), 10, "person", "ev" + (i / 2));
        }
        // This recording falls on another day and supplies the calendar's second marked day.
        library().addRecording("SN1", day(1, 12, 0), 10, "pet", "old");

        LibraryFragment fragment = openLibrary();
        View root = fragment.getView();
        RecyclerView list = ((CustomerRecycleView) root.findViewById(R.id.rv_record)).getRefreshableView();
        RvRecordAdapter adapter = (RvRecordAdapter) list.getAdapter();
        // The first page holds 20 rows, newest first, so minute 51 leads and minutes 30 and 31 are
        // left for the next page.
        waitUntil("the first page", () -> adapter.getData().size() == 20);
        List<RecordBean> rows = adapter.getData();
        assertEquals(today(0, 51), rows.get(0).getTimestamp());

        waitUntil("the days with recordings", () -> schemes(fragment).size() == 2);

        // scrolling to the end loads the next page
        list.scrollToPosition(adapter.getItemCount() - 1);
        // The second page adds the remaining two rows, so minute 30 ends the list of 22.
        waitUntil("the second page", () -> adapter.getData().size() == 22);
        assertEquals(today(0, 30), adapter.getData().get(21).getTimestamp());

        // pulling down (from the top of the list) reloads the day
        library().addRecording("SN1", today(1, 0), 10, "vehicle_enter", "ev-new");
        // The refresh starts from the top. The reload replaces the 22 rows with one first page of
        // 20, headed by the recording just added.
        list.scrollToPosition(0);
        idle();
        CustomerRecycleView pull = root.findViewById(R.id.rv_record);
        pull.setRefreshing(true);
        waitUntil("the new recording", () -> adapter.getData().size() == 20 && adapter.getData().get(0).getTimestamp() == today(1, 0));

        // the switch shows one row per event: 11 events from 12 pairs of recordings plus the new one
        ((CompoundButton) root.findViewById(R.id.switch_item)).setChecked(true);
        // Traced from the seed: ev0 to ev10 plus ev-new make 12 rows. Row 1 is ev10, whose
        // recordings at minutes 50 and 51 give a library count of 2.
        waitUntil("the events", () -> adapter.getData().size() == 12);
        RecordBean newest = adapter.getData().get(0);
        assertEquals("ev-new", newest.getVideoEvent());
        assertEquals(2, adapter.getData().get(1).getLibraryCount());
        assertTrue(((TextView) root.findViewById(R.id.tv_tag1)).getText().toString().contains("12 events"));
    }

    @Test
    public void marksARecordingOnTheGridsLastSaturday() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        // the Saturday that ends the calendar grid's last row for this month, at noon
        java.util.Calendar sat = java.util.Calendar.getInstance();
        // Moves to the month's last day, then forward 0 to 6 days to the Saturday. For example, a
        // month ending on a Wednesday (DAY_OF_WEEK 4) gets 3 days added and lands in the following
        // month.
        sat.set(java.util.Calendar.DAY_OF_MONTH, sat.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        sat.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SATURDAY - sat.get(java.util.Calendar.DAY_OF_WEEK));
        // Keeps the date but sets the time to noon. Dividing by 1000 drops any leftover
        // milliseconds from the seconds passed to addRecording.
        sat.set(sat.get(java.util.Calendar.YEAR), sat.get(java.util.Calendar.MONTH), sat.get(java.util.Calendar.DAY_OF_MONTH), 12, 0, 0);
        library().addRecording("SN1", sat.getTimeInMillis() / 1000, 10, "person", "sat");

        LibraryFragment fragment = openLibrary();
        com.haibin.calendarview.Calendar mark = new com.haibin.calendarview.Calendar();
        mark.setYear(sat.get(java.util.Calendar.YEAR));
        // java.util.Calendar counts months from zero, hence the + 1. The mark's toString() is the
        // key looked up in the scheme map.
        mark.setMonth(sat.get(java.util.Calendar.MONTH) + 1);
        mark.setDay(sat.get(java.util.Calendar.DAY_OF_MONTH));
        // the user sees a dot on that last Saturday of the month's calendar
        waitUntil("the mark on the grid's last Saturday", () -> schemes(fragment).containsKey(mark.toString()));
    }
}
