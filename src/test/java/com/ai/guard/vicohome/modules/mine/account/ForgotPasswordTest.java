/*
 * Walks a password reset from the sign-in screen: the account's email, the code the fake cloud
 * recorded, then a new password, ending signed out on the sign-in and register screen. It then
 * tries to sign in twice, checking that the old password is refused with an error on the password
 * field and the new one reaches the home screen.
 */
package com.ai.guard.vicohome.modules.mine.account;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.nextScreen;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: a forgotten password is reset with a code; the new one signs in, the old one no more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ForgotPasswordTest {
    private static final String EMAIL = "bob@mail.example";

    @Test
    public void resetPasswordThenSignInWithTheNewOne() {
        // The account starts with the old password, which must stop working after the reset.
        cloud().state().createAccount("us", EMAIL, null, "Bob", "OldSecret1");
        LoginActivity login = SignInTest.openSignIn();
        tap(login, R.id.tv_forgot_password);
        ForgotPwdActivity forgot = follow(ForgotPwdActivity.class);
        type(forgot, R.id.text_input_edit_text_forgot_password_account, EMAIL);
        tap(forgot, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        VerificationCodeActivity code = follow(VerificationCodeActivity.class);
        // lastCode reads the code the fake cloud issued for this email.
        type(code, R.id.et_verification_code, cloud().state().lastCode(EMAIL));
        tap(code, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        PwdSettingActivity reset = follow(PwdSettingActivity.class);
        // The password setting screen shows the create_new_password title in this reset step.
        assertEquals(reset.getString(R.string.create_new_password),
                ((android.widget.TextView) reset.findViewById(R.id.tv_password_setting_title)).getText().toString());
        type(reset, com.uniview.app.smb.phone.uniarchlife.R.id.text_input_edit_text_password, "NewSecret1");
        type(reset, R.id.text_input_edit_text_password_confirm, "NewSecret1");
        tap(reset, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        follow(LoginAndRegisterActivity.class);
        // A reset returns to sign-in and does not sign the user in.
        assertFalse(AccountManager.getInstance().isLogin());

        LoginActivity oldTry = SignInTest.signIn(EMAIL, "OldSecret1");
        // The refusal shows as an error on the password field's TextInputLayout; waiting for it
        // means the cloud has answered.
        waitUntil("the error", () -> ((TextInputLayout) oldTry.findViewById(R.id.text_input_layout_login_password)).getError() != null);
        assertFalse(AccountManager.getInstance().isLogin());

        SignInTest.signIn(EMAIL, "NewSecret1");
        waitForScreen();
        // Only the new password leads to the home screen and a signed-in state.
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", nextScreen());
        assertTrue(AccountManager.getInstance().isLogin());
    }
}
