/*
 * Shows the sleep plans of the device held by the host DeviceSettingActivity and opens
 * SleepEditTimeFragment to add or edit them. The view model's sleepPlanLiveData drives the screen:
 * a loading dialog while fetching, the TimeChooseView timeline when plans exist, an empty layout
 * when none exist, and an error layout with a retry button on failure. The observer and the
 * timeline click listener are set before refreshData starts the first load, so the first result is
 * handled. The toolbar's add icon and the empty layout's add_sleep text both open the editor with
 * no plan.
 */
package com.ai.addxsettings.ui.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.SleepPlanResponse
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxsettings.R
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.view.TimeChooseView
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar

/**
 *App睡眠编排
 */
class SleepTimeSettingFragment : SwipeDismissFragment() {
    private var device: DeviceBean? = null
    private lateinit var mMineViewModel: DeviceConfigViewModel
    override fun getLayoutId(): Int {
        return R.layout.fragment_sleep_time_setting
    }

    private lateinit var my_tool_bar: MyToolBar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        my_tool_bar = view.findViewById(R.id.my_tool_bar)
        my_tool_bar.setTitle(R.string.schedule_time)
            .setOnLeftClickListener { onDismiss() }
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .apply {
                getRightImageView().apply {
                    setImageResource(R.drawable.ic_add)
                    imageTintList = ColorStateList.valueOf(resources.getColor(R.color.theme_color))
                }
            }
            .setOnRightClickListener { SleepEditTimeFragment.start(null, this@SleepTimeSettingFragment) }
            .setBackgroundColor(Color.WHITE)

        // The host must be a DeviceSettingActivity. A missing device dismisses the fragment before
        // the view model or any listener is set up, so refreshData is never reached with a null
        // device.
        device = (this.activity as DeviceSettingActivity?)!!.device
        if (device == null) {
            onDismiss()
            return
        }
        mMineViewModel =
            ViewModelHelper.get(DeviceConfigViewModel::class.java, this)
        // Each emission first hides the add icon and closes any load dialog. Only a successful,
        // non-empty result shows the icon again, and LOADING reopens the dialog, so no state
        // leaves the previous dialog stacked.
        mMineViewModel.sleepPlanLiveData
            .observe(viewLifecycleOwner) { state ->
                my_tool_bar.getRightImageView().visibility = View.INVISIBLE
                dismissLoadDialog()
                when (state.first) {
                    RxViewModel.State.LOADING -> {
                        showLoadDialog()
                    }
                    RxViewModel.State.SUCCESS -> {
                        requireView().findViewById<LinearLayout>(R.id.error).visibility = View.INVISIBLE
                        // A null list and an empty list both show the empty layout, whose
                        // add_sleep text then stands in for the hidden toolbar icon.
                        if (state.second.isNullOrEmpty()) {
                            requireView().findViewById<TimeChooseView>(R.id.time_container).visibility =
                                View.INVISIBLE
                            requireView().findViewById<LinearLayout>(R.id.empty).visibility = View.VISIBLE
                        } else {
                            my_tool_bar.getRightImageView().visibility = View.VISIBLE
                            requireView().findViewById<TimeChooseView>(R.id.time_container).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.empty).visibility = View.INVISIBLE
                            requireView().findViewById<TimeChooseView>(R.id.time_container)
                                .setTotalModeTime(state.second)
                        }
                    }
                    // Server and network errors are shown the same way. The error layout's
                    // error_btn reruns refreshData.
                    RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                        requireView().findViewById<LinearLayout>(R.id.error).visibility = View.VISIBLE
                        requireView().findViewById<TimeChooseView>(R.id.time_container).visibility =
                            View.INVISIBLE
                        requireView().findViewById<LinearLayout>(R.id.empty).visibility = View.INVISIBLE
                    }
                    else -> {
                    }
                }
            }
        requireView().findViewById<TimeChooseView>(R.id.time_container)
            .setOnAreaClickListener(object : TimeChooseView.AreaClickListener {
                // Tapping a blank slot starts a new plan prefilled from that slot. Minutes since
                // midnight are split into hour and minute, e.g. 570 gives 9:30, and the plan
                // covers only the tapped day.
                override fun onClickArea(clickWeek: Int, timeMinuteStart: Int, timeMinuteEnd: Int) {
                    SleepEditTimeFragment.start(
                        SleepPlanResponse.DataBean().apply {
                            startHour = (timeMinuteStart / 60)
                            startMinute = (timeMinuteStart % 60)
                            endHour = (timeMinuteEnd / 60)
                            endMinute = (timeMinuteEnd % 60)
                            planDay = arrayListOf(clickWeek)
                        }, this@SleepTimeSettingFragment
                    )
                }

                // Tapping an existing plan passes that same plan to the editor for editing.
                override fun onClickArea(data: SleepPlanResponse.DataBean) {
                    SleepEditTimeFragment.start(data, this@SleepTimeSettingFragment)
                }
            })
        refreshData()
        requireView().findViewById<TextView>(R.id.add_sleep).text =
            "+ ${getString(R.string.add_sleep_plan)}"
        requireView().findViewById<TextView?>(R.id.add_sleep)
            .setOnClickListener { SleepEditTimeFragment.start(null, this@SleepTimeSettingFragment) }
        requireView().findViewById<TextView?>(R.id.error_btn).setOnClickListener { refreshData() }
    }

    /**
     * Reloads the plans by the device's serial number. The result arrives through the observer set
     * in onViewCreated, so this must not run before that method has assigned mMineViewModel and
     * device.
     */
    fun refreshData() {
        mMineViewModel.loadSleepPlans(device!!.serialNumber)
    }
}
