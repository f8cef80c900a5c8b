package com.belvovia.common.utils;

import android.graphics.drawable.GradientDrawable;

/** Shape drawables built in code. */
public final class SelectorUtils {

    private SelectorUtils() {
    }

    /** A rounded rectangle: stroke width (px) and colour, fill colour, corner radius (px). */
    public static GradientDrawable getRectGraientDrawble(int strokeWidth, int strokeColor, int fillColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
