/*
 * Checks the plan data the app reads from the cloud, and the resending of store purchases the
 * cloud has not settled. planInfo clears the shared static LiveData PayViewModel.sUserInfo, asks a
 * fresh PayViewModel to fetch, and polls until a value arrives, so each call returns data fetched
 * after it began. redeem gives the user a plan through another phone's session, so the app under
 * test sees only the result on the cloud. The store setup is restored after each test.
 */
package com.ai.guard.vicohome.viewmodel;

import static com.ai.guard.vicohome.Flow.waitUntil;
import static com.ai.guard.vicohome.PayStandIns.openPlanScreen;
import static com.ai.guard.vicohome.PayStandIns.pay;
import static com.ai.guard.vicohome.PayStandIns.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ai.addx.model.ExchangeCode;

import com.ai.addx.model.response.cloudsave.UserVipResponse;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.PaidPlayStore;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.fragment.CloudSaveFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cloud.CloudState;
import cloud.PayRoutes;

/**
 * Job 1: the plan in Mine's header and the cloud's plan popups, read through PayViewModel (which
 * fills Mine's header); job 7: purchases Google holds that the cloud has not settled are sent again
 * when the purchase record opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class PayViewModelTest {

    @After
    public void restoreStore() throws Exception {
        // Restoring after each test keeps store state set up in one test from reaching the next.
        PaidPlayStore.restore();
    }

    private static UserVipResponse.DataBean planInfo() {
        // Clearing is needed because sUserInfo is static: without it, the wait below could pass at
        // once on the previous fetch's value.
        PayViewModel.sUserInfo.setValue(null);
        new PayViewModel(RuntimeEnvironment.getApplication()).getUserVipPlanInfo();
        waitUntil("the plan info", () -> PayViewModel.sUserInfo.getValue() != null);
        return PayViewModel.sUserInfo.getValue();
    }

    /** A plan given by an exchange code, redeemed on another phone. */
    static void redeem(CloudState.Account user, String code, int tierId) {
        // The code expires one hour ahead: current epoch seconds plus 3600.
        pay().addExchangeCode(code, tierId, 2, System.currentTimeMillis() / 1000 + 3600);
        // toBlocking().first() waits for the single reply, and its result must be 0 before the
        // test goes on.
        assertEquals(0, Flow.otherPhone().consumeExchangeCode(new ExchangeCode(code)).toBlocking().first().getResult());
    }

    @Test
    public void headerShowsThePlanAndPopupsShowOnce() {
        CloudState.Account user = signedIn("mine@mail.example");
        // Before any redeem, the user reads back as not vip, with tier name Basic.
        UserVipResponse.DataBean none = planInfo();
        assertFalse(none.vip);
        assertEquals("Basic", none.currentTierName);

        redeem(user, "ABCD1234EFGH5678", 2);
        // These fields are set directly on the cloud's user record so that the next fetch carries
        // them; they must be set before the second planInfo call.
        pay().user(user).notifyType = 2;
        pay().user(user).popupMessage = "Your plan changed";

        UserVipResponse.DataBean plan = planInfo();
        assertTrue(plan.vip);
        assertEquals("Pro", plan.currentTierName);
        // The end time the app gets must equal the end of the first active plan the cloud lists
        // for the user.
        assertEquals(pay().activePlans(user).get(0).end, plan.endTime);
        assertEquals(2, plan.notifyType);
        Context context = RuntimeEnvironment.getApplication();
        // The fetch also stores the vip flag in SharePreManager.
        assertTrue(SharePreManager.getInstance(context).isUserVip());

        // the popups: plan change until answered once; buy reminder not again the same day
        SharePreManager flags = SharePreManager.getInstance(context);
        // Each popup flag is checked before and after it is set, to show that setting it turns the
        // popup off.
        assertTrue(flags.shouldShownProtection());
        flags.setShownVipChange(true);
        assertFalse(flags.shouldShownProtection());
        assertTrue(flags.shouldShownOverDay());
        flags.setShownOverDay(true);
        assertFalse(flags.shouldShownOverDay());
    }

    @Test
    public void unsettledPurchasesAreSentAgainWhenThePurchaseRecordOpens() throws Exception {
        CloudState.Account user = signedIn("restore@mail.example");
        // The store sells two products. 101 is then recorded on the cloud as paid through Google,
        // while 999 is held by the store but unknown to the cloud.
        PaidPlayStore store = PaidPlayStore.forPlanScreen().sells("101", false).sells("999", false);
        String paid = store.holdPurchase("101").getPurchaseToken();
        pay().recordStorePayment(PayRoutes.GOOGLE, paid, 101);
        String unknown = store.holdPurchase("999").getPurchaseToken();
        redeem(user, "PRO0PRO0PRO0PRO0", 2);
        // The purchase record button becomes visible only for a plan holder, so the redeem above
        // must come before the screen opens.
        CloudSaveFragment plans = openPlanScreen();
        View record = plans.requireView().findViewById(R.id.cs_purchase_record);
        waitUntil("a plan holder's purchase record", () -> record.getVisibility() == View.VISIBLE);

        record.performClick();
        // The purchase the cloud knows is consumed in the store once the cloud accepts it again.
        waitUntil("the re-check", () -> store.consumed.contains(paid));
        // the uploads go one second apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two plans end up active, the redeemed one and the one from purchase 101; only the
        // purchase the cloud rejected stays held.
        waitUntil("both plans listed", () -> ((ViewGroup) plans.requireActivity().findViewById(R.id.vip_list)).getChildCount() == 2);
        assertEquals(2, pay().activePlans(user).size());
        assertEquals("the cloud's rejection keeps the purchase", 1, store.held.size());
        assertEquals(unknown, store.held.get(0).getPurchaseToken());
    }
}
