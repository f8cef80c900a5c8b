/*
 * Stores a sign-in made outside the app's own login screen. It builds a LoginInfoBean in state 1
 * holding the user and hands it to AccountManager. It then saves the account name for networking,
 * and last copies AccountManager's user id into A4xContext, after updateInfo has run.
 */
package com.ai.addxbase;

import android.content.Context;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.UserBean;
import com.ai.addxnet.NetSharePreManager;

/** Records a sign-in made outside the app's own login screen (a third-party host app). */
public final class AddxOauth {

    private AddxOauth() {
    }

    public static void onLoginSuccessSetInfo(Context context, String account, UserBean userBean) {
        LoginInfoBean loginInfo = new LoginInfoBean();
        loginInfo.setState(1);
        loginInfo.setUser(userBean);
        AccountManager.getInstance().updateInfo(loginInfo);
        NetSharePreManager.getInstance(context).setAccount(account);
        A4xContext.getInstance().setmUserid(AccountManager.getInstance().getUserId());
    }
}
