/*
 * Hands both tinting overloads straight to TintUtils: one takes a drawable and a colour, the other
 * takes a context and two resource ids.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Another name for TintUtils. */
public final class DrawableTintUtils {
    public static Drawable tintDrawable(Drawable drawable, int color) {
        return TintUtils.tintDrawable(drawable, color);
    }

    public static Drawable tintDrawable(Context context, int drawableRes, int colorRes) {
        return TintUtils.tintDrawable(context, drawableRes, colorRes);
    }
}
