/*
 * Tests the account settings screen against the fake cloud: each test creates an account there,
 * signs in through the app's sign-in screens, then builds AccountSettingActivity directly and
 * walks one action through its sub-screens. Each action is checked in the cloud's stored account
 * and, where the app keeps a copy, in AccountManager. Screens started by taps are picked up with
 * follow, while waitForScreen and nextScreen wait for and consume launches such as home and
 * sign-in.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ai.addxbase.AccountManager;
import com.ai.addxbase.cache.CacheDiskUtils;
import com.ai.addxbase.view.CommonSettingItemView;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Job 4: the signed-in user's account settings (reached from Mine in the app). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class AccountSettingsTest {
    private static final String EMAIL = "ann@mail.example";
    private static final String PASSWORD = "Secret123";

    private static AccountSettingActivity openSettings() {
        // The account exists only in the fake cloud until signIn goes through the app's own
        // sign-in screens.
        cloud().state().createAccount("us", EMAIL, null, "Ann", PASSWORD);
        SignInTest.signIn(EMAIL, PASSWORD);
        // Sign-in ends by launching home; consuming that launch leaves later launches for the test
        // to check.
        waitForScreen();
        nextScreen(); // Home
        // The settings screen is built on top of the signed-in state instead of being reached from
        // Mine.
        return Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
    }

    private static String desc(AccountSettingActivity settings, int id) {
        // Each profile row is a CommonSettingItemView whose description text holds the shown
        // value, such as the nickname or email.
        return ((CommonSettingItemView) settings.findViewById(id)).getDescText();
    }

    @Test
    public void showsTheProfileAndRenames() {
        AccountSettingActivity settings = openSettings();
        assertEquals("Ann", desc(settings, R.id.rl_nick_name));
        assertEquals(EMAIL, desc(settings, R.id.rl_email));

        tap(settings, R.id.rl_nick_name);
        RenameNickNameActivity rename = follow(RenameNickNameActivity.class);
        type(rename, R.id.et_nick_name, "Annie");
        // The toolbar's right text is the save action; waiting for isFinishing waits for the
        // screen to close after saving.
        rename.getMyToolBar().getRightTextView().performClick();
        waitUntil("the rename", rename::isFinishing);
        assertEquals("Annie", cloud().state().findAccount(EMAIL).name);
        // Both the cloud's account and the app's cached user must carry the new name.
        assertEquals("Annie", AccountManager.getInstance().getUser().getName());
    }

    @Test
    public void changesThePassword() {
        AccountSettingActivity settings = openSettings();
        tap(settings, R.id.rl_change_password);
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        type(change, R.id.et_old_password, PASSWORD);
        type(change, R.id.et_new_password, "Changed12");
        type(change, R.id.et_new_password_confirm, "Changed12");
        change.getMyToolBar().getRightTextView().performClick();
        waitUntil("the change", change::isFinishing);
        assertEquals("Changed12", cloud().state().findAccount(EMAIL).password);
        // The cloud holds the new password while the app stays signed in.
        assertTrue("still signed in with the new token", AccountManager.getInstance().isLogin());
    }

    @Test
    public void bindsAPhoneNumberWithAPasswordAndACode() {
        CacheDiskUtils.getInstance(false).put("CACHE_NODE_LOCALE", Locale.CHINA); // phone numbers: China region
        AccountSettingActivity settings = openSettings();
        tap(settings, R.id.phone_number_bind);
        VerificationPwdActivity verify = follow(VerificationPwdActivity.class);
        // In this first step the password field takes the account password; after the title
        // changes, the same field takes the new number.
        type(verify, com.uniview.app.smb.phone.uniarchlife.R.id.password, PASSWORD);
        tap(verify, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        // The title switching to the bind_phone string marks the second step on the same activity.
        waitUntil("the new-number step", () -> text(verify, R.id.title).equals(verify.getString(R.string.bind_phone)));
        type(verify, com.uniview.app.smb.phone.uniarchlife.R.id.password, "13900000000");
        tap(verify, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        VerificationCodeActivity code = follow(VerificationCodeActivity.class);
        // lastCode reads the code the fake cloud sent to that number.
        type(code, R.id.et_verification_code, cloud().state().lastCode("13900000000"));
        tap(code, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        AccountSettingActivity after = follow(AccountSettingActivity.class);
        // A new settings screen is followed after the code step, and its phone row shows the bound
        // number.
        assertEquals("13900000000", desc(after, R.id.rl_phone_number));
        assertEquals("13900000000", cloud().state().findAccount(EMAIL).phone);
    }

    @Test
    public void deletesTheAccount() {
        AccountSettingActivity settings = openSettings();
        tap(settings, R.id.rl_delete_account);
        DeleteAccountPwdActivity delete = follow(DeleteAccountPwdActivity.class);
        // The agreement box is ticked before continue moves on to the password step.
        tap(delete, com.uniview.app.smb.phone.uniarchlife.R.id.cb_agreement);
        tap(delete, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        type(delete, com.uniview.app.smb.phone.uniarchlife.R.id.text_input_edit_text_password, PASSWORD);
        tap(delete, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        // Deleting ends on the sign-in and register screen, with the cloud account gone and the
        // local session cleared.
        assertEquals(LoginAndRegisterActivity.class.getName(), nextScreen());
        assertNull(cloud().state().findAccount(EMAIL));
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void logsOutAndStartsLoggedOutNextTime() {
        AccountSettingActivity settings = openSettings();
        tap(settings, R.id.tv_log_out);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The right button of the latest dialog confirms the sign-out.
        confirm.findViewById(R.id.right).performClick();
        waitForScreen();
        assertEquals(LoginAndRegisterActivity.class.getName(), nextScreen());
        assertFalse(AccountManager.getInstance().isLogin());

        // A fresh splash start must route to sign-in as well, so the sign-out was stored and not
        // only held in memory.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginAndRegisterActivity.class.getName(), nextScreen());
    }
}
