package com.ai.addxsettings.ui.aiassistant

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

/** Pictures from the network into Fresco views. */
object FrescoHelper {

    /** Shows the picture at url (nothing for an empty url); the view's older request is dropped. */
    @JvmStatic
    fun loadNetImageToView(view: SimpleDraweeView?, url: String?) {
        view ?: return
        if (url.isNullOrEmpty()) {
            view.controller = null
            return
        }
        view.controller = Fresco.newDraweeControllerBuilder()
            .setUri(Uri.parse(url))
            .setOldController(view.controller)
            .build()
    }
}
