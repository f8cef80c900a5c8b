// Part of the org.webrtc stand-in (no libwebrtc counterpart): turns I420 frames into bitmaps and
// back, and packs them for the loopback transport. Used by the renderer, the drawer and the peers.
package org.webrtc;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

final class Frames {
    private Frames() {
    }

    /** ARGB pixels of the frame, rotated as it says. */
    static int[] toArgb(VideoFrame frame) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            int w = i420.getWidth();
            int h = i420.getHeight();
            int sy = i420.getStrideY();
            int su = i420.getStrideU();
            int sv = i420.getStrideV();
            byte[] y = plane(i420.getDataY(), sy * (h - 1) + w);
            byte[] u = plane(i420.getDataU(), su * ((h + 1) / 2 - 1) + (w + 1) / 2);
            byte[] v = plane(i420.getDataV(), sv * ((h + 1) / 2 - 1) + (w + 1) / 2);
            int rotation = ((frame.getRotation() % 360) + 360) % 360;
            int ow = frame.getRotatedWidth();
            int oh = frame.getRotatedHeight();
            int[] argb = new int[ow * oh];
            for (int row = 0; row < h; row++) {
                int yRow = row * sy;
                int uRow = (row / 2) * su;
                int vRow = (row / 2) * sv;
                for (int col = 0; col < w; col++) {
                    int yy = (y[yRow + col] & 0xff) - 16;
                    int uu = (u[uRow + col / 2] & 0xff) - 128;
                    int vv = (v[vRow + col / 2] & 0xff) - 128;
                    int r = clamp((298 * yy + 409 * vv + 128) >> 8);
                    int g = clamp((298 * yy - 100 * uu - 208 * vv + 128) >> 8);
                    int b = clamp((298 * yy + 516 * uu + 128) >> 8);
                    int ox;
                    int oy;
                    switch (rotation) {
                        case 90: ox = h - 1 - row; oy = col; break;
                        case 180: ox = w - 1 - col; oy = h - 1 - row; break;
                        case 270: ox = row; oy = w - 1 - col; break;
                        default: ox = col; oy = row; break;
                    }
                    argb[oy * ow + ox] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            return argb;
        } finally {
            i420.release();
        }
    }

    private static byte[] plane(ByteBuffer data, int length) {
        byte[] bytes = new byte[length];
        data.duplicate().get(bytes, 0, length);
        return bytes;
    }

    static Bitmap toBitmap(VideoFrame frame, float scale) {
        int[] argb = toArgb(frame);
        Bitmap bitmap = Bitmap.createBitmap(argb, frame.getRotatedWidth(), frame.getRotatedHeight(), Bitmap.Config.ARGB_8888);
        if (scale > 0 && scale != 1f) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** width, height, rotation, timestamp, then the tightly packed Y, U and V planes. */
    static byte[] pack(VideoFrame frame) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            int w = i420.getWidth();
            int h = i420.getHeight();
            int cw = (w + 1) / 2;
            int ch = (h + 1) / 2;
            ByteBuffer out = ByteBuffer.allocate(20 + w * h + 2 * cw * ch);
            out.putInt(w).putInt(h).putInt(frame.getRotation()).putLong(frame.getTimestampNs());
            ByteBuffer planes = out.slice();
            ByteBuffer py = planes.duplicate();
            YuvHelper.copyPlane(i420.getDataY(), i420.getStrideY(), py, w, w, h);
            ByteBuffer pu = planes.duplicate();
            pu.position(w * h);
            YuvHelper.copyPlane(i420.getDataU(), i420.getStrideU(), pu.slice(), cw, cw, ch);
            ByteBuffer pv = planes.duplicate();
            pv.position(w * h + cw * ch);
            YuvHelper.copyPlane(i420.getDataV(), i420.getStrideV(), pv.slice(), cw, cw, ch);
            return out.array();
        } finally {
            i420.release();
        }
    }

    static VideoFrame unpack(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        int w = in.getInt();
        int h = in.getInt();
        int rotation = in.getInt();
        long ts = in.getLong();
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        JavaI420Buffer buffer = JavaI420Buffer.allocate(w, h);
        ByteBuffer planes = in.slice();
        YuvHelper.copyPlane(planes, w, buffer.getDataY(), buffer.getStrideY(), w, h);
        planes.position(w * h);
        YuvHelper.copyPlane(planes.slice(), cw, buffer.getDataU(), buffer.getStrideU(), cw, ch);
        planes.position(w * h + cw * ch);
        YuvHelper.copyPlane(planes.slice(), cw, buffer.getDataV(), buffer.getStrideV(), cw, ch);
        return new VideoFrame(buffer, rotation, ts);
    }
}
