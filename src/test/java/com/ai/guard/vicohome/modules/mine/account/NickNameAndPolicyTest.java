/*
 * Starts two sign-up screens on their own, each hosted by a bare LoginAndRegisterActivity rather
 * than reached through the whole flow. The nickname test gets a register code from the fake cloud
 * through the second client and passes it in, so finishing the step creates the account and signs
 * in. The policy test shows the dialog, follows its user agreement link and checks that agreeing
 * is stored and closes the dialog.
 */
package com.ai.guard.vicohome.modules.mine.account;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.otherPhone;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ai.addx.model.request.VerificationCodeEntry;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.WebViewActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.modules.GuideRegisterActivity;
import com.ai.guard.vicohome.utils.AppUrlManager;
import com.ai.guard.vicohome.weiget.dialog.PrivacyPolicyDialog;
import com.belvovia.common.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: the nickname sign-up step and the privacy-policy dialog, each started on its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class NickNameAndPolicyTest {

    @Test
    public void nickNameStepCreatesTheAccount() {
        String email = "cat@mail.example";
        VerificationCodeEntry codeEntry = new VerificationCodeEntry();
        codeEntry.setEmail(email);
        // The code is requested from the second client so the cloud records one for this email
        // without going through the app's screens.
        assertEquals(0, otherPhone().sendRegisterVerificationCode(codeEntry).toBlocking().first().getResult());
        Activity host = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        // The email, password and the code read back from the cloud go straight to the nickname
        // step; the account does not exist in the cloud yet.
        RegisterSetNickNameActivity.Companion.toRegisterSetNickNameActivity(host,
                1, email, "Secret123", cloud().state().lastCode(email));
        RegisterSetNickNameActivity nick = follow(RegisterSetNickNameActivity.class);
        type(nick, com.uniview.app.smb.phone.uniarchlife.R.id.text_input_edit_text_register_name, "Cat");
        tap(nick, com.uniview.app.smb.phone.uniarchlife.R.id.tv_continue);
        waitForScreen();
        // Finishing leads to the register guide with the user signed in and the nickname stored in
        // the cloud.
        follow(GuideRegisterActivity.class);
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("Cat", cloud().state().findAccount(email).name);
    }

    @Test
    public void privacyPolicyOpensThePagesAndRemembersTheConsent() {
        Activity host = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(host);
        dialog.show();

        dialog.findViewById(R.id.tv_user_agreement).performClick();
        WebViewActivity page = follow(WebViewActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        // The shadow records the URL the page's WebView was asked to load, which must be the
        // terms-of-use URL from AppUrlManager.
        assertEquals(AppUrlManager.getInstance().getTermsOfUse(), shadowOf(web).getLastLoadedUrl());
        assertEquals(host.getString(R.string.user_agreement), page.getMyToolBar().getTitleTextView().getText().toString());

        // The consent flag starts false, so the true read after the right button comes from that
        // click.
        assertFalse(SPUtils.getInstance(host).getBoolean("PRIVACY_POLICY_AGREE"));
        dialog.findViewById(R.id.tv_right).performClick();
        assertTrue(SPUtils.getInstance(host).getBoolean("PRIVACY_POLICY_AGREE"));
        assertFalse(dialog.isShowing());
    }
}
