/*
 * Defines what a push backend must provide: account binding, badge reset, account removal and a
 * start action.
 */
package com.ai.guard.vicohome.notification;

import android.content.Context;

public interface PushInterface {
    String getBindAccount();

    boolean isBindAccountSuccess();

    void resetBadgeNum(Context context);

    void delAccount(Context context);

    void handleActionFoo();
}
