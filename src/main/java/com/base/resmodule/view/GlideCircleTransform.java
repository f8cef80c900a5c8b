/*
 * Crops the source to its centred square and paints that square through a circular, anti-aliased
 * shader onto a size-by-size ARGB_8888 bitmap taken from Glide's pool. equals, hashCode and the
 * disk cache key depend only on the class, so Glide treats every instance as one and the same
 * transformation when caching.
 */
package com.base.resmodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** A Glide transformation that cuts the picture to the largest circle in its middle. */
public class GlideCircleTransform extends BitmapTransformation {
    private static final byte[] ID = "com.base.resmodule.view.GlideCircleTransform".getBytes(StandardCharsets.UTF_8);

    public GlideCircleTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For a 400x300 picture: size 300, x = 50, y = 0, so 50 pixels are left out on each side.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        // The result's size comes from the source alone; outWidth and outHeight are not read.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Moves the shader so the centred square's corner lands at (0, 0); without it the
            // circle would show the left or top part of the picture.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        // With size 300 the circle has centre (150, 150) and radius 150, touching all four edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return GlideCircleTransform.class.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The same class-name bytes for every instance, matching equals, so cached results are
        // shared among instances.
        messageDigest.update(ID);
    }
}
