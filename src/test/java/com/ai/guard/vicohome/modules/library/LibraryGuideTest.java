/*
 * Checks that the Library tab's first-run guide covers an empty list, takes two taps to go away,
 * and only then lets the recordings load, and that opening the tab again skips it. The test seeds
 * one account with one camera and one recording through the LibraryWorld helpers, then watches the
 * adapter's header count and data size while the guide is up. The guide helper is called again
 * after each click instead of holding a view, so each check sees whatever guide is attached to the
 * window at that moment.
 */
package com.ai.guard.vicohome.modules.library;

import static com.ai.guard.vicohome.modules.library.LibraryWorld.camera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.library;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.openLibraryFirstTime;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.signUp;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.today;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.list.adapter.RvRecordAdapter;
import com.ai.guard.vicohome.weiget.view.GuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.CloudState;

/** Job 8: the first time, a guide over the list explains it; it is shown once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibraryGuideTest {

    /** The guide on the screen of the fragment, or null. */
    static GuideView guide(LibraryFragment fragment) {
        // The guide is attached to the activity's decor view, not inside the fragment's layout, so
        // the search starts from the window.
        ViewGroup decor = (ViewGroup) fragment.requireActivity().getWindow().getDecorView();
        // Only the decor's direct children are checked; a GuideView nested any deeper would not be
        // found.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        // Null means no guide is on screen, which the test asserts once the guide has been
        // dismissed.
        return null;
    }

    @Test
    public void theGuideComesOnceThenTheListLoads() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        // One recording at 08:00 today, so the loaded list should end up with exactly one item.
        library().addRecording("SN1", today(8, 0), 10, "person", null);

        // This path does not mark the guide as seen, so the first-run guide runs.
        LibraryFragment first = openLibraryFirstTime();
        RecyclerView list = ((CustomerRecycleView) first.getView().findViewById(R.id.rv_record)).getRefreshableView();
        RvRecordAdapter adapter = (RvRecordAdapter) list.getAdapter();
        // While the guide shows, the adapter holds one header and no recordings; the data only
        // arrives after the guide ends.
        waitUntil("the guide's first step", () -> guide(first) != null);
        assertEquals(1, adapter.getHeaderLayoutCount());
        assertEquals(0, adapter.getData().size());

        // The first click moves the guide to its second step, which is again a GuideView on the
        // decor, so the same non-null wait applies.
        guide(first).performClick();
        waitUntil("the guide's last step", () -> guide(first) != null);
        guide(first).performClick();
        // After the second click the recording loads, the guide is gone and the header has been
        // removed.
        waitUntil("the list", () -> adapter.getData().size() == 1);
        assertNull(guide(first));
        assertEquals(0, adapter.getHeaderLayoutCount());

        // Opening again without setting the first-run flag shows that the app itself stored that
        // the guide was seen.
        LibraryFragment again = openLibraryFirstTime();
        RvRecordAdapter againList = (RvRecordAdapter) ((CustomerRecycleView) again.getView().findViewById(R.id.rv_record))
                .getRefreshableView().getAdapter();
        waitUntil("the list at once", () -> againList.getData().size() == 1);
        assertNull(guide(again));
    }
}
