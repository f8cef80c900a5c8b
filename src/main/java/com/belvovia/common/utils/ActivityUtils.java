/*
 * Returns the Activity reached by unwrapping a context through CommonUtil, or null when the chain
 * has none.
 */
package com.belvovia.common.utils;

import android.app.Activity;
import android.content.Context;

/** Another name for CommonUtil.scanForActivity. */
public final class ActivityUtils {
    public static Activity scanForActivity(Context context) {
        return CommonUtil.scanForActivity(context);
    }
}
