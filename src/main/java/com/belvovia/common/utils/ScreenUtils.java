/*
 * Gives screen width and height by delegating to SizeUtils, which reads the display metrics of the
 * given context. Orientation comes from the context's current configuration.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return SizeUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return SizeUtils.getScreenHeight(context);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
