/*
 * Shows a bottom dialog with high, medium and low sensitivity. The row's current text is compared
 * with the picked value, and only a different value updates the row and calls back into the
 * activity.
 */
package com.ai.addxsettings.ui

import android.view.View
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog

/** Offers the night-vision sensitivities; a new choice is shown and sent. */
class SensitivityClickListener(private val activity: LightManageActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val row = activity.findViewById<CommonSettingItemView>(R.id.rl_night_version_duration)
        CommonBottomDialog.Builder(activity)
            .displayedValues(arrayOf(activity.getString(R.string.high), activity.getString(R.string.medium), activity.getString(R.string.low)))
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {
                    // Display strings are compared, not positions, so picking the sensitivity
                    // already shown sends nothing.
                    if (value == row.descText) {
                        return
                    }
                    // The row shows the new value before setNightSensitivity is called.
                    row.setDescText(value)
                    activity.setNightSensitivity()
                }
            }).show()
    }
}
