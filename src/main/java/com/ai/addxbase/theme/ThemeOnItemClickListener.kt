package com.ai.addxbase.theme

import android.view.View

/** A click in a themed view; id is one of the ThemeClickType codes. */
interface ThemeOnItemClickListener {
    fun onClickListener(v: View, id: Int)
}
