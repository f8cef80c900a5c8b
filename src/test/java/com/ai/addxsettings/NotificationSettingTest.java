package com.ai.addxsettings;

import static com.ai.addxsettings.SettingsFlow.flip;
import static com.ai.addxsettings.SettingsFlow.openHub;
import static com.ai.addxsettings.SettingsFlow.signedInWithCamera;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.nextIntent;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ai.addxbase.mvvm.DeviceViewModel;
import com.ai.addxbase.view.CommonChooseItemView;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.addxsettings.ui.DeviceSettingActivity;
import com.ai.addxsettings.ui.NotificationSettingActivity;
import com.ai.addxsettings.viewmodel.NotificationViewModel;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.belvovia.common.utils.ViewModelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cloud.DeviceStore;

/** Issue 7 job 5: the notification settings, from the hub's row; smart push only for a paid camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class NotificationSettingTest {

    /** The kinds answers the page has taken in (each ends with the package row's state). */
    private int kindsAnswers;

    private NotificationSettingActivity openFromHub(DeviceStore.Device camera) {
        camera.config.setNeedMotion(1);
        DeviceSettingActivity hub = openHub();
        tap(hub, R.id.rl_notification_setting);
        // the page as follow() opens it, its answers counted from before it can take in any (once it is shown)
        Intent next = nextIntent();
        assertEquals(NotificationSettingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<NotificationSettingActivity> page = Robolectric.buildActivity(NotificationSettingActivity.class, next).create();
        ViewModelHelper.get(NotificationViewModel.class, page.get()).getMDetectionData().observeForever(kind -> {
            if ("package".equals(kind.getFirst())) {
                kindsAnswers++;
            }
        });
        return page.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    @Test
    public void paidCameraChoosesSmartPushKindsAndTurnsPushOff() {
        DeviceStore.Device camera = signedInWithCamera();
        camera.bean.deviceVipLevel = 1;
        NotificationSettingActivity screen = openFromHub(camera);
        CommonChooseItemView pet = screen.findViewById(R.id.item_pet);
        // the page asks for the kinds as it opens and again when the user's plan comes in, and reloads the camera:
        // an answer taken in after a choice shows the kinds as they were before it
        DeviceViewModel device = ViewModelHelper.get(DeviceViewModel.class, screen);
        waitUntil("the kinds", () -> kindsAnswers == 2 && device.getMSingleDeviceData().getValue() != null
                && pet.getVisibility() == View.VISIBLE && pet.isChecked() && pet.getState() == 2);

        pet.performClick();
        waitUntil("pet unchosen", () -> Boolean.FALSE.equals(camera.smartPush.get("pet")));
        waitUntil("the row", () -> !pet.isChecked() && pet.getState() == 2);
        assertTrue(camera.smartPush.get("person"));
        // vehicle and package stay chosen with their sub-events
        assertTrue(camera.smartPush.get("vehicle") && camera.smartPush.get("package"));

        CommonSettingItemView push = screen.findViewById(R.id.switch_local_push);
        waitUntil("push shown on", push::isChecked);
        flip(push.getSwitchItem());
        waitUntil("push off", () -> camera.pushIgnored);
        waitUntil("the kinds hidden", () -> screen.findViewById(R.id.ai_filter_category_root).getVisibility() == View.GONE);
    }

    @Test
    public void unpaidCameraIsOfferedToBuyAndCannotChoose() {
        DeviceStore.Device camera = signedInWithCamera();
        NotificationSettingActivity screen = openFromHub(camera);
        waitUntil("the buy banner", () -> screen.findViewById(R.id.notification_notifi_root).getVisibility() == View.VISIBLE);
        CommonChooseItemView person = screen.findViewById(R.id.item_people);
        waitUntil("the kinds", () -> person.getVisibility() == View.VISIBLE);
        person.performClick();
        com.ai.guard.vicohome.Flow.idle();
        assertTrue(person.isChecked());
        assertTrue(camera.smartPush.get("person"));

        tap(screen, R.id.go_buy_or_settings);
        follow(com.ai.guard.vicohome.TierContrastActivity.class);
    }
}
