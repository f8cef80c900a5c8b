package com.ai.guard.vicohome.notification;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.AccountManager;
import com.ai.guard.vicohome.CloudTestApp;

import cloud.CloudState;

/** What the push tests share: a user signed in on the cloud stand-in and in the app. */
final class PushWorld {
    private PushWorld() {
    }

    static CloudState.Account signedIn(String email) {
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
        return account;
    }
}
