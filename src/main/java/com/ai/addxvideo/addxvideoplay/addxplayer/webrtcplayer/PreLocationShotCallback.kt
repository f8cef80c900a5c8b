/*
 * Handles the snapshot step of saving a preset position. A captured bitmap is passed with 320 and
 * 180 to saveAndCompressBitmap for PreLocationAdapter.SAVE_FILE. The player is then asked for its
 * coordinate with a PreLocationSaveCallback, which reads this object's name, serialNumber and
 * callBack.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import android.graphics.Bitmap

import com.belvovia.common.utils.BitmapUtils
import com.ai.addxbase.IDeviceClient
import com.ai.addxvideo.addxvideoplay.PreLocationAdapter
import com.ai.addxvideo.addxvideoplay.addxplayer.IVideoPlayer

internal class PreLocationShotCallback(var player: AddxVideoWebRtcPlayer, val callBack: IDeviceClient.ResultListener?, val name: String?, val serialNumber: String?) : IVideoPlayer.ScreenSpotCallBack {

    override fun completed(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                //压缩位图
                BitmapUtils.saveAndCompressBitmap(bitmap, 320f, 180f, PreLocationAdapter.SAVE_FILE)
                player.saveRokerCoordinate(PreLocationSaveCallback(this))
            } else {
                // A missing bitmap ends the flow with a failure and no coordinate request.
                callBack?.onResult(IDeviceClient.ResponseMessage(-10000000, "shot img fail"))
            }
        } catch (e: Exception) {
            // Any exception from saving or from starting the coordinate request is reported with
            // code -10000000 instead of propagating.
            callBack?.onResult(IDeviceClient.ResponseMessage(-10000000, e.toString()))
        }
    }
}
