package com.ai.addxsettings.ui.fragment

import android.view.View
import com.ai.addx.model.LocalPlanData
import com.ai.addx.model.SleepPlanResponse
import com.ai.addxbase.view.dialog.CommonCornerDialog
import com.ai.addxsettings.R
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel

/**
 * The delete button of the sleep-plan page: after the user confirms, the plan is deleted through
 * the page's view model (the page closes when that succeeded). A new plan (null) has nothing to
 * delete.
 */
class DeletePlanClickListener(
    private val fragment: SleepEditTimeFragment,
    private val data: SleepPlanResponse.DataBean?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val plan = data ?: return
        CommonCornerDialog(fragment.requireContext())
            .setMessage(R.string.sure_to_delete_sleep_plan)
            .setLeftText(R.string.cancel)
            .setRightText(R.string.delete)
            .setRightClickListener {
                val local = LocalPlanData().apply {
                    serialNumber = fragment.device?.serialNumber
                    period = plan.period
                    planDay = plan.planDay
                    startHour = plan.startHour
                    startMinute = plan.startMinute
                    endHour = plan.endHour
                    endMinute = plan.endMinute
                }
                fragment.mMineViewModel.editSleepPlan(local, DeviceConfigViewModel.SleepPlanEditMode.DELETE)
            }
            .show()
    }
}
