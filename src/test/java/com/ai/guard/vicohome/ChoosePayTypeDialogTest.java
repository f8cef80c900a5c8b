package com.ai.guard.vicohome;

import static com.ai.guard.vicohome.Flow.waitUntil;
import static com.ai.guard.vicohome.PayStandIns.openPlanScreen;
import static com.ai.guard.vicohome.PayStandIns.pay;
import static com.ai.guard.vicohome.PayStandIns.signedIn;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ai.addx.model.ProductBean;
import com.ai.guard.vicohome.fragment.CloudSaveFragment;
import com.ai.guard.vicohome.viewmodel.PayViewModel;
import com.belvovia.common.utils.ViewModelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudState;

/**
 * Job 4: paying with Alipay or WeChat Pay (China). The plan screen offers this dialog on the China
 * node; it is opened here as the plan screen opens it, for the product chosen there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ChoosePayTypeDialogTest {

    private static ChoosePayTypeDialog dialogFor(CloudSaveFragment fragment) {
        ProductBean product = fragment.getMTierList().get(0).commomProductList.get(0);
        ChoosePayTypeDialog dialog = new ChoosePayTypeDialog(fragment.requireActivity(), product,
                ViewModelHelper.get(PayViewModel.class, fragment));
        dialog.show();
        return dialog;
    }

    @Test
    public void alipayAnswerIsCheckedByTheCloud() {
        CloudState.Account user = signedIn("cn@mail.example");
        CloudSaveFragment fragment = openPlanScreen();
        ChoosePayTypeDialog dialog = dialogFor(fragment);
        dialog.findViewById(R.id.go_to_pay).performClick();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.payment_pay_failed);
        waitUntil("Alipay's answer", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay().activePlans(user).isEmpty());
    }

    @Test
    public void weChatMissingIsSaid() {
        CloudState.Account user = signedIn("cn@mail.example");
        CloudSaveFragment fragment = openPlanScreen();
        ChoosePayTypeDialog dialog = dialogFor(fragment);
        dialog.findViewById(R.id.payway_wechat).performClick();
        dialog.findViewById(R.id.go_to_pay).performClick();
        waitUntil("WeChat's answer", () -> ShadowDialog.getLatestDialog() != dialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(pay().activePlans(user).isEmpty());
    }
}
