/*
 * Finishes saving a preset position after the snapshot step. The player's reply, a JSON string, is
 * parsed into SaveRocker. Its coordinate, together with the shot's name and serial number, goes
 * into a PreLocationEntity that is uploaded under PreLocationAdapter.SAVE_FILE. Every outcome ends
 * in exactly one onResult call on the shot's listener.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer

import com.ai.addx.model.request.PreLocationEntity
import com.ai.addxbase.IDeviceClient
import com.ai.addxnet.ApiClient
import com.ai.addxvideo.addxvideoplay.PreLocationAdapter
import com.ai.addxvideo.addxvideoplay.addxplayer.PlayerCallBack
import com.alibaba.fastjson.JSON

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

internal class PreLocationSaveCallback(val shot: PreLocationShotCallback) : PlayerCallBack {
    override fun completed(data: Any?) {

        if (data is String) {

            val rokerInfo = JSON.parseObject(data, CommandDataBeans.SaveRocker::class.java)
            val preLocationEntity = PreLocationEntity()
            preLocationEntity.rotationPointName = shot.name
            preLocationEntity.serialNumber = shot.serialNumber
            preLocationEntity.coordinate = rokerInfo.coordinate
            // The upload is subscribed on the io scheduler and its result is delivered on the main
            // thread. On success, the parsed coordinate is passed back as well.
            ApiClient.getInstance().uploadPreLocation(PreLocationAdapter.SAVE_FILE, preLocationEntity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ baseResponse ->
                shot.callBack?.onResult(IDeviceClient.ResponseMessage(baseResponse.result, baseResponse.msg), rokerInfo.coordinate)
            }) { throwable -> shot.callBack?.onResult(IDeviceClient.ResponseMessage(-10000000, throwable.toString())) }
        } else {
            // Non-string data is reported as a failure without parsing or uploading.
            shot.callBack?.onResult(IDeviceClient.ResponseMessage(-10000000, "data is not string"))
        }
    }

    override fun error(errorCode: Int?, errorMsg: String?, throwable: Throwable?) {
        // errorCode and errorMsg are ignored; only the throwable's text is reported, and it is
        // "null" when no throwable is given.
        shot.callBack?.onResult(IDeviceClient.ResponseMessage(-10000000, throwable.toString()))
    }
}
