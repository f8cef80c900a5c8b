package com.ai.addxbind.devicebind.ui

import android.content.Context
import android.content.Intent
import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by help; the real screen is SelectionQuestionActivity.kt, left out of the
 * build until that area lands it): the first question of a new feedback, as far as the Mine tab
 * opens it.
 */
class SelectionQuestionActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String = getString(R.string.feedback)

    companion object {
        @JvmStatic
        fun toSelectionQuestionActivity(context: Context, from: String) {
            context.startActivity(Intent(context, SelectionQuestionActivity::class.java).putExtra("FROM", from))
        }
    }
}
