package com.ai.guard.vicohome.modules.mine.about

import android.content.Context
import android.content.Intent
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by help; the real screen is FeedbackHistoryActivity.java, left out of the
 * build until that area lands it): the user's earlier questions, as far as the Mine tab opens it.
 */
class FeedbackHistoryActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String = getString(R.string.feedback)

    companion object {
        @JvmStatic
        fun toFeedbackHistoryActivity(context: Context?, fromBind: Boolean) {
            context ?: return
            context.startActivity(Intent(context, FeedbackHistoryActivity::class.java).putExtra("FROM_BIND", fromBind))
        }
    }
}
