package com.ai.addxbase.zendesk

import android.os.Bundle
import com.ai.addxbase.helper.SharePreManager
import com.ai.addxbase.mvvm.WebViewActivity

/**
 * Where the user asks support for help: the help center's "submit a request" page, opened in the
 * app's web view. Finishes at once, so going back returns to the page that opened it.
 */
class FeedbackActivity : android.app.Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val helpCenter = SharePreManager.getInstance(this).zendeskUrl.trimEnd('/')
        WebViewActivity.start(this, "$helpCenter/hc/requests/new", "")
        finish()
    }
}
