package com.ai.guard.vicohome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ai.addxbase.AccountManager;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.NetworkUtils;
import com.blankj.rxbus.RxBus;

/**
 * Watches connectivity: when the phone is back online with a user signed in, push registration
 * is tried again (RxBus "SET_PUSH_RETRY_TIME").
 */
public class NetworkMonitorReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkMonitorReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean online = NetworkUtils.isNetworkAvailable(context);
        LogUtils.d(TAG, "network available = " + online);
        if (online && AccountManager.getInstance().isLogin()) {
            RxBus.getDefault().post(new Object(), "SET_PUSH_RETRY_TIME");
        }
    }
}
