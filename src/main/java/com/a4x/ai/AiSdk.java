package com.a4x.ai;

import android.content.res.AssetManager;

import com.a4x.ai.vision.core.enhancer.ImageEnhancer;

/**
 * Entry of the a4x AI library: its image enhancer (MagicPix) and its version.
 */
public class AiSdk {
    /** Version of the a4xAI library; the server tells by it which AI features this phone gets. */
    private static final String VERSION = "1.0.0";

    public static final ImageEnhancer imageEnhancer = new ImageEnhancer();

    /**
     * Loads the native library and starts the enhancer with the models in the app's assets.
     */
    public static void init(AssetManager assetManager) {
        imageEnhancer.start(assetManager);
    }

    public static String getVersion() {
        return VERSION;
    }
}
