/*
 * Shows a bottom dialog with the infrared and white-light night-vision modes. The row's current
 * text is compared with the picked value, and only a different value updates the row and calls
 * back into the activity.
 */
package com.ai.addxsettings.ui

import android.view.View
import com.ai.addxbase.view.CommonSettingItemView
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog

/** Offers infrared or white-light night vision; a new choice is shown and sent. */
class NightModeClickListener(private val activity: LightManageActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val row = activity.findViewById<CommonSettingItemView>(R.id.config_night_mode)
        CommonBottomDialog.Builder(activity)
            .displayedValues(arrayOf(activity.getString(R.string.night_mode_red), activity.getString(R.string.night_mode_white)))
            .itemClick(object : CommonBottomDialog.OnItemClickListener {
                override fun onItemClick(position: Int, value: String) {
                    // Display strings are compared, not positions, so picking the mode already
                    // shown sends nothing.
                    if (value == row.descText) {
                        return
                    }
                    // The row shows the new mode before setNightMode is called.
                    row.setDescText(value)
                    activity.setNightMode()
                }
            }).show()
    }
}
