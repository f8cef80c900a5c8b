/*
 * Wraps device-setting network calls. Each public method builds a request, gets an Observable from
 * DeviceSettingApiClient.sInstance, runs it on the io scheduler and delivers on the Android main
 * thread. A small ResponseSubscriber subclass then forwards the outcome to the caller's CallBack.
 * The attribute readers all go through one Observable-returning getDeviceAttributes, whose three
 * flags pick which attribute groups the request asks for. Only getRecentCoverImage and the
 * single-pair updateAttribute add their subscriptions to mSubscription, so cleared() can cancel
 * only those two kinds of request.
 */
package com.ai.settingcore

import com.ai.addx.model.CommonSNRequest
import com.ai.addx.model.GetAttributesRequest
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.request.AttributesEntry
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DeviceCoverImageModel
import com.ai.addx.model.response.DeviceThumbImageResponse
import com.ai.addxbase.CallBack
import com.ai.addxnet.ResponseSubscriber
import com.ai.settingcore.model.request.RotateCalibrationRequest
import com.ai.settingcore.model.response.DeviceAttributesBean
import com.ai.settingcore.model.response.DeviceAttributesResponse
import com.ai.settingcore.model.response.RotateCalibrationResponse
import kotlin.LazyThreadSafetyMode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DeviceSettingCore {

    /**
     * Holds the subscriptions that cleared() cancels. CompositeSubscription.clear unsubscribes
     * them but leaves the composite open, so later add calls keep working.
     */
    private val mSubscription: CompositeSubscription = CompositeSubscription()

    companion object {

        // SYNCHRONIZED mode makes concurrent first reads from several threads build exactly one
        // DeviceSettingCore.
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceSettingCore() }

        // Each read goes through lazyInstance.value, so the first read creates the object and
        // every later read returns that same one.
        val instance: DeviceSettingCore
            get() = lazyInstance.value
    }

    /**
     * Cancels only the requests added to mSubscription, which are cover-image fetches and
     * single-pair attribute updates, so their callbacks no longer fire. Requests from the other
     * methods are not tracked and still call back after this. It can be called repeatedly.
     */
    fun cleared() {
        mSubscription.clear()
    }

    /**
     * 门铃试听
     *
     * @param serialNumber 设备SN
     * @param callBack 试听请求的回调
     */
    fun doorBellDingDongAudition(serialNumber: String, callBack: CallBack<BaseResponse>) {
        // The subscription is not kept, so cleared() cannot cancel this request. observeOn makes
        // both subscriber callbacks run on the main thread.
        DeviceSettingApiClient.sInstance
            .audition(CommonSNRequest(serialNumber))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DoorBellAuditionSubscriber(callBack))
    }

    /**
     * 获取设备[serialNumber]的全部属性
     *
     * @param serialNumber 设备SN
     * @param callBack 获取设备属性的回调
     */
    fun getDeviceAttributes(serialNumber: String, callBack: CallBack<DeviceAttributesBean>?) {
        // Uses the Observable overload with all three flags left at their default true, so fixed,
        // real-time and modifiable attributes are asked for together. callBack may be null, in
        // which case the result is dropped.
        getDeviceAttributes(serialNumber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeviceAttributesSubscriber(callBack))
    }

    /**
     * Returns the request Observable without schedulers or a subscriber, so threading and
     * subscription are the caller's choice. The flags pass positionally to GetAttributesRequest;
     * for example, getFixedAttributes ends up sending (sn, true, false, false).
     */
    fun getDeviceAttributes(
        serialNumber: String,
        fixedAttributes: Boolean = true,
        realTimeAttributes: Boolean = true,
        modifiableAttributes: Boolean = true,
    ): Observable<DeviceAttributesResponse> {
        return DeviceSettingApiClient.sInstance
            .getDeviceAttributes(
                GetAttributesRequest(
                    serialNumber,
                    fixedAttributes,
                    realTimeAttributes,
                    modifiableAttributes
                )
            )
    }

    /**
     * 获取设备[serialNumber]的全部固定属性
     * @param serialNumber 设备SN
     * @param callBack 获取设备固定属性的回调
     */
    fun getFixedAttributes(serialNumber: String, callBack: CallBack<DeviceAttributesBean>?) {
        // Named arguments turn off modifiable and real-time, leaving only fixedAttributes true.
        // Their order here does not matter.
        getDeviceAttributes(
            serialNumber,
            modifiableAttributes = false,
            realTimeAttributes = false
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FixedAttributesSubscriber(callBack))
    }

    /**
     * 获取设备[serialNumber]的全部可修改属性
     * @param serialNumber 设备SN
     * @param callBack 获取设备可修改属性的回调
     */
    fun getModifiableAttributes(serialNumber: String, callBack: CallBack<DeviceAttributesBean>?) {
        // Only modifiableAttributes stays at its default true.
        getDeviceAttributes(
            serialNumber,
            realTimeAttributes = false,
            fixedAttributes = false
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ModifiableAttributesSubscriber(callBack))
    }

    /**
     * 获取设备[serialNumber]的全部实时属性
     * @param serialNumber 设备SN
     * @param callBack 获取设备实时属性的回调
     */
    fun getRealTimeAttributes(serialNumber: String, callBack: CallBack<DeviceAttributesBean>?) {
        // Only realTimeAttributes stays at its default true.
        getDeviceAttributes(
            serialNumber,
            modifiableAttributes = false,
            fixedAttributes = false
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RealTimeAttributesSubscriber(callBack))
    }

    /**
     * 获取最近的设备封面
     * @param serialNumbers 要过滤的设备SN列表, 此值为null时不过滤
     * @param callBack 获取设备封面的回调
     */
    fun getRecentCoverImage(
        serialNumbers: List<String>?,
        callBack: CallBack<List<DeviceCoverImageModel>>
    ) {
        // Stored so cleared() can cancel it. Filtering by serialNumbers happens on the client
        // after the whole list arrives.
        val subscription = DeviceSettingApiClient.sInstance
                .deviceThumbImage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RecentCoverImageSubscriber(callBack, serialNumbers))

        mSubscription.add(subscription)

    }

    /**
     * 获取设备的旋转校准状态
     *
     * @param serialNumber 设备SN
     * @param callBack 请求校正状态的回调
     */
    fun getRotateCalibrationStatus(serialNumber: String, callBack: CallBack<RotateCalibrationResponse>) {
        // Sends the same request type to the same rotateCalibration call as
        // startRotateCalibration. The two methods differ only in this Boolean (false here, true
        // there) and in their subscriber class.
        val requestBody = RotateCalibrationRequest(serialNumber, false)
        DeviceSettingApiClient.sInstance.rotateCalibration(requestBody)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(RotateCalibrationStatusSubscriber(callBack))
    }

    /**
     * 设置设备的移动轨迹开关
     *
     * @param serialNumber 设备SN
     * @param enable 是否开启
     * @param callBack 设置请求的回调
     */
    fun setMotionTrack(serialNumber: String, enable: Boolean, callBack: CallBack<BaseResponse>) {
        // A fresh UserConfigBean carries only serialNumber and motionTrack, with every other field
        // at its default. The Boolean becomes 1 or 0, so enable=false sends motionTrack=0.
        val requestBody = UserConfigBean().apply {
            this.serialNumber = serialNumber
            motionTrack = if (enable) 1 else 0
        }
        DeviceSettingApiClient.sInstance.updateUserConfig(requestBody)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(MotionTrackSubscriber(callBack))
    }

    /**
     * 开始设备的旋转校准
     *
     * @param serialNumber 设备SN
     * @param callBack 请求校正状态的回调
     */
    fun startRotateCalibration(serialNumber: String, callBack: CallBack<RotateCalibrationResponse>) {
        // Same request as getRotateCalibrationStatus, but with the Boolean set to true.
        val requestBody = RotateCalibrationRequest(serialNumber, true)
        DeviceSettingApiClient.sInstance.rotateCalibration(requestBody)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(StartRotateCalibrationSubscriber(callBack))
    }

    /**
     * 修改属性的通用方法
     *
     * @param serialNumber 设备SN
     * @param name 属性名
     * @param value 属性值
     * @param callBack 修改请求的回调
     */
    fun updateAttribute(
        serialNumber: String,
        name: String,
        value: Any,
        callBack: CallBack<BaseResponse>,
    ) {
        // Wraps the single name/value pair in a one-element list and sends it through the same
        // modifyDeviceAttributes call as the list overload. For example, name "x" and value 5 give
        // modifiableAttributes=[{name="x", value=5}].
        val subscription = DeviceSettingApiClient.sInstance
                .modifyDeviceAttributes(AttributesEntry().apply {
                    this.serialNumber = serialNumber
                    this.modifiableAttributes = listOf(AttributesEntry.Modifiable().apply {
                        this.name = name
                        this.value = value
                    })
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateAttributeSubscriber(callBack))
        // Unlike the list overload, this request is tracked, so cleared() can cancel it before the
        // response arrives.
        mSubscription.add(subscription)
    }

    /**
     * 修改属性的通用方法
     *
     * @param serialNumber 设备SN
     * @param modifiable 可修改的属性
     * @param callBack 修改请求的回调
     */
    fun updateAttribute(
        serialNumber: String,
        modifiable: List<AttributesEntry.Modifiable>,
        callBack: CallBack<BaseResponse>,
    ) {
        // The list is sent exactly as given, including when it is empty. This request is not
        // tracked by mSubscription.
        DeviceSettingApiClient.sInstance
            .modifyDeviceAttributes(AttributesEntry().apply {
                this.serialNumber = serialNumber
                this.modifiableAttributes = modifiable
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateAttributeListSubscriber(callBack))
    }

    /**
     * 更新摄像机语言
     *
     * @param serialNumber 设备SN
     * @param language 语言
     * @param callBack 更新请求的回调
     */
    fun updateDeviceLanguage(serialNumber: String, language: String, callBack: CallBack<BaseResponse>) {
        // Same updateUserConfig path as setMotionTrack, but only deviceLanguage is set. The
        // language string is passed through without checks.
        val requestBody = UserConfigBean().apply {
            this.serialNumber = serialNumber
            deviceLanguage = language
        }
        DeviceSettingApiClient.sInstance.updateUserConfig(requestBody)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeviceLanguageSubscriber(callBack))
    }

    /**
     * Turns the thumbnail response into a list for the caller, optionally narrowed to the given
     * serial numbers.
     */
    class RecentCoverImageSubscriber(
        private val callBack: CallBack<List<DeviceCoverImageModel>>,
        private val serialNumbers: List<String>?,
    ) :
        ResponseSubscriber<DeviceThumbImageResponse>() {

        /**
         * Error code and message reach the callback unchanged.
         */
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: DeviceThumbImageResponse) {
            val thumbImageList = response.data
            // A negative result code or a null data list counts as failure even though the call
            // itself completed. In that case result and msg become the error code and message, and
            // nothing is filtered.
            if (response.result < 0 || thumbImageList == null) {
                callBack.onError(response.result, response.msg)
                return
            }
            // When serialNumbers is null, every item is kept. Otherwise only items whose
            // serialNumber appears in it are kept, so an empty filter list yields an empty result.
            // For example, filter [A] with data [A, B] gives [A].
            val filterThumbImageList = if (serialNumbers != null) {
                thumbImageList.filter {
                    serialNumbers.contains(it.serialNumber)
                }
            } else thumbImageList
            // The result code and message are passed along with the list, so a success callback
            // also sees a zero or positive server code.
            callBack.onSuccess(
                response.result,
                response.msg,
                filterThumbImageList ?: mutableListOf()
            )
        }
    }

    /**
     * Passes response.data straight to onSuccess without looking at result, unlike
     * RecentCoverImageSubscriber. When callBack is null, both paths do nothing.
     */
    class FixedAttributesSubscriber(private val callBack: CallBack<DeviceAttributesBean>?) :
        ResponseSubscriber<DeviceAttributesResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack?.onError(code, msg)
        }

        override fun doOnNext(response: DeviceAttributesResponse) {
            callBack?.onSuccess(response.result, response.msg, response.data)
        }
    }

    /**
     * Forwards exactly as FixedAttributesSubscriber does; it is used by getModifiableAttributes.
     */
    class ModifiableAttributesSubscriber(private val callBack: CallBack<DeviceAttributesBean>?) :
        ResponseSubscriber<DeviceAttributesResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack?.onError(code, msg)
        }

        override fun doOnNext(response: DeviceAttributesResponse) {
            callBack?.onSuccess(response.result, response.msg, response.data)
        }
    }

    /**
     * Forwards exactly as FixedAttributesSubscriber does; it is used by getRealTimeAttributes.
     */
    class RealTimeAttributesSubscriber(private val callBack: CallBack<DeviceAttributesBean>?) :
        ResponseSubscriber<DeviceAttributesResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack?.onError(code, msg)
        }

        override fun doOnNext(response: DeviceAttributesResponse) {
            callBack?.onSuccess(response.result, response.msg, response.data)
        }
    }

    /**
     * Forwards exactly as FixedAttributesSubscriber does; it is used by the callback overload of
     * getDeviceAttributes.
     */
    class DeviceAttributesSubscriber(private val callBack: CallBack<DeviceAttributesBean>?) :
        ResponseSubscriber<DeviceAttributesResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack?.onError(code, msg)
        }

        override fun doOnNext(response: DeviceAttributesResponse) {
            callBack?.onSuccess(response.result, response.msg, response.data)
        }
    }

    /**
     * Hands the whole BaseResponse to onSuccess together with its result and msg. result is not
     * checked here, so a negative code still reaches onSuccess.
     */
    class DeviceLanguageSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding as DeviceLanguageSubscriber, for the door bell audition request.
     */
    class DoorBellAuditionSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding as DeviceLanguageSubscriber, for setMotionTrack.
     */
    class MotionTrackSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Passes the whole RotateCalibrationResponse to onSuccess without checking result.
     */
    class RotateCalibrationStatusSubscriber(private val callBack: CallBack<RotateCalibrationResponse>) :
        ResponseSubscriber<RotateCalibrationResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: RotateCalibrationResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding as RotateCalibrationStatusSubscriber, for the start request.
     */
    class StartRotateCalibrationSubscriber(private val callBack: CallBack<RotateCalibrationResponse>) :
        ResponseSubscriber<RotateCalibrationResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: RotateCalibrationResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding as DeviceLanguageSubscriber, for the list form of updateAttribute.
     */
    class UpdateAttributeListSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }

    /**
     * Same forwarding as DeviceLanguageSubscriber, for the single-pair updateAttribute, whose
     * subscription cleared() can cancel.
     */
    class UpdateAttributeSubscriber(private val callBack: CallBack<BaseResponse>) :
        ResponseSubscriber<BaseResponse>() {
        override fun doOnError(code: Int, msg: String) {
            callBack.onError(code, msg)
        }

        override fun doOnNext(response: BaseResponse) {
            callBack.onSuccess(response.result, response.msg, response)
        }
    }
}
