/*
 * Drives the AI-assistant screens with Robolectric. Each test signs in with one camera through
 * SettingsFlow and opens a screen, then moves through it with Flow's tap and follow helpers. The
 * tiles of AISettingActivity are checked against the camera's aiEvents map in DeviceStore. The
 * first two tests set a VIP level of 1 and switch "pet" off beforehand, so the tiles start in a
 * known mixed state; the third sets no level and expects the buy strip. A flipped switch is
 * confirmed by polling the stored map with waitUntil, not the view, so the check shows the change
 * reached the store.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.flip;
import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.addxsettings.SettingsFlow.viewWithText;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.ui.AISettingActivity;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxsettings.ui.aiassistant.AiAnalysisActivity;
import com.ai.addxsettings.ui.aiassistant.AiAssistantActivity;
import com.ai.addxsettings.ui.aiassistant.CarMarkActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.DeviceStore;

/** Issue 8 jobs 5-6: the AI assistant hub (Mine) → a camera (AI analysis) → its AI tags; the buy path unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class AiAssistantTest {

    /** The switch of the n-th tile (person, pet, vehicle, package). */
    private static CommonSettingItemView tile(AISettingActivity screen, int n) {
        // The grid's children are taken in tile order and the switch_ai view is found inside the
        // n-th one. An n past the child count makes getChildAt return null, and the findViewById
        // call on it then throws.
        return ((ViewGroup) screen.findViewById(R.id.grid_container)).getChildAt(n).findViewById(R.id.switch_ai);
    }

    @Test
    public void hubLeadsToTheCameraAndItsAiTagsChange() {
        DeviceStore.Device camera = signedInWithCamera();
        // The VIP level is what sets this test apart from the unpaid one: here the buy strip is
        // expected to be hidden at the end.
        camera.bean.deviceVipLevel = 1;
        // Only pet is switched off. The assertions below expect person and vehicle to be on as the
        // store holds them.
        camera.aiEvents.put("pet", false);
        AiAssistantActivity hub = Robolectric.buildActivity(AiAssistantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AiAssistantActivity.class)).setup().get();
        // The familiar-vehicle entry is checked first, from the same hub, before the analysis
        // entry.
        tap(hub, R.id.item_familiar_vehicle);
        follow(CarMarkActivity.class);
        tap(hub, R.id.item_ai_analysis);
        AiAnalysisActivity analysis = follow(AiAnalysisActivity.class);
        // The camera list fills in after the screen opens, so the test polls for a view showing
        // the camera's name.
        waitUntil("the camera", () -> viewWithText(analysis.getWindow().getDecorView(), "Front door") != null);
        View row = viewWithText(analysis.getWindow().getDecorView(), "Front door");
        // The match is the inner text view, so the loop climbs its parents to the row that handles
        // the click.
        while (!(row instanceof CommonSettingItemView)) {
            row = (View) row.getParent();
        }
        row.performClick();

        AISettingActivity settings = follow(AISettingActivity.class);
        // Four tiles, in the order person, pet, vehicle, package.
        assertEquals(4, ((ViewGroup) settings.findViewById(R.id.grid_container)).getChildCount());
        assertTrue(tile(settings, 0).isChecked());
        assertFalse(tile(settings, 1).isChecked());
        // Pet goes from off to on, then vehicle from on to off, and each is awaited in the store.
        flip(tile(settings, 1).getSwitchItem());
        waitUntil("pet on", () -> camera.aiEvents.get("pet"));
        flip(tile(settings, 2).getSwitchItem());
        waitUntil("vehicle off", () -> !camera.aiEvents.get("vehicle"));
        // A paid camera gets no buy strip.
        assertEquals(View.GONE, settings.findViewById(R.id.notification_notifi_root).getVisibility());
    }

    /** Issue 18 part 1: from the hub the tiles show the camera's AI state, and back returns to the hub. */
    @Test
    public void hubOpensTheAiTagsAsTheCloudHasThem() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.bean.deviceVipLevel = 1;
        camera.aiEvents.put("pet", false);
        DeviceSettingActivity hub = openHub();
        tap(hub, R.id.rl_ai_analysis);
        waitForScreen();
        AISettingActivity settings = follow(AISettingActivity.class);
        assertTrue(tile(settings, 0).isChecked());
        assertFalse(tile(settings, 1).isChecked());
        // Index 3 is package, expected on as the store holds it.
        assertTrue(tile(settings, 3).isChecked());
        flip(tile(settings, 1).getSwitchItem());
        waitUntil("pet on", () -> camera.aiEvents.get("pet"));
        // Back finishes the settings screen and starts no new activity, so the user lands on the
        // hub already beneath it.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unpaidCameraGetsTheBuyPath() {
        // No VIP level is set this time, so the camera counts as unpaid and the buy strip shows.
        signedInWithCamera();
        AISettingActivity settings = open(AISettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notification_notifi_root).getVisibility());
        // The buy button must lead to the tier comparison screen.
        tap(settings, R.id.go_buy_or_settings);
        follow(com.ai.guard.vicohome.TierContrastActivity.class);
    }
}
