/*
 * Checks whether some activity can take an intent, and starts one from any kind of context,
 * logging instead of throwing when none is found.
 */
package com.belvovia.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class IntentUtils {
    public static boolean canStartActivity(Context context, Intent intent) {
        // The package manager query with MATCH_DEFAULT_ONLY is a second check when resolveActivity
        // finds nothing.
        return intent.resolveActivity(context.getPackageManager()) != null
                || !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Starts intent from any context; does nothing when no app can handle it. */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A non-activity context may only start an activity in a new task; the flag is added
            // to the caller's own intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("IntentUtils", "no activity for", intent, e);
        }
    }
}
