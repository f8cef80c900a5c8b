package com.ai.addxbase.theme

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

import com.belvovia.common.utils.LogUtils

/**
 * The camera tab's themed parts: its title bar (location title 2082, list/split switch 2081,
 * do-not-disturb 2083, add 2084) and the look of the camera list.
 */
abstract class ThemeCameraViewBase {

    companion object {
        /** 通过反射加载主题实现 */
        fun create(): ThemeCameraViewBase {
            try {
                val name = "com.ai.theme.ThemeCameraHolder"
                return Class.forName(name).newInstance() as ThemeCameraViewBase
            } catch (e: Exception) {
                LogUtils.e("ThemeCameraViewBase", e.toString())
            }
            throw IllegalArgumentException("ThemeCameraViewBase init failed")
        }
    }

    abstract fun onCreate(activity: Activity, content: View)

    /** Builds the title bar into the given group. */
    abstract fun attachToolbar(group: ViewGroup)

    abstract fun setOnItemClickListener(listener: ThemeOnItemClickListener)

    /** The title: the selected location's name. */
    abstract fun setCameraText(text: String?)

    /** The do-not-disturb button. */
    abstract fun setDisturbViewVisible(visible: Int)

    /** The switch's icon for the split (true) or list mode. */
    abstract fun setUiMode(isSplitMode: Boolean)

    abstract fun setRecycleViewStyle(isSplitMode: Boolean, recyclerView: RecyclerView)

    abstract fun setListViewContainerBg(content: View, isSplitMode: Boolean)
}
