/*
 * Reports an Rx error to an optional listener as a failure result with code -10000000 and the
 * throwable's text as its message.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addxbase.IDeviceClient

import rx.functions.Action1

internal class DeletePreLocationErrorCallback<T>(val callBack: IDeviceClient.ResultListener?) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        callBack?.onResult(IDeviceClient.ResponseMessage(-10000000, throwable.toString()))
    }
}
