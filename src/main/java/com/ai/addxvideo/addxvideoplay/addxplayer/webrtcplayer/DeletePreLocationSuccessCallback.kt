/*
 * Passes a BaseResponse's result code and message on to an optional listener; when the listener is
 * null, the response is dropped.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.IDeviceClient

import rx.functions.Action1

internal class DeletePreLocationSuccessCallback<T>(val callBack: IDeviceClient.ResultListener?) : Action1<BaseResponse> {
    override fun call(baseResponse: BaseResponse) {
        callBack?.onResult(IDeviceClient.ResponseMessage(baseResponse.result, baseResponse.msg))
    }
}
