/*
 * Renders WebRTC frames either unchanged or, while AI is enabled, after passing them through the
 * image enhancer. onFrame packs each frame's I420 planes into one contiguous array and queues its
 * timestamp and rotation. It then submits the bytes to processVideoStream. Each callback polls the
 * oldest queued entry, so outputs are paired with inputs by order. The callback rebuilds an I420
 * frame from the returned bytes and draws it with the queued timestamp and rotation.
 * setAIEnable(true) allocates the buffers and queue that the AI path uses.
 */
package com.a4x.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.a4x.ai.AiSdk;
import com.a4x.ai.callback.VideoStreamAlgorithmCallback;
import com.a4x.ai.common.AlgoImageFormat;
import com.a4x.ai.vision.core.enhancer.ImageEnhancer;
import com.a4x.player.internal.EglSurfaceViewRenderer;
import com.a4x.player.internal.PlayerLog;
import com.ai.addxbase.util.UiThread;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

import org.webrtc.JavaI420Buffer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

public class A4xVideoViewRender extends EglSurfaceViewRenderer {

    public interface RenderEventListener extends RendererCommon.RendererEvents {
    }

    /**
     * Volatile so a flip made by setAIEnable is seen by onFrame and by the enhancer callback
     * without locking.
     */
    private volatile boolean aiEnabled = false;
    /**
     * Set once: the buffers are allocated on the first enable and kept after disabling.
     */
    private boolean buffersReady = false;

    /**
     * Last status passed to the callback, reset to 0 on every setAIEnable call.
     */
    private int aiResult = 0;

    private int inputFrameCount = 0;
    private int outputFrameCount = 0;

    private byte[] yuvBuffer = null;
    /**
     * Guards pendingFrames, which onFrame offers to and the callbacks poll from.
     */
    private Object queueLock = new Object();
    private Queue<PendingFrame> pendingFrames = null;
    private ByteBuffer directBuffer = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Previous frame's timestamp, used only for the delta in the input log.
     */
    private long lastTimestampNs = 0;

    public A4xVideoViewRender(Context context) {
        super(context);
    }

    public A4xVideoViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(RenderEventListener renderEventListener) {
        PlayerLog.d("A4xVideoViewRender", "init");
        super.init(renderEventListener);
    }

    public boolean getAIEnable() {
        return aiEnabled;
    }

    public int getAIResult() {
        return aiResult;
    }

    @Override
    public void release() {
        PlayerLog.d("A4xVideoViewRender", "release");
        // The visibility change is posted to the UI thread, so it may take effect after
        // super.release has already run.
        UiThread.handler.post(() -> setVisibility(View.GONE));
        super.release();
    }

    public void setAIEnable(boolean enable) {
        PlayerLog.d("A4xVideoViewRender", "setAIEnable----->" + enable);
        aiResult = 0;
        if (enable && !buffersReady) {
            // 5529600 = 2560 * 1440 * 3 / 2, one I420 frame at 2560x1440. Both yuvBuffer and
            // directBuffer must hold a whole frame, so they are replaced when a larger one arrives.
            this.directBuffer = ByteBuffer.allocateDirect(5529600);
            this.yuvBuffer = new byte[5529600];
            this.pendingFrames = new LinkedList<>();
            buffersReady = true;
        }
        aiEnabled = enable;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        long t0 = System.currentTimeMillis();
        // A frame whose rotated size merely swaps the stored dimensions is not treated as a
        // change. For example, with frameWidth 1280, a 720x1280 frame fails the second test,
        // because 1280 equals its rotated height.
        if (frameWidth != frame.getRotatedWidth() && frameWidth != frame.getRotatedHeight()) {
            PlayerLog.d("A4xVideoViewRender", new StringBuilder("change resolution ")
                    .append(frameWidth)
                    .append("x")
                    .append(frameHeight)
                    .append(" => ")
                    .append(frame.getRotatedWidth())
                    .append("x")
                    .append(frame.getRotatedHeight())
                    .toString());
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
        }
        if (!aiEnabled) {
            // Pass-through path: the frame is drawn without touching the queue or buffers.
            super.onFrame(frame);
        } else {
            inputFrameCount++;
            // Queued before submission, so the matching entry exists even if the callback runs
            // inside processVideoStream.
            PendingFrame pendingFrame = new PendingFrame(frame.getTimestampNs(), frame.getRotation(), System.currentTimeMillis());
            synchronized (queueLock) {
                pendingFrames.offer(pendingFrame);
            }
            // toI420 returns a buffer this method owns; it is released once its bytes are copied.
            VideoFrame.I420Buffer i420Buffer = frame.getBuffer().toI420();
            int width = i420Buffer.getWidth();
            int height = i420Buffer.getHeight();
            // The buffer only grows. A 3840x2160 frame needs 12441600 bytes, more than the initial
            // 5529600.
            if (yuvBuffer.length < width * height * 3 / 2) {
                yuvBuffer = new byte[width * height * 3 / 2];
            }
            ByteBuffer yBuffer = i420Buffer.getDataY();
            ByteBuffer uBuffer = i420Buffer.getDataU();
            ByteBuffer vBuffer = i420Buffer.getDataV();

            // Luma rows are read by stride, so row padding is dropped.
            // Packed layout for 1280x720: Y at 0, U at 921600, V at 1152000, each chroma plane
            // 230400 bytes.
            int yStride = i420Buffer.getStrideY();
            int yStart = yBuffer.position();
            for (int i = 0; i < height; i++) {
                ((Buffer) yBuffer).position(yStart + i * yStride);
                yBuffer.get(yuvBuffer, i * width, width);
            }
            int offset = width * height;
            int vOffset = width * height * 5 / 4;
            int uStride = i420Buffer.getStrideU();
            int vStride = i420Buffer.getStrideV();
            int dataIdx = 0;
            // Chroma bytes are read by absolute index, so row padding is skipped via i*stride+j
            // and the U and V buffer positions stay unchanged.
            for (int i =0; i < height / 2; i++) {
                for (int j = 0; j < width / 2 ; j++) {
                    int uIdx = i * uStride + j;
                    int vIdx = i * vStride + j;
                    yuvBuffer[offset + dataIdx] = uBuffer.get(uIdx);
                    yuvBuffer[vOffset + dataIdx] = vBuffer.get(vIdx);
                    dataIdx++;
                }
            }
            i420Buffer.release();

            // A new callback is made per frame, but every callback shares the queue, directBuffer
            // and counters.
            VideoStreamAlgorithmCallback callback = new VideoStreamAlgorithmCallback() {
                @Override
                public void onVideoStreamProcessed(byte[] rgbData, int width, int height, int status) {
                    long t0 = System.currentTimeMillis();
                    outputFrameCount++;
                    // Drops the queued entry for this output before returning.
                    if (!aiEnabled) {
                        synchronized (queueLock) {
                            pendingFrames.poll();
                        }
                        android.util.Log.e("A4xVideoViewRender", "ai_enable is false");
                        return;
                    }
                    // The status is recorded even when it is negative and nothing is drawn.
                    aiResult = status;

                    PendingFrame outputFrame = null;
                    synchronized (queueLock) {
                        outputFrame = pendingFrames.poll();
                    }
                    // Without a queued entry there is no timestamp or rotation to draw with, so
                    // this output is dropped.
                    if (outputFrame == null) {
                        PlayerLog.e("A4xVideoViewRender", new StringBuilder("timestamps queue poll null ")
                                .append(outputFrameCount)
                                .append(" queue: ")
                                .append(pendingFrames.size())
                                .toString());
                        return;
                    }
                    // A negative status renders nothing; the output is only logged.
                    if (status >= 0) {
                        // After clear, put and flip, position is 0 and limit equals
                        // rgbData.length.
                        if (directBuffer.capacity() < rgbData.length) {
                            directBuffer = ByteBuffer.allocateDirect(rgbData.length);
                        }
                        ((Buffer) directBuffer).clear();
                        directBuffer.put(rgbData);
                        ((Buffer) directBuffer).flip();
                        ByteBuffer buffer = directBuffer;
                        if (width % 2 != 0) {
                            throw new AssertionError("Stride is not divisible by two: " + width);
                        }
                        // Equals width/2, because width is even at this point.
                        int halfStride = (width + 1) / 2;
                        // For an even height, (h+1)/2 equals h/2, so 720 gives 360. For an odd
                        // height it is h/2, so 721 gives 360, one row short of the 361 rows the
                        // allocated buffer holds.
                        int chromaHeight = (height % 2 == 0) ? (height + 1) / 2 : height / 2;
                        int chromaStride = width / 2;

                        // For 1280x720: Y spans 0..921600, U spans 921600..1152000, and V starts
                        // at 921600+640*360=1152000.
                        int yPos = 0;
                        int yEnd = yPos + width * height;
                        int uPos = yEnd;
                        int uEnd = uPos + chromaStride * chromaHeight;
                        int vPos = yEnd + chromaStride * height / 2;
                        int vEnd = vPos + chromaStride * chromaHeight;

                        // Allocate new I420Buffer.
                        VideoFrame.I420Buffer i420Buffer = JavaI420Buffer.allocate(width, height);

                        // Split the source into Y, U and V components.
                        ((Buffer) buffer).limit(yEnd);
                        ((Buffer) buffer).position(yPos);
                        ByteBuffer yData = buffer.slice();
                        YuvHelper.copyPlane(yData, width, i420Buffer.getDataY(), i420Buffer.getStrideY(), width, height);

                        ((Buffer) buffer).limit(uEnd);
                        ((Buffer) buffer).position(uPos);
                        ByteBuffer uData = buffer.slice();
                        YuvHelper.copyPlane(uData, chromaStride, i420Buffer.getDataU(), i420Buffer.getStrideU(), halfStride, chromaHeight);
                        if ((height % 2) == 1) {
                            // The last row does not exist in the chroma plane, but it still needs to be allocated.
                            ((Buffer) buffer).position(uPos + (chromaHeight - 1) * chromaStride);
                            ByteBuffer lastRowBuffer = i420Buffer.getDataU();
                            ((Buffer) lastRowBuffer).position(chromaHeight * i420Buffer.getStrideU());
                            lastRowBuffer.put(buffer);
                        }

                        ((Buffer) buffer).limit(vEnd);
                        ((Buffer) buffer).position(vPos);
                        ByteBuffer vData = buffer.slice();
                        YuvHelper.copyPlane(vData, chromaStride, i420Buffer.getDataV(), i420Buffer.getStrideV(), halfStride, chromaHeight);
                        if ((height % 2) == 1) {
                            // The last row does not exist in the chroma plane, but it still needs to be allocated.
                            ((Buffer) buffer).position(vPos + (chromaHeight - 1) * chromaStride);
                            ByteBuffer lastRowBuffer = i420Buffer.getDataV();
                            ((Buffer) lastRowBuffer).position(chromaHeight * i420Buffer.getStrideV());
                            lastRowBuffer.put(buffer);
                        }

                        // Timestamp and rotation come from the queued entry, since the enhancer
                        // returns only bytes and dimensions.
                        VideoFrame processedFrame = new VideoFrame(i420Buffer, outputFrame.rotation, outputFrame.timestampNs);
                        // Calls the superclass directly, so the frame is drawn without re-entering
                        // this override's AI branch.
                        A4xVideoViewRender.super.onFrame(processedFrame);
                        // Releases this method's reference to the frame and its I420 buffer.
                        processedFrame.release();
                    }
                    Log.d("A4xVideoViewRender", new StringBuilder("output ")
                            .append(outputFrameCount).append(" ").append(width).append("x").append(height)
                            .append(" spand: ")
                            .append(System.currentTimeMillis() - t0)
                            .append(" queue: ")
                            .append(pendingFrames.size())
                            .append(" status: ")
                            .append(status)
                            .toString());
                }
            };
            ImageEnhancer imageEnhancer = AiSdk.imageEnhancer;
            // The output format is I420, which is what the callback's plane parsing expects.
            imageEnhancer.processVideoStream(yuvBuffer, width, height, callback, "test_video", AlgoImageFormat.YUV_I420, AlgoImageFormat.YUV_I420);
            PlayerLog.d("A4xVideoViewRender", new StringBuilder("input  ")
                    .append(inputFrameCount).append(" ").append(width).append("x").append(height)
                    .append(" timestamp: ").append(frame.getTimestampNs()/1000/1000)
                    .append(" delta: ").append((frame.getTimestampNs() - lastTimestampNs)/1000/1000)
                    .append(" spand: ").append(System.currentTimeMillis() - t0)
                    .append(" queue: ").append(pendingFrames.size())
                    .toString());
        }
        // Updated on both paths, so the next input log's delta is measured from the previous frame
        // of either kind.
        lastTimestampNs = frame.getTimestampNs();
    }

    /**
     * Holds the per-frame metadata that the enhancer output lacks, queued in input order.
     */
    private class PendingFrame {
        public long timestampNs;
        public int rotation;

        public PendingFrame(long timestampNs, int rotation, long pts) {
            this.timestampNs = timestampNs;
            this.rotation = rotation;
        }
    }
}
