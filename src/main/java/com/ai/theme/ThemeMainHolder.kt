/*
 * Runs the home screen's tab bar and page switching. onCreate builds one tab per key of the pages
 * map, drops fragments that a recreated activity left under the same tags, adds only the web page
 * up front (hidden) and wires the library download and delete buttons to the click listener.
 * setTabSelection swaps pages with a synchronous transaction, adding a page the first time it is
 * chosen and hiding the one shown before, then marks only the chosen tab as selected. current
 * holds the key of the shown page.
 */
package com.ai.theme

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.ai.addx.theme2.R
import com.ai.addxbase.theme.ThemeClickType
import com.ai.addxbase.theme.ThemeMainViewBase

/**
 * Home-screen frame for this theme: the pages live in fl_main_container, shown and hidden as
 * their tabs are selected; one tab per page, in the map's order; the library's download/delete
 * panel covers the tab bar while it is open.
 */
class ThemeMainHolder : ThemeMainViewBase() {

    private lateinit var activity: FragmentActivity
    private lateinit var content: View
    private lateinit var pages: LinkedHashMap<Int, Fragment>
    private val tabs = LinkedHashMap<Int, View>()
    /**
     * -1 is no key of the page map, so getCurrentFragment returns null until the first
     * setTabSelection.
     */
    private var current = -1
    private var mItemClickListener: OnItemClickListener? = null

    override val layoutId: Int
        get() = R.layout.activity_main_theme_2

    override fun onCreate(activity: Activity, content: View, pages: LinkedHashMap<Int, Fragment>) {
        this.activity = activity as FragmentActivity
        this.content = content
        this.pages = pages
        val bar = content.findViewById<LinearLayout>(R.id.ll_main_tabs)
        for (index in pages.keys) {
            val tab = LayoutInflater.from(activity).inflate(R.layout.item_main_tab_theme_2, bar, false)
            // Keys other than device, library and mine all get the web tab's id and name, through
            // the else branches of tabId and tabName.
            tab.id = tabId(index)
            tab.findViewById<TextView>(R.id.tv_tab_name).setText(tabName(index))
            tab.setOnClickListener { setTabSelection(index) }
            // Width 0 with weight 1 splits the bar evenly: with four pages each tab takes a
            // quarter of it.
            bar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabs[index] = tab
        }
        // Pages are added when their tab is first selected, so each lays out its list on screen.
        // The web page is added at once (hidden): the home screen hands it its address before it
        // is shown. Pages left from a recreated screen are dropped first.
        val manager = activity.supportFragmentManager
        val transaction = manager.beginTransaction()
        for ((index, fragment) in pages) {
            // Each fragment's tag is its key as decimal text, for example "1001", the same tag
            // setTabSelection uses when it adds a page.
            manager.findFragmentByTag(index.toString())?.let { transaction.remove(it) }
            if (index == INDEX_WEBVIEW) {
                transaction.add(R.id.fl_main_container, fragment, index.toString())
                transaction.hide(fragment)
            }
        }
        // commitNow runs the transaction before returning, so the web page's isAdded is already
        // true when setTabSelection checks it; AllowingStateLoss keeps it from throwing after the
        // activity's state is saved.
        transaction.commitNowAllowingStateLoss()
        content.findViewById<View>(R.id.tv_library_download).setOnClickListener {
            mItemClickListener?.onClickListener(it, ThemeClickType.TYPE_LIBRARY_DOWNLOAD)
        }
        content.findViewById<View>(R.id.tv_library_delete).setOnClickListener {
            mItemClickListener?.onClickListener(it, ThemeClickType.TYPE_LIBRARY_DELETE)
        }
    }

    override fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    override fun setTabSelection(index: Int) {
        // An unknown key changes nothing: no transaction, and current and the tab highlights stay
        // as they were.
        val fragment = pages[index] ?: return
        val manager = activity.supportFragmentManager
        val transaction = manager.beginTransaction()
        val shown = pages[current]
        // Choosing the page already shown skips the hide, so that page is only shown again.
        if (shown != null && shown !== fragment && shown.isAdded) {
            transaction.hide(shown)
        }
        // The web page was added in onCreate, so it is only shown here; every other page is added
        // on its first selection.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fl_main_container, fragment, index.toString())
        }
        // Committed at once so that isAdded is up to date for the next selection.
        transaction.commitNowAllowingStateLoss()
        current = index
        for ((key, tab) in tabs) {
            tab.isSelected = key == index
        }
    }

    override fun getCurrentFragment(): Fragment? = pages[current]

    override fun getFragment(index: Int): Fragment? = pages[index]

    override fun setLibraryEditOptionsAnim(show: Boolean) {
        // Switched straight between VISIBLE and GONE, with no animation.
        content.findViewById<View>(R.id.ll_library_edit).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setMainRedPointVisible(visible: Int) {
        // Only the mine tab carries the red dot; if the map has no mine page, the call does
        // nothing.
        tabs[INDEX_MINE]?.findViewById<View>(R.id.iv_tab_red_point)?.visibility = visible
    }

    override fun onDestroy() {
        // Taps on the download and delete buttons after this reach no listener.
        mItemClickListener = null
    }

    private fun tabId(index: Int): Int = when (index) {
        INDEX_DEVICE -> R.id.tab_device
        INDEX_LIBRARY -> R.id.tab_library
        INDEX_MINE -> R.id.tab_mine
        else -> R.id.tab_webview
    }

    private fun tabName(index: Int): Int = when (index) {
        INDEX_DEVICE -> R.string.camera
        INDEX_LIBRARY -> R.string.library
        INDEX_MINE -> R.string.mine
        else -> R.string.home_web_tab
    }

    private companion object {
        /** HomeActivity's tab ids. */
        const val INDEX_DEVICE = 1001
        const val INDEX_LIBRARY = 1002
        const val INDEX_MINE = 1003
        const val INDEX_WEBVIEW = 1004
    }
}
