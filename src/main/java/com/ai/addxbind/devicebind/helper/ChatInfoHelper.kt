package com.ai.addxbind.devicebind.helper

import android.app.Activity
import android.content.Intent
import com.base.resmodule.view.MyToolBar
import com.ai.addxbind.devicebind.base.GlobalBindViewModel
import com.ai.addxbind.devicebind.utils.BindJumpUtils

/**
 * The help chat icon of the bind pages (BindJumpUtils.setChatInfoIfNeed: shown when the bind's
 * builder enables chat), with what the page itself notes when the icon is tapped; and the end of
 * the installation guide.
 */
object ChatInfoHelper {

    @JvmStatic
    @JvmOverloads
    fun setChatInfoIfNeed(toolBar: MyToolBar, page: String, onClick: (() -> Unit)? = null): Boolean {
        val shown = BindJumpUtils.setChatInfoIfNeed(toolBar, page)
        if (shown && onClick != null) {
            toolBar.setRightDrawableClick {
                onClick()
                GlobalBindViewModel.getInstance().clickBindChatIcon(toolBar.context, page)
            }
        }
        return shown
    }

    /** The installation guide was followed (or skipped): back to the bind page that opened it. */
    @JvmStatic
    fun onBindGuideSuccess(activity: Activity, intent: Intent?) {
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
