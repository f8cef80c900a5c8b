package com.a4x.payment;

import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static com.ai.guard.vicohome.PayStandIns.pay;
import static com.ai.guard.vicohome.PayStandIns.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.a4x.payment.activity.PaymentFreeActivity;
import com.a4x.payment.fragment.CloudSaveFragment;
import com.a4x.payment.fragment.VipServiceFragment;
import com.a4x.payment.fragment.adapter.VipManagerAdapter;
import com.ai.addx.model.ExchangeCode;
import com.ai.addx.model.PaySupportDevice;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.response.cloudsave.ShouldReminderResponse;
import com.ai.addx.model.response.cloudsave.UserVipResponse;
import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AccountVipManager;
import com.ai.addxbase.mvvm.BaseActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.PaidPlayStore;
import com.ai.guard.vicohome.R;
import com.base.resmodule.view.MyToolBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import cloud.CloudState;
import cloud.PayRoutes;

/**
 * Job 6: the a4x payment screens, opened with the intents their builders make: the free trial
 * (PaymentFreeActivity, with the plan comparison VipContrastFragment), and on the a4x plan screen
 * the plan's service page (VipServiceFragment) with the plan-to-camera assignment
 * (VipManagerFragment); job 7: that plan screen sends unsettled Google purchases again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class A4xPaymentScreensTest {
    private String tenant;

    @After
    public void restore() throws Exception {
        PaidPlayStore.restore();
        if (tenant != null) {
            A4xContext.getInstance().setmTenantId(tenant);
        }
    }

    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static PaymentFreeActivity openFreeTrial(int productId) {
        ShouldReminderResponse.DataBean info = new ShouldReminderResponse.DataBean();
        info.recommendProduct = new UserVipResponse.VipProduct();
        info.recommendProduct.productId = productId;
        info.queryId = "reminder-1";
        return Robolectric.buildActivity(PaymentFreeActivity.class,
                PaymentFreeActivity.Companion.buildIntent(host(), 2, info, true)).setup().get();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.title_text);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void freeTrialWithoutPlayStoreFailsAndComparesPlans() {
        CloudState.Account user = signedIn("trial@mail.example");
        PaymentFreeActivity trial = openFreeTrial(102);
        assertEquals(4, ((ViewGroup) trial.findViewById(R.id.dot_root)).getChildCount());
        String failed = trial.getString(R.string.payment_fail_alert_title);

        tap(trial, R.id.tv_to_buy);
        waitUntil("the failure", () -> failed.equals(dialogTitle()));
        assertTrue(pay().activePlans(user).isEmpty());
        waitUntil("the reminder reported", () -> pay().user(user).remindersShown.contains("reminder-1"));

        tap(trial, R.id.tv_cancel);
        ViewGroup rows = trial.findViewById(R.id.item_container);
        waitUntil("the comparison", () -> rows.getChildCount() == 3);
    }

    @Test
    public void paidFreeTrialIsVerifiedThenAcknowledged() throws Exception {
        CloudState.Account user = signedIn("trial@mail.example");
        PaidPlayStore store = PaidPlayStore.forPayManager().sells("102", true);
        pay().recordStorePayment(PayRoutes.GOOGLE, store.nextToken(), 102);
        PaymentFreeActivity trial = openFreeTrial(102);
        TextView desc = trial.findViewById(R.id.tv_desc);
        waitUntil("the store's price", () -> desc.getText().toString().contains("$4.99"));

        tap(trial, R.id.tv_to_buy);
        String activated = trial.getString(R.string.plan_activated_alert_title);
        waitUntil("the plan", () -> activated.equals(dialogTitle()));
        assertEquals("Plus", pay().activePlans(user).get(0).tier.name);
        assertEquals(Collections.singletonList("play-token-1"), store.acknowledged);
    }

    private static void redeem(String code, int tierId) {
        pay().addExchangeCode(code, tierId, 1, System.currentTimeMillis() / 1000 + 3600);
        assertEquals(0, Flow.otherPhone().consumeExchangeCode(new ExchangeCode(code)).toBlocking().first().getResult());
    }

    private static CloudSaveFragment openPlanScreen() {
        return Robolectric.buildActivity(CloudSaveFragment.class,
                CloudSaveFragment.Companion.buildIntent(host(), "test")).setup().get();
    }

    @Test
    public void planCoversCamerasAsTheUserAssigns() {
        tenant = A4xContext.getInstance().getmTenantId();
        A4xContext.getInstance().setmTenantId("homeguard");
        CloudState.Account user = signedIn("cams@mail.example");
        pay().user(user).devices.add("SN-GARDEN");
        pay().user(user).devices.add("SN-DOOR");
        redeem("PRO0PRO0PRO0PRO0", 2);
        assertEquals(0, Flow.otherPhone().getFreeVip(new BaseEntry()).toBlocking().first().getResult());
        AccountVipManager.get().queryVipInfoAutoCancel(Robolectric.buildActivity(BaseActivity.class).setup().get(), null);
        waitUntil("the plan", () -> AccountVipManager.get().getCacheVipInfo() != null
                && AccountVipManager.get().getCacheVipInfo().vip);
        CloudSaveFragment screen = openPlanScreen();
        View noPrices = screen.findViewById(R.id.cloud_error_msg);
        waitUntil("no Play store: no plans to buy", () -> noPrices.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.tab_group)).getChildCount());

        tap(screen, R.id.vip_more_detail);
        View service = screen.getSupportFragmentManager().findFragmentByTag(VipServiceFragment.class.getName()).requireView();
        ViewGroup devices = service.findViewById(R.id.support_device_list);
        waitUntil("the covered cameras", () -> devices.getChildCount() == 2);
        assertEquals("Pro", ((TextView) service.findViewById(R.id.vip_title)).getText().toString());

        tap(screen, R.id.device_manager);
        RecyclerView list = screen.findViewById(R.id.vip_manager_list);
        waitUntil("the plans and cameras", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        MyToolBar bar = (MyToolBar) ((View) list.getParent()).findViewById(R.id.toolbar);
        bar.getRightTextView().performClick();
        // drag SN-DOOR below the second plan's title: [Pro, SN-GARDEN, free, SN-DOOR, end]
        List<PaySupportDevice> rows = ((VipManagerAdapter) list.getAdapter()).getData();
        Collections.swap(rows, 2, 3);
        bar.getRightTextView().performClick();
        waitUntil("the new assignment", () -> pay().user(user).covered.get(PayRoutes.FREE_TIER) != null
                && pay().user(user).covered.get(PayRoutes.FREE_TIER).contains("SN-DOOR"));
        assertEquals(Collections.singletonList("SN-GARDEN"), pay().user(user).covered.get(2));
    }

    @Test
    public void planScreenSendsUnsettledPurchasesAgain() throws Exception {
        CloudState.Account user = signedIn("again@mail.example");
        PaidPlayStore store = PaidPlayStore.forPayManager().sells("102", true);
        String token = store.holdPurchase("102").getPurchaseToken();
        pay().recordStorePayment(PayRoutes.GOOGLE, token, 102);
        openPlanScreen();
        waitUntil("the re-check", () -> store.acknowledged.contains(token));
        assertEquals("Plus", pay().activePlans(user).get(0).tier.name);
    }
}
