/*
 * Declares the asynchronous device API the app codes against: locations, devices, configuration,
 * sharing, video records and push tokens. No method returns data; each takes a nullable
 * ResultListener, and the outcome arrives through onResult as a ResponseMessage plus an optional
 * typed value. Success and failure therefore share one callback shape.
 */
package com.ai.addxbase

import com.ai.addx.model.DeviceBean
import com.ai.addx.model.JsonBean
import com.ai.addx.model.LocationBean
import com.ai.addx.model.RecordBean
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.request.DeleteRecordResponse
import com.ai.addx.model.response.AllSharedRequestResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DeleteLocationResponse

/**
 * 处理设备的相关请求
 */
abstract class IDeviceClient {

    /**
     * The four location methods cover listing, adding, deleting and renaming; delete and update
     * address a location by an integer id.
     */
    abstract fun queryDeviceLocationList(callBack: ResultListener<List<LocationBean>>?)

    abstract fun addNewDeviceLocation(
        locationName: String,
        callBack: ResultListener<LocationBean>?
    )

    abstract fun deleteDeviceLocation(
        locationId: Int,
        callBack: ResultListener<DeleteLocationResponse.DataBean>?
    )

    /**
     * Takes both the location id and an admin id; the signature allows a null name.
     */
    abstract fun updateDeviceLocation(
        id: Int,
        adminId: Int,
        locationName: String?,
        callBack: ResultListener<BaseResponse>?
    )

    /**
     * 查询设备列表
     * @param callBack ResultListener<List<DeviceBean>>?
     */
    abstract fun queryDeviceListAsync(callBack: ResultListener<List<DeviceBean>>?)

    /**
     * 根据设备序列号获取设备详情
     * @param serialNumber String
     * @param callBack ResultListener<DeviceBean>?
     */
    abstract fun queryDeviceInfo(serialNumber: String, callBack: ResultListener<DeviceBean>?)

    /**
     * 获取设备配置信息
     * @param serialNumber String
     * @param callBack ResultListener<UserConfigBean>?
     */
    abstract fun queryDeviceConfigAsync(
            serialNumber: String,
            callBack: ResultListener<UserConfigBean>?
    )

    /**
     * 扫描完二维码后加好友
     * @param info 二维码中的信息
     * @param callBack ResultListener<Any>?
     */
    abstract fun scanFiriendQRCode(info: String, callBack: ResultListener<Any>?)

    /**
     * 查询全部的共享请求
     * @param callBack ResultListener<List<AllSharedRequestResponse.DataBean.ListBean>>?
     */
    abstract fun queryAllSharedInfo(callBack: ResultListener<List<AllSharedRequestResponse.DataBean.ListBean>>?)

    /**
     * The callback is typed with UserConfigBean, the same type that is sent.
     */
    abstract fun setDeviceConfigAsync(
        data: UserConfigBean,
        callBack: ResultListener<UserConfigBean>?
    )

    /**
     * 查询视频列表
     */
    abstract fun queryVideoList(
        config: VideoConfig,
        callBack: ResultListener<List<RecordBean>>?
    )

    /**
     * Takes a list of record ids, so several records are deleted in one request with one callback.
     */
    abstract fun deleteVideoRecord(
        recordId: List<Int>,
        callBack: ResultListener<DeleteRecordResponse.DataBean>?
    )

    abstract fun getVideoDetailInfo(recordId: Int, callBack: ResultListener<RecordBean>?)

    /**
     * 未看设置接口
     * @param recordId Int
     * @param callBack ResultListener<Any>?
     */
    abstract fun setVideoViewedInfo(recordId: Int, callBack: ResultListener<Any>?)

    /**
     * 标记信息接口
     * @param recordId Int
     * @param mark Boolean
     * @param callBack ResultListener<Any>?
     */
    abstract fun setVideoMarkInfo(recordId: Int, mark: Boolean, callBack: ResultListener<Any>?)

    abstract fun wakeUpSleepDevice(sn: String, open: Boolean, callBack: ResultListener<Any>?)

    abstract fun deleteDevice(serialNumber: String, callBack: ResultListener<Any>?)

    abstract fun registerPushToken(type: PushType, token: String, callBack: ResultListener<Any>?)

    /**
     * Data class, so equality and hashing compare both the code and the message.
     */
    data class ResponseMessage constructor(
        val responseCode: Int,
        val responseMessage: String
    ) : JsonBean

    /**
     * 查询完之后，会有结果回调的通用接口
     * @param T 结果类型
     */
    interface ResultListener<in T> {
        /**
         * Because T is declared in, a listener for a broader type such as ResultListener<Any> can
         * be passed where a narrower one is expected. Result defaults to null, so onResult may be
         * called with only a message, and listeners must handle a missing value.
         */
        fun onResult(
            responseMessage: ResponseMessage,
            result: T? = null
        )
    }
}
