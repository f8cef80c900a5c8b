/*
 * Packs a bitmap's pixels into R, G, B bytes, row by row, and rebuilds an opaque bitmap from such
 * bytes, so alpha does not survive the round trip.
 */
package com.belvovia.common.utils;

import android.graphics.Bitmap;

/** Bitmaps to and from RGB pixel bytes (three a pixel, as the image enhancer takes and answers them). */
public final class ImageUtils {
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            // The shifts pick out the red, green and blue bytes; e.g. 0x80FF8040 gives FF, 80, 40,
            // and its alpha 80 is dropped.
            rgb[i * 3] = (byte) (argb[i] >> 16);
            rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
            rgb[i * 3 + 2] = (byte) argb[i];
        }
        return rgb;
    }

    public static Bitmap byteArrayToBitmap(byte[] pixels, int width, int height) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            // Masking with 0xff stops bytes above 0x7F from sign-extending into the other
            // channels; pixels needs at least width*height*3 entries.
            argb[i] = 0xff000000 | (pixels[i * 3] & 0xff) << 16 | (pixels[i * 3 + 1] & 0xff) << 8 | (pixels[i * 3 + 2] & 0xff);
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
