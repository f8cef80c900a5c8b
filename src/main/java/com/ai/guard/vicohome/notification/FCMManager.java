/*
 * Manages Firebase Cloud Messaging registration for the app as a single shared instance.
 * handleActionFoo checks login and two static flags to decide the next step: fetch an instance
 * token or upload it to the server. registerFcmPush gets the token asynchronously, stores it, then
 * calls setPushTokenToServer, which sends it on the io scheduler and handles the reply on the main
 * thread. A failure at either step clears its flag and calls onFailed, which starts
 * RegisterPushService so the flow runs again. Logging out or delAccount clears both flags so the
 * next pass starts from registration.
 */
package com.ai.guard.vicohome.notification;

import android.content.Context;

import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.request.TokenEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.guard.vicohome.MyApp;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FCMManager implements PushInterface {
    public static final String TAG = "RegisterPushService_FCM";
    private static FCMManager ourInstance = new FCMManager();

    public static FCMManager getInstance() {
        return ourInstance;
    }

    /**
     * Last instance ID token from Firebase. It is null until registerFcmPush first succeeds, and
     * delAccount does not clear it.
     */
    private static String token;
    /**
     * True only after the server answered the upload with a result of zero or more.
     */
    private static boolean setPushToServerSuccess;
    /**
     * True once getInstanceId completed with a result; when false, handleActionFoo fetches a token
     * before any upload.
     */
    private static boolean registerSuccess;

    public void onDelAccount() {
        setPushToServerSuccess = false;
        registerSuccess = false;
    }

    private FCMManager() {
    }

    @Override
    public boolean isBindAccountSuccess() {
        return registerSuccess;
    }

    /**
     * 删除账号
     */
    @Override
    public void delAccount(Context context) {
        // deleteInstanceId blocks on the network, so it runs on a new thread. The flags are
        // cleared right away, without waiting for the delete to finish.
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtils.d(TAG, "delete account:" + token);
        }).start();
        onDelAccount();
    }

    private void registerFcmPush() {
        LogUtils.d(TAG, "registerFcmPush");
        // The default FirebaseApp is initialised first so FirebaseInstanceId.getInstance has an
        // app to bind to.
        FirebaseApp.initializeApp(MyApp.getInstance());
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    LogUtils.d(TAG, "getInstanceId onComplete thread=" + Thread.currentThread());
                    // Returning here keeps the null result from being read. registerSuccess stays
                    // false, so the next handleActionFoo tries registration again.
                    if (!task.isSuccessful() || task.getResult() == null) {
                        LogUtils.w(TAG, "getInstanceId failed", task.getException());
                        registerSuccess = false;
                        onFailed("registerFcmPush_onComplete", 3000L);
                        return;
                    }
                    registerSuccess = true;
                    // Get new Instance ID token
                    token = task.getResult().getToken();
                    //设置token到服务器
                    setPushTokenToServer();
                }).addOnFailureListener(Throwable::printStackTrace);
    }

    @Override
    public void resetBadgeNum(Context context) {

    }

    @Override
    public String getBindAccount() {
        return token;
    }

    /**
     * 设置token到服务器端
     */
    private void setPushTokenToServer() {
        String token = getBindAccount();
        LogUtils.d(TAG, "setPushTokenToServer:" + token);
        // "101" is the same value FcmMessageReceiver passes to NotifyBean.
        TokenEntry tokenEntry = new TokenEntry("101", token);
        ApiClient.getInstance().setPushToken(tokenEntry)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse data) {
                        // A negative result counts as failure. For example, -1 sets the flag false
                        // and calls onFailed; 0 counts as success.
                        if (data.getResult() >= 0) {
                            setPushToServerSuccess = true;
                            LogUtils.d(TAG, "setPushTokenToServer Success:token=" + FCMManager.this.getBindAccount());
                        } else {
                            setPushToServerSuccess = false;
                            LogUtils.d(TAG, "setPushTokenToServer failed:token=" + FCMManager.this.getBindAccount());
                            FCMManager.this.onFailed("setPushTokenToServer", 3000L);
                        }
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        e.printStackTrace();
                        setPushToServerSuccess = false;
                        FCMManager.this.onFailed("setPushTokenToServer", 3000L);
                    }
                });
    }

    /**
     * push token 相关处理
     */
    @Override
    public void handleActionFoo() {
        // Steps run in a fixed order: logged in, then registered, then uploaded. Each call does at
        // most one step and depends on callbacks or a later call to advance.
        if (!AccountManager.getInstance().isLogin()) {
            LogUtils.d(TAG, "handleActionFoo,user not login  ");
            onDelAccount();
            return;
        }
        if (!registerSuccess) {
            registerFcmPush();
        } else if (!setPushToServerSuccess) {
            //设置token到服务器端
            setPushTokenToServer();
        } else {
            LogUtils.d(TAG, "handleActionFoo,registerSuccess=true,setPushToServerSuccess=true");
        }
    }

    private void onFailed(String tag, long tryDelay) {
        // Recovery is handed to RegisterPushService rather than retried here.
        RegisterPushService.startServiceResetTPush(MyApp.getInstance());
    }

    /**
     * Sleeps tryDelay milliseconds on the calling thread, then reruns handleActionFoo. A negative
     * delay returns at once, and an interrupt skips the rerun.
     */
    private void retryOnThread(String tag, long tryDelay) {
        LogUtils.e(TAG, "onFailed,tag=" + tag + ",tryDelay=" + tryDelay + ",currentThread" + Thread.currentThread().getName());
        if (tryDelay < 0) {
            return;
        }
        try {
            Thread.sleep(tryDelay);
            handleActionFoo();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
