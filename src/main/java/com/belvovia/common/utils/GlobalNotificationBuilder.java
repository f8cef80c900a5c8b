package com.belvovia.common.utils;

import androidx.core.app.NotificationCompat;

/** Keeps the builder of the last posted notification, so that notification can be updated later. */
public final class GlobalNotificationBuilder {
    private static NotificationCompat.Builder instance;

    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder builder) {
        instance = builder;
    }
}
