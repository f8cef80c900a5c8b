/*
 * Logs each delivered broadcast, with its context and intent, under the TimeZoneReceiver tag, and
 * changes no state.
 */
package com.a4x.a4xlibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvovia.common.utils.Logger;

public class TimeZoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("TimeZoneReceiver",context.toString()+":"+intent.toString());
    }
}
