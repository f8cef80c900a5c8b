package com.ai.addxbase.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/** The system's own pages for the app's permissions and notifications. */
public final class PermissionNavigator {
    /** Request code of the notification settings page (the caller's onActivityResult re-reads them). */
    public static final int REQUEST_NOTIFICATION_SETTING = 1002;

    private PermissionNavigator() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** The app's page in the system settings, where each permission is switched. */
    public static void toSystemPermissionManagerActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** The app's notification settings, for result REQUEST_NOTIFICATION_SETTING. */
    public static void toSystemNotificationSettingForResult(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_NOTIFICATION_SETTING);
    }
}
