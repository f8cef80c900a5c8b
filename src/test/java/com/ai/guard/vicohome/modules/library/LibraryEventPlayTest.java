/*
 * Tests the event player reached from the Library in one-row-per-event mode: choosing clips to
 * mark, share and delete them, marking one clip whose id text lies inside another's, and pausing
 * and resuming a clip. openOlderEvent sets library mode 1, taps the second event row, builds the
 * player from the intent the fragment started for a result, and waits until the pager shows that
 * event's clips. clipsOnAPage finds that clip list by its clip count. Each test then reads the
 * test cloud's recordings to check marks and deletions.
 */
package com.ai.guard.vicohome.modules.library;

import static com.ai.guard.vicohome.modules.library.LibraryWorld.hostDownloadService;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.idle;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.camera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.library;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.openLibrary;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.playable;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.signUp;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.today;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addxbase.DirManager;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.a4x.a4xlibrary.view.LibraryCustomViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import cloud.CloudState;
import cloud.LibraryRoutes;

/** Job 5: an event's clips in its player, chosen together to mark, download, share and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibraryEventPlayTest {

    /** The downloader stays bound to this test's service otherwise (it unbinds by the binding context). */
    @After
    public void unbindDownloader() {
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void playsAnEventAndActsOnItsChosenClips() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        LibraryRoutes.Recording a = library().addRecording("SN1", today(8, 0), 10, "person", "ev1");
        LibraryRoutes.Recording b = library().addRecording("SN1", today(8, 1), 10, "person", "ev1");
        LibraryRoutes.Recording c = library().addRecording("SN1", today(8, 2), 10, "vehicle_enter", "ev1");
        LibraryRoutes.Recording later = library().addRecording("SN1", today(9, 0), 10, "pet", "ev2");
        for (LibraryRoutes.Recording r : new LibraryRoutes.Recording[]{a, b, c, later}) {
            playable(r);
        }
        // Row 1 is the older event ev1, holding clips a, b and c. ev2, holding later, is the other
        // page and must stay untouched by every action below.
        LibraryEventPlayActivity player = openOlderEvent(3);

        // choose, then choose all
        View titleBarRight = (View) player.getMyToolBar().getRightImageView().getParent();
        // Two taps are needed because the first one only starts choosing. idle lets the chosen
        // state settle before Mark is tapped.
        titleBarRight.performClick();
        titleBarRight.performClick();
        idle();

        player.findViewById(R.id.tv_mark).performClick();
        // Only ev1's three clips are sent, which is why later.marked stays 0. The hidden cl_ bar
        // shows that marking also ended choose mode.
        waitUntil("marked on the cloud", () -> a.marked == 1 && b.marked == 1 && c.marked == 1);
        waitUntil("the choice ended", () -> player.findViewById(R.id.cl_).getVisibility() == View.GONE);
        assertEquals(0, later.marked);

        // marking ends the choice: choose all again, then share
        titleBarRight.performClick();
        titleBarRight.performClick();
        idle();
        // The download service must be hosted before Share is tapped. Sharing saves each chosen
        // clip into DirManager's video directory, as the file-length check below shows.
        hostDownloadService();
        player.findViewById(R.id.tv_share).performClick();
        Intent[] chooser = new Intent[1];
        // Other activities may start before the chooser. Each poll therefore takes the next
        // started intent and keeps it only if its action is ACTION_CHOOSER. The one-element array
        // lets the lambda store that intent.
        waitUntil("the share sheet", () -> {
            Intent next = shadowOf(player).getNextStartedActivity();
            chooser[0] = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser[0];
            return chooser[0] != null;
        });
        // The chooser wraps the real send intent in EXTRA_INTENT. Its EXTRA_STREAM list holds one
        // Uri per chosen clip, 3 here.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, shared.size());
        File dir = DirManager.getInstance().getVideo();
        // Clip c saved as its id plus .mp4 must match the stub clip's length, which shows the
        // whole file was written.
        assertEquals(new File("stubs/cloud/library/clip.mp4").length(), new File(dir, c.id + ".mp4").length());

        // Delete acts on the same three clips because nothing cleared the choice after sharing.
        // The dialog's right button confirms the deletion.
        player.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        waitUntil("deleted on the cloud", () -> library().recording(a.id) == null
                && library().recording(b.id) == null && library().recording(c.id) == null);
        // The other event's recording survives unchanged.
        assertEquals(later, library().recording(later.id));
    }

    @Test
    public void markingAClipComparesTheChosenIdsOneByOne() {
        // choose clip 1 alone ("1," lies in the marked "11,"), then Mark
        chooseAloneAndMark(1, 1);
        // Clip 11 started out marked, and its mark must still be 1 after clip 1 is marked on its
        // own.
        waitUntil("clip 1 marked on the cloud", () -> library().recording(1).marked == 1);
        assertEquals(1, library().recording(11).marked);
    }

    @Test
    public void onlyTheMarkedClipsRowShowsTheMark() {
        // choose clip 11 alone, then Mark: "1" lies in "11", yet only row 11 shows the mark
        LibraryEventPlayActivity player = chooseAloneAndMark(11, 0);
        waitUntil("clip 11 marked on the cloud", () -> library().recording(11).marked == 1);
        waitUntil("the choice ended", () -> player.findViewById(R.id.cl_).getVisibility() == View.GONE);
        RecyclerView clips = clipsOnAPage(player.findViewById(R.id.vp_player), 2);
        // The row order is not assumed: the row holding id 11 is found from the adapter's first
        // item, and the other row, 1 - row, must have no flag drawable.
        int row = ((RvEventRecordAdapter) clips.getAdapter()).getData().get(0).getId() == 11 ? 0 : 1;
        assertNotNull(((ImageView) clips.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_flag)).getDrawable());
        assertNull(((ImageView) clips.findViewHolderForAdapterPosition(1 - row).itemView.findViewById(R.id.item_flag)).getDrawable());
    }

    /** An event of clips 1 and 11 (11 marked as given), in its player: choose clip id alone and tap Mark. */
    private static LibraryEventPlayActivity chooseAloneAndMark(int id, int elevenMarked) {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        LibraryRoutes.Recording one = library().addRecording("SN1", today(8, 0), 10, "person", "ev1");
        LibraryRoutes.Recording eleven = library().addRecording("SN1", today(8, 1), 10, "person", "ev1");
        // The second clip's id becomes 11, and its mark state is set before the player fetches the
        // event.
        eleven.id = 11;
        eleven.marked = elevenMarked;
        LibraryRoutes.Recording later = library().addRecording("SN1", today(9, 0), 10, "pet", "ev2");
        for (LibraryRoutes.Recording r : new LibraryRoutes.Recording[]{one, eleven, later}) {
            playable(r);
        }
        LibraryEventPlayActivity player = openOlderEvent(2);

        ((View) player.getMyToolBar().getRightImageView().getParent()).performClick();
        idle();
        RecyclerView clips = clipsOnAPage(player.findViewById(R.id.vp_player), 2);
        // The clip's row is looked up by id. With two rows, the other index is 1 - row.
        int row = ((RvEventRecordAdapter) clips.getAdapter()).getData().get(0).getId() == id ? 0 : 1;
        clips.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cb_library_record).performClick();
        player.findViewById(R.id.tv_mark).performClick();
        return player;
    }

    @Test
    public void tappingThePausedClipAgainResumesItWhereItPaused() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        LibraryRoutes.Recording a = library().addRecording("SN1", today(8, 0), 10, "person", "ev1");
        LibraryRoutes.Recording b = library().addRecording("SN1", today(8, 1), 10, "person", "ev1");
        LibraryRoutes.Recording later = library().addRecording("SN1", today(9, 0), 10, "pet", "ev2");
        for (LibraryRoutes.Recording r : new LibraryRoutes.Recording[]{a, b, later}) {
            playable(r);
        }
        LibraryEventPlayActivity player = openOlderEvent(2);
        RecyclerView clips = clipsOnAPage(player.findViewById(R.id.vp_player), 2);

        // tap the second clip: it plays (2 s long); a second in, tap it to pause, then again
        clips.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Playback runs through GSYVideoManager's shared instance, so the position is read there.
        // 1000 ms is halfway through the 2 s clip.
        waitUntil("a second played", () -> GSYVideoManager.instance().getCurrentPosition() >= 1000);
        clips.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertFalse(GSYVideoManager.instance().isPlaying());
        clips.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(GSYVideoManager.instance().isPlaying());
        // A position still at or past 1000 ms shows the clip resumed where it paused rather than
        // restarting from zero.
        assertTrue(GSYVideoManager.instance().getCurrentPosition() >= 1000);
    }

    /** Library (one row per event) → the older of two events, in its player, once its clips show. */
    private static LibraryEventPlayActivity openOlderEvent(int clips) {
        // Mode 1 is set before the fragment opens, so the list shows one row per event from the
        // start.
        SharePreManager.getInstance(RuntimeEnvironment.getApplication()).setLibraryMode(1);
        LibraryFragment fragment = openLibrary();
        RecyclerView list = ((CustomerRecycleView) fragment.getView().findViewById(R.id.rv_record)).getRefreshableView();
        // A bound view holder is needed as well as the item count, because the click goes to that
        // holder's item view.
        waitUntil("the two events", () -> list.getAdapter().getItemCount() >= 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Robolectric records started activities but does not launch them, so the player is built
        // from the recorded intent.
        Intent open = shadowOf(fragment.requireActivity()).getNextStartedActivityForResult().intent;
        LibraryEventPlayActivity player = Robolectric.buildActivity(LibraryEventPlayActivity.class, open).setup().get();
        LibraryCustomViewPager pages = player.findViewById(R.id.vp_player);
        waitUntil("the event's pages", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        // The player opens on page 1 of 2, the page of the tapped older event.
        assertEquals(1, pages.getCurrentItem());
        waitUntil("the event's clips", () -> clipsOnAPage(pages, clips) != null);
        return player;
    }

    /** The clip list of the pager's page that shows count clips, or null. */
    static RecyclerView clipsOnAPage(LibraryCustomViewPager pager, int count) {
        // Only pages the pager has already created are children. Returning null lets waitUntil
        // keep polling until the page exists. The first page whose adapter holds count clips is
        // returned; the other event's single clip keeps the count unambiguous in these tests.
        for (int i = 0; i < pager.getChildCount(); i++) {
            CustomerRecycleView clips = pager.getChildAt(i).findViewById(R.id.item_library_morevideo);
            if (((RvEventRecordAdapter) clips.getRefreshableView().getAdapter()).getData().size() == count) {
                return clips.getRefreshableView();
            }
        }
        return null;
    }
}
