package com.a4x.ai.callback;

/**
 * Answer of VisionAlgorithmNativeInterface.processImgLightness.
 */
public interface ImageAlgorithmCallBack {
    /**
     * code > 0: data is the new image of width x height; 0: the image is unchanged; < 0: the
     * processing failed and data is the input.
     */
    void onImageProcessed(byte[] data, int width, int height, int code);
}
