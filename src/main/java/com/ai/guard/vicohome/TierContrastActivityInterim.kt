package com.ai.guard.vicohome

import com.ai.addxbase.mvvm.BaseToolBarActivity

/**
 * Interim version (owned by pay; the real screen is TierContrastActivity.kt, left out of the build
 * until that area lands it): the cloud plans' page, as far as the Mine tab opens it. Plans are
 * bought on the real screen; this one only has its title.
 */
class TierContrastActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String = getString(R.string.awareness_service)
}
