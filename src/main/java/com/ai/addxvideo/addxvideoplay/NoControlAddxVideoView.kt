package com.ai.addxvideo.addxvideoplay

import android.content.Context
import android.util.AttributeSet
import com.ai.addxvideo.R

/**
 * A camera's live picture without controls (the installation guide's view): its layout holds only
 * the picture, the last picture and the loading and state views, so its host starts and stops it.
 */
class NoControlAddxVideoView : AddxBaseVideoView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun normalLayoutId(): Int = R.layout.layout_webrtc_nocontrol_normal
}
