/*
 * Recomputes the icon after every edit; the field's deleteIconVisible flag must also be on, so
 * with it off the icon stays hidden even while text is present.
 */
package com.base.resmodule.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** Shows CommonEditText's delete icon only while the field has text. */
internal class DeleteIconWatcher(private val editText: CommonEditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        editText.mEndDeleteIcon.visibility = if (s.isNullOrEmpty() || !editText.deleteIconVisible) View.GONE else View.VISIBLE
    }
}
