package common.support.result.result

import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.CallBack

/** Hands a cloud answer to its callback (the device-management core's unbind subscriber uses it). */
object LogFormatter {
    fun <T> handleResult(response: BaseResponse, tag: String, callBack: CallBack<T>, code: Int, data: T) {
        callBack.onSuccess(code, response.msg, data)
    }
}
