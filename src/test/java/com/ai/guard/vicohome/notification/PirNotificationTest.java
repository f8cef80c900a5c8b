/*
 * Checks motion messages that arrive while no screen is in front. PushWorld signs in and seeds a
 * recording, and the delivered message becomes a notification. The test reads that notification
 * from the shadow NotificationManager, fires its intents and watches the cloud's report list for
 * receipts. The motion helper skips group summaries, so each test looks at the message's own
 * notification. One test takes the second push path instead of PushWorld: it registers the push
 * account through RegisterPushService and hands the message to XGPushManager.
 */
package com.ai.guard.vicohome.notification;

import static com.ai.guard.vicohome.notification.PushWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.ai.guard.vicohome.modules.library.LibraryEventPlayActivity;
import com.blankj.rxbus.RxBus;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.CloudState;
import cloud.LibraryRoutes;
import cloud.PushMessages;

import java.util.Map;

/** Job 3: a motion message while the app is in the background posts a notification; its tap opens the event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class PirNotificationTest {

    @Test
    public void motionInTheBackgroundNotifiesWithPictureAndAlertAndTheTapOpensTheEvent() {
        Application app = RuntimeEnvironment.getApplication();
        CloudState.Account account = PushWorld.signedIn("away@mail.example");
        LibraryRoutes.Recording rec = PushWorld.cameraWithRecording(account, "SN3", "ev-3");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushWorld.deliverMotion(rec);
        // The notification is posted after the message is handled, so the test waits for it before
        // reading its extras.
        waitUntil("the notification", () -> motion(manager) != null);
        Notification notification = motion(manager);
        assertEquals("Garden", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the alert title and the camera name in parentheses.
        assertEquals("Motion detected(Garden)", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("the recording's picture", notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("Alert", notification.actions[0].title.toString());
        // The saved intent is what the action's PendingIntent would send; its bundle must ask for
        // the alarm.
        Intent alert = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertTrue(alert.getBundleExtra("EXTRA_BUNDLE").getBoolean("EXTRA_NOTIFICATION_DO_ALARM"));

        // the receipt reached the cloud's report path
        waitUntil("the receipt", () -> CloudTestApp.cloud().state().reports.stream().anyMatch(r ->
                "reportPush".equals(r.getString("call")) && ("trace-" + rec.id).equals(r.getString("traceId"))));

        // The content tap goes to NotifyClickActivity, which then starts the screens itself.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotifyClickActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(NotifyClickActivity.class, tap).setup();
        // the library tab of home, with the event's player on top of it (the last one asked for)
        Intent player = shadowOf(app).getNextStartedActivity();
        // The test expects the player's intent to come out before home's.
        assertEquals(LibraryEventPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ev-3", player.getStringExtra("VIDEO_EVENT"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is asked to open on its library tab, under the event player.
        assertEquals(HomeActivity.INDEX_LIBRARY, home.getIntExtra("STATE_CHECK_INDEX", 0));
    }

    @Test
    public void swipingTheNotificationAwayIsReportedWithItsEvent() throws Exception {
        CloudState.Account account = PushWorld.signedIn("swipe@mail.example");
        LibraryRoutes.Recording rec = PushWorld.cameraWithRecording(account, "SN4", "ev-4");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PushWorld.deliverMotion(rec);
        waitUntil("the notification", () -> motion(manager) != null);

        // Firing the delete intent is what a swipe does; the report must then name the same event.
        motion(manager).deleteIntent.send();
        // Example: for a recording whose id is r, the report must have call reportLocalEvent and
        // traceId trace-r.
        waitUntil("the report", () -> CloudTestApp.cloud().state().reports.stream().anyMatch(r ->
                "reportLocalEvent".equals(r.getString("call")) && ("trace-" + rec.id).equals(r.getString("traceId"))));
    }

    @Test
    public void aTpnsNotificationTapReadsItsContentFromTheLink() {
        PushWorld.signedIn("tpns@mail.example");
        // The content arrives as a customerContent query parameter holding URL-encoded JSON with
        // the event id and the camera serial.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotifyClickActivity.class)
                .setData(Uri.parse("app://push?customerContent=" + Uri.encode(
                        "{\"msgId\":7,\"type\":2,\"videoEvent\":\"ev-5\",\"device\":{\"serialNumber\":\"SN5\"}}")));
        Robolectric.buildActivity(NotifyClickActivity.class, tap).setup();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibraryEventPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ev-5", player.getStringExtra("VIDEO_EVENT"));
        // Clearing the started list makes the next read see only the second launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // content that is not JSON lands on home's camera tab
        Robolectric.buildActivity(NotifyClickActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotifyClickActivity.class)
                .setData(Uri.parse("app://push?customerContent=oops"))).setup();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.INDEX_DEVICE, home.getIntExtra("STATE_CHECK_INDEX", 0));
    }

    @Test
    public void withoutGoogleServicesTheMotionMessageArrivesThroughTpnsAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        CloudState.Account account = PushWorld.signedIn("xg@mail.example");
        LibraryRoutes.Recording rec = PushWorld.cameraWithRecording(account, "SN6", "ev-6");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting the retry-time event makes the app start a service; its intent is read back and
        // run as RegisterPushService.
        RxBus.getDefault().post(new Object(), "SET_PUSH_RETRY_TIME");
        Robolectric.buildService(RegisterPushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The account's push token is set once the service has registered it with the cloud, and
        // it is the address the message is sent to below.
        waitUntil("the TPNS account on the cloud", () -> account.pushToken != null);

        Map<String, String> data = PushMessages.motion(CloudTestApp.cloud().state(), rec);
        // The same motion data is sent on this path: title and body, plus custom content built
        // from the data.
        assertTrue(XGPushManager.deliverToAccount(app, account.pushToken, data.get("title"), data.get("body"),
                PushMessages.tpnsCustomContent(data)));
        waitUntil("the notification", () -> motion(manager) != null);
        Notification notification = motion(manager);
        assertEquals("Garden", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion detected(Garden)", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("the recording's picture", notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        // This receipt must also carry pushType 301, which the first test does not check.
        waitUntil("the receipt", () -> CloudTestApp.cloud().state().reports.stream().anyMatch(r ->
                "reportPush".equals(r.getString("call")) && ("trace-" + rec.id).equals(r.getString("traceId"))
                        && "301".equals(r.getString("pushType"))));
        RegisterPushService.delAccount(app); // signs the push account out, as log-out does
    }

    /** The motion notification (not the group's summary), or null. */
    private static Notification motion(NotificationManager manager) {
        // Returns the first notification without FLAG_GROUP_SUMMARY; when only a summary has been
        // posted, the result is null.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                return n;
            }
        }
        return null;
    }
}
