/*
 * Builds the camera tab's title bar and paints its list for list or split mode. attachToolbar
 * inflates the bar into the given group, keeps it in toolbar and wires four of its views to report
 * a click type to whatever listener setOnItemClickListener stored. The text, icon and visibility
 * setters look their views up in that kept bar, so before attachToolbar they do nothing. onCreate
 * must run before the two background setters, which resolve colours through the stored activity.
 */
package com.ai.theme

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ai.addx.theme2.R
import com.ai.addxbase.theme.ThemeCameraViewBase
import com.ai.addxbase.theme.ThemeClickType
import com.ai.addxbase.theme.ThemeOnItemClickListener

/**
 * Camera-tab parts for this theme: the title bar (location title, list/split switch,
 * do-not-disturb, add) and the list's backgrounds, light in list mode and dark in split mode.
 */
class ThemeCameraHolder : ThemeCameraViewBase() {

    /**
     * Read by the two background setters; using them before onCreate throws, since a lateinit
     * property is unset until then.
     */
    private lateinit var activity: Activity
    private var toolbar: View? = null
    /**
     * Read at tap time, so the listener may be set before or after attachToolbar; taps while it is
     * null are ignored.
     */
    private var mItemClickListener: ThemeOnItemClickListener? = null

    override fun onCreate(activity: Activity, content: View) {
        this.activity = activity
    }

    override fun attachToolbar(group: ViewGroup) {
        val bar = LayoutInflater.from(group.context).inflate(R.layout.theme_2_camera_toolbar, group, false)
        group.addView(bar)
        toolbar = bar
        click(bar, R.id.tv_camera_title, ThemeClickType.TYPE_CAMERA_SHOW_LOCATION)
        click(bar, R.id.iv_change_mode, ThemeClickType.TYPE_CAMERA_CHANGE_MODE)
        click(bar, R.id.iv_not_disturb, ThemeClickType.TYPE_CAMERA_NOT_DISTURB)
        click(bar, R.id.iv_add_device, ThemeClickType.TYPE_CAMERA_ADD_DEVICE_ICON)
    }

    private fun click(bar: View, id: Int, type: Int) {
        // The click type reaches the listener together with the tapped view, for example
        // TYPE_CAMERA_ADD_DEVICE_ICON for iv_add_device.
        bar.findViewById<View>(id).setOnClickListener { mItemClickListener?.onClickListener(it, type) }
    }

    override fun setOnItemClickListener(listener: ThemeOnItemClickListener) {
        mItemClickListener = listener
    }

    override fun setCameraText(text: String?) {
        toolbar?.findViewById<TextView>(R.id.tv_camera_title)?.text = text
    }

    override fun setDisturbViewVisible(visible: Int) {
        toolbar?.findViewById<View>(R.id.iv_not_disturb)?.visibility = visible
    }

    override fun setUiMode(isSplitMode: Boolean) {
        // The icon shows the mode a tap switches to: in split mode it is the list icon, in list
        // mode the split icon.
        toolbar?.findViewById<ImageView>(R.id.iv_change_mode)
            ?.setImageResource(if (isSplitMode) R.mipmap.home_mode_list else R.mipmap.home_mode_split)
    }

    override fun setRecycleViewStyle(isSplitMode: Boolean, recyclerView: RecyclerView) {
        // Split mode gives a black list, list mode a white one; the same choice is made for the
        // container below.
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity, if (isSplitMode) R.color.black else R.color.white))
    }

    override fun setListViewContainerBg(content: View, isSplitMode: Boolean) {
        content.setBackgroundColor(ContextCompat.getColor(activity, if (isSplitMode) R.color.black else R.color.white))
    }
}
