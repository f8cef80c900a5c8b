package com.ai.guard.vicohome.modules;

import static com.ai.guard.vicohome.modules.home.HomeStandIns.shown;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.signedInUser;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.permission.PermissionDialog;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.mine.account.AppConfigViewModel;
import com.ai.guard.vicohome.utils.AppUtils;
import com.ai.guard.vicohome.weiget.dialog.AlexaRelationDialog;
import com.ai.guard.vicohome.weiget.dialog.AppUpdateDialog;
import com.ai.guard.vicohome.weiget.dialog.RootWarningDialog;
import com.belvovia.common.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import cloud.HomeRoutes;

/** Job 1: the home screen's start-up chain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class StartupChainTest {
    private final String tags = Build.TAGS;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        AppConfigViewModel.ignoreUpdate = false;
    }

    private static void storageAnswered(HomeActivity home) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1010, request.requestCode);
        home.onRequestPermissionsResult(1010, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void rootWarningThenStorageThenTheUpdateOffer() {
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        signedInUser();
        HomeRoutes.of(CloudTestApp.cloud().state()).latestApkId = AppUtils.getAppVersionCode() + 1;
        HomeActivity home = startHome();

        RootWarningDialog root = shown(RootWarningDialog.class);
        assertNotNull(root);
        assertNull("storage waits for the warning", shadowOf(home).getLastRequestedPermission());
        root.findViewById(R.id.tv_left).performClick();
        assertTrue(SPUtils.getInstance(home).getBoolean("KEY_NOT_SHOW_ROOT_WARNING"));
        ShadowActivity.PermissionsRequest storage = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        storageAnswered(home);
        Flow.waitUntil("the update offer", () -> shown(AppUpdateDialog.class) != null);
        shown(AppUpdateDialog.class).findViewById(R.id.tv_update_now).performClick();
        Intent store = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        // back from the store without updating: offered again, until "later"
        shadowOf(home).receiveResult(store, Activity.RESULT_CANCELED, null);
        Flow.waitUntil("the offer again", () -> shown(AppUpdateDialog.class) != null);
        shown(AppUpdateDialog.class).findViewById(R.id.tv_update_later).performClick();
        assertTrue(AppConfigViewModel.ignoreUpdate);

        // the next start warns no more and asks for storage at once
        HomeActivity again = startHome();
        assertNull(shown(RootWarningDialog.class));
        assertEquals(1010, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    @Test
    public void firstStartAsksForNotificationsAndTellsOfAlexa() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        int me = signedInUser();
        HomeRoutes.of(CloudTestApp.cloud().state()).alexaLinked.add(me);
        com.ai.guard.vicohome.modules.home.HomeStandIns.camera("SN1", "Garden", me, me, 0);
        HomeActivity home = startHome();

        PermissionDialog guide = shown(PermissionDialog.class);
        assertNotNull(guide);
        guide.findViewById(com.ai.addxbase.R.id.tv_confirm).performClick();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertTrue("the guide waits for the user's return", guide.isShowing());
        shadowOf(nm).setNotificationsEnabled(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(guide.isShowing());

        Flow.waitUntil("the Alexa prompt", () -> shown(AlexaRelationDialog.class) != null);
        assertTrue(SharePreManager.getInstance(home).getAppLinkageShow());
        shown(AlexaRelationDialog.class).findViewById(R.id.close).performClick();
        assertFalse(SharePreManager.getInstance(home).getAppAlexaNotification());

        // later starts: no guide again (not the first start any more)
        shadowOf(nm).setNotificationsEnabled(false);
        startHome();
        assertNull(shown(PermissionDialog.class));
    }
}
