/*
 * Picks a push backend once per process and runs that backend's handleActionFoo on the
 * IntentService worker thread each time the service is started. On creation, the backend is FCM if
 * Google Play services reports SUCCESS and TPNS otherwise, unless one was already chosen.
 * startServiceResetTPush sets TPNS before starting, so that choice stands. The static helpers pass
 * calls to the chosen backend and return false, an empty string or nothing when none has been
 * chosen yet.
 */
package com.ai.guard.vicohome.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belvovia.common.utils.LogUtils;
import com.ai.guard.vicohome.MyApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class RegisterPushService extends IntentService {
    public static final String TAG = "RegisterPushService_FCM";
    /**
     * Static so that the service and the static helpers share one backend; it is set only in init
     * or startServiceResetTPush.
     */
    private static PushInterface mPushInterface;

    public RegisterPushService() {
        super("RegisterPushService");
    }

    public static boolean isBindAccountSuccess() {
        if (mPushInterface != null) {
            return mPushInterface.isBindAccountSuccess();
        }
        return false;
    }

    public static void startService(Context context) {
        LogUtils.d(TAG, "startService");
        context.startService(new Intent(context, RegisterPushService.class));
    }

    public static void startServiceResetTPush(Context context) {
        LogUtils.d(TAG, "startServiceResetTPush");
        // Set before the service starts, so init finds it non-null and keeps TPNS even when Play
        // services are available.
        mPushInterface = TPNSManager.getInstance();
        context.startService(new Intent(context, RegisterPushService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, RegisterPushService.class));
    }

    public static void delAccount(Context context) {
        LogUtils.d(TAG, "delAccount");
        if (mPushInterface != null) {
            mPushInterface.delAccount(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Only the first selection in a process counts; later calls leave an existing backend
     * unchanged.
     */
    private static void init() {
        if (mPushInterface == null) {
            boolean isServiceAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApp.getInstance()) == ConnectionResult.SUCCESS;
            LogUtils.d(TAG, "init isServiceAvailable==" + isServiceAvailable);
            if (isServiceAvailable) {
                mPushInterface = FCMManager.getInstance();
            } else {
                mPushInterface = TPNSManager.getInstance();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(TAG, "onHandleIntent");
        if (mPushInterface != null) {
            mPushInterface.handleActionFoo();
        }
    }


    public static String getBindAccount() {
        if (mPushInterface != null) {
            return mPushInterface.getBindAccount();
        }
        return "";
    }

    public static void resetBadgeNum(Context context) {
        LogUtils.d(TAG, "resetBadgeNum");
        if (mPushInterface != null) {
            mPushInterface.resetBadgeNum(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy()");
    }

}
