/*
 * A feedback ticket put together by its Builder. The setters store the page's text, email, serial,
 * origin, question and attachments. build then fills in phone, app version, signed-in user and
 * first device from global managers and returns the ticket. The private constructor means tickets
 * are made only through the Builder.
 */
package com.ai.feedbackcore

import android.net.Uri
import android.os.Build
import com.ai.addxbase.AccountManager
import com.ai.addxbase.DeviceManager
import com.ai.addxbase.contentprovider.MyApp
import com.belvovia.common.utils.PackageUtils

/** A feedback ticket as the feedback page writes it; phone, app, user and first device are filled in. */
class FeedbackRequest private constructor() : CommitFeedbackBean() {

    /**
     * Each Builder wraps one request, and build returns that same object, so calling build again
     * refreshes its filled-in fields.
     */
    class Builder {
        private val request = FeedbackRequest()

        fun setAttachment(uris: List<Uri>?) = apply { request.attachUris = uris }

        fun setTextContent(text: String?) = apply { request.desc = text }

        fun setEmailAddress(email: String?) = apply { request.email = email }

        fun setUserSN(sn: String?) = apply { request.sn = sn }

        fun setFrom(from: String?) = apply { request.ticketFrom = from }

        /**
         * Stores the question's valueString. A null question clears the field.
         */
        fun setQuestion(question: Question?) = apply { request.question = question?.valueString }

        fun build(): FeedbackRequest {
            // Gives a string such as "Google Pixel 7, Android 14".
            request.phoneInfo = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
            val app = MyApp.getInstance()
            request.deviceInfo = "${PackageUtils.getAppVersionName(app)} (${PackageUtils.getAppVersionCode(app)})"
            // The user's id, then email, or phone if there is no email. trim drops the space when
            // neither is set. The field is null when no user is signed in.
            request.userInfo = AccountManager.getInstance().user?.let { "${it.id} ${it.email ?: it.phone ?: ""}".trim() }
            // Model of the first device the manager lists, or null when there are none.
            request.firstDeviceModel = DeviceManager.getInstance().all.firstOrNull()?.modelNo
            return request
        }
    }
}
