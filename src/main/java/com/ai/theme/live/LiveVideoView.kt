/*
 * Adds two extra controls, a rocker and a two-way speaker, to the live video screen. Each setter
 * sets the icon and label of a bottom button and binds its click to showVideoBottomOpt with a
 * freshly inflated control view. showVideoBottomOpt shows the other_opt container, enlarges
 * rl_rocker_controller to dp_270 and mounts the control inside a panel that has a close row.
 * Closing restores the controller's wrap_content height, hides layout_pre_location and other_opt,
 * and removes that panel. Both isNeedF flags return true, so this theme asks for both buttons.
 */
package com.ai.theme.live

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ai.addx.theme2.R
import com.ai.addxbase.theme.IVLiveVideoView
import com.ai.addxvideo.addxvideoplay.view.RockerView

/**
 * Live video 增加一些扩展操作
 */

class LiveVideoView: IVLiveVideoView() {
    override fun setRockerOptBtn(activityContext: Context, contentView: View, icon: ImageView, text: TextView, listener: OnPositionChangeListener) {
        icon.setImageResource(R.mipmap.theme2_rocker)
        // Each tap inflates a new rocker view, so the joystick starts fresh every time it opens.
        icon.setOnClickListener {
            // 添加摇杆控制界面
            showVideoBottomOpt(
                activityContext,
                contentView,
                createRockerView(
                    activityContext,
                    listener
                )
            )
        }
        text.setText(R.string.control_bar)
    }

    override fun setSpeakerOptBtn(activityContext: Context, contentView: View, icon: ImageView, text: TextView, listener:  View.OnTouchListener?) {
        icon.setImageResource(R.mipmap.theme2_speaker)
        // Like the rocker button, each tap builds a new speaker view around the supplied touch
        // listener.
        icon.setOnClickListener {
            // 双向对讲界面
            showVideoBottomOpt(
                activityContext,
                contentView,
                createSpeakerView(
                    activityContext,
                    listener
                )
            )
        }
        text.setText(R.string.twoway_radio)
    }

    override fun isNeedFRocker(): Boolean {
        return true
    }

    override fun isNeedFSpeaker(): Boolean {
        return true
    }
    private fun showVideoBottomOpt(activityContext: Context, contentView: View, view: View?) {
        var otherOpt = contentView.findViewById<RelativeLayout>(R.id.other_opt)
        otherOpt.visibility = View.VISIBLE
        var optGroup = View.inflate(activityContext, R.layout.live_video_bottom_extend_opt, null)
        val rockerController = contentView.findViewById<RelativeLayout>(R.id.rl_rocker_controller)
        val rLLayoutParams: ViewGroup.LayoutParams = rockerController.layoutParams
        // Gives the controller area a fixed height while a panel is open. The close handler sets
        // it back to wrap_content.
        rLLayoutParams.height = activityContext.resources.getDimension(R.dimen.dp_270).toInt()
        optGroup.findViewById<LinearLayout>(R.id.other_close_root).setOnClickListener {
            val rockerControllerView = contentView.findViewById<RelativeLayout>(R.id.rl_rocker_controller)
            val layoutParams = rockerControllerView.layoutParams
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            val fpLocation = contentView.findViewById<RelativeLayout>(R.id.layout_pre_location)
            fpLocation.visibility = View.GONE
            val optRoot = contentView.findViewById<RelativeLayout>(R.id.other_opt)
            // The lambda captures this call's optGroup, so only the panel it belongs to is
            // removed.
            optRoot.removeView(optGroup)
            val otherOptView = contentView.findViewById<RelativeLayout>(R.id.other_opt)
            otherOptView.visibility  = View.GONE
        }
        optGroup.findViewById<FrameLayout>(R.id.other_opt_view).addView(view)
        // FrameLayout.addView assigns default layout params to a child that has none, so these
        // params exist for a non-null view and are widened to wrap its content.
        view?.layoutParams?.apply {
            width = RelativeLayout.LayoutParams.WRAP_CONTENT
        }
        view?.layoutParams?.apply {
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
        }
        // The panel gets its params when added, so only after this call can its width be set to
        // fill the container.
        otherOpt.addView(optGroup)
        optGroup.layoutParams.apply {
            width = RelativeLayout.LayoutParams.MATCH_PARENT
        }
    }

    private fun createRockerView(activityContext: Context, listener: OnPositionChangeListener) : View {
        // The cast succeeds only while that layout's root element is a RockerView.
        val rockView = View.inflate(activityContext, R.layout.inflate_live_video_rocker, null) as RockerView
        rockView.setOnPositionChangeListener(RockerPositionChangeListener(listener))
        return rockView;
    }

    private fun createSpeakerView(activityContext: Context, listener: View.OnTouchListener?) : View {
        val speaker = View.inflate(activityContext, R.layout.inflate_live_video_mic, null)
        speaker?.apply {
            findViewById<ImageView>(R.id.iv_mic)?.apply {
                // Tints the mic icon with the theme colour.
                imageTintList = ColorStateList.valueOf(activityContext.resources.getColor(R.color.theme_color))
            }
        }
        speaker?.apply {
            findViewById<ImageView>(R.id.iv_mic)?.apply {
                // A null listener clears any touch handling on the mic icon.
                setOnTouchListener(listener)
            }
        }

        return speaker
    }

}
