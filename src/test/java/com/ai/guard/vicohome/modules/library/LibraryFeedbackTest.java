/*
 * Opens the feedback screen for a recording through LibraryFeedBackActivity.Companion.start and
 * checks which answers it offers and what reaches the test cloud. The VIP flag in SharePreManager
 * decides how many answers show: 8 with it set, 3 without. Submitting needs the agreement box
 * checked first.
 */
package com.ai.guard.vicohome.modules.library;

import static com.ai.guard.vicohome.modules.library.LibraryWorld.camera;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.idle;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.library;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.signUp;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.today;
import static com.ai.guard.vicohome.modules.library.LibraryWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addxbase.helper.SharePreManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import cloud.CloudState;
import cloud.LibraryRoutes;

/** Job 6: reporting a bad video or a wrong detection; the detection answers are for VIP users. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LibraryFeedbackTest {

    /** The feedback screen with the intent the players' "feedback" button sends. */
    private static LibraryFeedBackActivity openFeedback(LibraryRoutes.Recording recording) {
        android.app.Activity home = LibraryWorld.openLibrary().requireActivity();
        // The image address points at the test cloud's file route for this recording. The tag is
        // passed with its surrounding spaces kept.
        LibraryFeedBackActivity.Companion.start(home, recording.id,
                CloudTestApp.cloud().baseUrl() + "/library/files/" + recording.id + ".jpg", " Person ");
        // Robolectric only records the start, so the screen is built from the recorded intent once
        // it is shown to target LibraryFeedBackActivity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryFeedBackActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LibraryFeedBackActivity.class, next).setup().get();
    }

    private static int options(LibraryFeedBackActivity feedback) {
        RecyclerView list = feedback.findViewById(R.id.question_tags);
        // -1 means the answers have not loaded yet, which keeps waitUntil polling.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void aVipUserReportsAWrongDetection() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        LibraryRoutes.Recording motion = library().addRecording("SN1", today(8, 0), 10, "person", null);
        // the cloud said this user has a plan (a purchase is not part of this test)
        SharePreManager.getInstance(RuntimeEnvironment.getApplication()).setIsUserVip(true);

        LibraryFeedBackActivity feedback = openFeedback(motion);
        waitUntil("the answers", () -> options(feedback) == 8);
        RecyclerView list = feedback.findViewById(R.id.question_tags);
        // Position 4 is the fifth answer. It reaches the cloud as the single code 101 checked
        // below.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        ((android.widget.CompoundButton) feedback.findViewById(R.id.cb_agreement)).setChecked(true);
        feedback.findViewById(R.id.submit).performClick();
        waitUntil("the feedback on the cloud", () -> library().feedback(ann.id, motion.id) != null);
        assertEquals(Arrays.asList(101), library().feedback(ann.id, motion.id).getJSONArray("codes").toJavaList(Integer.class));
        // After a successful submit the screen finishes itself.
        waitUntil("closed", feedback::isFinishing);
    }

    @Test
    public void aUserWithoutAPlanGetsOnlyThePlaybackAnswers() {
        CloudState.Account ann = signUp("ann@mail.example", "Ann");
        camera(ann, "SN1", "Front door");
        LibraryRoutes.Recording motion = library().addRecording("SN1", today(8, 0), 10, "person", null);

        LibraryFeedBackActivity feedback = openFeedback(motion);
        waitUntil("the answers", () -> options(feedback) == 3);
        // submitting needs the agreement first
        feedback.findViewById(R.id.submit).performClick();
        // idle runs any pending work, so a submit that had gone out would already show on the
        // cloud when the null check runs.
        idle();
        assertTrue(library().feedback(ann.id, motion.id) == null);
    }
}
