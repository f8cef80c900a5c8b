package com.ai.guard.vicohome.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the user swipes away a motion notification (its delete intent, with the event's
 * traceId): reports it through the push tracker.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new PushTrack.Event("notification_delete").with("traceId", intent.getStringExtra("traceId")).report();
    }
}
