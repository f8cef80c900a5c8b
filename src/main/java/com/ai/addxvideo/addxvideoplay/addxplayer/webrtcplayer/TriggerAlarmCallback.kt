/*
 * Turns the alarm-trigger HTTP result into player callbacks: success calls completed with null,
 * failure calls error, and a null callback ignores both.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addx.model.response.BaseResponse
import com.ai.addxnet.HttpSubscriber
import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack

class TriggerAlarmCallback(private val callback: PlayerCallBack?): HttpSubscriber<BaseResponse>() {
    override fun doOnNext(t: BaseResponse) {
        callback?.completed(null)
    }

    override fun doOnError(e: Throwable) {
        callback?.error()
    }
}
