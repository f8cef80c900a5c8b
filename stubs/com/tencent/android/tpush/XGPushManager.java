// Stand-in for Tencent Push (TPNS, com.tencent.tpns, not served by any registry): registering
// hands out a device token (kept for the process) and binding records the account; both report
// success through the callback. A message sent to the bound account (deliverToAccount, called by
// the tests with the cloud stand-in's messages) reaches the app as a broadcast to its
// XGPushBaseReceiver; a message to any other account is not delivered.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class XGPushManager {
    private static String token;
    private static String account;

    private XGPushManager() {
    }

    public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static synchronized void bindAccount(Context context, String bindAccount, XGIOperateCallback callback) {
        if (token == null) {
            if (callback != null) {
                callback.onFail(bindAccount, -1, "not registered");
            }
            return;
        }
        account = bindAccount;
        if (callback != null) {
            callback.onSuccess(bindAccount, 0);
        }
    }

    public static synchronized void delAccount(Context context, String bindAccount) {
        if (bindAccount != null && bindAccount.equals(account)) {
            account = null;
        }
    }

    /** Sends a message to an account; returns whether it was delivered (the account is bound here). */
    public static synchronized boolean deliverToAccount(Context context, String toAccount, String title,
            String content, String customContent) {
        if (toAccount == null || !toAccount.equals(account)) {
            return false;
        }
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra("title", title)
                .putExtra("content", content)
                .putExtra("customContent", customContent));
        return true;
    }
}
