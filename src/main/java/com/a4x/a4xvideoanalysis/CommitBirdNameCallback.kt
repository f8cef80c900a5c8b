/*
 * Both outcomes close the loading dialog first. When data is a BaseResponse with a negative
 * result, the failure toast is shown; any other data, including null, counts as result 0 and leads
 * to the thanks toast and the bird list.
 */
package com.a4x.a4xvideoanalysis

import com.ai.addxbase.CallBack
import com.ai.addxbase.util.ToastUtils

/** The user's correction was sent: thanks and back to the list, or a failure note. */
class CommitBirdNameCallback(private val activity: AiBirdAnalysisActivity) : CallBack<Any> {

    override fun onSuccess(code: Int, msg: String?, data: Any?) {
        activity.dismissLoadingDialog()
        val result = (data as? com.ai.addx.model.response.BaseResponse)?.result ?: 0
        if (result < 0) {
            ToastUtils.showShort(R.string.failed_information)
            return
        }
        ToastUtils.showShort(R.string.bird_feedback_thanks)
        activity.toBirdList()
    }

    override fun onError(code: Int, msg: String?) {
        activity.dismissLoadingDialog()
        ToastUtils.showShort(R.string.failed_information)
    }
}
