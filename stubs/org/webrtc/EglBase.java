// Stand-in for org.webrtc.EglBase (libwebrtc's Android API). No GL here: an EglBase is a drawing
// context with a back buffer (an ARGB bitmap); VideoFrameDrawer draws into the back buffer of the
// context current on the calling thread, and swapBuffers() posts it to the window surface through
// Surface.lockCanvas.
package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;

public class EglBase {
    public static final int[] CONFIG_PLAIN = new int[0];
    public static final int[] CONFIG_RECORDABLE = new int[]{0x3142, 1};

    public interface Context {
        long getNativeEglContext();
    }

    private static final ThreadLocal<EglBase> CURRENT = new ThreadLocal<>();

    private final Context context = () -> System.identityHashCode(this);
    private final int[] configAttributes;
    private Surface surface;
    private Bitmap backBuffer;
    private boolean released;

    private EglBase(int[] configAttributes) {
        this.configAttributes = configAttributes;
    }

    public static EglBase create() {
        return new EglBase(CONFIG_PLAIN);
    }

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase(configAttributes);
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void createSurface(Surface surface) {
        if (this.surface != null) throw new RuntimeException("Already has an EGLSurface");
        this.surface = surface;
    }

    public boolean hasSurface() {
        return surface != null;
    }

    public void makeCurrent() {
        if (released) throw new RuntimeException("EglBase released");
        CURRENT.set(this);
    }

    static EglBase current() {
        return CURRENT.get();
    }

    /** The back buffer, grown to hold width x height. */
    Canvas backBuffer(int width, int height) {
        if (backBuffer == null || backBuffer.getWidth() < width || backBuffer.getHeight() < height) {
            backBuffer = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        }
        return new Canvas(backBuffer);
    }

    public void swapBuffers() {
        if (surface == null || backBuffer == null || !surface.isValid()) return;
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawBitmap(backBuffer, 0, 0, null);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    public void releaseSurface() {
        surface = null;
    }

    public void release() {
        released = true;
        surface = null;
        backBuffer = null;
        if (CURRENT.get() == this) CURRENT.remove();
    }
}
