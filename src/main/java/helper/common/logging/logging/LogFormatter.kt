package helper.common.logging.logging

import com.ai.addx.model.response.BaseResponse
import com.ai.addxbase.CallBack

/** Hands a cloud answer to its callback (the activity-zone core's subscribers use it). */
object LogFormatter {
    fun <T> formatInfoLog(response: BaseResponse, tag: String, callBack: CallBack<T>, code: Int, data: T) {
        callBack.onSuccess(code, response.msg, data)
    }
}
