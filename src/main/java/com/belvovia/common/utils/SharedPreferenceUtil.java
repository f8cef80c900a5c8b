/*
 * Returns the same cached SPUtils instance that SPUtils.getInstance gives for this context.
 */
package com.belvovia.common.utils;

import android.content.Context;

/** Another name for SPUtils. */
public final class SharedPreferenceUtil {
    public static SPUtils getInstance(Context context) {
        return SPUtils.getInstance(context);
    }
}
