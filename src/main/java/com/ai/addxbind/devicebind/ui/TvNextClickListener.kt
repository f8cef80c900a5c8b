package com.ai.addxbind.devicebind.ui

import android.view.View
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxbind.R
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * Next on the power-up page: with "heard the camera" ticked it goes on to the permissions and the
 * search; without, the user confirms first.
 */
internal class TvNextClickListener(private val activity: AddDevice1Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.findViewById<MaterialCheckBox>(R.id.heard_voice).isChecked) {
            activity.toRequestPermissionAndNextPage()
        } else {
            CommonCornerDialog(activity)
                .setMessage(R.string.bind_device_guide_confirm)
                .setRightClickListener { activity.toRequestPermissionAndNextPage() }
                .show()
        }
    }
}
