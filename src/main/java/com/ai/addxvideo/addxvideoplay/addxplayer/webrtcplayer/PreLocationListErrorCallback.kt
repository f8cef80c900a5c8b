/*
 * Reports any Rx error to an optional listener with code -10000000. A null error gives the text
 * "null".
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addxbase.IDeviceClient

import rx.functions.Action1

internal class PreLocationListErrorCallback<T>(val callBack: IDeviceClient.ResultListener?) : Action1<Throwable?> {
    override fun call(e: Throwable?) {
        callBack?.onResult(IDeviceClient.ResponseMessage(-10000000, e.toString()))
    }
}
