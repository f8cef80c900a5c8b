package com.belvovia.common.utils;

import android.graphics.Color;

public final class ColorUtils {
    /** The colour fraction of the way from startColor to endColor, channel by channel (alpha too). */
    public static int calculateColor(float fraction, int startColor, int endColor) {
        return Color.argb(
                blend(fraction, Color.alpha(startColor), Color.alpha(endColor)),
                blend(fraction, Color.red(startColor), Color.red(endColor)),
                blend(fraction, Color.green(startColor), Color.green(endColor)),
                blend(fraction, Color.blue(startColor), Color.blue(endColor)));
    }

    private static int blend(float fraction, int start, int end) {
        return Math.round(start + (end - start) * fraction);
    }

    /** "RRGGBB", or "AARRGGBB" when withAlpha, in upper-case hex without a leading '#'. */
    public static String toHexString(int color, boolean withAlpha) {
        return withAlpha ? String.format("%08X", color) : String.format("%06X", color & 0xFFFFFF);
    }
}
