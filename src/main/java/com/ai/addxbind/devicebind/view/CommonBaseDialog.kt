package com.ai.addxbind.devicebind.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.ai.addxbind.R

/**
 * A plain prompt of the bind pages: title, text, a main button and a second choice below it
 * (dialog_common_base); the page fills in the texts and the clicks.
 */
class CommonBaseDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_common_base)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
