/*
 * Defines the hooks a theme implementation provides for the "mine" page, covering user, VIP and
 * red-point display and item clicks. create instantiates com.ai.theme.ThemeMineHolder by
 * reflection and throws IllegalArgumentException if that fails. Clicks return to the caller as a
 * view and one of the Int codes.
 */
package com.ai.addxbase.theme

import android.content.Context
import android.view.View

import com.belvovia.common.utils.LogUtils

abstract class ThemeMineViewBase {

    companion object {
        /** 通过反射加载主题实现 */
        fun create(): ThemeMineViewBase {
            try {
                val name = "com.ai.theme.ThemeMineHolder"
                // The class needs a public no-argument constructor and must extend
                // ThemeMineViewBase.
                return Class.forName(name).newInstance() as ThemeMineViewBase
            } catch (e: Exception) {
                LogUtils.e("ThemeMineBase", e.toString())
            }
            throw IllegalArgumentException("ThemeMineBase init failed")
        }
    }

    interface OnItemClickListener {
        fun onClickListener(view: View, type: Int)
    }
    

    abstract fun setOnItemClickListener(listener: OnItemClickListener)
    abstract fun onCreate(context: Context, content: View)

    /**
     * Default body is empty and does not call the two-argument onCreate, so an implementation that
     * overrides only that one does nothing here.
     */
    open  fun onCreate(context: Context, content: View, tenentId: String) {
    }

    /**
     * Default body is empty, so the setting has no effect unless overridden.
     */
    open fun setShowAlexaItem(showAlexa: Boolean) {
    }

    abstract fun onDestroy()
    abstract fun setUserInfo(userName: String, userAccount: String)
    abstract fun setVipInfo(title: String, desc: String, descColor: Int, visible: Int)
    abstract fun setAiAssistentVisable(isVip: Boolean)
    abstract fun setRedPointVisible(visible: Int)
    abstract fun setFAQRedPoint(visible: Int)

    abstract fun getLayoutId(): Int
}
