/*
 * Drives a screen that creates or edits one sleep plan for the device held by
 * DeviceSettingActivity: a start time, an end time and a set of weekdays. Times are kept as
 * minutes from midnight in mStartTime and mEndTime and are picked in hour and half-hour steps from
 * a bottom-sheet picker. Every change flows through setDataOnUserOprate into the TimeChooseView,
 * and Save sends the plan that view holds. On open, the passed plan goes to TimeChooseView, and
 * resetUIData reads the times and days back from it. Save and delete results arrive through
 * sleepPlanEditLiveData; success refreshes SleepTimeSettingFragment and closes this page.
 */
package com.ai.addxsettings.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belvovia.common.utils.SizeUtils
import com.belvovia.common.utils.ViewModelHelper
import com.ai.addx.model.DeviceBean
import com.ai.addx.model.SleepPlanResponse
import com.ai.addxbase.mvvm.BaseFragment
import com.ai.addxbase.mvvm.RxViewModel
import com.ai.addxbase.mvvm.SwipeDismissFragment
import com.ai.addxbase.util.ToastUtils
import com.ai.addxsettings.R
import com.ai.addxsettings.dialog.CommonBottomDialog
import com.ai.addxsettings.ui.DeviceSettingActivity
import com.ai.addxsettings.view.TimeChooseView
import com.ai.addxsettings.view.picker.PickerView
import com.ai.addxsettings.view.picker.WheelView
import com.ai.addxsettings.viewmodel.DeviceConfigViewModel
import com.base.resmodule.view.MyToolBar

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class SleepEditTimeFragment : SwipeDismissFragment() {
    /**
     * Minutes in one day, 1440. An end time at or above this is shown as falling on the next day.
     */
    val oneDayMinute:Int = TimeUnit.DAYS.toMinutes(1).toInt()

    /** 半个小时对应的分钟值 */
    val halfHour = (TimeUnit.DAYS.toMinutes(1) / (24 * 2)).toInt()

    /** 一个小时对应的分钟值 */
    val oneHour = (TimeUnit.DAYS.toMinutes(1) / (24 * 2) * 2).toInt()

    /**
     * Sleep start as minutes from midnight. It is filled from TimeChooseView in resetUIData and
     * overwritten by the picker.
     */
    var mStartTime: Int = 0
    /**
     * Sleep end in the same units. Save is disabled whenever it equals mStartTime.
     */
    var mEndTime: Int = 0
    lateinit var mMineViewModel: DeviceConfigViewModel
    var device: DeviceBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_sleep_time_edit
    }
    private lateinit var my_tool_bar: MyToolBar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the host is always DeviceSettingActivity. Without a device there is no
        // serial number to load or save against, so the page closes at once.
        device = (activity as DeviceSettingActivity).device
        if (device == null) {
            onDismiss()
            return
        }

        // The safe cast yields null when no plan was passed, which puts the page in add mode.
        val data = arguments?.getSerializable(DATA) as? SleepPlanResponse.DataBean
        my_tool_bar = view.findViewById<MyToolBar>(R.id.my_tool_bar)
        my_tool_bar.setTitle(R.string.schedule_time).setOnLeftClickListener {
            onDismiss()
        }
            .setRightText(R.string.save, R.color.theme_color)
            .setLeftDrawable(R.mipmap.ic_arrow_black)
            .setOnRightClickListener {
                // The saved plan is whatever TimeChooseView currently holds, not mStartTime and
                // mEndTime directly. If it is null, the click does nothing.
                val localPlanData = requireView().findViewById<TimeChooseView>(R.id.single_plan).spliteSelectTime
                if (localPlanData != null) {
                    localPlanData.serialNumber=device!!.serialNumber
                    if (isEditPage(data)) {
                        mMineViewModel.editSleepPlan(localPlanData, DeviceConfigViewModel.SleepPlanEditMode.EDIT)
                    } else {
                        mMineViewModel.editSleepPlan(localPlanData, DeviceConfigViewModel.SleepPlanEditMode.ADD)
                    }
                }
            }
            .setBackgroundColor(Color.WHITE)

        // This must run before setDataOnUserOprate or resetUIData, because both read the weekday
        // children it adds.
        initWeekSelectView()

        mMineViewModel = ViewModelHelper.get(DeviceConfigViewModel::class.java, this)

        mMineViewModel.sleepPlanEditLiveData.observe(viewLifecycleOwner) {
            // The loading dialog is dismissed on every state and shown again only for LOADING, so
            // it never stays up after a result.
            dismissLoadDialog()
            when (it.first) {
                RxViewModel.State.ERROR, RxViewModel.State.NET_ERROR -> {
                    // The mode in the pair selects the failure message, so delete failures and add
                    // or edit failures read differently.
                    if (it.second == DeviceConfigViewModel.SleepPlanEditMode.DELETE) {
                        ToastUtils.showShort(R.string.failed_to_delete_and_try)
                    } else {
                        ToastUtils.showShort(R.string.save_failed_and_try)
                    }
                }

                RxViewModel.State.LOADING -> {
                    showLoadDialog()
                }

                RxViewModel.State.SUCCESS -> {
                    // Refreshes the list page if it is still in the stack, then closes this page.
                    val sleepTimeSettingFragment = getFragment(SleepTimeSettingFragment::class.java)
                    sleepTimeSettingFragment?.refreshData()
                    onDismiss()
                }

                else -> {

                }
            }
        }
        // Loads the device's existing plans through the same view model.
        mMineViewModel.loadSleepPlans(device!!.serialNumber)

        requireView().findViewById<TextView>(R.id.delete_plan).apply {
            // Only an existing plan can be deleted, so the button is hidden in add mode.
            visibility = if (isEditPage(data)) View.VISIBLE else View.GONE
        }

        requireView().findViewById<TextView>(R.id.delete_plan).setOnClickListener(DeletePlanClickListener(this, data))

        requireView().findViewById<TextView>(R.id.start_time).setOnClickListener {
            showTimeDialog(true)
        }
        requireView().findViewById<TextView>(R.id.end_time).setOnClickListener {
            showTimeDialog(false)
        }


        // Gives the plan to TimeChooseView first; resetUIData then reads the resulting times and
        // days back from the view.
        requireView().findViewById<TimeChooseView>(R.id.single_plan).setSplitModeTime(data)

        resetUIData()
    }

    private fun isEditPage(data: SleepPlanResponse.DataBean?): Boolean {
        // Edit mode depends only on the plan having a non-null period. A plan without one is
        // treated as new.
        return data?.period != null
    }

    /**
     * 显示一个时间选择框，输入时间,isStartClick为true时表示选择入睡时间，为false时表示未起床时间
     */
    fun showTimeDialog(isStartClick: Boolean) {
        //默认滚轮的位置
        val firstIndex: Int
        val secondIndex: Int
        if (isStartClick) {
            // Example: mStartTime 1410 (23:30) gives hour index 23 and half-hour index 1. An end
            // of 1530 (01:30 next day) is first reduced modulo the day, giving 1 and 1.
            firstIndex = (mStartTime % oneDayMinute) / oneHour
            secondIndex = (mStartTime % oneHour) / halfHour
        } else {
            firstIndex = (mEndTime % oneDayMinute) / oneHour
            secondIndex = (mEndTime % oneHour) / halfHour
        }
        val firstList: MutableList<String> = ArrayList()
        for (i in 0..23) {
            firstList.add(calHourText(i))
        }
        val pickerView = PickerView<String>(requireActivity()).setFirstList(firstList, firstIndex).also { view ->
            val wheelView = view.findViewById<WheelView<String>?>(R.id.first)
            // A cyclic hour wheel lets the user scroll from 23 straight to 00.
            wheelView?.isCyclic = true
        }.setSecondList(
            calMinuteListByMinute(arrayListOf(0, halfHour)), secondIndex
        ).setTitle(if (isStartClick) R.string.sleep_start_time else R.string.sleep_end_time)
        val dialog = CommonBottomDialog.Builder(requireActivity()).contentView(pickerView).show()
        pickerView.setConfirmListener {
            val selectFirst = pickerView.selectFirst
            val selectSecond = pickerView.selectSecond
            if (isStartClick) {
                // The hour index times 60, plus the chosen minute text converted to an integer.
                // For example, index 22 with "30" gives 1350. The result is always within one day.
                mStartTime = (selectFirst * oneHour) + selectSecond.toInt()
            } else {
                mEndTime = (selectFirst * oneHour) + selectSecond.toInt()
            }
            // Pushes the new time to the labels and to TimeChooseView, keeping the current weekday
            // selection.
            setDataOnUserOprate()
            dialog.dismiss()
        }
    }

    /**
     * 计算分钟的刻度显示，每个值格式化为两位数文本
     */
    fun calMinuteListByMinute(minute: MutableList<Int>): MutableList<String> {
        val minuteList: MutableList<String> = java.util.ArrayList()
        for (i in minute) {
            // Each value is zero-padded to two digits, so 0 becomes "00".
            minuteList.add(String.format("%02d", i))
        }
        return minuteList
    }

    /**
     * 计算time对应的的小时显示
     */
    fun calHourText(hour: Int): String {
        return String.format("%02d", hour)
    }

    /**
     * 计算分钟数对应的时:分显示
     */
    fun calHourMinuteText(minute: Int, isEndTime: Boolean): String {
        var minute = minute

        if (isEndTime) {
            // Besides formatting, an end value also rewrites the separator label, adding the
            // next-day text when the value is 1440 or more.
            val nestDay = if (minute >= oneDayMinute) " " + getString(R.string.nest_day) else ""
            val toTime = getString(R.string.to_time) + nestDay
            requireView().findViewById<TextView>(R.id.to_time).setText(toTime)
        }

        if (minute >= oneDayMinute) {
            // Example: 1530 wraps to 90 and is shown as "01:30", with the next-day label set
            // above.
            minute %= oneDayMinute
        }

        return String.format("%02d:%02d", minute / oneHour, minute % oneHour)
    }

    fun calHourMinuteText(hour: Int, minute: Int, isEndTime: Boolean): String {
        // Converts an hour and minute pair to minutes from midnight, so the next-day check applies
        // to it as well.
        return calHourMinuteText(hour * oneHour + minute, isEndTime)
    }

    private fun initWeekSelectView() {
        val childSize = SizeUtils.dp2px(35f)
        val weeks = resources.getStringArray(R.array.year_view_week_string_array)

        var index = 0
        for (week in weeks) {
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.week_list)
            // One equal-weight, 35dp-high cell is inflated per weekday name. Its tag is the
            // position in the array and serves as the day value in plans.
            val child = LayoutInflater.from(requireContext()).inflate(R.layout.item_sleep_week, null, false)
            child.layoutParams = LinearLayout.LayoutParams(0, childSize, 1f)
            child.findViewById<TextView>(R.id.text).text = week
            child.findViewById<TextView>(R.id.text).tag = index
            linearLayout.addView(child)
            index++
        }

        val linearLayout = requireView().findViewById<LinearLayout>(R.id.week_list)
        for (i in 0 until linearLayout.childCount) {
            val child = requireView().findViewById<LinearLayout>(R.id.week_list).getChildAt(i)
            child.findViewById<TextView>(R.id.text).setOnClickListener {
                // A tap toggles the day. If that leaves no day selected, the toggle is undone and
                // nothing is sent, so at least one day always stays selected.
                it.isSelected = !it.isSelected
                val selectedDays = getSelectedDays()
                if (selectedDays.isNullOrEmpty()) {
                    it.isSelected = true
                    return@setOnClickListener
                }
                setDataOnUserOprate(selectedDays)
            }
        }
    }

    private fun getSelectedDays(): ArrayList<Int> {
        val selectedDays = ArrayList<Int>()
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.week_list)
        for (i in 0 until linearLayout.childCount) {
            val child = requireView().findViewById<LinearLayout>(R.id.week_list).getChildAt(i)
            val text = child.findViewById<TextView>(R.id.text)
            if (text.isSelected) {
                // Collects the tags of the selected days in display order. The result is empty
                // when none is selected.
                selectedDays.add(text.tag as Int)
            }
        }
        return selectedDays
    }

    private fun setDataOnUserOprate(selectedDays: ArrayList<Int>? = null) {
        // Equal start and end times form an empty range. Both times turn red, and the Save text is
        // disabled and dimmed until they differ.
        if (mStartTime == mEndTime) {
            requireView().findViewById<TextView>(R.id.start_time).setTextColor(resources.getColor(R.color.dialog_button_red))
            requireView().findViewById<TextView>(R.id.end_time).setTextColor(resources.getColor(R.color.dialog_button_red))
            my_tool_bar.rightTextView.isEnabled = false
            my_tool_bar.rightTextView.setTextColor(resources.getColor(R.color.theme_color_a60))
        } else {
            requireView().findViewById<TextView>(R.id.start_time).setTextColor(resources.getColor(R.color.black_333))
            requireView().findViewById<TextView>(R.id.end_time).setTextColor(resources.getColor(R.color.black_333))
            my_tool_bar.rightTextView.isEnabled = true
            my_tool_bar.rightTextView.setTextColor(resources.getColor(R.color.theme_color))
        }

        requireView().findViewById<TextView>(R.id.start_time).setText(calHourMinuteText(mStartTime, false))
        requireView().findViewById<TextView>(R.id.end_time).setText(calHourMinuteText(mEndTime, true))
        requireView().findViewById<TimeChooseView>(R.id.single_plan).apply {
            // Callers that pass no days (the time picker) fall back to the days currently selected
            // on screen.
            setSplitModeTime(mStartTime, mEndTime, if (selectedDays.isNullOrEmpty()) getSelectedDays() else selectedDays)
        }
    }

    private fun resetUIData() {
        // Posting delays the read until the view has handled the work queued before this call, so
        // it sees the state set by setSplitModeTime(data).
        requireView().findViewById<TimeChooseView>(R.id.single_plan).post {
            val localPlanData = requireView().findViewById<TimeChooseView>(R.id.single_plan).spliteSelectTime

            mStartTime = requireView().findViewById<TimeChooseView>(R.id.single_plan).mSplitStartTime
            mEndTime = requireView().findViewById<TimeChooseView>(R.id.single_plan).mSplitEndTime
            if (localPlanData != null) {
                // The hour and minute fields must be non-null here, or the forced unwraps throw.
                requireView().findViewById<TextView>(R.id.start_time).setText(calHourMinuteText(localPlanData.startHour!!, localPlanData.startMinute!!.toInt(), false))
                requireView().findViewById<TextView>(R.id.end_time).setText(calHourMinuteText(localPlanData.endHour!!, localPlanData.endMinute!!.toInt(), true))
            }

            val checkedDays = if (localPlanData != null) localPlanData.planDay else null

            val linearLayout = requireView().findViewById<LinearLayout>(R.id.week_list)

            for (i in 0 until linearLayout.childCount) {
                val child = requireView().findViewById<LinearLayout>(R.id.week_list).getChildAt(i)
                val text = child.findViewById<TextView>(R.id.text)
                // 没有任何数据就代表数据为空
                if (null == checkedDays) {
                    text.isSelected = false
                } else {
                    text.isSelected = checkedDays.contains(text.tag as Int)
                }
            }
        }
    }

    companion object {
        private const val DATA = "data"

        fun start(plan: SleepPlanResponse.DataBean?, base: BaseFragment) {
            val sleepEditTimeFragment = SleepEditTimeFragment()
            plan?.let {
                val bundle = Bundle()
                // Arguments are attached only for a non-null plan, so a null plan opens the page
                // in add mode.
                bundle.putSerializable(DATA, plan)
                sleepEditTimeFragment.arguments = bundle
            }
            base.jumpToPage(sleepEditTimeFragment)
        }
    }
}
