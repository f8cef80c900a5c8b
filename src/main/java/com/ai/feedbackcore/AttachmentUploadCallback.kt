package com.ai.feedbackcore

import com.ai.addxbase.CallBack
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.ProviderStore
import zendesk.support.UploadResponse

/**
 * One attachment's upload: its token joins the ticket's list; every finished upload, failed or
 * not, counts down, and the last one submits the ticket (with the files that made it).
 */
internal class AttachmentUploadCallback(
    private val names: ArrayList<String>,
    private val core: FeedbackCore,
    private val counter: IntArray,
    private val model: CommitFeedbackBean,
    private val callback: CallBack<Any>,
    private val provider: ProviderStore,
) : ZendeskCallback<UploadResponse>() {
    override fun onSuccess(result: UploadResponse) {
        result.token?.let { names.add(it) }
        core.checkUploadIndex(counter, model, names, callback, provider)
    }

    override fun onError(errorResponse: ErrorResponse) {
        core.checkUploadIndex(counter, model, names, callback, provider)
    }
}
