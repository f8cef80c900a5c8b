/*
 * Wraps the view that BaseFragment.onCreateView builds in a SwipeDismissFrameLayout. A completed
 * swipe and the back key both lead to onDismiss, which removes this fragment and pops the back
 * stack.
 */
package com.ai.addxbase.mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belvovia.common.ui.SwipeDismissFrameLayout
import com.belvovia.common.utils.LogUtils
import com.base.resmodule.view.LoadingDialog

/*
 * 右滑关闭
 */
abstract class SwipeDismissFragment : BaseFragment() {
    /**
     * Created on first use with the activity at that time, then reused whenever the view is
     * recreated.
     */
    private val swiplayout : SwipeDismissFrameLayout by lazy { SwipeDismissFrameLayout(activity) }

    private var loadingDialog: LoadingDialog? = null

    /**
     * Stops the same callback being registered twice when onCreateView runs again.
     */
    private var callbackAdded = false

    // 右滑关闭
    private val mCallback : SwipeDismissFrameLayout.Callback = object : SwipeDismissFrameLayout.Callback {
        override fun onDismissed(layout: SwipeDismissFrameLayout) {
            LogUtils.d(TAG, "SwipeDismissFragment onDismissed")
            onDismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (!callbackAdded) {
            swiplayout.addCallback(mCallback)
            callbackAdded = true
        }
        // isSwipeEnable returns false, so each new view starts with swiping off until
        // setSwipeEnable(true) is called.
        swiplayout.setSwipeable(isSwipeEnable())
        val childView = super.onCreateView(inflater, container, savedInstanceState)
        // A clickable root consumes touches so they do not fall through to views beneath the
        // fragment.
        childView?.isClickable = true
        //带右滑关闭功能的view
        swiplayout.removeAllViews()
        swiplayout.addView(childView)
        return swiplayout
    }

    /**
     * 设置是否可以右滑关闭
     */
    fun setSwipeEnable(isEnabled: Boolean) {
        swiplayout.setSwipeable(isEnabled)
    }

    /**
     * 返回键关闭
     */
    override fun onBackPressed(): Boolean {
        onDismiss()
        // Always reports the back press as handled.
        return true
    }

    protected open fun onDismiss() {
        // Returns without doing anything when there is no activity or it is finishing or
        // destroyed.
        if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
            return
        }
        activity!!.supportFragmentManager.run {
            // Allowing state loss lets the removal commit even after the activity has saved its
            // state.
            beginTransaction().remove(this@SwipeDismissFragment).commitAllowingStateLoss()
            this.popBackStack()
        }
    }

    fun isSwipeEnable() = false
}
