/*
 * Checks the bird-analysis page for one recording. The ZonesRoutes of the test cloud serve
 * similar-bird names for trace "trace-1", and the page is opened with that trace id as its "data"
 * extra. The test runs in a fixed order: the list and its wiki text, a row's detail and wiki link,
 * back to the list, then the feedback search. Its last step checks the correction that ZonesRoutes
 * recorded in birdFeedback.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.nextIntent;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.a4x.a4xvideoanalysis.AiBirdAnalysisActivity;
import com.a4x.a4xvideoanalysis.BirdListAdapter;
import com.ai.addx.model.response.BirdModel;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import cloud.ZonesRoutes;

/** Issue 8 job 7: a recording's birds with their wiki text, the wiki link, a name searched and corrected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class AiBirdAnalysisTest {

    @Test
    public void birdsListedWithTheirWikiAndANameCorrected() {
        signedInWithCamera();
        ZonesRoutes zones = ZonesRoutes.of(cloud().state());
        // the second has no wiki page: it is left out
        zones.setSimilarBirds("trace-1", Arrays.asList("Cardinalis cardinalis", "Avis ignota"));
        // The "data" extra must carry the same trace id that setSimilarBirds was given, or the
        // page would ask for a recording with no birds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBirdAnalysisActivity.class).putExtra("data", "trace-1");
        AiBirdAnalysisActivity page = Robolectric.buildActivity(AiBirdAnalysisActivity.class, intent).setup().get();

        RecyclerView birds = page.findViewById(R.id.bird_list_list);
        // Exactly one row is awaited, because the name without a wiki page is dropped from the two
        // that are served.
        waitUntil("the birds", () -> birds.getAdapter() instanceof BirdListAdapter && birds.getChildCount() == 1);
        BirdModel bird = ((BirdListAdapter) birds.getAdapter()).getItem(0);
        assertEquals("The Northern Cardinal (Cardinalis cardinalis) is a bird.", bird.wikiBirdDesc);
        // The icon must be a thumbnail served by the test cloud at its base URL.
        assertTrue(bird.wikiBirdIcon, bird.wikiBirdIcon.startsWith(cloud().baseUrl() + "/wiki/en/thumb/"));
        // Clicking the row opens its detail, whose wiki button fires a view intent that nextIntent
        // reads back.
        birds.getChildAt(0).performClick();
        tap(page, R.id.bird_detail_wiki);
        // The link uses the common name as served, with its space, not the scientific name.
        assertEquals(cloud().baseUrl() + "/wiki/en/wiki/Northern Cardinal", nextIntent().getDataString());

        // Back returns to the list, where the feedback entry lives.
        tap(page, R.id.ai_bird_back);
        tap(page, R.id.bird_list_feedback);
        EditText input = page.findViewById(R.id.bird_feedback_input);
        input.setText("Cardnal");
        // the search waits a second after the last keystroke
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        RecyclerView found = page.findViewById(R.id.bird_feedback_list);
        // the typed name, then the near match
        waitUntil("the names found", () -> found.getChildCount() == 2);
        // The second row is the near match, and picking it replaces the typed text in the input.
        found.getChildAt(1).performClick();
        assertEquals("Northern Cardinal", input.getText().toString());
        tap(page, R.id.bird_feedback_click);
        waitUntil("the correction", () -> zones.birdFeedback.size() == 1);
        // The correction pairs the row's scientific name, as selectStdName, with the chosen common
        // name, as inputName.
        assertEquals("Cardinalis cardinalis", zones.birdFeedback.get(0).getString("selectStdName"));
        assertEquals("Northern Cardinal", zones.birdFeedback.get(0).getString("inputName"));
    }
}
