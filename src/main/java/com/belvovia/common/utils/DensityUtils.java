/*
 * Passes dp, pixel and screen-size calls straight to SizeUtils. Only px2dp adds a step, casting
 * its result to int before returning it.
 */
package com.belvovia.common.utils;

import android.content.Context;

/** Another name for SizeUtils. */
public final class DensityUtils {
    public static int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }

    public static int px2dp(int px) {
        return (int) SizeUtils.px2dp(px);
    }

    public static int getScreenWidth(Context context) {
        return SizeUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return SizeUtils.getScreenHeight(context);
    }
}
