package com.ai.addxsettings.ui.aiassistant

import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by zones, issue 8): the AI assistant page, as far as the Mine tab opens
 * it.
 */
class AiAssistantActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String = getString(R.string.home_ai_assistant)
}
