package com.belvovia.common.utils

import android.widget.EditText

/** Keeps emoji out of this field (see EditTextUtils.disableEmoji). */
fun EditText.disableEmoji() = EditTextUtils.disableEmoji(this)
