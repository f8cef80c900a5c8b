/*
 * Checks choosing several recordings in the Library tab and acting on them. The first test seeds
 * three recordings, enters select mode, picks the two newest, downloads them through the fragment,
 * and checks that only those two files appear. It then re-enters select mode, picks the oldest,
 * deletes it after confirming, and checks both the list and the cloud. The second test shows that
 * a recording from a camera shared with the user is refused for deletion with a toast, with no
 * dialog and no change on the cloud.
 */
package com.ai.guard.vicohome.modules.library;

import static com.ai.guard.vicohome.modules.library.LibraryWorld.idle;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.camera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.library;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.sharedCamera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.openLibrary;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.signUp;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.today;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addxbase.DirManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.ai.guard.vicohome.list.adapter.RvRecordAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cloud.CloudState;
import cloud.LibraryRoutes;

/** Job 3: choosing several recordings, then downloading them or deleting them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibrarySelectTest {

    /** The downloader stays bound to this test's service otherwise (it unbinds by the binding context). */
    @After
    public void unbindDownloader() {
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void downloadsAndDeletesTheChosenRecordings() throws Exception {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        LibraryRoutes.Recording first = library().addRecording("SN1", today(8, 0), 10, "person", null);
        LibraryRoutes.Recording second = library().addRecording("SN1", today(9, 0), 10, "pet", null);
        // An empty tag string gives a recording with no detections; it is still listed and chosen
        // like the others.
        LibraryRoutes.Recording third = library().addRecording("SN1", today(10, 0), 10, "", null);

        LibraryFragment fragment = openLibrary();
        View root = fragment.getView();
        RecyclerView list = ((CustomerRecycleView) root.findViewById(R.id.rv_record)).getRefreshableView();
        RvRecordAdapter adapter = (RvRecordAdapter) list.getAdapter();
        // getData counts only recordings, not the adapter's header views, so 3 means all three
        // loaded.
        waitUntil("the recordings", () -> adapter.getData().size() == 3);

        // select mode, then the newest two
        root.findViewById(R.id.iv_manager).performClick();
        // Each click is followed by idle so the selection and redraw are processed before the next
        // view holder lookup.
        idle();
        // Newest first: position 0 is the 10:00 recording (third) and position 1 the 09:00 one
        // (second).
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        // the home screen's download button
        LibraryWorld.hostDownloadService();
        // Downloads what is selected; only third and second are, so no file for first may appear.
        fragment.downloadLibraryVideo();
        File dir = DirManager.getInstance().getVideo();
        byte[] clip = Files.readAllBytes(new File("stubs/cloud/library/clip.mp4").toPath());
        waitUntil("the two files", () -> new File(dir, third.id + ".mp4").length() == clip.length
                && new File(dir, second.id + ".mp4").length() == clip.length);
        assertArrayEquals(clip, Files.readAllBytes(new File(dir, third.id + ".mp4").toPath()));
        // The 08:00 recording was not chosen, so no file exists for it.
        assertEquals(false, new File(dir, first.id + ".mp4").exists());

        // select mode again (the download left it), the oldest one, delete and confirm
        root.findViewById(R.id.iv_manager).performClick();
        idle();
        // The list still holds three rows after the download, and position 2 is the oldest, first.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        fragment.deleteLibraryVideo();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // Waiting on the adapter's data shows the list reloaded after the cloud accepted the
        // delete.
        waitUntil("the list without it", () -> adapter.getData().size() == 2);
        assertNull(library().recording(first.id));
        // The newest, third, stays at the top after the delete.
        assertEquals(third.id, adapter.getData().get(0).getId());
    }

    @Test
    public void recordingsOfASharedCameraAreNotDeleted() {
        CloudState.Account bob = signUp("bob@mail.example", "Bob");
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        // The camera's admin is the other account and its user the signed-in one, so its
        // recordings belong to this user only as a guest.
        sharedCamera(bob, ann, "SN2", "Bob's garden");
        LibraryRoutes.Recording shared = library().addRecording("SN2", today(8, 0), 10, "pet", null);

        LibraryFragment fragment = openLibrary();
        View root = fragment.getView();
        RecyclerView list = ((CustomerRecycleView) root.findViewById(R.id.rv_record)).getRefreshableView();
        RvRecordAdapter adapter = (RvRecordAdapter) list.getAdapter();
        waitUntil("the shared recording", () -> adapter.getData().size() == 1);
        root.findViewById(R.id.iv_manager).performClick();
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // One recording is selected before the delete is asked for, so a refusal here comes from
        // the guest rule and not from an empty selection.
        idle();

        // For a guest's recording the fragment shows the toast_del_one_is_guest text instead of
        // the confirm dialog, so no delete is sent.
        fragment.deleteLibraryVideo();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_del_one_is_guest), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The cloud still returns the same record that was added.
        assertEquals(shared, library().recording(shared.id));
    }
}
