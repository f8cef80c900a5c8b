/*
 * Adapts cloud responses to IDeviceClient.ResultListener callbacks. Each subclass below only fixes
 * the response type and an extractor lambda that chooses the data to report: it.data?.list,
 * it.data, the whole response or null. With a null listener, results are dropped.
 */
package com.ai.addxbase

import com.ai.addx.model.DeviceBean
import com.ai.addx.model.LocationBean
import com.ai.addx.model.UserConfigBean
import com.ai.addx.model.request.DeleteRecordResponse
import com.ai.addx.model.response.AddLocationResponse
import com.ai.addx.model.response.AllDeviceResponse
import com.ai.addx.model.response.AllLocationResponse
import com.ai.addx.model.response.AllSharedRequestResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.DeleteLocationResponse
import com.ai.addx.model.response.GetSingleDeviceResponse
import com.ai.addx.model.response.UserConfigResponse
import com.ai.addxbase.IDeviceClient.ResponseMessage
import com.ai.addxbase.IDeviceClient.ResultListener
import com.ai.addxnet.ResponseSubscriber

/**
 * The subscribers of DeviceClicent's requests: each hands the cloud's result code and message to
 * the listener, with the answer's data when the result is not negative; a failed request gives
 * its error code and message without data.
 */
open class DeviceClientSubscriber<R : BaseResponse, T>(
    private val callBack: ResultListener<T>?,
    private val data: (R) -> T?
) : ResponseSubscriber<R>() {

    /**
     * Only a negative result code withholds data: result 0 or 1 runs the extractor, while -1
     * passes null. A missing message becomes "".
     */
    override fun doOnNext(response: R) {
        callBack?.onResult(ResponseMessage(response.result, response.msg ?: ""), if (response.result < 0) null else data(response))
    }

    /**
     * Calls onResult with the message alone, so the listener gets no data on failure, and the
     * message is never null.
     */
    override fun doOnError(code: Int, msg: String?) {
        callBack?.onResult(ResponseMessage(code, msg ?: ""))
    }
}

/**
 * The extractor yields null when data is absent, so the listener can also get null on a
 * non-negative result.
 */
class QueryDeviceListSubscriber(callBack: ResultListener<List<DeviceBean>>?) :
    DeviceClientSubscriber<AllDeviceResponse, List<DeviceBean>>(callBack, { it.data?.list })

class QueryDeviceConfigSubscriber(callBack: ResultListener<UserConfigBean>?) :
    DeviceClientSubscriber<UserConfigResponse, UserConfigBean>(callBack, { it.data })

/**
 * Always passes null data, so this call reports only the code and the message.
 */
class SetDeviceConfigSubscriber(callBack: ResultListener<UserConfigBean>?) :
    DeviceClientSubscriber<BaseResponse, UserConfigBean>(callBack, { null })

class QueryDeviceInfoSubscriber(callBack: ResultListener<DeviceBean>?) :
    DeviceClientSubscriber<GetSingleDeviceResponse, DeviceBean>(callBack, { it.data })

/**
 * Hands over the BaseResponse itself as the data, which is non-null whenever the result is not
 * negative.
 */
class DeleteDeviceSubscriber(callBack: ResultListener<Any>?) :
    DeviceClientSubscriber<BaseResponse, Any>(callBack, { it })

class QueryAllSharedSubscriber(callBack: ResultListener<List<AllSharedRequestResponse.DataBean.ListBean>>?) :
    DeviceClientSubscriber<AllSharedRequestResponse, List<AllSharedRequestResponse.DataBean.ListBean>>(callBack, { it.data?.list })

class DeleteVideoRecordSubscriber(callBack: ResultListener<DeleteRecordResponse.DataBean>?) :
    DeviceClientSubscriber<DeleteRecordResponse, DeleteRecordResponse.DataBean>(callBack, { it.data })

class SetVideoMarkSubscriber(callBack: ResultListener<Any>?) :
    DeviceClientSubscriber<BaseResponse, Any>(callBack, { it })

class SetVideoViewedSubscriber(callBack: ResultListener<Any>?) :
    DeviceClientSubscriber<BaseResponse, Any>(callBack, { it })

class RegisterPushTokenSubscriber(callBack: ResultListener<Any>?) :
    DeviceClientSubscriber<BaseResponse, Any>(callBack, { it })

class ScanFriendQrSubscriber(callBack: ResultListener<Any>?) :
    DeviceClientSubscriber<BaseResponse, Any>(callBack, { it })

class WakeUpSleepSubscriber(callBack: ResultListener<Any>?) :
    DeviceClientSubscriber<BaseResponse, Any>(callBack, { it })

class AddLocationSubscriber(callBack: ResultListener<LocationBean>?) :
    DeviceClientSubscriber<AddLocationResponse, LocationBean>(callBack, { it.data })

/**
 * Typed as BaseResponse rather than Any, so the listener receives the response with its result and
 * msg fields.
 */
class UpdateLocationSubscriber(callBack: ResultListener<BaseResponse>?) :
    DeviceClientSubscriber<BaseResponse, BaseResponse>(callBack, { it })

/**
 * AllLocationResponse.data is passed straight through as the list of LocationBean.
 */
class QueryLocationListSubscriber(callBack: ResultListener<List<LocationBean>>?) :
    DeviceClientSubscriber<AllLocationResponse, List<LocationBean>>(callBack, { it.data })

/**
 * Passes DeleteLocationResponse.DataBean, which is null when the answer has no data.
 */
class DeleteLocationSubscriber(callBack: ResultListener<DeleteLocationResponse.DataBean>?) :
    DeviceClientSubscriber<DeleteLocationResponse, DeleteLocationResponse.DataBean>(callBack, { it.data })
