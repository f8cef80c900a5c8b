/*
 * Covers the device info page and the pages it leads to: rename, moving to a new location, time
 * zone and Wi-Fi change. Each test signs in with the one camera from SettingsFlow and opens a page
 * directly with open or through the hub with openHub. It acts through Flow's helpers, then checks
 * the camera's bean or config in DeviceStore, so every check shows the change reached the store
 * and not only the view. A page started by another is built from the intent nextIntent returns,
 * and its result is handed back by hand with receiveResult.
 */
package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.choose;
import static com.ai.addxsettings.SettingsFlow.open;
import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.addxsettings.SettingsFlow.viewWithText;
import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.nextIntent;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ai.addxbase.mvvm.LocationActivity;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.ui.DeviceBaseInfoActivity;
import com.ai.addxsettings.ui.DeviceBaseMoreInfoActivity;
import com.ai.addxsettings.ui.RebindLocationActivity;
import com.ai.addxsettings.ui.RenameDeviceActivity;
import com.ai.addxsettings.ui.SelectTimeZoneActivity;
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.belvovia.common.utils.ViewModelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.DeviceStore;

/** Job 2: the device info page and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class DeviceInfoTest {

    @Test
    public void renameFromTheDeviceInfoPage() {
        DeviceStore.Device camera = signedInWithCamera();
        tap(openHub(), R.id.top_icon_container);
        DeviceBaseInfoActivity info = follow(DeviceBaseInfoActivity.class);
        // The Wi-Fi name and battery level are the values the signed-in camera comes with.
        assertEquals("HomeWifi", ((CommonSettingItemView) info.findViewById(R.id.wifi_info)).getDescText());
        assertEquals("80%", ((CommonSettingItemView) info.findViewById(R.id.device_power)).getDescText());
        // the page reloads the camera on opening; an answer heard after the rename would show the old name
        DeviceConfigViewModel details = ViewModelHelper.get(DeviceConfigViewModel.class, info);
        // The reload counts as done once the view model's single-device data is non-null.
        waitUntil("the page's reload", () -> details.getMSingleDeviceData().getValue() != null);

        tap(info, R.id.device_name);
        RenameDeviceActivity rename = follow(RenameDeviceActivity.class);
        type(rename, R.id.et_rename, "Garden");
        // The toolbar's right text is the save action, and the page finishing means the save went
        // through.
        rename.getMyToolBar().getRightTextView().performClick();
        waitUntil("the rename", rename::isFinishing);

        // The store holds the new name, and the already open info page shows it without being
        // reopened.
        assertEquals("Garden", camera.bean.getDeviceName());
        assertEquals("Garden", ((CommonSettingItemView) info.findViewById(R.id.device_name)).getDescText());
        tap(info, R.id.more_info);
        follow(DeviceBaseMoreInfoActivity.class);
    }

    @Test
    public void anEmptyNameIsRefused() {
        DeviceStore.Device camera = signedInWithCamera();
        RenameDeviceActivity rename = open(RenameDeviceActivity.class);
        // A name of spaces only must leave the save action disabled.
        type(rename, R.id.et_rename, "   ");
        assertFalse(rename.getMyToolBar().getRightTextView().isEnabled());

        // Clicking it anyway shows the "rename failed" toast, and both the name and the page stay
        // as they were.
        rename.getMyToolBar().getRightTextView().performClick();
        waitUntil("the refusal", () -> "rename failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Front door", camera.bean.getDeviceName());
        assertFalse(rename.isFinishing());
    }

    @Test
    public void newLocationIsCreatedAndTheDeviceMovedThere() {
        DeviceStore.Device camera = signedInWithCamera();
        RebindLocationActivity locations = open(RebindLocationActivity.class);
        // The list fills in asynchronously. The "create location" text sits inside its row, so its
        // parent is the view that takes the click.
        waitUntil("the list", () -> viewWithText(locations.getWindow().getDecorView(), locations.getString(R.string.create_location)) != null);
        ((android.view.View) viewWithText(locations.getWindow().getDecorView(), locations.getString(R.string.create_location)).getParent()).performClick();

        // The creation page is built from the intent the list page started, so it gets the same
        // extras.
        Intent create = nextIntent();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, create).setup().get();
        type(location, R.id.et_location_name, "Garage");
        location.getMyToolBar().getRightTextView().performClick();
        waitUntil("the new location", location::isFinishing);
        // Robolectric does not pass results between separately built activities. The location
        // page's result code and intent are handed to the list page here, and that is what
        // triggers the move.
        shadowOf(locations).receiveResult(create, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());

        waitUntil("the move", () -> "Garage".equals(camera.bean.getLocationName()));
        // Exactly one location exists for the admin, the one just created; the next test shows the
        // store starts with none.
        assertEquals(1, cloud().state().deviceStore.locations(camera.adminId).size());
    }

    @Test
    public void aLocationNameInUseIsRefused() {
        DeviceStore.Device camera = signedInWithCamera();
        cloud().state().deviceStore.addLocation(camera.adminId, "Garage");
        // LocationActivity is opened directly with the flag extra, without going through the list
        // page.
        Intent intent = new Intent(CloudTestApp.getInstance(), LocationActivity.class).putExtra("LOCATION_ACTIVITY_FLAG", 3);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        type(location, R.id.et_location_name, "Garage");
        location.getMyToolBar().getRightTextView().performClick();
        // The refusal shows as the location_name_used toast. The page stays open and no second
        // location is added.
        waitUntil("the refusal", () -> location.getString(R.string.location_name_used).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(location.isFinishing());
        assertEquals(1, cloud().state().deviceStore.locations(camera.adminId).size());
    }

    @Test
    public void timeZoneIsSetOnTheDevice() {
        DeviceStore.Device camera = signedInWithCamera();
        SelectTimeZoneActivity zones = open(SelectTimeZoneActivity.class);
        ListView list = zones.findViewById(R.id.lv_time_zone);
        int tokyo = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Entries start with the zone id followed by a space, so this prefix matches only
            // Asia/Tokyo and not a longer id. The loop keeps the last match.
            if (String.valueOf(list.getItemAtPosition(i)).startsWith("Asia/Tokyo ")) {
                tokyo = i;
            }
        }
        // The page finishes once the chosen zone is saved.
        list.performItemClick(null, tokyo, tokyo);
        waitUntil("the time zone", zones::isFinishing);
        // Both the device config and the bean must carry the new zone.
        assertEquals("Asia/Tokyo", camera.config.getTimeZone());
        assertEquals("Asia/Tokyo", camera.bean.getTimeZone());
    }

    @Test
    public void changingWifiStartsTheBindFlow() {
        signedInWithCamera();
        DeviceBaseInfoActivity info = open(DeviceBaseInfoActivity.class);
        tap(info, R.id.wifi_info);
        // The Wi-Fi row offers choices, and choose picks the change_wifi one.
        choose(info.getString(R.string.change_wifi));
        Intent bind = nextIntent();
        // The bind flow must start as a rebind. The register flag defaults to true when read, so
        // reading false shows it was set.
        assertEquals(true, bind.getBooleanExtra("IS_REBIND_WIFI", false));
        assertFalse(bind.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", true));
    }
}
