/*
 * Drives sign-in end to end against the test cloud. Each test seeds an account in cloud().state()
 * and opens the sign-in screen from the splash screen. It then types and taps through the views
 * and checks the next started screen, AccountManager and the stored node URL. openSignIn and
 * signIn are reusable helpers. chooseRegion runs the region list as a separate activity and feeds
 * its result back by hand. Tests that need a region choose it right after openSignIn and before
 * typing the account.
 */
package com.ai.guard.vicohome.modules.mine.account;

import static com.ai.guard.vicohome.Flow.cloud;
import static com.ai.guard.vicohome.Flow.follow;
import static com.ai.guard.vicohome.Flow.idle;
import static com.ai.guard.vicohome.Flow.nextIntent;
import static com.ai.guard.vicohome.Flow.nextScreen;
import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.type;
import static com.ai.guard.vicohome.Flow.waitForScreen;
import static com.ai.guard.vicohome.Flow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.addx.model.MultiItemCountrySelect;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxnet.NetSharePreManager;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.SplashActivity;
import com.ai.guard.vicohome.list.adapter.RvCountryAdapter;
import com.ai.guard.vicohome.modules.home.selectCountry.SelectRegionActivity;
import com.ai.guard.vicohome.viewmodel.AccountViewModel;
import com.belvovia.common.utils.ViewModelHelper;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 2: signing in with a password or with a code, and choosing the region. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class)
public class SignInTest {

    /** The sign-in screen, reached from the first screen, once its region is known. */
    public static LoginActivity openSignIn() {
        // Setting up the splash screen lets the app route itself to the first screen; follow then
        // returns that next screen as the given class instead of building it directly.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginAndRegisterActivity first = follow(LoginAndRegisterActivity.class);
        tap(first, R.id.tv_sign_in);
        LoginActivity login = follow(LoginActivity.class);
        AccountViewModel model = ViewModelHelper.get(AccountViewModel.class, login);
        // Returns only once the view model holds a region, so callers never type or tap before the
        // region is known; chooseRegion later replaces that value.
        waitUntil("the region", () -> model.mCountryInfo.getValue() != null);
        return login;
    }

    /** Signs in with the password through the sign-in screen. */
    static LoginActivity signIn(String account, String password) {
        LoginActivity login = openSignIn();
        type(login, R.id.text_input_edi_text_login_account, account);
        type(login, R.id.text_input_edit_text_login_password, password);
        tap(login, R.id.tv_login_btn);
        return login;
    }

    /**
     * Reads the error shown under the password field as a String, or null while none is shown; the
     * waits below poll it.
     */
    private static String passwordError(Activity login) {
        CharSequence error = ((TextInputLayout) login.findViewById(R.id.text_input_layout_login_password)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signsInWithPassword() {
        // The account is created in the "us" region with an email and no phone, the mirror of the
        // phone-only account in the SMS test.
        cloud().state().createAccount("us", "ann@mail.example", null, "Ann", "Secret123");
        signIn("ann@mail.example", "Secret123");
        // The sign-in answer comes back later, so the test waits for the next screen before
        // reading its class name.
        waitForScreen();
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", nextScreen());
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals("Ann", AccountManager.getInstance().getUser().getName());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        cloud().state().createAccount("us", "ann@mail.example", null, "Ann", "Secret123");
        LoginActivity login = signIn("ann@mail.example", "Wrong1234");
        // The error appears only after the cloud answers, so the wait comes before the equality
        // check; afterwards no screen has started and the user is still signed out.
        waitUntil("the error", () -> passwordError(login) != null);
        assertEquals(login.getString(R.string.pwd_error), passwordError(login));
        assertFalse(AccountManager.getInstance().isLogin());
        assertEquals(null, nextScreen());
    }

    @Test
    public void repeatedWrongPasswordsAskForACode() {
        cloud().state().createAccount("us", "ann@mail.example", null, "Ann", "Secret123");
        LoginActivity login = openSignIn();
        type(login, R.id.text_input_edi_text_login_account, "ann@mail.example");
        // Each wrong try waits for its error so the tries reach the cloud one after another; the
        // count is read from the cloud state so it matches the cloud's own limit.
        for (int i = 0; i < cloud().state().passwordTriesBeforeCode; i++) {
            type(login, R.id.text_input_edit_text_login_password, "Wrong1234");
            tap(login, R.id.tv_login_btn);
            waitUntil("the error", () -> passwordError(login) != null);
        }
        // Even the right password does not sign in now: the answer shows the code row instead.
        type(login, R.id.text_input_edit_text_login_password, "Secret123");
        tap(login, R.id.tv_login_btn);
        waitUntil("the code row", () -> login.findViewById(R.id.password_error_root).getVisibility() == View.VISIBLE);
        assertFalse(AccountManager.getInstance().isLogin());

        // the code came with the answer; "get code" counts down to a resend
        assertFalse(login.findViewById(R.id.get_password_error_code).isEnabled());
        // lastCode reads the code the cloud recorded for that account, so the test types what the
        // user would have received.
        waitUntil("the code", () -> cloud().state().lastCode("ann@mail.example") != null);
        // The code goes into the code row's own field, while the password field still holds the
        // right password typed above.
        type(login, R.id.error_input_code_text, cloud().state().lastCode("ann@mail.example"));
        tap(login, R.id.tv_login_btn);
        waitForScreen();
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", nextScreen());
    }

    @Test
    public void signsInWithAnSmsCode() {
        cloud().state().createAccount("cn", null, "13800000000", "Li", "Secret123");
        LoginActivity login = openSignIn();
        // The phone account lives in the "cn" region, so the region is switched to CN before
        // typing.
        chooseRegion(login, "CN");
        // After tv_login_way is tapped, the password field takes the code, which is why the code
        // is typed there below.
        tap(login, R.id.tv_login_way);
        type(login, R.id.text_input_edi_text_login_account, "13800000000");
        tap(login, R.id.get_code);
        waitUntil("the code", () -> cloud().state().lastCode("13800000000") != null);
        type(login, R.id.text_input_edit_text_login_password, cloud().state().lastCode("13800000000"));
        tap(login, R.id.tv_login_btn);
        waitForScreen();
        assertEquals("com.ai.guard.vicohome.modules.HomeActivity", nextScreen());
        assertEquals("13800000000", AccountManager.getInstance().getUser().phone);
        // Signing in under CN stores the cn node URL as the base URL.
        assertEquals(cloud().state().nodeUrl("cn"), NetSharePreManager.getInstance(login).getBaseUrl());
    }

    @Test
    public void chosenRegionDecidesTheNodeHostStored() {
        LoginActivity login = openSignIn();
        // Example: region code DE is expected to store the "eu" node URL; the unregistered-email
        // error shows that the cloud's answer came back.
        chooseRegion(login, "DE");
        type(login, R.id.text_input_edi_text_login_account, "nobody@mail.example");
        type(login, R.id.text_input_edit_text_login_password, "Secret123");
        tap(login, R.id.tv_login_btn);
        waitUntil("the answer", () -> ((TextInputLayout) login.findViewById(R.id.text_input_layout_login_account)).getError() != null);
        assertEquals(cloud().state().nodeUrl("eu"), NetSharePreManager.getInstance(login).getBaseUrl());
        assertEquals(login.getString(R.string.email_unregister_tips),
                ((TextInputLayout) login.findViewById(R.id.text_input_layout_login_account)).getError().toString());
    }

    @Test
    public void theRegionButtonShowsTheChosenRegionAndOpensTheListAgain() {
        LoginActivity login = openSignIn();
        chooseRegion(login, "FR");
        // The toolbar button starts the region list again after a choice.
        tap(login, R.id.ic_toolbar_right);
        assertEquals(SelectRegionActivity.class.getName(), nextScreen());
    }

    /** Picks the region in the region list, as the user does, and hands the choice back. */
    public static void chooseRegion(Activity from, String code) {
        // The tap only records the started intent; the list activity is built here from that
        // intent, because Robolectric does not run started activities by itself.
        tap(from, R.id.ic_toolbar_right);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectRegionActivity regions = Robolectric.buildActivity(SelectRegionActivity.class, new Intent(request)).setup().get();
        RecyclerView list = regions.findViewById(R.id.rv_country);
        waitUntil("the region list", () -> list.getAdapter() != null);
        List<MultiItemCountrySelect> rows = ((RvCountryAdapter) list.getAdapter()).getData();
        // Stays -1 when no row matches, and the last matching row wins; the region must be in the
        // list for the click below to find a row.
        int position = -1;
        for (int i = 0; i < rows.size(); i++) {
            // Only rows of item type 2 are cast to CountryListResponse.Country and compared by
            // code.
            if (rows.get(i).getItemType() == 2 && ((CountryListResponse.Country) rows.get(i).getData()).getCode().equals(code)) {
                position = i;
            }
        }
        ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame: layout
        // Clicking the row is what chooses the region; the list then finishes with its result.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(regions.isFinishing());
        // The list's result code and intent are handed back to the sign-in screen as the answer to
        // the original request.
        shadowOf(from).receiveResult(request, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        // The cast means from must be a ViewModelStoreOwner; the view model read here is the one
        // the sign-in screen holds.
        AccountViewModel model = ViewModelHelper.get(AccountViewModel.class, (androidx.lifecycle.ViewModelStoreOwner) from);
        // The wait ends only when the region's code equals the one asked for, not merely when any
        // region is set.
        waitUntil("the region " + code, () -> model.mCountryInfo.getValue() != null
                && model.mCountryInfo.getValue().first != null
                && code.equals(model.mCountryInfo.getValue().first.getCode()));
    }
}
