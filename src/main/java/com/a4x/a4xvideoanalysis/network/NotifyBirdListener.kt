/*
 * Sends a bird list result to a callback, where code 0 means success and any other code means an
 * error.
 */
package com.a4x.a4xvideoanalysis.network

import com.ai.addx.model.response.BirdModel
import com.ai.addxbase.CallBack

private fun notifyBirdListener(
    errorCode: Int,
    listener: CallBack<List<BirdModel>>,
    birdList: List<BirdModel>
) {
    if (errorCode == 0) {
        listener.onSuccess(errorCode, "", birdList)
    } else {
        // On error the bird list is dropped, and only the code reaches the listener.
        listener.onError(errorCode, "request error $errorCode")
    }
}
