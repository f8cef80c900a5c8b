package com.a4x.ai.callback;

/**
 * Answer of VisionAlgorithmNativeInterface.processStreamLightness, once per frame handed in.
 */
public interface VideoStreamAlgorithmCallback {
    /**
     * status >= 0: data is the processed frame of width x height; < 0: the frame failed.
     */
    void onVideoStreamProcessed(byte[] data, int width, int height, int status);
}
