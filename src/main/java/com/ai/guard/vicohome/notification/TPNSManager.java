/*
 * Sets up push delivery in three chained steps: register the device with the Tencent push SDK,
 * bind the signed-in account id as the push account, then report that account to the backend
 * through ApiClient. Each step's outcome is kept in a static flag, and each success callback
 * starts the next step. Most failures go through onFailed, which waits 3000 ms off the main thread
 * and then calls handleActionFoo. handleActionFoo resumes at the first step whose flag is still
 * false, so a retry never repeats a step that already succeeded.
 */
package com.ai.guard.vicohome.notification;

import android.content.Context;
import android.os.Looper;

import com.belvovia.common.utils.LogUtils;
import com.ai.addx.model.request.TokenEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.ai.guard.vicohome.MyApp;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.utils.AppUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TPNSManager implements PushInterface {

    public static final String TAG = "RegisterPushService_XG";
    /**
     * Created eagerly, and the step flags are static, so every caller shares one setup state.
     */
    private static TPNSManager ourInstance = new TPNSManager();
    //是否注册推送服务设置token成功
    private static boolean registerSuccess;
    //是否设置绑定账号成功
    private static boolean bindAccountSuccess;
    //是否设置token到服务后台
    private static boolean setPushToServerSuccess;

    public static TPNSManager getInstance() {
        return ourInstance;
    }

    @Override
    public boolean isBindAccountSuccess() {
        return bindAccountSuccess;
    }

    /**
     * Clears only the bind and server flags; registerSuccess stays true, so the next
     * handleActionFoo skips registration and starts again at binding.
     */
    private void onDelAccount() {
        bindAccountSuccess = false;
        setPushToServerSuccess = false;
    }

    @Override
    public void delAccount(Context applicationContext) {
        // The alias removed is whatever getBindAccount returns at this moment, read from
        // AccountManager.
        XGPushManager.delAccount(applicationContext, getBindAccount());
        LogUtils.d(TAG, "delete account:" + getBindAccount());
        onDelAccount();
    }

    /**
     * 注册推送服务，成功后绑定账号
     */
    public void registerTPush() {
        XGPushConfig.enableDebug(MyApp.getInstance(), false);
        Context applicationContext = MyApp.getInstance();
        LogUtils.d(TAG, "registerTPush");
        // Outside the main process registration is skipped, and onFailed calls handleActionFoo
        // again after 3000 ms.
        if (!AppUtils.isMainProcess(applicationContext)) {
            LogUtils.d(TAG, "registerTPush not in main progress");
            onFailed("registerTPush", 3000);
            return;
        }

        // The vendor channel ids and keys are read from string resources and configured before
        // registerPush is called.
        XGPushConfig.setMiPushAppId(applicationContext, applicationContext.getResources().getString(R.string.miId));
        XGPushConfig.setMiPushAppKey(applicationContext, applicationContext.getResources().getString(R.string.miKey));
        XGPushConfig.setOppoPushAppId(applicationContext, applicationContext.getResources().getString(R.string.oppoKey));
        XGPushConfig.setOppoPushAppKey(applicationContext, applicationContext.getResources().getString(R.string.oppoSecret));
        XGPushConfig.enableOtherPush(applicationContext, true);
        XGPushManager.registerPush(applicationContext, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                registerSuccess = true;
                LogUtils.d(TAG, "注册成功，设备token为：" + data);
                bindTPushAccount();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                // No retry is scheduled here, so a failed registration is tried again only when
                // handleActionFoo is next called from elsewhere.
                registerSuccess = false;
                LogUtils.d(TAG, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    private void bindTPushAccount() {
        String account = getBindAccount();
        LogUtils.d(TAG, "bindTPushAccount:" + account);
        XGPushManager.bindAccount(MyApp.getInstance(), account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtils.d(TAG, "bindAccount成功,o=" + data + ",i=" + flag);
                bindAccountSuccess = true;
                // Reporting to the server starts only after binding succeeds, so the backend never
                // receives an unbound account.
                setPushTokenToServer();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                LogUtils.d(TAG, "bindAccount失败,o=" + data + ",i=" + errCode + "s=" + msg);
                bindAccountSuccess = false;
                onFailed("bindTPushAccount", 3000);
            }
        });
    }

    @Override
    public String getBindAccount() {
        return AccountManager.getInstance().getSdkUserIdWithEnvNode();
    }

    private void setPushTokenToServer() {
        String bindAccount = getBindAccount();
        LogUtils.d(TAG, "setPushTokenToServer:" + bindAccount);
        TokenEntry tokenEntry = new TokenEntry("301", bindAccount);
        // The request runs on the io scheduler and results arrive on the main thread, so onFailed
        // from these callbacks takes its executor branch.
        ApiClient.getInstance().setPushToken(tokenEntry)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse response) {
                        // Any non-negative result counts as success, including 0.
                        if (response.getResult() >= 0) {
                            setPushToServerSuccess = true;
                            LogUtils.d(TAG, "setPushTokenToServer Success:token=" + getBindAccount());
                        } else {
                            setPushToServerSuccess = false;
                            LogUtils.d(TAG, "setPushTokenToServer failed:token=" + getBindAccount());
                            onFailed("setPushTokenToServer", 3000);
                        }
                    }

                    @Override
                    public void doOnError(Throwable t) {
                        setPushToServerSuccess = false;
                        super.doOnError(t);
                        onFailed("setPushTokenToServer", 3000);
                    }
                });
    }

    /**
     * Continues with the first push setup step that has not succeeded yet.
     */
    @Override
    public void handleActionFoo() {
        // When the user is logged out, the bind state is cleared and no step runs, which also ends
        // any pending retry chain.
        if (!AccountManager.getInstance().isLogin()) {
            LogUtils.d(TAG, "handleActionFoo,user not login  ");
            onDelAccount();
            return;
        }
        if (!registerSuccess) {
            registerTPush();
        } else if (!bindAccountSuccess) {
            bindTPushAccount();
        } else if (!setPushToServerSuccess) {
            setPushTokenToServer();
        } else {
            LogUtils.d(TAG, "handleActionFoo,registerSuccess=true,bindAccountSuccess=true,setPushToServerSuccess=true");
        }
    }

    private void onFailed(String tag, long delayMills) {
        // Sleeping on the main looper would freeze the UI, so the wait runs on a one-off
        // single-thread executor; shutdown lets the queued task finish and then ends the thread.
        // On any other thread, such as an SDK callback thread, the caller's thread sleeps instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> retryOnThread(tag, delayMills));
            executor.shutdown();
        } else {
            retryOnThread(tag, delayMills);
        }
    }

    private void retryOnThread(String tag, long tryDelay) {
        LogUtils.e(TAG, "onFailed,tag=" + tag + ",tryDelay=" + tryDelay + ",currentThread" + Thread.currentThread().getName());
        // A negative delay skips the retry entirely. An interrupt during the sleep drops the retry
        // without calling handleActionFoo.
        if (tryDelay >= 0) {
            try {
                Thread.sleep(tryDelay);
                handleActionFoo();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resetBadgeNum(Context context) {
        XGPushConfig.resetHuaweiBadgeNum(context);
    }
}
