package com.a4x.ai.common;

/**
 * Layout of the pixels handed to the image enhancer and returned by it.
 */
public enum AlgoImageFormat {
    /** Planar YUV 4:2:0: the Y plane, then the U and the V plane at half width and height. */
    YUV_I420(0),
    /** Packed R, G, B bytes, three a pixel. */
    RGB(1);

    /** The dataType/resultType code of the native library. */
    public final int value;

    AlgoImageFormat(int value) {
        this.value = value;
    }
}
