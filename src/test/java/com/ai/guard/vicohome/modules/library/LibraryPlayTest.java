/*
 * Drives the recording player end to end against the cloud routes. The first test seeds two
 * recordings, opens the Library tab, taps the newest, and builds a LibraryActivity from the intent
 * the fragment started. It then waits for playback, for the cloud to show the clip as read, and
 * for its detection tags. After that it marks, downloads, shares and deletes the clip through the
 * player's buttons, checking cloud state or files after each step. The second test builds the
 * player intent directly with a notification alarm extra and checks that confirming the dialog
 * sounds the camera's siren.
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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addxbase.DirManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import cloud.CloudState;
import camera.Camera;
import camera.Cameras;
import cloud.LibraryRoutes;

/** Job 4: playing one recording, marking it, downloading, sharing, deleting it, and the siren. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibraryPlayTest {

    /** The downloader stays bound to this test's service otherwise (it unbinds by the binding context). */
    @After
    public void unbindDownloader() {
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void playsMarksDownloadsSharesAndDeletesARecording() throws Exception {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        // The older recording is at 08:00 and the newer at 09:00; the list is newest first, so
        // position 0 is the newer one, and every later check targets it.
        LibraryRoutes.Recording older = library().addRecording("SN1", today(8, 0), 10, "person", null);
        LibraryRoutes.Recording newer = library().addRecording("SN1", today(9, 0), 10, "pet,vehicle_enter", null);
        // Without this the shadow MediaPlayer has no info for the clip's URL, so playback would
        // not start and the isPlaying wait would time out.
        playable(older);
        playable(newer);

        LibraryFragment fragment = openLibrary();
        View root = fragment.getView();
        RecyclerView list = ((CustomerRecycleView) root.findViewById(R.id.rv_record)).getRefreshableView();
        // The cloud answers on another thread, so the test polls until both rows are bound; the
        // click below needs a bound view holder at position 0.
        waitUntil("the recordings", () -> list.getAdapter().getItemCount() >= 2);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The fragment starts the player for a result. Robolectric does not launch it, so the test
        // takes that intent and builds the activity itself, with setup running create, start and
        // resume.
        Intent play = shadowOf(fragment.requireActivity()).getNextStartedActivityForResult().intent;
        LibraryActivity player = Robolectric.buildActivity(LibraryActivity.class, play).setup().get();
        waitUntil("playing", () -> GSYVideoManager.instance().isPlaying());
        // The cloud record's missing field reaching 0 is the signal that opening the clip was
        // reported.
        waitUntil("read on the cloud", () -> newer.missing == 0);
        // The tags "pet,vehicle_enter" give two detections, so the tag container should hold two
        // child views.
        waitUntil("its detections", () -> ((android.view.ViewGroup) player.findViewById(R.id.tag_container)).getChildCount() == 2);

        player.findViewById(R.id.tv_mark).performClick();
        waitUntil("marked on the cloud", () -> newer.marked == 1);

        // The downloader service and the free disk space must be in place before the download
        // click, or no file is written.
        hostDownloadService();
        player.findViewById(R.id.tv_download).performClick();
        File dir = DirManager.getInstance().getVideo();
        byte[] clip = Files.readAllBytes(new File("stubs/cloud/library/clip.mp4").toPath());
        // The file is named after the recording id plus .mp4 in the app's video folder; the wait
        // ends when its length equals the stub clip's.
        waitUntil("the file", () -> new File(dir, newer.id + ".mp4").length() == clip.length);

        player.findViewById(R.id.tv_share).performClick();
        // The share starts asynchronously, so the wait only peeks; getNextStartedActivity below
        // then consumes that intent.
        waitUntil("the share sheet", () -> shadowOf(player).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(player).peekNextStartedActivity().getAction()));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent carries the
        // content URI in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver goes through the file provider, which shows the
        // shared URI resolves to the downloaded bytes.
        try (InputStream in = player.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(clip, in.readAllBytes());
        }

        player.findViewById(R.id.tv_delete).performClick();
        // R.id.right is the dialog's confirm button; the delete reaches the cloud only after this
        // click.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        waitUntil("deleted on the cloud", () -> library().recording(newer.id) == null);
        // The player's own list drops from two clips to one, leaving the older recording.
        waitUntil("gone from the player's list", () -> ((RecyclerView) player.findViewById(R.id.rv_player)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void theNotificationsAlarmSoundsTheSiren() throws Exception {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        // powerOn starts a running camera for SN1 that counts siren calls; the camera helper above
        // only creates the cloud's device record.
        Camera door = Cameras.running().powerOn("SN1");
        LibraryRoutes.Recording motion = library().addRecording("SN1", today(8, 0), 10, "person", null);
        playable(motion);
        // The bean gives the player what it needs without going through the library list: id,
        // serial, device name and the same file URL that playable registered.
        com.ai.addx.model.RecordBean bean = new com.ai.addx.model.RecordBean();
        bean.setId(motion.id);
        bean.setSerialNumber("SN1");
        bean.setDeviceName("Front door");
        bean.setVideoUrl(CloudTestApp.cloud().baseUrl() + "/library/files/" + motion.id + ".mp4");

        // The alarm extra makes the player show a confirm dialog on start; clicking its right
        // button should trigger exactly one siren.
        Intent intent = LibraryActivity.buildPlayerIntent(RuntimeEnvironment.getApplication(), bean)
                .putExtra("EXTRA_NOTIFICATION_DO_ALARM", true);
        Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        waitUntil("the siren", () -> door.sirenCount() == 1);
    }
}
