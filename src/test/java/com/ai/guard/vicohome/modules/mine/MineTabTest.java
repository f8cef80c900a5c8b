/*
 * Tests the Mine tab and the screens its rows open, using the HomeStandIns and Flow helpers. Each
 * test signs in, starts the home screen and taps the Mine tab. It then taps a row found by its
 * label, checks that the intent names the expected activity, and builds that screen with
 * Robolectric. The tests cover the header and plan, the device manager's own and shared pages,
 * adding and renaming locations on the cloud, a language change that must succeed on the cloud
 * before the app's locale changes, the About screen's version, update offer, hidden tap switches
 * and cache clearing, and the permission and build info screens. The Config qualifiers fix a 360
 * by 640 dp screen for every test.
 */
package com.ai.guard.vicohome.modules.mine;

import static com.ai.guard.vicohome.modules.home.HomeStandIns.camera;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.location;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.shown;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.signedInUser;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.startHome;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.a4xstandarddesign.SettingItemView;
import com.ai.addx.model.LocationBean;
import com.ai.addxbase.LanguageUtils;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.LocationActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.dev.BuildInfoActivity;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.modules.home.addDevice.LocationManagerActivity;
import com.ai.guard.vicohome.modules.mine.about.AboutActivity;
import com.ai.guard.vicohome.modules.mine.appSetting.LanguageSettingActivity;
import com.ai.guard.vicohome.modules.mine.device.list.DeviceManagerActivity;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.weiget.dialog.AppUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import cloud.CloudState;
import cloud.DeviceRoutes;
import cloud.HomeRoutes;

/** Job 5: the Mine tab's header and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class MineTabTest {

    /**
     * Starts the home screen and switches to Mine.
     */
    private static HomeActivity mineTab() {
        HomeActivity home = startHome();
        home.findViewById(R.id.tab_mine).performClick();
        // Flow.idle lets the tab switch and its layout settle before any view lookup.
        Flow.idle();
        return home;
    }

    /** Taps the Mine page's entry with this label and opens the screen it asks for. */
    private static <T extends Activity> ActivityController<T> open(HomeActivity home, int label, Class<T> screen) {
        // Resolves the string resource and delegates; labels built with format arguments, as in
        // the About test, call the String overload directly.
        return open(home, home.getString(label), screen);
    }

    private static <T extends Activity> ActivityController<T> open(HomeActivity home, String label, Class<T> screen) {
        ((View) withText(home.findViewById(R.id.list_item), label).getParent()).performClick();
        // Flow.nextIntent takes the intent the row started; the class-name check fails the test if
        // the row opens any other screen.
        Intent next = Flow.nextIntent();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup drives the new activity to resumed, and the controller is returned so a caller can
        // pause and resume it later.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static List<?> rows(View list) {
        // Some lists are wrapped in CustomerRecycleView, which holds the real RecyclerView inside;
        // plain RecyclerViews are used as they are.
        RecyclerView rv = list instanceof CustomerRecycleView ? ((CustomerRecycleView) list).getRefreshableView() : (RecyclerView) list;
        // Rows are the adapter's data list, so this assumes a BaseQuickAdapter, and header views
        // are not counted.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    @Test
    public void headerShowsTheUserAndTheUnpaidPlanAndTheDeviceManagerSplitsSharedCameras() {
        // signedInUser returns the account id that is then used as a camera's owner and user.
        int me = signedInUser();
        int bob = com.ai.guard.vicohome.modules.home.HomeStandIns.otherUser("bob@mail.example", "Bob");
        // Owner and user are both this account, and the camera sits in a new location called Home,
        // so it belongs on the own page.
        camera("SN1", "Garden", me, me, location(me, "Home").getId());
        // The owner is the other account and the user is this one, with location id 0, so the
        // camera belongs on the shared page.
        camera("SN2", "Bob's door", bob, me, 0);
        HomeActivity home = mineTab();

        assertEquals("Ann", ((TextView) home.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("home@mail.example", ((TextView) home.findViewById(R.id.tv_account)).getText().toString());
        TextView planName = home.findViewById(R.id.vip_plan_name);
        // The plan comes from the cloud, so the test waits for text. An account with no paid plan
        // shows the awareness_service name and hides the description.
        Flow.waitUntil("the plan", () -> planName.getText().length() > 0);
        assertEquals(home.getString(R.string.awareness_service), planName.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.vip_plan_desc).getVisibility());
        home.findViewById(R.id.cloud_save).performClick();
        // The cloud storage entry opens the plan comparison screen, checked by its class name.
        assertEquals("com.ai.guard.vicohome.TierContrastActivity", Flow.nextScreen());

        DeviceManagerActivity manager = open(home, R.string.device_manager, DeviceManagerActivity.class).get();
        ViewPager pages = manager.findViewById(R.id.vp_device);
        // The pager's children at 0 and 1 are the own and shared pages; the second one is checked
        // after switching to it.
        View mine = pages.getChildAt(0);
        Flow.waitUntil("my cameras", () -> rows(mine.findViewById(R.id.crv_device)).size() == 1);
        assertNotNull(withText(mine, "Garden"));
        // The own camera's row also shows its location's name.
        assertNotNull(withText(mine, "Home"));
        pages.setCurrentItem(1);
        Flow.idle();
        View shared = pages.getChildAt(1);
        Flow.waitUntil("shared cameras", () -> rows(shared.findViewById(R.id.crv_device)).size() == 1);
        assertNotNull(withText(shared, "Bob's door"));
        // The shared row names the owner in the form "Shared by" plus their name.
        assertNotNull(withText(shared, "Shared by Bob"));
    }

    @Test
    public void locationsAreAddedAndRenamedOnTheCloud() {
        int me = signedInUser();
        location(me, "Home");
        HomeActivity home = mineTab();
        ActivityController<LocationManagerActivity> managerController = open(home, R.string.location_management, LocationManagerActivity.class);
        LocationManagerActivity manager = managerController.get();
        View list = manager.findViewById(R.id.rv_location);
        Flow.waitUntil("the locations", () -> rows(list).size() == 1);

        manager.findViewById(R.id.tv_create_new_location).performClick();
        // The manager starts the editor for a result, so the test rebuilds the editor from the
        // captured intent.
        Intent create = shadowOf(manager).getNextStartedActivityForResult().intent;
        LocationActivity add = Robolectric.buildActivity(LocationActivity.class, create).setup().get();
        ((EditText) add.findViewById(com.ai.addxbase.R.id.et_location_name)).setText("Garage");
        // The toolbar's right text is the save action; the editor finishes only once the cloud
        // accepts.
        add.getMyToolBar().getRightTextView().performClick();
        Flow.waitUntil("the new location saved", add::isFinishing);
        List<LocationBean> onCloud = DeviceRoutes.of(CloudTestApp.cloud().state()).locationsOf(me);
        // The new location is second in the cloud's list, after the existing one at index 0.
        assertEquals("Garage", onCloud.get(1).getLocationName());

        // Pausing and resuming the manager makes it reload, so the new location appears as a
        // second row.
        managerController.pause().resume();
        Flow.waitUntil("two locations", () -> rows(list).size() == 2);
        RecyclerView rv = (RecyclerView) list;
        // The first row is Home; its editor opens with that name already filled in.
        rv.getChildAt(0).performClick();
        LocationActivity edit = Robolectric.buildActivity(LocationActivity.class, shadowOf(manager).getNextStartedActivityForResult().intent).setup().get();
        EditText name = edit.findViewById(com.ai.addxbase.R.id.et_location_name);
        assertEquals("Home", name.getText().toString());
        name.setText("Garage");
        // Taking the toast count before the click lets the wait detect a new toast instead of an
        // older one.
        int toasts = ShadowToast.shownToastCount();
        edit.getMyToolBar().getRightTextView().performClick();
        Flow.waitUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        // Renaming to a name that is already used is refused with location_name_used, and the
        // cloud's record keeps its old name.
        assertEquals(edit.getString(com.ai.addxbase.R.string.location_name_used), ShadowToast.getTextOfLatestToast());
        assertEquals("Home", onCloud.get(0).getLocationName());
        name.setText("House");
        edit.getMyToolBar().getRightTextView().performClick();
        // A name that is not yet used is accepted, so the editor finishes and the cloud's first
        // location now reads House.
        Flow.waitUntil("the rename saved", edit::isFinishing);
        assertEquals("House", onCloud.get(0).getLocationName());
    }

    @Test
    public void languageChangesOnTheCloudFirstThenInTheApp() {
        signedInUser();
        HomeActivity home = mineTab();
        LanguageSettingActivity language = open(home, R.string.language, LanguageSettingActivity.class).get();
        RecyclerView rows = language.findViewById(R.id.rv_languages);

        ((View) withText(rows, "Deutsch").getParent()).performClick();
        Flow.waitUntil("the change", language::isFinishing);
        CloudState.Account account = CloudTestApp.cloud().state().findAccount("home@mail.example");
        // The cloud stores the language code, and the app's saved locale changes to match it only
        // after that.
        assertEquals("de", account.language);
        assertEquals(Locale.GERMANY, LanguageUtils.getSupportLocalBySaveLocal());

        // without the cloud the app keeps its language
        LanguageSettingActivity again = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        // Stopping the cloud server makes the next language change fail.
        CloudTestApp.cloud().stop();
        int toasts = ShadowToast.shownToastCount();
        ((View) withText((View) again.findViewById(R.id.rv_languages), "Français").getParent()).performClick();
        Flow.waitUntil("the failure", () -> ShadowToast.shownToastCount() > toasts);
        // On failure the screen stays open and the saved locale is still the earlier one.
        assertFalse(again.isFinishing());
        assertEquals(Locale.GERMANY, LanguageUtils.getSupportLocalBySaveLocal());
    }

    @Test
    public void aboutShowsTheVersionOffersTheUpdateClearsTheCacheAndKeepsItsHiddenSwitches() {
        signedInUser();
        // A latest apk id one above the app's version code makes the update check report a newer
        // build.
        HomeRoutes.of(CloudTestApp.cloud().state()).latestApkId = AppUtils.getAppVersionCode() + 1;
        HomeActivity home = mineTab();
        AboutActivity about = open(home, home.getString(R.string.about, AppUtils.getAppName()), AboutActivity.class).get();
        assertEquals("V " + AppUtils.getAppVersionName(), ((TextView) about.findViewById(R.id.tv_app_version_name)).getText().toString());
        TextView cache = about.findViewById(R.id.tv_cache_size);
        // The cache size is computed asynchronously; the text ends in M once it is shown.
        Flow.waitUntil("the cache size", () -> cache.getText().toString().endsWith("M"));

        about.findViewById(R.id.rl_check_update).performClick();
        Flow.waitUntil("the update offer", () -> shown(AppUpdateDialog.class) != null);

        about.findViewById(R.id.rl_term_of_us).performClick();
        assertEquals("com.ai.addxbase.mvvm.WebViewActivity", Flow.nextScreen());

        View icon = about.findViewById(com.ai.addxsettings.R.id.iv_icon);
        // Five taps on the icon turn on the flag that skips the bind OTA page.
        for (int i = 0; i < 5; i++) {
            icon.performClick();
        }
        assertTrue(SharePreManager.getInstance(about).shouldSkipBindOtaPage());
        View env = about.findViewById(R.id.tv_app_env);
        for (int i = 0; i < 4; i++) {
            env.performClick();
        }
        // Advancing the main looper 3 s after the four taps lets the tap window lapse, so the five
        // taps below count from zero and turn on the hide-delete switch.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse("four taps within the time are not enough", SharePreManager.getInstance(about).shouldHideDeleteDeviceFuntion());
        for (int i = 0; i < 5; i++) {
            env.performClick();
        }
        assertTrue(SharePreManager.getInstance(about).shouldHideDeleteDeviceFuntion());

        about.findViewById(R.id.rl_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // Confirming the dialog clears the cache, and the size text then reads 0.0M.
        Flow.waitUntil("the cache cleared", () -> "0.0M".equals(cache.getText().toString()));
    }

    @Test
    public void permissionCentreAndBuildInfoShowWhatTheyRead() {
        // Only CAMERA is granted, so the camera row shows the allow text and the microphone row
        // the not-allowed text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SettingItemView camera;
        PermissionManagerActivity permissions = Robolectric.buildActivity(PermissionManagerActivity.class).setup().get();
        camera = permissions.findViewById(R.id.ll_camera);
        assertNotNull(withText(camera, permissions.getString(R.string.system_permission_center_allow)));
        assertNotNull(withText(permissions.findViewById(R.id.ll_mic), permissions.getString(R.string.system_permission_center_not_allow)));
        permissions.findViewById(R.id.ll_notification).performClick();
        // The notification row starts its screen for a result, with request code 1002.
        assertEquals(1002, shadowOf(permissions).getNextStartedActivityForResult().requestCode);

        BuildInfoActivity info = Robolectric.buildActivity(BuildInfoActivity.class).setup().get();
        assertNotNull(withText(info.findViewById(R.id.ll_container), "uniarchlife"));
        // Build info rows are found by their text, including the app's own package name.
        assertNotNull(withText(info.findViewById(R.id.ll_container), info.getPackageName()));
    }
}
