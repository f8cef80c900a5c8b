/*
 * Forwards both overloads, for a view and for a context, unchanged to CommonUtil's methods of the
 * same name.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.view.View;

/** Another name for CommonUtil's navigation-bar helpers. */
public final class NavKeyUtils {
    public static void hideNavKey(View view) {
        CommonUtil.hideNavKey(view);
    }

    public static void hideNavKey(Context context) {
        CommonUtil.hideNavKey(context);
    }
}
