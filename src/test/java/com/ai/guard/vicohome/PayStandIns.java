package com.ai.guard.vicohome;

import androidx.lifecycle.MutableLiveData;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.mvvm.MineViewModel;
import com.ai.guard.vicohome.viewmodel.PayViewModel;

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
        PayViewModel.sUserInfo = new MutableLiveData<>();
        PayViewModel.mPayResultState = new com.ai.addxbase.mvvm.ObserveredLiveData<>();
        MineViewModel.sUserInfo = new MutableLiveData<>();
        return account;
    }

    public static PayRoutes pay() {
        return PayRoutes.of(CloudTestApp.cloud().state());
    }
}
