package com.ai.addxavlinkage.ui

import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by help): the voice-assistant linkage hub, as far as the Mine tab opens
 * it.
 */
class LinkageActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String = getString(R.string.home_voice_assistant)
}
