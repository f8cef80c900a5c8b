/*
 * Checks that a request meeting an invalid session signs the user out and names the reason. The
 * shared helper signs in, opens the rename screen, applies one change to the fake cloud, then
 * saves a rename so that this request is the one refused; it returns the notice text for each test
 * to compare with its own string resource.
 */
package com.ai.guard.vicohome.modules.mine.account;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.nextScreen;
import static com.ai.guard.vicohome.Flow.otherPhone;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ai.addx.model.request.AccountEntry;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.view.NotificationDialog;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 5: a request answered with an invalid-login code signs the user out (LoginExpiredReceiver)
 * and shows the sign-in screen with the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class LoginExpiryTest {
    private static final String EMAIL = "ann@mail.example";
    private static final String PASSWORD = "Secret123";

    /** Signs in, then asks the cloud to rename the user; returns the message the app shows. */
    private static String renameAfter(Runnable cloudChange) {
        cloud().state().createAccount("us", EMAIL, null, "Ann", PASSWORD);
        SignInTest.signIn(EMAIL, PASSWORD);
        waitForScreen();
        nextScreen(); // Home
        RenameNickNameActivity rename = Robolectric.buildActivity(RenameNickNameActivity.class).setup().get();
        // The change runs after sign-in and after the rename screen is built, so only the save
        // below meets the changed session.
        cloudChange.run();
        type(rename, R.id.et_nick_name, "Annie");
        rename.getMyToolBar().getRightTextView().performClick();
        // The notice is a NotificationDialog; waiting for it means the refused reply has been
        // handled.
        waitUntil("the sign-out notice", () -> ShadowDialog.getLatestDialog() instanceof NotificationDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        String message = ((TextView) notice.findViewById(R.id.tv_message)).getText().toString();
        // The user is already signed out while the notice shows, before its button is pressed.
        assertFalse(AccountManager.getInstance().isLogin());

        // The notice's button leads to the sign-in and register screen and finishes the rename
        // screen.
        notice.findViewById(R.id.tv_button).performClick();
        waitForScreen();
        assertEquals(LoginAndRegisterActivity.class.getName(), nextScreen());
        assertTrue(rename.isFinishing());
        return message;
    }

    @Test
    public void expiredLoginSignsOut() {
        // A negative session lifetime on the fake cloud, for which the app must show the
        // login_expired text.
        String message = renameAfter(() -> cloud().state().sessionTtlMillis = -1);
        assertEquals(CloudTestApp.getInstance().getString(R.string.login_expired), message);
    }

    @Test
    public void signInOnAnotherPhoneSignsThisOneOut() {
        String message = renameAfter(() -> {
            AccountEntry entry = new AccountEntry();
            entry.setEmail(EMAIL);
            entry.setPassword(PASSWORD);
            // The same account signs in from the second client, which must answer with result 0;
            // the app's next request must then report a sign-in on another phone.
            assertEquals(0, otherPhone().login(entry).toBlocking().first().getResult());
        });
        assertEquals(CloudTestApp.getInstance().getString(R.string.login_other_device), message);
    }
}
