package com.belvovia.common.utils;

import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {
    /** Rounded rectangle filled with fillColor and outlined strokeWidth pixels wide in strokeColor. */
    public static GradientDrawable getRectGraientDrawble(int strokeWidth, int strokeColor, int fillColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
