/*
 * Checks push messages that only inform. PushMessages builds each message by type code, and
 * PushWorld delivers it with a BaseActivity in front. While the screen is in front, a message
 * shows a dialog or posts a bus event. Once the screen is paused and stopped, the low-battery
 * message becomes a notification that opens the splash screen instead.
 */
package com.ai.guard.vicohome.notification;

import static com.ai.guard.vicohome.notification.PushWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.SplashActivity;
import com.ai.addxbase.mvvm.BaseActivity;
import com.blankj.rxbus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cloud.PushMessages;

/** Job 4: the messages that only tell something, shown in the app in front or as a notification behind. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class PushNoticeTest {

    @Test
    public void lowBatteryShowsTheWarningInFrontAndANotificationBehind() {
        Application app = RuntimeEnvironment.getApplication();
        PushWorld.signedIn("battery@mail.example");
        // The controller is kept so the screen can be sent to the background later.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();

        PushWorld.deliver(PushMessages.notice(301, "Garden", "Battery below 10%"));
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Battery below 10%", ((TextView) warning.findViewById(R.id.tv_message)).getText().toString());
        // Dismissed before the screen moves behind, so only the notification is left to check.
        warning.dismiss();

        // Pausing and stopping the only screen puts the app behind, so the next message must post
        // a notification.
        screen.pause().stop();
        PushWorld.deliver(PushMessages.notice(301, "Garden", "Battery below 5%"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the first message, shown in front, posted none.
        waitUntil("the notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Battery below 5%", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping it starts the app from the splash screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void shareResultInFrontTellsWhoSharesWhichCamera() {
        PushWorld.signedIn("guest@mail.example");
        Robolectric.buildActivity(BaseActivity.class).setup();

        PushWorld.deliver(PushMessages.share(102, "Ann", "ann@mail.example", "Porch"));
        waitUntil("the result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The text reads name, then the email in parentheses, then "shares", the camera and "with
        // you."
        assertEquals("Ann (ann@mail.example) shares Porch with you.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void planChangeInFrontRefreshesTheCameraList() {
        PushWorld.signedIn("plan@mail.example");
        Robolectric.buildActivity(BaseActivity.class).setup();
        List<Object> refreshes = new ArrayList<>();
        // The refresh bus event is collected with this test object as the subscriber.
        RxBus.getDefault().subscribe(this, "REFRESH_DEVICE_LIST", new RxBus.Callback<Object>() {
            @Override
            public void onEvent(Object o) {
                refreshes.add(o);
            }
        });

        PushWorld.deliver(PushMessages.notice(402, "Plan", "Your plan has ended"));
        waitUntil("the refresh", () -> !refreshes.isEmpty());
        // A plan change in front only refreshes: no notification is posted.
        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // RxBus.getDefault() is shared, so this test's subscription is removed.
        RxBus.getDefault().unregister(this);
    }
}
