package com.ai.addxsettings.ui.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.addxsettings.R;
import com.haibin.calendarview.CalendarView;

/**
 * The day picker of the playback page, dropped from the top: the selected day as text over a
 * month calendar whose marked days have recordings. A tap outside closes it.
 */
public class DatePickerPopupWindow extends PopupWindow {
    private final CalendarView calendarView;
    private final TextView selectedDate;

    public DatePickerPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_date_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        calendarView = content.findViewById(R.id.calendar_view);
        selectedDate = content.findViewById(R.id.tv_selected_date);
        setOutsideTouchable(true);
    }

    public CalendarView getCalendarView() {
        return calendarView;
    }

    /** The selected day as the page's title shows it. */
    public void setSelectedDate(String date) {
        selectedDate.setText(date);
    }
}
