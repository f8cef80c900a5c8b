// Stand-in for Tencent Push (TPNS, com.tencent.tpns, not served by any registry): registering
// hands out a device token (kept for the process) and binding records the account; both report
// success through the callback. No messages are ever delivered.
package com.tencent.android.tpush;

import android.content.Context;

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
}
