/*
 * Converts between dp and px using the system display density, and reports screen size from
 * display metrics. Both conversions add 0.5 before the int cast truncates, which rounds positive
 * values to the nearest integer. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** dp/px conversion (device density) and screen size. */
public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    static DisplayMetrics metrics(Context context) {
        // A null context falls back to the system metrics instead of throwing.
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }
}
