/*
 * Loads the a4xAI native library and binds the native light-adjustment and performance-test entry
 * points. loadLibrary loads the library once, guarded by both the synchronized method and the
 * compare-and-set flag. The native methods need the library loaded before their first call;
 * otherwise Java raises UnsatisfiedLinkError.
 */
package com.a4x.ai.nativeinterface;

import android.content.res.AssetManager;
import android.util.Log;

import com.a4x.ai.callback.FeaturePerformanceTestCallback;
import com.a4x.ai.callback.ImageAlgorithmCallBack;
import com.a4x.ai.callback.VideoStreamAlgorithmCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class VisionAlgorithmNativeInterface {
    private static AtomicBoolean loaded = new AtomicBoolean(false);

    public static synchronized void loadLibrary() {
        // Later calls see true and skip the load.
        if (loaded.compareAndSet(false, true)) {
            Log.d("VisionAlgorithmNativeInterface", "loadLibrary success");
            System.loadLibrary("a4xAI");
        }
    }

    public native static int startLightAdjustmentForStream(AssetManager assetManager);
    public native static int startLightAdjustmentForImage(AssetManager assetManager);
    public native static int testMagicPixPerformance(AssetManager assetManager, FeaturePerformanceTestCallback performanceTestCallback);
    public native static int processStreamLightness(byte[] data, int width, int height, VideoStreamAlgorithmCallback algorithmCallBack, String streamName, int dataType, int resultType);
    public native static int processImgLightness(byte[] data, int width, int height, ImageAlgorithmCallBack algorithmCallBack, int dataType, int resultType);
}
