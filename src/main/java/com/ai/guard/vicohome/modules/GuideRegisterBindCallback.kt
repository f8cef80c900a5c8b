package com.ai.guard.vicohome.modules

import com.ai.addxbase.ADDXBind
import com.ai.guard.vicohome.utils.Utils

/** When the first camera of a new account is bound, the user goes on to Home. */
internal class GuideRegisterBindCallback(private val listener: GuideRegisterClickListener) : ADDXBind.BindCallback {
    override fun onBindSccess(sn: String?) {
        val top = Utils.getTopActivity() ?: return
        Utils.singleMainActivity(top)
    }
}
