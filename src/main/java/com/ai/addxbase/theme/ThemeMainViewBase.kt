package com.ai.addxbase.theme

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

import com.belvovia.common.utils.LogUtils

/**
 * The home screen's frame for this theme: the page container, the tab bar with one tab per page
 * and the library's edit panel over it. Keys of the page map are the tab ids (HomeActivity's
 * INDEX_* values).
 */
abstract class ThemeMainViewBase {

    companion object {
        /** 通过反射加载主题实现 */
        fun create(): ThemeMainViewBase {
            try {
                val name = "com.ai.theme.ThemeMainHolder"
                return Class.forName(name).newInstance() as ThemeMainViewBase
            } catch (e: Exception) {
                LogUtils.e("ThemeMainViewBase", e.toString())
            }
            throw IllegalArgumentException("ThemeMainViewBase init failed")
        }
    }

    /** Tab-bar actions (the library's download 2061 and delete 2062, see ThemeClickType). */
    interface OnItemClickListener {
        fun onClickListener(view: View, type: Int)
    }

    abstract val layoutId: Int

    abstract fun onCreate(activity: Activity, content: View, pages: LinkedHashMap<Int, Fragment>)

    abstract fun setOnItemClickListener(listener: OnItemClickListener)

    /** Shows the page of the tab id; an id without a page is ignored. */
    abstract fun setTabSelection(index: Int)

    abstract fun getCurrentFragment(): Fragment?

    abstract fun getFragment(index: Int): Fragment?

    /** Shows (true) or hides the library's download/delete panel over the tab bar. */
    abstract fun setLibraryEditOptionsAnim(show: Boolean)

    /** The red point on the Mine tab. */
    abstract fun setMainRedPointVisible(visible: Int)

    abstract fun onDestroy()
}
