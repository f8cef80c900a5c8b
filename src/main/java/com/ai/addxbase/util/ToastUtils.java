/*
 * Routes every toast through the com.hjq.toast library with the app's own layout and a bottom
 * position; init must receive the Application before any show call.
 */
package com.ai.addxbase.util;

import android.app.Application;
import android.view.Gravity;
import android.view.View;

import com.ai.addxbase.R;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void init(final Application app) {
        com.hjq.toast.ToastUtils.init(app);
        // Replaces the library's default view with R.layout.toast, then anchors toasts at the
        // bottom, raised by the popup_window_margin_bottom dimension in pixels.
        com.hjq.toast.ToastUtils.setView(View.inflate(app.getApplicationContext(), R.layout.toast, null));
        com.hjq.toast.ToastUtils.setGravity(Gravity.BOTTOM, 0, (int) app.getResources().
                getDimensionPixelSize(R.dimen.popup_window_margin_bottom));
    }

    public static void showShort(int resId) {
        com.hjq.toast.ToastUtils.show(resId);
    }

    public static void showShort(String text) {
        com.hjq.toast.ToastUtils.show(text);
    }

    /**
     * Shows the string resource exactly as showShort(int) does.
     */
    public static void showIconShort(int resId) {
        com.hjq.toast.ToastUtils.show(resId);
    }
}
