/*
 * Signs a user in on the China node through the real sign-in screen, opens the plan screen and
 * taps Buy, which must show ChoosePayTypeDialog. From there one test pays and expects the cloud to
 * report the payment as failed. The other picks WeChat Pay and expects a further notice dialog. In
 * both cases the cloud must still list no active plan for the user.
 */
package com.ai.guard.vicohome;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static com.ai.guard.vicohome.PayStandIns.openPlanScreen;
import static com.ai.guard.vicohome.PayStandIns.pay;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ai.guard.vicohome.modules.mine.account.LoginActivity;
import com.ai.guard.vicohome.modules.mine.account.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudState;

/**
 * Job 4: paying with Alipay or WeChat Pay (China). A user who signed in on the China node (region
 * China, from the app's start) taps "Buy" on the plan screen, which offers this dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ChoosePayTypeDialogTest {

    /**
     * Set by buyOnTheChinaNode, so each test can ask the cloud which plans this account holds.
     */
    private CloudState.Account user;

    /**
     * The account is created under the "cn" node, and the region is chosen before the credentials
     * are typed, so the sign-in goes to that node.
     */
    private ChoosePayTypeDialog buyOnTheChinaNode() {
        user = cloud().state().createAccount("cn", "li@mail.example", null, "Li", "Secret123");
        LoginActivity login = SignInTest.openSignIn();
        SignInTest.chooseRegion(login, "CN");
        type(login, R.id.text_input_edi_text_login_account, "li@mail.example");
        type(login, R.id.text_input_edit_text_login_password, "Secret123");
        tap(login, R.id.tv_login_btn);
        // Sign-in finishes on a background call, so the test waits until the app asks for the next
        // screen.
        waitForScreen();
        PayStandIns.freshPlanInfo();
        tap(openPlanScreen().requireActivity(), R.id.go_pay);
        // The cast fails the test if Buy showed a different dialog or none at all.
        return (ChoosePayTypeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alipayAnswerIsCheckedByTheCloud() {
        ChoosePayTypeDialog dialog = buyOnTheChinaNode();
        // Paying without first choosing WeChat; the cloud's check must refuse the answer and the
        // app shows its payment-failed toast.
        dialog.findViewById(R.id.go_to_pay).performClick();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.payment_pay_failed);
        waitUntil("Alipay's answer", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A refused payment must grant nothing.
        assertTrue(pay().activePlans(user).isEmpty());
    }

    @Test
    public void weChatMissingIsSaid() {
        ChoosePayTypeDialog dialog = buyOnTheChinaNode();
        dialog.findViewById(R.id.payway_wechat).performClick();
        dialog.findViewById(R.id.go_to_pay).performClick();
        // Success is the appearance of any newer dialog than the pay dialog, which is then taken
        // as the notice.
        waitUntil("WeChat's answer", () -> ShadowDialog.getLatestDialog() != dialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(pay().activePlans(user).isEmpty());
    }
}
