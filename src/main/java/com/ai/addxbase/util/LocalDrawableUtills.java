package com.ai.addxbase.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ai.addxbase.DirManager;

/** Pictures the app keeps of its cameras on the phone. */
public final class LocalDrawableUtills {
    private static final LocalDrawableUtills INSTANCE = new LocalDrawableUtills();

    private LocalDrawableUtills() {
    }

    public static LocalDrawableUtills getInstance() {
        return INSTANCE;
    }

    /** The last picture saved as the cover of the camera with this key, or null. */
    public Bitmap getLocalCoverBitmap(String key) {
        return BitmapFactory.decodeFile(DirManager.getInstance().getCoverPath(key));
    }
}
