/*
 * Runs the plan screen's purchase button against the test cloud and PaidPlayStore. Without a store
 * set up, the purchase ends in a dialog and the user stays unpaid. With a store that sells the
 * product, the outcome depends on the cloud: if it already holds a matching store payment, the
 * plan is granted and the purchase is consumed; otherwise payment fails and the purchase stays
 * held. PaidPlayStore.restore runs after each test, so every test starts with the store put back.
 */
package com.ai.guard.vicohome.fragment;

import static com.ai.guard.vicohome.Flow.waitUntil;
import static com.ai.guard.vicohome.PayStandIns.openPlanScreen;
import static com.ai.guard.vicohome.PayStandIns.pay;
import static com.ai.guard.vicohome.PayStandIns.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ai.addxbase.helper.SharePreManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.PaidPlayStore;
import com.ai.guard.vicohome.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudState;
import cloud.PayRoutes;

/** Job 3: buying or renewing a plan on the plan screen (reached from Mine through the comparison). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class CloudSaveFragmentTest {

    @After
    public void restoreStore() throws Exception {
        PaidPlayStore.restore();
    }

    @Test
    public void unpaidWithoutPlayStore() {
        CloudState.Account user = signedIn("buyer@mail.example");
        CloudSaveFragment fragment = openPlanScreen();
        TabLayout tabs = fragment.requireView().findViewById(R.id.tab_layout);
        assertEquals("Plus", tabs.getTabAt(0).getText().toString());
        assertEquals(3, ((android.view.ViewGroup) fragment.requireView().findViewById(R.id.llContainerCommonAndSub)).getChildCount());

        fragment.requireView().findViewById(R.id.go_pay).performClick();
        // The store's answer comes asynchronously, so the test waits for any dialog; no active
        // plan and no VIP flag afterwards show the failed purchase changed nothing.
        waitUntil("the store's answer", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(pay().activePlans(user).isEmpty());
        assertFalse(SharePreManager.getInstance(fragment.requireContext()).isUserVip());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception {
        CloudState.Account user = signedIn("buyer@mail.example");
        PaidPlayStore store = PaidPlayStore.forPlanScreen().sells("101", false);
        // The cloud receives a Google payment record for the token the store will hand out next,
        // with the product id passed to sells, so the fragment's verification finds a match.
        pay().recordStorePayment(PayRoutes.GOOGLE, store.nextToken(), 101);
        CloudSaveFragment fragment = openPlanScreen();

        fragment.requireView().findViewById(R.id.go_pay).performClick();
        // vip_title reading Plus shows the cloud accepted the purchase and the screen refreshed;
        // only then are the toast, plan count and consumption checked.
        waitUntil("the plan", () -> "Plus".equals(((TextView) fragment.requireView().findViewById(R.id.vip_title)).getText().toString()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pay().activePlans(user).size());
        // The consumed token is the one recorded with the cloud above, so the purchase is consumed
        // only after verification succeeds.
        assertEquals("play-token-1", store.consumed.get(0));
        assertTrue(SharePreManager.getInstance(fragment.requireContext()).isUserVip());
    }

    @Test
    public void purchaseTheStoreHasNoRecordOfStaysUnpaid() throws Exception {
        CloudState.Account user = signedIn("buyer@mail.example");
        PaidPlayStore store = PaidPlayStore.forPlanScreen().sells("101", false);
        CloudSaveFragment fragment = openPlanScreen();

        fragment.requireView().findViewById(R.id.go_pay).performClick();
        waitUntil("the verdict", () -> RuntimeEnvironment.getApplication().getString(R.string.payment_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay().activePlans(user).isEmpty());
        // With no cloud record, verification fails, and the purchase stays in held as its single
        // entry with nothing consumed.
        assertTrue("not consumed before the cloud accepts it", store.consumed.isEmpty());
        assertEquals(1, store.held.size());
    }
}
