package lib.image.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.ai.addxbase.CallBack;
import com.ai.addxbase.MagicPixManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide transformation that runs the picture through the MagicPix enhancer when the recording
 * supports it; otherwise, or when the enhancer fails, the picture stays as it is.
 */
public class MagicPixTransform extends BitmapTransformation {
    private static final String ID = "lib.image.transform.MagicPixTransform";

    private final boolean supportMagicPix;

    public MagicPixTransform(boolean supportMagicPix) {
        this.supportMagicPix = supportMagicPix;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (!supportMagicPix) {
            return toTransform;
        }
        Bitmap[] result = {toTransform};
        MagicPixManager.Companion.getSInstance().magicPixImage(toTransform, new CallBack<Bitmap>() {
            @Override
            public void onSuccess(int code, String msg, Bitmap data) {
                result[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        return result[0];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MagicPixTransform && ((MagicPixTransform) o).supportMagicPix == supportMagicPix;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + (supportMagicPix ? 1 : 0);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + supportMagicPix).getBytes(StandardCharsets.UTF_8));
    }
}
