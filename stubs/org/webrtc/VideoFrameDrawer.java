// Stand-in for org.webrtc.VideoFrameDrawer (libwebrtc's Android API): draws a frame, scaled to the
// viewport, into the back buffer of the EglBase current on this thread.
package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix,
                          int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        EglBase egl = EglBase.current();
        if (egl == null) throw new IllegalStateException("No EglBase is current on this thread");
        Bitmap picture = Frames.toBitmap(frame, 1f);
        Canvas canvas = egl.backBuffer(viewportX + viewportWidth, viewportY + viewportHeight);
        if (additionalRenderMatrix != null) canvas.concat(additionalRenderMatrix);
        canvas.drawBitmap(picture, null, new Rect(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight), null);
    }

    public void release() {
    }
}
