/*
 * Extends the WebRTC surface renderer to track init and release state, count rendered frames and
 * copy frame bytes out of an I420 buffer. Each incoming frame is weakly kept, announced to a
 * render listener and counted before the base renderer draws it. setFrameCount starts or stops a
 * scheduled task that reads that counter every 5 seconds, reports low counts to a second listener
 * and resets it. release calls the base release once, latched by isRelease, and both init and
 * release update the flag that isInited returns.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.belvovia.common.utils.AddxThreadPools
import com.belvovia.common.utils.LogUtils
import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoFrame

class CustomSurfaceViewRenderer : SurfaceViewRenderer {

    val TAG = "CustomSurfaceViewRenderer"

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    @Volatile
    private var mIsInit = false

    @Volatile
    var isRelease = false
    /**
     * Repeated calls skip the base release once isRelease is true, but every call clears mIsInit.
     */
    override fun release() {
        if (!isRelease) {
            isRelease = true
            super.release()
        }
        mIsInit = false
    }

    override fun init(
        sharedContext: EglBase.Context?,
        rendererEvents: RendererCommon.RendererEvents?,
        configAttributes: IntArray?,
        drawer: RendererCommon.GlDrawer?
    ) {
        // The flag is set before the base init runs.
        mIsInit = true
        super.init(sharedContext, rendererEvents, configAttributes, drawer)
    }

    fun isInited() = mIsInit

    var mFrame: WeakReference<VideoFrame>? = null

    var rotating = false
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d(
            "onAttachedToWindow", Integer.toHexString(this.hashCode())
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        LogUtils.d(
            "onDetachedFromWindow", Integer.toHexString(this.hashCode())
        )
    }

    @Volatile
    var videoRenderListener: VideoRenderListener? = null
    var mVideoRenderFrameCountListener: VideoRenderFrameCountListener? = null
    @Volatile
    var frameCount = 0

    companion object {
        var RENDER_FRAME_COUNT_LISTENER_TIME_SPAN: Int = 3 * 1000

        /**
         * Shared by all instances and compared inclusively in frameCountRunable, so a period with
         * exactly 15 frames still counts as low.
         */
        var MIN_FRAME_COUNT = 15
    }

    var mScheduledExecutorService: ScheduledExecutorService? = null

    /**
     * A null listener stops the task with shutdownNow. A non-null listener starts a new executor
     * only when none is running, so a second non-null call only swaps the listener and keeps the
     * existing schedule. The first check runs 5 seconds after start, then every 5 seconds.
     */
    fun setFrameCount(videoRenderFrameCountListene: VideoRenderFrameCountListener?) {
        mVideoRenderFrameCountListener = videoRenderFrameCountListene
        if (videoRenderFrameCountListene == null) {
            if (mScheduledExecutorService != null && mScheduledExecutorService?.isShutdown != true) {
                mScheduledExecutorService?.shutdownNow()
            } else {
                LogUtils.d(
                    TAG,
                    "warning---------to shutdownNow ---but mScheduledExecutorService?.isShutdown == true"
                )
            }

        } else {
            if (mScheduledExecutorService == null || mScheduledExecutorService?.isShutdown == true) {

                // If the pool returns null, nothing is scheduled and the field stays null, so the
                // next non-null call tries again.
                mScheduledExecutorService =
                    AddxThreadPools.newScheduledExecutorService()?.also {
                        it.scheduleAtFixedRate(
                            frameCountRunable,
                            5,
                            5,
                            TimeUnit.SECONDS
                        )
                    }
            } else {
                LogUtils.d(
                    TAG,
                    "warning-------scheduleAtFixedRate-----but mScheduledExecutorService?.isShutdown != true"
                )
            }

        }
    }

    // Reports a low rendered frame count to the listener and resets the counter
    var frameCountRunable = Runnable {
        if (mVideoRenderFrameCountListener != null) {
            // The counter resets after every period, so each check sees that period's count only.
            if (frameCount <= MIN_FRAME_COUNT) {
                LogUtils.d(
                    "onFrame",
                    "warning-----frameCount-------" + frameCount
                )
                // With a 5-second period, 15 frames (3 per second) is reported and 16 is not.
                mVideoRenderFrameCountListener?.videoRenderFrameCount(frameCount)
            }
            frameCount = 0

        }
    }

    override fun onFrame(frame: VideoFrame) {
        // A weak reference lets the frame be collected once the pipeline drops it, so mFrame.get()
        // may return null.
        mFrame = WeakReference<VideoFrame>(frame)
        // The listener runs on every frame, on the thread that delivers frames, before the frame
        // is counted and drawn.
        videoRenderListener?.videoRender()
        frameCount++
        super.onFrame(frame)
    }

    interface VideoRenderListener {
        fun videoRender()
    }

    /**
     * Receives one period's frame count, only when it is at or below MIN_FRAME_COUNT.
     */
    interface VideoRenderFrameCountListener {
        fun videoRenderFrameCount(frameCount: Int)
    }

    // Copies the Y plane, then interleaves V and U samples after it
    fun getI420(buf420: VideoFrame.I420Buffer?): ByteArray? {
        // Read-only duplicates have their own positions, so reading them leaves the frame's plane
        // buffers unchanged.
        val buffer1 = buf420?.dataY?.asReadOnlyBuffer()
        val buffer2 = buf420?.dataU?.asReadOnlyBuffer()
        val buffer3 = buf420?.dataV?.asReadOnlyBuffer()
        // buf420 and all three planes must be non-null, or these !! calls throw
        // NullPointerException.
        val bufferSize = buffer1!!.capacity()
        var bufferSize1 = buffer2!!.capacity()
        val bufferSize2 = buffer3!!.capacity()
        Log.d("dd", "getI420-----:$bufferSize-----:$bufferSize1----:$bufferSize2")
        // Extending the loop comment's example, a 200-byte array holds Y at indexes 0 to 99 and
        // pairs at 100 to 149, so indexes 150 to 199 stay zero.
        val i420 = ByteArray(bufferSize * 2)

        val rest1 = ByteArray(bufferSize)
        val rest2 = ByteArray(bufferSize1)
        val rest3 = ByteArray(bufferSize2)
        buffer1?.get(rest1)
        buffer2?.get(rest2)
        buffer3?.get(rest3)

        System.arraycopy(rest1, 0, i420, 0, bufferSize)

        var t = bufferSize
        // This writes at most bufferSize / 2 pairs, V first then U, limited by the chroma plane
        // sizes. For 100 Y bytes and 25-byte chroma planes that is 25 pairs, filling indexes 100 to 149.
        for (i in 0 until minOf(bufferSize / 2, bufferSize1, bufferSize2)) {
            i420[t++] = rest3[i]
            i420[t++] = rest2[i]
        }
        // The strides are only logged. Plane bytes are copied as they are, including any row
        // padding.
        Log.d(
            "dd",
            "getI420------strideY:" + buf420?.strideY + "--strideU:" + buf420?.strideU + "--strideV:" + buf420?.strideV
        )
        return i420
    }
}
