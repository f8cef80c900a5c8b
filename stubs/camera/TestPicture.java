// Part of the camera stand-in: the plain test picture the camera streams, drawn from its state:
// seven colour bars; a white square where the lens points (pan/tilt); everything brighter while the
// white light is on; a red border while the siren sounds. Built as I420 (BT.601), cached per state.
package camera;

import org.webrtc.JavaI420Buffer;

import java.nio.ByteBuffer;

final class TestPicture {
    private static final int[] BARS = {0xC0C0C0, 0xC0C000, 0x00C0C0, 0x00C000, 0xC000C0, 0xC00000, 0x0000C0};

    private String key;
    private JavaI420Buffer cached;

    /** The picture for this state; the same buffer while the state stays the same. */
    synchronized JavaI420Buffer picture(int width, int height, boolean light, boolean siren, float pan, float tilt) {
        String k = width + "x" + height + ":" + light + ":" + siren + ":" + Math.round(pan * 100) + ":" + Math.round(tilt * 100);
        if (k.equals(key)) return cached;
        cached = draw(width, height, light, siren, pan, tilt);
        key = k;
        return cached;
    }

    /** The colour (0xRRGGBB) the picture has at (x, y), before the I420 round trip. */
    static int colorAt(int x, int y, int width, int height, boolean light, boolean siren, float pan, float tilt) {
        int border = Math.max(2, height / 40);
        if (siren && (x < border || y < border || x >= width - border || y >= height - border)) return 0xFF0000;
        int size = Math.max(4, height / 8);
        int cx = Math.round((pan + 1) / 2 * (width - size)) + size / 2;
        int cy = Math.round((tilt + 1) / 2 * (height - size)) + size / 2;
        int rgb = Math.abs(x - cx) <= size / 2 && Math.abs(y - cy) <= size / 2 ? 0xFFFFFF : BARS[x * BARS.length / width];
        if (light) {
            int r = Math.min(255, ((rgb >> 16) & 0xff) + 60);
            int g = Math.min(255, ((rgb >> 8) & 0xff) + 60);
            int b = Math.min(255, (rgb & 0xff) + 60);
            rgb = (r << 16) | (g << 8) | b;
        }
        return rgb;
    }

    private static JavaI420Buffer draw(int width, int height, boolean light, boolean siren, float pan, float tilt) {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
        ByteBuffer y = buffer.getDataY();
        ByteBuffer u = buffer.getDataU();
        ByteBuffer v = buffer.getDataV();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgb = colorAt(col, row, width, height, light, siren, pan, tilt);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                y.put(row * buffer.getStrideY() + col, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((row & 1) == 0 && (col & 1) == 0) {
                    u.put((row / 2) * buffer.getStrideU() + col / 2, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    v.put((row / 2) * buffer.getStrideV() + col / 2, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        return buffer;
    }
}
