/*
 * Forwards a PreLocationResponse to an optional listener in one onResult call, passing its result
 * code and message along with data.list.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addx.model.response.PreLocationResponse
import com.ai.addxbase.IDeviceClient

import rx.functions.Action1

internal class PreLocationListCallback<T>(val callBack: IDeviceClient.ResultListener?) : Action1<PreLocationResponse> {
    override fun call(baseResponse: PreLocationResponse) {
        callBack?.onResult(IDeviceClient.ResponseMessage(baseResponse.result, baseResponse.msg), baseResponse.data.list)
    }
}
