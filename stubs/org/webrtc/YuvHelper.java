// Stand-in for org.webrtc.YuvHelper (libwebrtc's Android API): copies one picture plane row by row.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    public static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int width, int height) {
        ByteBuffer from = src.duplicate();
        ByteBuffer to = dst.duplicate();
        byte[] row = new byte[width];
        for (int y = 0; y < height; y++) {
            from.position(y * srcStride);
            from.get(row, 0, width);
            to.position(y * dstStride);
            to.put(row, 0, width);
        }
    }
}
