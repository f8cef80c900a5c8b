package com.belvovia.common.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** Raw ARGB_8888 pixel buffers to and from bitmaps. */
public final class ImageUtils {
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getByteCount());
        argb.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static Bitmap byteArrayToBitmap(byte[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }
}
