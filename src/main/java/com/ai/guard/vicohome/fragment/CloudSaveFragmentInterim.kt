package com.ai.guard.vicohome.fragment

import com.ai.addxbase.mvvm.BaseFragment
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by pay; the real page is CloudSaveFragment.kt, left out of the build
 * until that area lands it): the paid user's plan page, as far as the Mine tab opens it.
 */
class CloudSaveFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page
}
