/*
 * Gives swipe-dismissable fragments a shared toolbar. After the parent builds the view, it finds
 * the toolbar by id and sets the subclass's title and a back arrow that dismisses the page. Once
 * the view exists, it may recolour the status bar. Subclasses override getToolBarTitle and
 * getStatusBarColor to tune this.
 */
package com.ai.addxbase.mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ai.addxbase.R
import com.base.resmodule.view.MyToolBar
import com.belvovia.common.utils.StatusBarUtils

abstract class BaseToobarFragment : SwipeDismissFragment() {
    var myToolBar: MyToolBar? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // A layout without this id leaves myToolBar null, so all of the toolbar setup below is
        // skipped.
        myToolBar = view?.findViewById<MyToolBar>(R.id.my_tool_bar)
        if (myToolBar != null) {
            myToolBar!!.setTitle(getToolBarTitle()).setLeftDrawable(R.mipmap.ic_arrow_black)
                .setRightShowDrawable(false).setOnLeftClickListener {
                    onDismiss()
                }
            myToolBar!!.titleTextView.setTextColor(resources.getColor(R.color.toolbar_title_color))
        }
        return view
    }

    /** The status bar's colour while this page shows; null leaves it as it is. */
    open fun getStatusBarColor(): Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getStatusBarColor()?.let { StatusBarUtils.setStatusBarColor(activity, it) }
    }

    /**
     * The empty default leaves the toolbar title blank unless a subclass supplies one.
     */
    open fun getToolBarTitle(): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
