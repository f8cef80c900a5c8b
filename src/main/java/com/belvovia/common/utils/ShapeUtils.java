/*
 * Forwards the stroke, fill and radius arguments to DrawableUtils.getRectGraientDrawble and
 * returns that drawable directly.
 */
package com.belvovia.common.utils;

import android.graphics.drawable.GradientDrawable;

/** Another name for DrawableUtils. */
public final class ShapeUtils {
    public static GradientDrawable getRectGraientDrawble(int strokeWidth, int strokeColor, int fillColor, float radius) {
        return DrawableUtils.getRectGraientDrawble(strokeWidth, strokeColor, fillColor, radius);
    }
}
