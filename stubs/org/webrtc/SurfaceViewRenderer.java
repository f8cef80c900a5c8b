// Stand-in for org.webrtc.SurfaceViewRenderer (the vendor's libwebrtc build: setDisableCropFrame,
// enableFirstFrameRendered and removeAllFrameListener exist only there). No GL: each frame handed to
// onFrame after init() becomes a bitmap that onDraw shows, filling the view (cropped) or, with crop
// disabled or SCALE_ASPECT_FIT, fitted inside it, mirrored when asked. It reports the first frame
// and size changes to its RendererEvents and gives one bitmap to each frame listener.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoSink, RendererCommon.RendererEvents {
    private static final class PendingListener {
        final EglRenderer.FrameListener listener;
        final float scale;

        PendingListener(EglRenderer.FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    private final Object lock = new Object();
    private final List<PendingListener> frameListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private volatile boolean initialized;
    private volatile boolean mirror;
    private volatile boolean disableCropFrame;
    private volatile boolean firstFrameRenderedEnabled = true;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private volatile Bitmap lastFrame;

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
        setWillNotDraw(false);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setWillNotDraw(false);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    /**
     * The shared context, config attributes and drawer are ignored, whereas libwebrtc builds an
     * EGL context and render thread from them; this stub draws frames in onDraw instead.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes,
                     RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            this.rendererEvents = rendererEvents;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
            initialized = true;
        }
    }

    public void release() {
        synchronized (lock) {
            initialized = false;
            rendererEvents = null;
            frameListeners.clear();
            lastFrame = null;
        }
        postInvalidate();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        postInvalidate();
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        postInvalidate();
    }

    /**
     * Does nothing in this stub; in libwebrtc, enabling it fixes the surface size to the frame
     * size so the hardware scaler does the scaling.
     */
    public void setEnableHardwareScaler(boolean enabled) {
    }

    /** Full screen shows the whole picture (fitted) instead of cropping it to fill the view. */
    public void setDisableCropFrame(boolean disable) {
        disableCropFrame = disable;
        postInvalidate();
    }

    public void enableFirstFrameRendered(boolean enable) {
        synchronized (lock) {
            firstFrameRenderedEnabled = enable;
            if (enable) firstFrameRendered = false;
        }
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        synchronized (lock) {
            frameListeners.add(new PendingListener(listener, scale));
        }
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (lock) {
            frameListeners.removeIf(p -> p.listener == listener);
        }
    }

    public void removeAllFrameListener() {
        synchronized (lock) {
            frameListeners.clear();
        }
    }

    public void clearImage() {
        lastFrame = null;
        postInvalidate();
    }

    /** The picture shown now, or null. */
    public Bitmap getLastFrameBitmap() {
        return lastFrame;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        List<PendingListener> listeners;
        boolean first;
        boolean resized;
        synchronized (lock) {
            if (!initialized) return;
            first = !firstFrameRendered && firstFrameRenderedEnabled;
            firstFrameRendered = true;
            resized = frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        Bitmap bitmap = Frames.toBitmap(frame, 1f);
        lastFrame = bitmap;
        postInvalidate();
        if (resized) onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        if (first) onFirstFrameRendered();
        for (PendingListener p : listeners) {
            p.listener.onFrame(p.scale == 1f ? bitmap.copy(Bitmap.Config.ARGB_8888, false)
                    : Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * p.scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * p.scale)), true));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = lastFrame;
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float viewW = getWidth();
        float viewH = getHeight();
        // Only fit or fill is drawn here, so SCALE_ASPECT_BALANCED crops like SCALE_ASPECT_FILL,
        // while libwebrtc's balanced mode crops less and keeps more of the picture visible.
        boolean fit = disableCropFrame || scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        float scale = fit ? Math.min(viewW / bitmap.getWidth(), viewH / bitmap.getHeight())
                : Math.max(viewW / bitmap.getWidth(), viewH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        RectF dst = new RectF((viewW - w) / 2, (viewH - h) / 2, (viewW + w) / 2, (viewH + h) / 2);
        canvas.save();
        if (mirror) canvas.scale(-1, 1, viewW / 2, viewH / 2);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
        canvas.restore();
    }

    @Override
    public void onFirstFrameRendered() {
        RendererCommon.RendererEvents events = rendererEvents;
        if (events != null) events.onFirstFrameRendered();
    }

    /**
     * Only forwards the event; libwebrtc's renderer also keeps the rotated frame size and requests
     * a new layout from it.
     */
    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (events != null) events.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
