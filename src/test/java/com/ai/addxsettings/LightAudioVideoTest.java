/*
 * Drives the camera settings pages for lights, audio, the live video codec and recording pauses
 * under Robolectric. Each test seeds a camera through the test cloud's DeviceStore, opens the
 * settings hub and follows a row to the page under test. Cameras seeded only through camera.config
 * land on the older pages. Cameras given modifiable attributes land on the V1 pages, once
 * waitForAttributes has run before the tap. Each change is checked against the value stored on the
 * camera, and often also on a freshly opened page. Pages load their settings asynchronously, so
 * checks on values that arrive later sit inside waitUntil.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.choose;
import static com.ai.addxsettings.SettingsFlow.flip;
import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.row;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.addxsettings.SettingsFlow.topPage;
import static com.ai.addxsettings.SettingsFlow.viewWithText;
import static com.ai.addxsettings.SettingsFlow.waitForAttributes;
import static com.ai.addxsettings.SettingsFlow.waitForSettings;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.idle;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addxbase.view.CommonChooseItemView;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.ui.DeviceLanguageSettingActivity;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxsettings.ui.DeviceShootActivity;
import com.ai.addxsettings.ui.DeviceVideoSettingActivity;
import com.ai.addxsettings.ui.DeviceVoiceSettingActivity;
import com.ai.addxsettings.ui.DeviceVoiceSettingV1Activity;
import com.ai.addxsettings.ui.LightManageActivity;
import com.ai.addxsettings.ui.LightManageV1Activity;
import com.ai.addxsettings.ui.SwitchEncodeActivity;
import com.ai.addxsettings.utils.DeviceAttributes;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.HelpRig;
import com.ai.guard.vicohome.R;
import com.ai.settingcore.model.response.DeviceAttributesResponse;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cloud.DeviceStore;

/** Job 6: light, audio, video and recording settings, each change read back from the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LightAudioVideoTest {

    @Test
    public void nightVisionOfOtherDevicesChangesAndReadsBack() {
        DeviceStore.Device camera = signedInWithCamera();
        // Night vision starts off at threshold level 2; choosing "High" later stores level 3.
        camera.config.setNeedNightVision(0);
        camera.config.setNightThresholdLevel(2);
        DeviceSettingActivity hub = openHub();
        tap(hub, R.id.light_settings);
        LightManageActivity light = follow(LightManageActivity.class);
        CommonSettingItemView night = light.findViewById(R.id.switch_night_version);
        // With night vision off the sensitivity row is hidden, so its GONE state shows the page
        // has applied the camera's settings before the switch is flipped.
        waitUntil("the settings", () -> light.findViewById(R.id.rl_night_version_duration).getVisibility() == View.GONE);

        flip(night.getSwitch());
        waitUntil("night vision on", () -> Integer.valueOf(1).equals(camera.config.getNeedNightVision()));
        // The sensitivity row only becomes visible once night vision is on, so it is clicked only
        // after this wait.
        waitUntil("the sensitivity row", () -> light.findViewById(R.id.rl_night_version_duration).getVisibility() == View.VISIBLE);
        light.findViewById(R.id.rl_night_version_duration).performClick();
        choose("High");
        waitUntil("the sensitivity", () -> Integer.valueOf(3).equals(camera.config.getNightThresholdLevel()));

        // A newly opened page has to show what the cloud now holds, which proves the change was
        // stored and not only drawn on the first page.
        LightManageActivity again = open(LightManageActivity.class);
        waitUntil("the read-back", () -> ((CommonSettingItemView) again.findViewById(R.id.switch_night_version)).isChecked());
        assertEquals("High", ((CommonSettingItemView) again.findViewById(R.id.rl_night_version_duration)).getDescText());
    }

    @Test
    public void attributeDrivenIndicatorLightChanges() {
        DeviceStore.Device camera = signedInWithCamera();
        // Giving the camera a modifiable attribute and waiting for the attributes before the tap
        // is what leads the hub to LightManageV1Activity.
        camera.modifiable("recLampSwitch", false);
        DeviceSettingActivity hub = openHub();
        waitForAttributes(camera);
        tap(hub, R.id.light_settings);
        LightManageV1Activity light = follow(LightManageV1Activity.class);

        flip(row(light.findViewById(R.id.ll_base_group), "Indicator light").getSwitch());
        waitUntil("the light on", () -> Boolean.TRUE.equals(camera.value("recLampSwitch")));
    }

    @Test
    public void doorbellToneAndLiveSoundChangeAndReadBack() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.modifiable("liveAudioSwitch", true);
        // The first tone is the current value and the other three are the options, so the list
        // below holds three items and the row first reads "Classic" for tone "1".
        camera.modifiable("doorBellRing", tone("1"), tone("1"), tone("2"), tone("3"));
        DeviceSettingActivity hub = openHub();
        waitForAttributes(camera);
        tap(hub, R.id.voice_settings);
        DeviceVoiceSettingV1Activity audio = follow(DeviceVoiceSettingV1Activity.class);
        View page = audio.findViewById(R.id.ll_base_group);
        assertEquals("Classic", row(page, "Doorbell tone").getDescText());

        flip(row(page, "Sound in live view").getSwitch());
        waitUntil("live sound off", () -> Boolean.FALSE.equals(camera.value("liveAudioSwitch")));

        row(page, "Doorbell tone").performClick();
        idle();
        // The tone list shows on top of the audio activity, so it is looked up through topPage
        // rather than among the activity's own views.
        RecyclerView tones = topPage(audio).findViewById(R.id.ll_device_ringkey);
        assertEquals(3, tones.getAdapter().getItemCount());
        // Nothing lays out these views on its own here, so the list is measured and laid out by
        // hand; without this, findViewHolderForAdapterPosition finds no holder. Position 1 is tone
        // "2", shown as "Chime".
        tones.measure(0, 0);
        tones.layout(0, 0, 1000, 2000);
        tones.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("the tone", () -> "2".equals(((Map<?, ?>) camera.value("doorBellRing")).get("id")));
        // The list may rebind after the choice, so it is laid out again on every poll before its
        // ticks are read.
        waitUntil("the tick", () -> {
            tones.measure(0, 0);
            tones.layout(0, 0, 1000, 2000);
            return isChecked(tones, "Chime") && !isChecked(tones, "Classic");
        });

        // A fresh page reads the tone and the live-view sound back from the camera's stored
        // attributes.
        DeviceVoiceSettingV1Activity again = open(DeviceVoiceSettingV1Activity.class);
        assertEquals("Chime", row(again.findViewById(R.id.ll_base_group), "Doorbell tone").getDescText());
        assertFalse(row(again.findViewById(R.id.ll_base_group), "Sound in live view").isChecked());
    }

    @Test
    public void sirenOfOtherDevicesAsksFirstAndKeepsItsVolumeAudible() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.config.setNeedMotion(1);
        camera.config.setNeedAlarm(0);
        camera.config.setAlarmSeconds(5);
        camera.config.setAlarmVolume(50);
        DeviceSettingActivity hub = openHub();
        // The cached config, including needMotion, has to be in place before the voice page opens,
        // since the siren's state depends on it.
        waitForConfig();
        tap(hub, R.id.voice_settings);
        DeviceVoiceSettingActivity audio = follow(DeviceVoiceSettingActivity.class);
        waitForSettings(audio);
        CommonSettingItemView siren = audio.findViewById(R.id.switch_camera_alarm);
        // With motion detection on (needMotion 1) the hint pointing to motion detection stays
        // hidden; sirenNeedsMotionDetection checks the opposite case.
        assertEquals(View.GONE, audio.findViewById(R.id.cc_to_start_sport).getVisibility());
        assertFalse(siren.isChecked());

        flip(siren.getSwitch());
        // Turning the siren on brings up a confirmation dialog; the test presses its right button
        // before waiting for needAlarm to become 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        waitUntil("the siren on", () -> Integer.valueOf(1).equals(camera.config.getNeedAlarm()));
        // The siren length row is disabled while the siren is off, so clicking it before this wait
        // would do nothing.
        waitUntil("the length row enabled", () -> ((CommonSettingItemView) audio.findViewById(R.id.rl_camera_alarm_duration)).getItemEnable());
        audio.findViewById(R.id.rl_camera_alarm_duration).performClick();
        // The "15s" option is stored as 15 alarm seconds.
        choose("15s");
        waitUntil("the siren length", () -> Integer.valueOf(15).equals(camera.config.getAlarmSeconds()));

        // a siren volume of 10 or less is not kept: the slider goes back to 10
        SeekBar volume = audio.findViewById(R.id.ring_seekbar).findViewById(R.id.seek_bar_relative_layout_seek_bar);
        volume.setProgress(4);
        assertEquals(10, volume.getProgress());
    }

    @Test
    public void liveCodecSwitchesAfterConfirmation() {
        DeviceStore.Device camera = signedInWithCamera();
        // The bean's default codec and the liveStreamCodec attribute both start as h264, with h264
        // and h265 offered, so the codec page first ticks item_h264.
        camera.bean.setDefaultCodec("h264");
        camera.modifiable("liveStreamCodec", "h264", "h264", "h265");
        DeviceSettingActivity hub = openHub();
        waitForAttributes(camera);
        tap(hub, R.id.high_settings);
        DeviceVideoSettingActivity video = follow(DeviceVideoSettingActivity.class);
        row(video.findViewById(R.id.ll_base_group), "Live video codec").performClick();
        SwitchEncodeActivity codec = follow(SwitchEncodeActivity.class);
        CommonChooseItemView h265 = codec.findViewById(R.id.item_h265);
        assertTrue(((CommonChooseItemView) codec.findViewById(R.id.item_h264)).isChecked());

        h265.performClick();
        // Switching codec asks for confirmation; the outcome is read from the bean's default
        // codec, which must become h265.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        waitUntil("the codec", () -> "h265".equals(camera.bean.getDefaultCodec()));
        waitUntil("the tick", h265::isChecked);
    }

    @Test
    public void recordingPauseChangesAndReadsBack() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.modifiable("pirCooldownSwitch", false);
        camera.modifiable("pirCooldownTime", 10, 10, 30, 60);
        DeviceSettingActivity hub = openHub();
        waitForAttributes(camera);
        // The Recording row appears in the hub's more-settings group only after the hub has
        // loaded, so the test waits for its text before clicking it.
        waitUntil("the hub's recording row", () -> viewWithText(hub.findViewById(R.id.ll_more_settings), "Recording") != null);
        row(hub.findViewById(R.id.ll_more_settings), "Recording").performClick();
        DeviceShootActivity shoot = follow(DeviceShootActivity.class);
        View page = shoot.findViewById(R.id.ll_base_group);
        // Pause length stays hidden while pirCooldownSwitch is false and is shown once the pause
        // is switched on.
        assertFalse(commonRow(page, "Pause length").isShown());

        flip(row(page, "Pause between recordings").getSwitch());
        waitUntil("the pause on", () -> Boolean.TRUE.equals(camera.value("pirCooldownSwitch")));
        waitUntil("the length shown", () -> commonRow(page, "Pause length").isShown());
        commonRow(page, "Pause length").performClick();
        // From the options 10, 30 and 60 with 10 current, "30 s" must store 30 and then show on
        // the row.
        choose("30 s");
        waitUntil("the length", () -> Integer.valueOf(30).equals(camera.value("pirCooldownTime")));
        waitUntil("the row", () -> "30 s".equals(commonRow(page, "Pause length").getDescText()));
    }

    @Test
    public void sirenNeedsMotionDetection() {
        DeviceStore.Device camera = signedInWithCamera();
        // With motion detection off, the siren switch must be disabled and the hint toward motion
        // detection visible, so the siren cannot be turned on.
        camera.config.setNeedMotion(0);
        camera.config.setNeedAlarm(0);
        camera.config.setAlarmSeconds(5);
        DeviceSettingActivity hub = openHub();
        waitForConfig();
        tap(hub, R.id.voice_settings);
        DeviceVoiceSettingActivity audio = follow(DeviceVoiceSettingActivity.class);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.cc_to_start_sport).getVisibility());
        CommonSettingItemView siren = audio.findViewById(R.id.switch_camera_alarm);
        assertFalse(siren.getSwitch().isEnabled());
        assertFalse(siren.isChecked());
    }

    /** Issue 18 part 2: an English, a French and a Japanese camera show their language on both audio pages. */
    @Test
    public void deviceLanguageShowsOnBothAudioPages() {
        DeviceStore.Device camera = signedInWithCamera();
        // Each pass seeds one language code and expects its own name, first on the older audio
        // page driven by camera.config and then on the V1 page driven by the voiceLanguage
        // attribute.
        for (String[] language : new String[][]{{"en", "English"}, {"fr", "Français"}, {"ja", "日本語"}}) {
            // Clearing the attributes left by the previous pass sends the hub back to the older
            // page. The wait makes sure the app has dropped the old voiceLanguage attribute and
            // cached this pass's config language before the page opens.
            camera.modifiable.clear();
            camera.config.setDeviceLanguage(language[0]);
            DeviceSettingActivity hub = openHub();
            waitUntil("the settings", () -> voiceLanguage() == null
                    && language[0].equals(com.ai.addxbase.DeviceConfigHelp.getCacheConfig(SettingsFlow.SN).getDeviceLanguage()));
            tap(hub, R.id.voice_settings);
            DeviceVoiceSettingActivity older = follow(DeviceVoiceSettingActivity.class);
            assertEquals(language[1], ((CommonSettingItemView) older.findViewById(R.id.device_language)).getDescText());

            camera.modifiable("voiceVolume", 50);
            // The first value is the current language and the rest are the offered options.
            camera.modifiable("voiceLanguage", language[0], "en", "ja", "de", "fr", "it");
            DeviceSettingActivity attributeHub = openHub();
            // The app may still hold an earlier value, so the wait is for this pass's code to
            // arrive as the attribute before tapping through.
            waitUntil("the attribute", () -> language[0].equals(String.valueOf(voiceLanguage())));
            tap(attributeHub, R.id.voice_settings);
            DeviceVoiceSettingV1Activity audio = follow(DeviceVoiceSettingV1Activity.class);
            assertEquals(language[1], row(audio.findViewById(R.id.ll_base_group), "Device language").getDescText());
        }
    }

    /** Issue 18 part 3: an attribute camera's language list offers its options and the choice changes the attribute. */
    @Test
    public void attributeCameraLanguageChangesThroughItsAttribute() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.modifiable("voiceVolume", 50);
        camera.modifiable("voiceLanguage", "en", "en", "de", "fr");
        DeviceSettingActivity hub = openHub();
        waitForAttributes(camera);
        tap(hub, R.id.voice_settings);
        DeviceVoiceSettingV1Activity audio = follow(DeviceVoiceSettingV1Activity.class);
        row(audio.findViewById(R.id.ll_base_group), "Device language").performClick();
        // The language page is opened for a result, so HelpRig carries it there and, after the
        // choice, hands the result back to the audio page.
        DeviceLanguageSettingActivity languages = HelpRig.followForResult(audio, DeviceLanguageSettingActivity.class);
        ListView list = languages.findViewById(R.id.lv_language);
        // The list is laid out by hand so getChildAt returns rows: the three options en, de and
        // fr, with "Deutsch" at position 1.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getCount());
        assertEquals("Deutsch", ((TextView) list.getChildAt(1)).getText().toString());

        // Clicking "Deutsch" must set the attribute to "de" and finish the language page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitUntil("the attribute", () -> "de".equals(camera.value("voiceLanguage")) && languages.isFinishing());
        HelpRig.returnResult(audio, languages);
        assertEquals("Deutsch", row(audio.findViewById(R.id.ll_base_group), "Device language").getDescText());
        // The choice goes only through the attribute, so the config's device language stays null.
        assertNull(camera.config.getDeviceLanguage());
    }

    /** The camera's language as the app holds its attributes. */
    private static Object voiceLanguage() {
        // Scans the attribute singleton's modifiable list and returns the value of the first entry
        // named voiceLanguage, treating a missing list as empty. Null means the app holds no such
        // attribute, which the language test uses to tell that the old attribute has been cleared.
        java.util.List<DeviceAttributesResponse.Modifiable> shown = DeviceAttributes.getINSTANCE().getModifiableAttributes();
        for (DeviceAttributesResponse.Modifiable m : shown == null ? java.util.Collections.<DeviceAttributesResponse.Modifiable>emptyList() : shown) {
            if ("voiceLanguage".equals(m.name)) {
                return m.value;
            }
        }
        return null;
    }

    /** Waits until the app has cached the camera's settings (the hub loads them). */
    private static void waitForConfig() {
        // Both parts are needed: the cached config must exist and must already carry needMotion,
        // on which the siren tests depend.
        waitUntil("the settings", () -> com.ai.addxbase.DeviceConfigHelp.getCacheConfigOrNull(SettingsFlow.SN) != null
                && com.ai.addxbase.DeviceConfigHelp.getCacheConfigOrNull(SettingsFlow.SN).getNeedMotion() != null);
    }

    private static JSONObject tone(String id) {
        // Builds a tone entry with an id, which the doorbell test reads back through the "id" key,
        // and a url formed from that id.
        JSONObject tone = new JSONObject();
        tone.put("id", id);
        tone.put("url", "https://sounds.example/tone" + id + ".mp3");
        return tone;
    }

    /** The row (CommonSettingItemView) titled text under root. */
    private static CommonSettingItemView commonRow(View root, String text) {
        // Climbs from the view carrying the text through its parents until a CommonSettingItemView
        // is reached. The climb ends with null at the hierarchy's root, whose parent is not a
        // View, and the assertion then fails naming the row's title.
        View view = viewWithText(root, text);
        while (view != null && !(view instanceof CommonSettingItemView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        org.junit.Assert.assertNotNull("no row " + text, view);
        return (CommonSettingItemView) view;
    }

    private static boolean isChecked(View root, String text) {
        // Climbs from the view with the text toward its CommonChooseItemView; if the text is not
        // found, the option counts as not ticked.
        View view = viewWithText(root, text);
        while (view != null && !(view instanceof CommonChooseItemView)) {
            view = (View) view.getParent();
        }
        return view != null && ((CommonChooseItemView) view).isChecked();
    }
}
