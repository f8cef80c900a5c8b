/*
 * Walks a new user through sign-up against the test cloud. openCodeScreen fills the register
 * screen and reaches the code screen. signUpToTheGuide then enters the cloud's code and a password
 * and lands on the guide. The tests go on from the guide, or stop at a wrong code. All of them
 * share one email, and its code is read back from cloud().state().
 */
package com.ai.guard.vicohome.modules.mine.account;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.nextScreen;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.text;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.SplashActivity;
import com.ai.guard.vicohome.modules.GuideRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: a new user signs up from the first screen to the guide, then Home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class SignUpTest {
    /**
     * Shared email; the code lookups in cloud().state() are keyed by it.
     */
    private static final String EMAIL = "new.user@mail.example";

    private VerificationCodeActivity openCodeScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginAndRegisterActivity first = follow(LoginAndRegisterActivity.class);
        tap(first, R.id.tv_sign_up);
        RegisterActivity register = follow(RegisterActivity.class);
        // Waits for the region's node text so typing starts on a settled screen.
        waitUntil("the region", () -> text(register, R.id.text_input_edit_text_node).length() > 0);
        type(register, R.id.text_input_edit_text_register_name, "Ann");
        type(register, R.id.text_input_edit_text_register_account, EMAIL);
        tap(register, com.uniview.app.smb.phone.uniarchlife.R.id.cb_agreement);
        tap(register, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue); // the one-time notice
        // The second continue tap, after the first one closed the notice, sends the code and moves
        // on.
        tap(register, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        return follow(VerificationCodeActivity.class);
    }

    @Test
    public void newUserSignsUp() {
        GuideRegisterActivity guide = signUpToTheGuide();
        tap(guide, com.uniview.app.smb.phone.uniarchlife.R.id.jump);
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", nextScreen());
    }

    @Test
    public void guideAddsTheFirstCameraThenGoesHome() {
        GuideRegisterActivity guide = signUpToTheGuide();
        tap(guide, com.uniview.app.smb.phone.uniarchlife.R.id.add_device);
        // follow picks up the started host; nextIntent then gives the intent that host started.
        com.ai.guard.vicohome.Flow.follow(com.ai.addxbind.devicebind.ui.BlankFinishActivity.class); // the bind flow's host
        android.content.Intent bind = com.ai.guard.vicohome.Flow.nextIntent();
        assertEquals("com.ai.addxbind.devicebind.ui.AddDevice1Activity", bind.getComponent().getClassName());
        // The flag must be set true on the intent to AddDevice1Activity.
        assertTrue(bind.getBooleanExtra("EXTRA_IS_FLOW_REGISTER", false));

        // No device screens are driven; calling the bind callback alone must lead to Home.
        com.ai.addxbase.ADDXBind.getBuilder().getBindCallBack().onBindSccess("SN1"); // the bind flow's end
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", nextScreen());
    }

    private GuideRegisterActivity signUpToTheGuide() {
        VerificationCodeActivity code = openCodeScreen();
        // Types the code the cloud recorded for EMAIL, as the user would copy it from their mail.
        type(code, R.id.et_verification_code, cloud().state().lastCode(EMAIL));
        tap(code, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        PwdSettingActivity password = follow(PwdSettingActivity.class);
        type(password, com.uniview.app.smb.phone.uniarchlife.R.id.text_input_edit_text_password, "Secret123");
        type(password, R.id.text_input_edit_text_password_confirm, "Secret123");
        tap(password, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();

        GuideRegisterActivity guide = follow(GuideRegisterActivity.class);
        // Reaching the guide means sign-up both signed the user in and created the account in the
        // cloud.
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("Ann", AccountManager.getInstance().getUser().getName());
        assertNotNull(cloud().state().findAccount(EMAIL));
        // The code and password screens must both be finishing by the time the guide shows.
        assertTrue("the sign-up screens close", password.isFinishing() && code.isFinishing());
        return guide;
    }

    @Test
    public void wrongCodeIsRefusedWithItsMessage() {
        VerificationCodeActivity code = openCodeScreen();
        String sent = cloud().state().lastCode(EMAIL);
        // Picks a code sure to differ from the sent one: if the cloud sent 000000 the test types
        // 111111, otherwise it types 000000.
        type(code, R.id.et_verification_code, sent.equals("000000") ? "111111" : "000000");
        tap(code, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitUntil("the error", () -> code.findViewById(R.id.tv_code_valid_tips).getVisibility() == View.VISIBLE);
        assertEquals(code.getString(R.string.verification_code_not_right), text(code, R.id.tv_code_valid_tips));
        // A refused code starts no screen.
        assertEquals(null, nextScreen());
    }
}
