/*
 * Caches the logged-in user's LoginInfoBean in memory as a singleton, backed by a JSON string in
 * shared preferences under "key_user_login_info". Reads load and parse the stored value lazily.
 * Writes replace it under the object lock, save it, and push the user's token into ApiClient. The
 * isUpdating flag lets readers skip waiting when no write is running; otherwise they wait on the
 * lock until the writer finishes. getUser and getUserId are built on getInfo.
 */
package com.ai.addxbase;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SPUtils;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.UserBean;
import com.ai.addxnet.ApiClient;
import com.alibaba.fastjson.JSON;

public class AccountManager {
    final String TAG = "AccountManager";
    private static AccountManager ourInstance = new AccountManager();
    private LoginInfoBean loginInfoBean;
    private boolean isUpdating;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return ourInstance;
    }

    public boolean isLogin() {
        return isLogin(getInfo());
    }

    /**
     * Logged in means state 1 and a non-null user; a null bean counts as logged out.
     */
    private boolean isLogin(LoginInfoBean bean) {
        boolean isLogin = false;
        if (bean == null) {
            LogUtils.d(TAG, "isLogin=" + false + ",loginBean=null");
            return false;
        }
        if (bean.getState() == 1 && bean.getUser() != null) {
            isLogin = true;
        }
        if (bean.getUser() != null) {
            LogUtils.d(TAG, "isLogin=" + isLogin + ",login state=" + bean.getState() + ",user=" + bean.getUser().getAccount());
        } else {
            LogUtils.d(TAG, "isLogin=" + isLogin + ",login state=" + bean.getState() + ",user=" + "null");
        }
        return isLogin;
    }


    /**
     * The first successful call parses the stored JSON and caches the result, and later calls
     * return that same object. So updateUser's changes reach memory at once and are saved when
     * updateInfo runs. A null stored string returns null, and the load is tried again on the next
     * call.
     */
    public LoginInfoBean getInfo() {
        blockIfUpdating();//其他线程正在写的时候，阻塞当前读线程
        synchronized (this) {
            if (loginInfoBean == null) {
                String json = SPUtils.getInstance(A4xContext.getInstance().getmContext()).getString("key_user_login_info");
                if (json == null) {
                    return null;
                } else {
                    loginInfoBean = JSON.parseObject(json, LoginInfoBean.class);
                }
            }
            return loginInfoBean;
        }
    }

    /**
     * Returns at once when no write is flagged. Otherwise, briefly taking the lock makes the
     * caller wait until the current writer releases it.
     */
    private void blockIfUpdating() {
        if (!isUpdating) {
            LogUtils.i(TAG, String.format("thread %s read cache directly", Thread.currentThread().getName()));
            return;
        }
        LogUtils.i(TAG, String.format("thread %s need read cache", Thread.currentThread().getName()));
        synchronized (this) {
            LogUtils.i(TAG, String.format("thread %s is reading cache", Thread.currentThread().getName()));
        }
    }

    /**
     * Memory and preferences are replaced together under the lock; ApiClient gets the new token
     * only when the bean has a user.
     */
    public void updateInfo(LoginInfoBean loginInfoBean) {
        if (loginInfoBean == null) {
            throw new NullPointerException("update a null LoginInfoBean to cache");
        }
        LogUtils.i(TAG, String.format("thread %s need update cache", Thread.currentThread().getName()));
        synchronized (this) {
            isUpdating = true;
            LogUtils.i(TAG, String.format("thread %s is updating cache", Thread.currentThread().getName()));
            this.loginInfoBean = loginInfoBean;
            SPUtils.getInstance(A4xContext.getInstance().getmContext()).put("key_user_login_info", JSON.toJSONString(this.loginInfoBean));
            isUpdating = false;
            LogUtils.d(TAG, "updateInfo over: state=" + loginInfoBean.getState() + " user=" + (loginInfoBean.getUser() != null ? loginInfoBean.getUser().getAccount() : null));
            if (loginInfoBean.getUser() != null) {
                ApiClient.getInstance().setmToken(loginInfoBean.getUser().getToken().getToken());
            }
        }
    }

    /**
     * Removes both the in-memory and the stored copy; ApiClient's token is left unchanged.
     */
    public void clearInfo() {
        LogUtils.i(TAG, String.format("thread %s need clear cache", Thread.currentThread().getName()));
        synchronized (this) {
            LogUtils.i(TAG, String.format("thread %s is  clearing cache", Thread.currentThread().getName()));
            isUpdating = true;
            this.loginInfoBean = null;
            SPUtils.getInstance(A4xContext.getInstance().getmContext()).remove("key_user_login_info");
            isUpdating = false;
            LogUtils.d(TAG, "clear info over");
        }

    }

    /**
     * Only logs an error when no login info is cached, because there is no bean to attach the user
     * to.
     */
    public void updateUser(UserBean user) {
        if (user == null) {
            throw new NullPointerException("update a null user to cache");
        }
        LoginInfoBean loginInfoBean = getInfo();
        if (loginInfoBean == null) {
            LogUtils.e(TAG, "update user while sp cache has no login info ,please check ");
            return;
        }
        loginInfoBean.setUser(user);
        updateInfo(loginInfoBean);
    }

    public UserBean getUser() {
        blockIfUpdating();
        LoginInfoBean loginInfoBean = getInfo();
        if (loginInfoBean == null) {
            return null;
        }
        return loginInfoBean.getUser();
    }

    /**
     * Returns -1 when no user is cached; A4xContext stores this value as mUserid during init.
     */
    public int getUserId() {
        blockIfUpdating();
        UserBean user = getUser();
        if (user == null) {
            return -1;
        }
        return user.getId();
    }


    /**
     * Builds userId@exampletenant@env@node, with the node as the lower-cased enum name; for user
     * 42 on staging this is "42@exampletenant@staging@" plus that name. A cached user is required,
     * since a null from getUser throws here.
     */
    public String getSdkUserIdWithEnvNode() {
        String buildEnv = A4xContext.getInstance().getBuildEnv();
        int userId = AccountManager.getInstance().getUser().getId();
        String nodeString = AddxNode.getServiceNode(A4xContext.getInstance().getmContext()).name().toLowerCase();
        StringBuilder sb = new StringBuilder();
        return sb.append(userId).append("@").append("exampletenant".toLowerCase()).append("@").append(buildEnv)
                .append("@").append(nodeString).toString();

    }

}
