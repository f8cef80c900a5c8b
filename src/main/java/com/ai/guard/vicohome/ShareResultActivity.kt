/*
 * Shows a result screen whose next button passes ImageDisplayActivity and true to
 * Utils.finishActivity, then finishes itself; the layout comes from another package's R class.
 */
package com.ai.guard.vicohome

import android.widget.TextView
import com.ai.addxbase.mvvm.BaseActivity
import com.ai.addxsettings.imageDisplay.ImageDisplayActivity
import com.ai.guard.vicohome.utils.Utils

class ShareResultActivity : BaseActivity(){

    override fun initView() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            Utils.finishActivity(ImageDisplayActivity::class.java,true)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return com.uniview.app.smb.phone.uniarchlife.R.layout.activity_share_result
    }
}
