/*
 * Checks the in-app motion alert. Each test signs in an account with a camera and a recording
 * through PushWorld, builds a plain BaseActivity as the screen in front and delivers a motion
 * push. The alert is then found as a DialogFragment by its tag. tapAt sends a touch down and up
 * instead of performClick, and idles the main looper past the double-tap time.
 */
package com.ai.guard.vicohome.notification;

import static com.ai.guard.vicohome.notification.PushWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.blankj.rxbus.RxBus;
import com.ai.guard.vicohome.R;
import com.ai.addxbase.mvvm.BaseActivity;
import com.ai.guard.vicohome.modules.library.LibraryEventPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloud.CloudState;
import cloud.LibraryRoutes;

/** Job 2: a motion message while the app is in front shows the top alert over the screen in front (any of the app's screens). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class PirAlertTest {

    @Test
    public void motionInFrontShowsTheAlertCountsMoreAndOpensTheEvent() {
        CloudState.Account account = PushWorld.signedIn("pir@mail.example");
        LibraryRoutes.Recording rec = PushWorld.cameraWithRecording(account, "SN1", "ev-1");
        // Clears the message count kept by the singleton so the counter strip starts from zero in
        // this test.
        MsgHandlerJava.getInstance().resetMsgCount();
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        PushWorld.deliverMotion(rec);
        // The first motion message shows the alert with the camera's name.
        Dialog alert = shownDialog(screen, "PirDialogFragment");
        assertEquals("Garden", text(alert, R.id.tv_camera_name));
        assertEquals("Motion detected", text(alert, R.id.tv_title));
        assertEquals("(Garden)", text(alert, R.id.tv_pir_subtitle));

        // A second message while the alert is up adds the counter strip rather than a new alert;
        // one extra message reads +1.
        PushWorld.deliverMotion(rec);
        Dialog strip = shownDialog(screen, "PirCounterDialogFragment");
        assertEquals("+1 more events", text(strip, R.id.tv_msg_count));

        // Tapping the camera info opens the event player with the recording's event id.
        tap(alert.findViewById(R.id.rl_pir_info));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LibraryEventPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ev-1", next.getStringExtra("VIDEO_EVENT"));
    }

    @Test
    public void snoozeFromTheAlertAsksThenMutesForFifteenMinutes() {
        CloudState.Account account = PushWorld.signedIn("snooze@mail.example");
        LibraryRoutes.Recording rec = PushWorld.cameraWithRecording(account, "SN2", "ev-2");
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Collects the seconds posted on the do-not-disturb bus event.
        List<Integer> muted = new ArrayList<>();
        RxBus.getDefault().subscribe(this, "EVENT_SET_NOT_DISTURB", new RxBus.Callback<Integer>() {
            @Override
            public void onEvent(Integer seconds) {
                muted.add(seconds);
            }
        });

        PushWorld.deliverMotion(rec);
        Dialog alert = shownDialog(screen, "PirDialogFragment");
        View drawer = alert.findViewById(R.id.ll_drawer_layout);
        View button = alert.findViewById(R.id.rl_fast_no_disturb_btn);
        // the first tap pulls the drawer with the button out, the second taps the button
        tapAt(drawer, button.getLeft() + 5, button.getTop() + 5);
        tapAt(drawer, button.getLeft() + 5, button.getTop() + 5);

        // The button asks first: the latest dialog must be the 15-minute confirm.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof com.ai.guard.vicohome.weiget.dialog.NotDisturb15MinDialog);
        // Confirming posts 15 × 60 = 900 seconds on the bus and closes the alert; Flow.idle lets
        // that posted work run before the checks.
        ask.findViewById(R.id.right).performClick();
        Flow.idle();
        assertEquals(Collections.singletonList(15 * 60), muted);
        assertFalse(alert.isShowing());
        // RxBus.getDefault() is shared, so the test's subscription is removed.
        RxBus.getDefault().unregister(this);
    }

    private static Dialog shownDialog(FragmentActivity activity, String tag) {
        // The wait holds until a fragment with that tag exists, has a dialog, and that dialog is
        // showing.
        waitUntil(tag, () -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A single tap as a finger gives it: down, up, then no second tap within the double-tap time. */
    static void tap(View view) {
        tapAt(view, 5, 5);
    }

    static void tapAt(View view, float x, float y) {
        // Both events share one down time; the up comes 50 ms after it.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling past the double-tap timeout plus 300 ms lets a gesture detector settle the touch
        // as a single tap before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 300));
    }
}
