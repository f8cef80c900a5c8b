package com.ai.addxbind.devicebind.ui

import com.ai.addxbase.mvvm.BaseToolBarActivity
import com.ai.guard.vicohome.R

/**
 * Interim version (owned by bind; the real screen is BlankFinishActivity.kt, left out of the build
 * until that area lands it): the start of the bind flow (ADDXBind.lanchBind opens it), as far as
 * the home screen hands on to it.
 */
class BlankFinishActivity : BaseToolBarActivity() {
    override fun getLayoutId(): Int = R.layout.activity_interim_page

    override fun getToolBarTitle(): String = getString(R.string.add_new_device)
}
