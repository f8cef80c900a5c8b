/*
 * Wraps each device-sharing call on the shared ApiClient in the same pattern. Each method builds a
 * request entry where one is needed, subscribes an observer, and returns a Cancelable that
 * unsubscribes it. A result of 0 goes to the callback's onSuccess, while any other server result
 * goes to onError with that same code. A transport failure goes to onError with the fixed code
 * -10000000 instead. The class keeps no state, so calls need no particular order, but the shareId
 * returned by startPreShareDeviceByAdmin is the same kind of value that startShareDeviceByUser and
 * handleShareDeviceInfo take as input.
 */
package com.ai.devicesharecore

import com.belvovia.common.rx.BaseObserver
import com.ai.addx.model.ShareDeviceStatueBean
import com.ai.addx.model.SharedStatueResponse
import com.ai.addx.model.request.CancelShareDeviceEntry
import com.ai.addx.model.request.HandlerShareRequestEntry
import com.ai.addx.model.request.SerialNoEntry
import com.ai.addx.model.request.ShareIdEntry
import com.ai.addx.model.response.AllSharedRequestResponse
import com.ai.addx.model.response.BaseResponse
import com.ai.addx.model.response.GetShareTokenResponse
import com.ai.addx.model.response.HandlerShareRequestResponse
import com.ai.addx.model.response.ShareDeviceBeanList
import com.ai.addxbase.CallBack
import com.ai.addxbase.Cancelable
import com.ai.addxnet.ApiClient
import com.ai.addxnet.ResponseSubscriber

/**
 * 设备分享的管理
 * */
class DeviceShareCore {

    /**
     * 删除共享用户
     * */
    fun deleteShareUser(
        serialNumber: String, deleteTargetUserId: Int,
        callback: CallBack<Any>
    ): Cancelable {
        // The server result code is passed straight through to the callback. So a caller can tell
        // a server-side refusal from a network failure, which always reports -10000000.
        val subscription = ApiClient.getInstance().cancelShareDevice(
            CancelShareDeviceEntry().apply {
                this.serialNumber = serialNumber
                this.targetId = deleteTargetUserId
            },
            object : BaseObserver<BaseResponse>() {
                override fun doOnNext(t: BaseResponse) {
                    if (t.result == 0) {
                        callback.onSuccess(t.result, "success deleted")
                    } else {
                        callback.onError(t.result, "deleteShareUser error")
                    }

                }

                override fun doOnError(e: Throwable) {
                    // The Throwable is dropped, and callers get only the sentinel code and a
                    // message. Any code that checks for -10000000 depends on this value staying
                    // the same across every method here.
                    callback.onError(-10000000, "deleteShareUser network error")
                }
            })
        // Cancelling unsubscribes from the request, so the observer gets no further events and the
        // callback may never be called. Callers that cancel must not wait for a result.
        return Cancelable { subscription.unsubscribe() }
    }

    /**
     * 处理分享请求
     * */
    fun handleShareDeviceInfo(
        id: Int,
        targetId: Int,
        status: Int,
        shareId: String,
        callback: CallBack<Any>
    ): Cancelable {
        // All four fields are copied from the arguments without any checks. Whatever the caller
        // passes for status or id reaches the server unchanged.
        val subscription = ApiClient.getInstance().handlerShareRequest(

            HandlerShareRequestEntry().apply {
                this.shareId = shareId
                this.status = status
                this.targetId = targetId
                this.id = id
            },
            object : BaseObserver<HandlerShareRequestResponse>() {
                override fun doOnNext(t: HandlerShareRequestResponse) {
                    if (t.result == 0) {
                        // Success carries no payload here, so null is passed explicitly as the
                        // data argument.
                        callback.onSuccess(t.result, "success", null)
                    } else {
                        callback.onError(t.result, "handleShareDeviceInfo error")
                    }
                }

                override fun doOnError(e: Throwable) {
                    callback.onError(-10000000, "handleShareDeviceInfo network error")
                }
            }
        )
        return Cancelable { subscription.unsubscribe() }
    }

    /**
     * 加载分享用户 即共享用户
     * */
    fun loadShareUser(
        serialNumber: String,
        callback: CallBack<List<ShareDeviceStatueBean.SharedUserBean>>
    ): Cancelable {

        val subscription = ApiClient.getInstance().getDeviceSharedStatue(
            SerialNoEntry(serialNumber),
            object : BaseObserver<SharedStatueResponse>() {
                override fun doOnNext(t: SharedStatueResponse) {

                    if (t.result == 0) {
                        // The list is read from data without a null check. This differs from
                        // queryPreShareDeviceInfo, which uses a safe call.
                        val list = t.data.list
                        callback.onSuccess(t.result, "success", list)
                    } else {
                        callback.onError(t.result, "loadShareUser error")
                    }
                }

                override fun doOnError(e: Throwable) {
                    callback.onError(-10000000, "loadShareUser network error")
                }

            })
        return Cancelable {
            subscription.unsubscribe()
        }
    }


    /**
     * 获取所有共享请求的记录
     * */
    fun queryPreShareDeviceInfo(
        callback: CallBack<List<ShareDeviceBeanList.ShareDeviceBean>>
    ): Cancelable {
        val subscription =
            ApiClient.getInstance().getAllShareRequest(object : BaseObserver<AllSharedRequestResponse>() {
                override fun doOnNext(t: AllSharedRequestResponse) {
                    if (t.result == 0) {
                        // If the response has no data object, the success callback gets a null
                        // list rather than an empty one. Callers should handle both cases.
                        val list = t.data?.list
                        callback.onSuccess(t.result, "success", list)
                    } else {
                        callback.onError(t.result, "queryPreShareDeviceInfo error")
                    }

                }

                override fun doOnError(e: Throwable) {
                    callback.onError(-10000000, "queryPreShareDeviceInfo network error")
                }

            }
            )
        return Cancelable {
            subscription.unsubscribe()
        }

    }

    /**
     * 获取设备的分享 token（过期时间与 shareId）
     * */
    fun startPreShareDeviceByAdmin(serialNumber: String, callback: ShareCallBack): Cancelable {
        // On success the callback receives the expire time and shareId, not a generic payload.
        // That is why this method uses ShareCallBack rather than CallBack.
        val subscription = ApiClient.getInstance()
            .getShareToken(
                SerialNoEntry(serialNumber),
                object : BaseObserver<GetShareTokenResponse>() {
                    override fun doOnError(e: Throwable) {
                        callback.onError(-10000000, "startPreShareDeviceByAdmin network error")

                    }

                    override fun doOnNext(t: GetShareTokenResponse) {
                        if (t.result == 0) {
                            // The success code is the literal 0, which matches t.result on this
                            // branch.
                            callback.onSuccess(
                                0, t.data?.expireTime!!,
                                t.data.shareId
                            )
                        } else {
                            // Unlike the other methods, this error message includes the numeric
                            // result. For example, a result of 3 gives "startPreShareDeviceByAdmin
                            // error code : 3".
                            callback.onError(
                                t.result,
                                "startPreShareDeviceByAdmin error code : " + t.result
                            )
                        }
                    }

                })
        return Cancelable {
            subscription.unsubscribe()
        }

    }

    /**
     * 通过 shareId 发起分享请求
     * */
    fun startShareDeviceByUser(shareId: String, callback: CallBack<Any>): Cancelable {
        // This call uses ResponseSubscriber rather than BaseObserver, the only method here that
        // does.
        val subscription = ApiClient.getInstance().requestShare(
            ShareIdEntry().apply {
                this.shareId = shareId
            },
            object : ResponseSubscriber<BaseResponse>() {
                override fun doOnNext(t: BaseResponse) {
                    if (t.result == 0) {
                        callback.onSuccess(t.result, "success")
                    } else {
                        callback.onError(t.result, "startShareDeviceByUser error")
                    }
                }

                override fun doOnError(e: Throwable) {
                    // The base class's error handling runs first, before the caller's callback is
                    // told of the failure.
                    super.doOnError(e)
                    callback.onError(-10000000, "deleteShareUser network error")
                }
            })
        return Cancelable {
            subscription.unsubscribe()
        }
    }

    /**
     * A single shared instance is offered. Because the class holds no fields, callers creating
     * their own instances would behave the same way.
     */
    companion object {

        @JvmStatic
        val instance: DeviceShareCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceShareCore()
        }
    }
}
