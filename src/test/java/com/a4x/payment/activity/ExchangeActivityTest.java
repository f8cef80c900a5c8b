package com.a4x.payment.activity;

import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static com.ai.guard.vicohome.PayStandIns.openPlanScreen;
import static com.ai.guard.vicohome.PayStandIns.pay;
import static com.ai.guard.vicohome.PayStandIns.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.addx.model.ExchangeCode;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.fragment.CloudSaveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudState;

/** Job 5: redeeming an exchange code from the plan screen, and the plans then listed under "My plans". */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class ExchangeActivityTest {
    private static final long HOUR = 3600;

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void redeemsACodeAndListsThePlan() {
        CloudState.Account user = signedIn("code@mail.example");
        pay().addExchangeCode("ABCD1234EFGH5678", 2, 3, now() + HOUR);
        CloudSaveFragment plans = openPlanScreen();

        plans.requireView().findViewById(R.id.cs_exchange_code).performClick();
        ExchangeActivity exchange = follow(ExchangeActivity.class);
        type(exchange, R.id.input_text, "abcd1234efgh5678");
        assertEquals("ABCD 1234 EFGH 5678".toLowerCase(), Flow.firstEditText(exchange.findViewById(R.id.input_text)).getText().toString().toLowerCase());
        tap(exchange, R.id.next_btn);
        waitForScreen();
        ExchangeDetailActivity detail = follow(ExchangeDetailActivity.class);
        assertEquals("Pro", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Pro", pay().activePlans(user).get(0).tier.name);

        CloudSaveFragment again = openPlanScreen();
        View record = again.requireView().findViewById(R.id.cs_purchase_record);
        waitUntil("a plan holder's purchase record", () -> record.getVisibility() == View.VISIBLE);
        record.performClick();
        waitUntil("my plans", () -> ((ViewGroup) again.requireActivity().findViewById(R.id.vip_list)).getChildCount() == 1);
    }

    private static String redeemAnswer(String code) {
        signedIn("late@mail.example");
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        type(exchange, R.id.input_text, code);
        tap(exchange, R.id.next_btn);
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void expiredAndUsedCodesSayWhy() {
        pay().addExchangeCode("OLDC0DE0OLDC0DE0", 1, 1, now() - HOUR);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coupon_expire), redeemAnswer("OLDC0DE0OLDC0DE0"));

        pay().addExchangeCode("USED0USED0USED00", 1, 1, now() + HOUR);
        signedIn("first@mail.example");
        assertEquals(0, Flow.otherPhone().consumeExchangeCode(new ExchangeCode("USED0USED0USED00")).toBlocking().first().getResult());
        ShadowToast.reset();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coupon_used), redeemAnswer("USED0USED0USED00"));
        assertTrue(pay().activePlans(CloudTestApp.cloud().state().findAccount("late@mail.example")).isEmpty());
    }
}
