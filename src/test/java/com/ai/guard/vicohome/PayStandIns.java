package com.ai.guard.vicohome;

import static com.ai.guard.vicohome.Flow.tap;
import static com.ai.guard.vicohome.Flow.waitUntil;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.MineViewModel;
import com.ai.guard.vicohome.fragment.CloudSaveFragment;
import com.ai.guard.vicohome.viewmodel.PayViewModel;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudState;
import cloud.PayRoutes;

/** What the pay tests share: a user signed in on the cloud stand-in and in the app, and its pay state. */
public final class PayStandIns {
    private PayStandIns() {
    }

    /** Signs a new user in (cloud and app); the plan screens start from no plan info. */
    public static CloudState.Account signedIn(String email) {
        CloudState state = CloudTestApp.cloud().state();
        String token = state.signInNew(email, "Secret123");
        CloudState.Account account = state.findAccount(email);
        UserBean user = new UserBean();
        user.setId(account.id);
        user.setEmail(email);
        TokenBean tokenBean = new TokenBean();
        tokenBean.setToken(token);
        user.setToken(tokenBean);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);
        freshPlanInfo();
        return account;
    }

    /** The plan screens start from no plan info (the view models keep it in static fields). */
    public static void freshPlanInfo() {
        PayViewModel.sUserInfo = new MutableLiveData<>();
        PayViewModel.mPayResultState = new com.ai.addxbase.mvvm.ObserveredLiveData<>();
        MineViewModel.sUserInfo = new MutableLiveData<>();
    }

    /** The comparison as Mine opens it for an unpaid user. */
    public static TierContrastActivity openComparison() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TierContrastActivity.class);
        intent.putExtra(TierContrastActivity.HIDE_BUY_BUTTON, false);
        return Robolectric.buildActivity(TierContrastActivity.class, intent).setup().get();
    }

    /** "Buy" on the comparison opens the plan screen; returns it once the cloud's plans show. */
    public static CloudSaveFragment openPlanScreen() {
        TierContrastActivity activity = openComparison();
        tap(activity, R.id.tv_go_buy);
        CloudSaveFragment fragment = (CloudSaveFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CloudSaveFragment.class.getName());
        waitUntil("the plans", () -> ((TabLayout) fragment.requireView().findViewById(R.id.tab_layout)).getTabCount() == 2);
        return fragment;
    }

    public static PayRoutes pay() {
        return PayRoutes.of(CloudTestApp.cloud().state());
    }
}
