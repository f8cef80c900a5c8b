// Stand-in for Tencent Push (TPNS, com.tencent.tpns, not served by any registry): the base of the
// app's receiver of TPNS messages. The stand-in hands a message over as TPNS does, as a broadcast
// to the receiver the manifest declares for ACTION_PUSH_MESSAGE (XGPushManager.deliverToAccount);
// onReceive reads the message back and passes it to onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("customContent")));
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
