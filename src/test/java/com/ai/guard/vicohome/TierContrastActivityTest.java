/*
 * Exercises the plan comparison screen for a user signed in through PayStandIns. One test claims
 * the free plan and then checks the claim three ways: the plans the test cloud records, the plan
 * info PayViewModel loads, and a second attempt from both a reopened comparison and
 * Flow.otherPhone. The other test opens the comparison with HIDE_BUY_BUTTON set and expects the
 * button row not to be shown.
 */
package com.ai.guard.vicohome;

import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static com.ai.guard.vicohome.PayStandIns.openComparison;
import static com.ai.guard.vicohome.PayStandIns.pay;
import static com.ai.guard.vicohome.PayStandIns.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.request.BaseEntry;
import com.ai.guard.vicohome.viewmodel.PayViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cloud.CloudState;
import cloud.PayRoutes;

/** Job 2: comparing the plans and claiming the free plan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class TierContrastActivityTest {

    @Test
    public void claimsTheFreePlanOnce() {
        CloudState.Account user = signedIn("free@mail.example");
        TierContrastActivity comparison = openComparison();
        assertEquals(3, ((android.view.ViewGroup) comparison.findViewById(R.id.container)).getChildCount());
        View claim = comparison.findViewById(R.id.tv_go_buy_free);
        assertEquals(View.VISIBLE, claim.getVisibility());

        tap(comparison, R.id.tv_go_buy_free);
        // The claim completes asynchronously, so the test waits for the claim button to disappear
        // before reading plans; get(0) relies on exactly one plan existing, which the size check
        // at the end confirms.
        waitUntil("the claim", () -> claim.getVisibility() == View.GONE);
        assertEquals("Plus free trial", pay().activePlans(user).get(0).tier.name);

        // the header (Mine) reads the plan through PayViewModel; it also remembers the claim
        new PayViewModel(comparison.getApplication()).getUserVipPlanInfo();
        // signedIn reset sUserInfo to an empty LiveData, so a non-null value here means this
        // getUserVipPlanInfo call has finished loading.
        waitUntil("the plan info", () -> PayViewModel.sUserInfo.getValue() != null);
        assertEquals("Plus free trial", PayViewModel.sUserInfo.getValue().currentTierName);
        assertTrue(PayViewModel.sUserInfo.getValue().vip);

        TierContrastActivity again = openComparison();
        assertEquals("claimed already: no claim button", View.GONE, again.findViewById(R.id.tv_go_buy_free).getVisibility());
        // A second claim sent through Flow.otherPhone and awaited with toBlocking().first() must
        // be refused with FREE_PLAN_TAKEN, and the account keeps one active plan.
        BaseResponse second = Flow.otherPhone().getFreeVip(new BaseEntry()).toBlocking().first();
        assertEquals(PayRoutes.FREE_PLAN_TAKEN, second.getResult());
        assertEquals(1, pay().activePlans(user).size());
    }

    @Test
    public void hidesTheBuyButtonsWhenAsked() {
        signedIn("look@mail.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TierContrastActivity.class);
        intent.putExtra(TierContrastActivity.HIDE_BUY_BUTTON, true);
        TierContrastActivity comparison = Robolectric.buildActivity(TierContrastActivity.class, intent).setup().get();
        // isShown is false when the view or any ancestor is not visible, so this passes however
        // the button row is hidden.
        assertFalse(comparison.findViewById(R.id.ll_btn).isShown());
    }
}
