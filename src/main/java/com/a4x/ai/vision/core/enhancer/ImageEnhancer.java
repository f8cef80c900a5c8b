package com.a4x.ai.vision.core.enhancer;

import android.content.res.AssetManager;
import android.util.Log;

import com.a4x.ai.callback.ImageAlgorithmCallBack;
import com.a4x.ai.callback.VideoStreamAlgorithmCallback;
import com.a4x.ai.common.AlgoImageFormat;
import com.a4x.ai.nativeinterface.VisionAlgorithmNativeInterface;

/**
 * Brightens video frames and still images through the native light adjustment. The answer comes
 * through the callback; a negative code there means the frame or image was not processed.
 */
public class ImageEnhancer {
    private static final String TAG = "ImageEnhancer";

    private AssetManager assetManager;
    private volatile boolean streamStarted;
    private volatile boolean imageStarted;

    /**
     * Loads the library and starts the stream and the image adjustment with the SDK's assets.
     * Each adjustment starts once; one that failed is tried again on the next call.
     */
    public synchronized void start(AssetManager assetManager) {
        this.assetManager = assetManager;
        VisionAlgorithmNativeInterface.loadLibrary();
        if (!streamStarted) {
            streamStarted = VisionAlgorithmNativeInterface.startLightAdjustmentForStream(assetManager) >= 0;
        }
        if (!imageStarted) {
            imageStarted = VisionAlgorithmNativeInterface.startLightAdjustmentForImage(assetManager) >= 0;
        }
    }

    /**
     * One frame of a stream, in inFormat; the callback gets it in outFormat.
     */
    public void processVideoStream(byte[] data, int width, int height, VideoStreamAlgorithmCallback callback,
                                   String streamName, AlgoImageFormat inFormat, AlgoImageFormat outFormat) {
        startIfNeeded();
        int code = VisionAlgorithmNativeInterface.processStreamLightness(data, width, height, callback, streamName,
                inFormat.value, outFormat.value);
        if (code < 0) {
            Log.w(TAG, "processVideoStream " + streamName + " " + width + "x" + height + " failed: " + code);
        }
    }

    /**
     * An image as RGB bytes (three a pixel); the callback gets the result as RGB bytes too.
     */
    public void processImage(byte[] data, int width, int height, ImageAlgorithmCallBack callback) {
        startIfNeeded();
        int code = VisionAlgorithmNativeInterface.processImgLightness(data, width, height, callback,
                AlgoImageFormat.RGB.value, AlgoImageFormat.RGB.value);
        if (code < 0) {
            Log.w(TAG, "processImage " + width + "x" + height + " failed: " + code);
        }
    }

    /**
     * Callers may process before AiSdk.init (MagicPixManager, A4xVideoViewRender): start then with
     * the assets init gave, if any.
     */
    private void startIfNeeded() {
        if (!streamStarted || !imageStarted) {
            start(assetManager);
        }
    }
}
