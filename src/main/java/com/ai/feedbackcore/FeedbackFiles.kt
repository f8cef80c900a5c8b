package com.ai.feedbackcore

import android.webkit.MimeTypeMap
import com.ai.addxnet.ApiClient
import java.net.URLConnection

/** File and help-desk helpers of the feedback core: a file's MIME type, the node uploads came from. */
object FeedbackFiles {
    /** The MIME type by the file name's extension; application/octet-stream when unknown. */
    @JvmStatic
    fun getMimeType(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(fileName)
            ?: "application/octet-stream"
    }

    /** The cloud node the user is served by (where support finds the user's uploads). */
    @JvmStatic
    fun getZendeskUploadNode(): String = ApiClient.getInstance().getmBaseUrl()
}
