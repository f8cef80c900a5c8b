package com.ai.feedbackcore

import android.net.Uri

/** What a feedback ticket carries: the user's text and files, and what is known of user, phone and devices. */
open class CommitFeedbackBean {
    var attachUris: List<Uri>? = null
    /** Upload tokens of the attached files, set once they are uploaded. */
    var attachmentList: List<String>? = null
    var desc: String? = null
    var question: String? = null
    var appendTags: List<String>? = null
    var phoneInfo: String? = null
    var userInfo: String? = null
    var deviceInfo: String? = null
    var ticketFrom: String? = null
    var firstDeviceModel: String? = null
    var platformId: String? = null
    var sn: String? = null
    var email: String? = null
    var vipItem: String? = null
    var vipList: String? = null
}
