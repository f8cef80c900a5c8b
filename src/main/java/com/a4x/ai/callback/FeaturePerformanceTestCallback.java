package com.a4x.ai.callback;

/**
 * Answer of VisionAlgorithmNativeInterface.testMagicPixPerformance.
 */
public interface FeaturePerformanceTestCallback {
    /**
     * status 0: averageFrameCostUs is the average time, in microseconds, the stream adjustment
     * took for one 1280x720 frame; < 0: the test failed.
     */
    void onPerformanceTestFinished(int status, long averageFrameCostUs);
}
