package com.ai.addxbase.theme

import android.app.Activity
import android.app.Dialog
import com.ai.addxbase.TagInfo
import com.belvovia.common.utils.LogUtils

/**
 * App-wide resources a theme may replace (tag names and icons). create() loads the theme's
 * implementation, com.ai.theme.ThemeGlobalResProvider, by reflection; without one the defaults
 * in GlobalStaticVariableKt apply.
 */
abstract class ThemeGlobalBaseProvider {
    /** All tags with names and icons; null keeps the defaults. */
    open fun getAllTagInfos(): HashMap<String, TagInfo>? = null

    /** The icon of a tag; null keeps the default. */
    open fun getTagImageByTag(tag: String?): Int? = null

    /** The theme's motion-tracking guide; null shows the built-in one. */
    open fun getSportMoveDialog(activity: Activity, positive: Runnable): Dialog? = null

    /** The theme's permission explanation for the first of these permissions; null: none. */
    open fun getPermissionDialog(activity: Activity, permissions: Array<String>, positive: Runnable, cancel: Runnable): Dialog? = null

    /** The theme's preset-position guide; null: none. */
    open fun getPrelocationDialog(activity: Activity, positive: Runnable): Dialog? = null

    companion object {
        @JvmStatic
        fun create(): ThemeGlobalBaseProvider? {
            return try {
                Class.forName("com.ai.theme.ThemeGlobalResProvider").newInstance() as ThemeGlobalBaseProvider
            } catch (e: Exception) {
                LogUtils.d("ThemeGlobalBaseProvider", "no theme resources: $e")
                null
            }
        }
    }
}
