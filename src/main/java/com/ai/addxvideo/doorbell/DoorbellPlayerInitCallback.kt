package com.ai.addxvideo.doorbell

import com.ai.addxvideo.addxvideoplay.SimpleAddxViewCallBack

/**
 * The call page's view callback: a failed or stopped call closes the page.
 */
internal class DoorbellPlayerInitCallback(private val activity: ShowDoorbellPushLiveActivity) : SimpleAddxViewCallBack() {
    override fun onError(errorCode: Int) {
        activity.finish()
    }
}
