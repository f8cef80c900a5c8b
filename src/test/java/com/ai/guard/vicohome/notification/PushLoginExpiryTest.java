/*
 * Checks that an expired session found while a motion push is handled signs the user out. The
 * recording has no event id, and the cloud's session lifetime is set negative. The test then waits
 * for the notice dialog and taps its button. It checks that the sign-in entry screen starts and
 * that the front screen finishes.
 */
package com.ai.guard.vicohome.notification;

import static com.ai.guard.vicohome.notification.PushWorld.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.BaseActivity;
import com.ai.addxbase.view.NotificationDialog;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.mine.account.LoginAndRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudState;
import cloud.LibraryRoutes;

/**
 * Job 5: a motion message without its event makes the app ask the cloud for the recording; when
 * the cloud answers that the login expired, the app signs out and sends the user to sign in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class PushLoginExpiryTest {

    @Test
    public void motionAfterTheLoginExpiredSignsOut() {
        CloudState.Account account = PushWorld.signedIn("expired@mail.example");
        LibraryRoutes.Recording rec = PushWorld.cameraWithRecording(account, "SN5", null);
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A negative lifetime, set only after signing in, leaves the next cloud call with an
        // expired session.
        CloudTestApp.cloud().state().sessionTtlMillis = -1;

        PushWorld.deliverMotion(rec);
        waitUntil("the sign-out notice", () -> ShadowDialog.getLatestDialog() instanceof NotificationDialog);
        // The sign-out has already happened before the user taps anything.
        assertFalse(AccountManager.getInstance().isLogin());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.login_expired),
                ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());

        // Tapping the button, once Flow.idle has run its work, opens the sign-in entry and
        // finishes the screen in front.
        notice.findViewById(R.id.tv_button).performClick();
        Flow.idle();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
