package com.ai.addxsettings.ui.aiassistant

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The question before merging vehicles: are these the same vehicle? Shows the chosen vehicles'
 * pictures in a row above the dialog's buttons.
 */
class CarMarkLabelDialog(context: Context) : CommonCornerDialog(context) {

    /** The cover pictures (URLs) of the vehicles to merge. */
    fun setCars(cars: List<String>): CommonCornerDialog {
        val row = LayoutInflater.from(context).inflate(R.layout.dialog_car_mark_label, null, false) as LinearLayout
        for (url in cars) {
            val picture = LayoutInflater.from(context).inflate(R.layout.item_car_mark_label_picture, row, false) as SimpleDraweeView
            FrescoHelper.loadNetImageToView(picture, url)
            row.addView(picture)
        }
        return setLayout(row)
    }
}
