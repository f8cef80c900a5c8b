/*
 * Declares the rocker and speaker button hooks for the live video screen. create loads the
 * implementation by class name through reflection. Any failure there is logged and then rethrown
 * as IllegalArgumentException, so create never returns null.
 */
package com.ai.addxbase.theme

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belvovia.common.utils.LogUtils

abstract class IVLiveVideoView {
    companion object {
        fun create(): IVLiveVideoView {
            try {
                val clazz = Class.forName("com.ai.theme.live.LiveVideoView")
                // The loaded class needs a public no-argument constructor and must extend this
                // class; a failure of either is caught as an Exception.
                return clazz.newInstance() as IVLiveVideoView
            } catch (e: Exception) {
                LogUtils.e("IVLiveVideoView", e.toString())
            }
            throw IllegalArgumentException("IVLiveVideoView init failed")
        }
    }

    abstract fun isNeedFRocker(): Boolean
    abstract fun setRockerOptBtn(activityContext: Context, contentView: View, icon: ImageView, text: TextView, listener: OnPositionChangeListener)


    abstract fun isNeedFSpeaker(): Boolean
    abstract fun setSpeakerOptBtn(activityContext: Context, contentView: View, icon: ImageView, text: TextView, listener: View.OnTouchListener?)

    /**
     * Touch events for the rocker are reported through this listener as start, position as x and y
     * floats, and end.
     */
    interface OnPositionChangeListener {
        fun onStartTouch(mCanRotate: Boolean)
        fun onPositionChange(x: Float, y: Float)
        fun onEndTouch()
    }


}
