package com.ai.addxvideo.doorbell

import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addxnet.HttpSubscriber

/**
 * The doorbell's device, fetched when the call page opens: the player is set up with it; a failure
 * closes the page.
 */
internal class DoorbellDeviceSubscriber(private val activity: ShowDoorbellPushLiveActivity) : HttpSubscriber<GetSingleDeviceResponse>() {
    override fun doOnNext(response: GetSingleDeviceResponse) {
        activity.dismissLoadingDialog()
        val device = response.data
        if (response.result < 0 || device == null) {
            activity.finish()
            return
        }
        activity.initPlayer(device)
    }

    override fun doOnError(e: Throwable) {
        activity.dismissLoadingDialog()
        activity.finish()
    }
}
