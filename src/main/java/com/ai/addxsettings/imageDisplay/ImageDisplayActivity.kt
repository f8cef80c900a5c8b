package com.ai.addxsettings.imageDisplay

import android.widget.ImageView
import com.ai.addxbase.mvvm.BaseActivity

/**
 * Shows one picture, the image at the intent's data URI, over the whole screen. The screen that
 * follows it (ShareResultActivity) closes it.
 */
class ImageDisplayActivity : BaseActivity() {

    override fun initView() {
        super.initView()
        setContentView(ImageView(this).apply { setImageURI(intent.data) })
    }
}
