package com.ai.addxbind.devicebind.ui

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ai.addxbind.R

/**
 * Keeps the QR page's content inside its first height: on the first run it notes the heights; when
 * the help links appear later, the guide pager gives up their height so the QR code stays in view.
 */
internal class ResetScrollViewHeightRunnable(
    private val activity: AddDeviceQRCodeActivity,
    private val isInit: Boolean
) : Runnable {
    override fun run() {
        val pager = activity.findViewById<ViewPager>(R.id.view_pager) ?: return
        val scroll = activity.findViewById<View>(R.id.scroll_content) ?: return
        val links = listOf(activity.findViewById<TextView>(R.id.tv_next), activity.findViewById<TextView>(R.id.feed_back_zendesk))
        val linksHeight = links.filter { it.visibility == View.VISIBLE }.sumOf { it.height }
        if (isInit) {
            activity.mInitTotalHeight = scroll.height
            activity.mViewPagerHeight = pager.height
            activity.mAutoTextInitHeight = linksHeight
            activity.mDotHeight = activity.findViewById<View>(R.id.dot_1).height
            return
        }
        val grown = linksHeight - activity.mAutoTextInitHeight
        if (grown > 0 && activity.mViewPagerHeight > 0) {
            pager.layoutParams = pager.layoutParams.apply {
                height = maxOf(activity.mDotHeight, activity.mViewPagerHeight - grown)
            }
        }
    }
}
