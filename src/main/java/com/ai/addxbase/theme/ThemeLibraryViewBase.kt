/*
 * Defines the hooks a theme implementation provides for the record library screen, covering the
 * toolbar, the look of each record item, and the main record list style. create loads
 * com.ai.theme.ThemeLibraryHolder by reflection; if that fails it logs and throws
 * IllegalArgumentException. Toolbar events come back to the caller through ToolbarListener.
 */
package com.ai.addxbase.theme

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvovia.common.utils.LogUtils
import com.ai.addx.model.RecordBean
import com.chad.library.adapter.base.BaseViewHolder

abstract class ThemeLibraryViewBase {
    companion object {
        fun create(): ThemeLibraryViewBase {
            try {
                val name = "com.ai.theme.ThemeLibraryHolder"
                // Requires a public no-argument constructor; a wrong type fails the cast and is
                // caught below.
                return Class.forName(name).newInstance() as ThemeLibraryViewBase
            } catch (e: Exception) {
                LogUtils.e("ThemeDeviceSettingsHolder", e.toString())
            }
            throw IllegalArgumentException("ThemeLibraryHolder init failed")
        }
    }


    abstract  fun onCreate(context: Context, content: View)

    abstract fun initToolbarAndAttachToRoot(content: ViewGroup, listener: ToolbarListener, month: String)

    abstract fun getRecordItemView(): Int

    abstract fun convert(helper: BaseViewHolder, item: RecordBean, isShowCheckbox: Boolean)

    abstract fun onDestroy()

    abstract fun setLibraryMainRecordStyle(view: RecyclerView)

    abstract fun callOnDoneClick()

    /**
     * An override inherits the default null drawable, so callers may omit it.
     */
    abstract fun resetToolbarTitle(month: String?, drawable: Drawable? = null)

    /**
     * A Kotlin call with one non-null String resolves to this overload instead of the default
     * parameter, and it forwards a null drawable.
     */
    fun resetToolbarTitle(month: String) {
        resetToolbarTitle(month, null)
    }

    interface ToolbarListener {
        fun onFilterClick(it: View)
        /**
         * Unlike the other callbacks, this one returns a String to the theme.
         */
        fun onManagerModeChange(managerMode: Boolean): String
        fun onTitleSingleClick(v: View)
        fun onTitleDoubleClick(v: View)
        fun onDoneClick(it: View)
        fun onSelectAll(v: View, selectAll: Boolean)
    }
}
