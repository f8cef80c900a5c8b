/*
 * Renders WebRTC video frames on a SurfaceView through a shared EGL context taken from
 * EglContextProvider. A volatile stopped flag decides whether incoming frames reach the parent
 * renderer. release and stopRender set it, while init and enableFirstFrameRenderEvent clear it.
 * release runs the parent's teardown on a new thread, and the four-argument init first joins that
 * thread, so a new EGL setup never overlaps the previous release. First-frame and resolution
 * events are passed on to a weakly held RendererEvents and to an optional FirstFrameListener.
 */
package com.a4x.player.internal;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

/**
 * Display the video stream on the Surface.
 *
 */
public class EglSurfaceViewRenderer extends SurfaceViewRenderer {

    private WeakReference<RendererCommon.RendererEvents> rendererEventsRef;

    /**
     * Volatile because it is written from the caller's thread and read on the frame delivery
     * thread in onFrame.
     */
    private volatile boolean stopped;
    /**
     * Not cleared after the join, so later joins on the finished thread return at once.
     */
    private Thread pendingRelease;
    public String logTag = "EglSurfaceViewRenderer";
    public FirstFrameListener firstFrameListener;

    public EglSurfaceViewRenderer(Context context) {
        super(context);
    }

    public EglSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableFirstFrameRenderEvent(Boolean enable) {
        super.enableFirstFrameRendered(enable);
        // Also resumes frame delivery that stopRender or release had paused.
        stopped = false;
    }

    public void init(RendererCommon.RendererEvents rendererEvents) {
        PlayerLog.d(logTag, "EglSurfaceViewRender, init, " + this);
        try {
            this.rendererEventsRef = new WeakReference(rendererEvents);
            // Passes null as the parent's events, so callbacks reach the caller only through the
            // overrides below, which use the weak reference; a RuntimeException is only logged,
            // and then stopped keeps its old value.
            init(EglContextProvider.instance().getEglContext(), null);
            stopped = false;
        } catch (RuntimeException e) {
            PlayerLog.e(logTag, "EglSurfaceViewRender, failed,e=" + e);
        }
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        // Blocks until any earlier background release has finished before the parent sets up EGL
        // again.
        awaitPendingRelease();
        super.init(sharedContext, rendererEvents, configAttributes, drawer);
    }

    private void awaitPendingRelease() {
        Thread t = pendingRelease;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                // On interrupt it stops waiting, restores the interrupt flag and lets init
                // continue.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void start() {
    }

    public void stop() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlayerLog.d(logTag, "onAttachedToWindow, " + Integer.toHexString(this.hashCode()));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PlayerLog.e("onDetachedFromWindow, ", Integer.toHexString(this.hashCode()));
    }

    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        PlayerLog.d(logTag, "onFirstFrameRendered");
        // The listener fires before the weakly held RendererEvents, and each is skipped if absent
        // or collected.
        if (firstFrameListener != null) {
            firstFrameListener.onFirstFrameRender();
        }
        if (rendererEventsRef != null && rendererEventsRef.get() != null) {
            rendererEventsRef.get().onFirstFrameRendered();
        }
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (!stopped) {
            super.onFrame(videoFrame);
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        if (rendererEventsRef != null && rendererEventsRef.get() != null) {
            rendererEventsRef.get().onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    @Override
    public void release() {
        // Set before the background release starts, so frames that arrive during teardown are
        // dropped in onFrame.
        this.stopped = true;
        PlayerLog.d(logTag, "EglSurfaceViewRender, release, " + this);
        Thread releaseThread = new Thread(new Runnable() {
            public void run() {
                EglSurfaceViewRenderer.super.release();
            }
        });
        // Published before start so that an init racing with this release will find the thread and
        // join it.
        pendingRelease = releaseThread;
        releaseThread.start();
    }

    public interface FirstFrameListener {
        void onFirstFrameRender();
    }

    public void setTraceLog(PlayerLog.LogFormatter formatter) {
        new WeakReference<>(formatter);
    }

    public void stopRender() {
        PlayerLog.d(logTag, "stopRender");
        // Drops frames without releasing EGL; init or enableFirstFrameRenderEvent resumes
        // rendering.
        this.stopped = true;
    }
}
