/*
 * Stand-in for com.haibin:calendarview (CalendarView by huanghaibin), not served by any registry:
 * the vertical container of a CalendarView and the content below it. Expanded, the calendar shows
 * its month; shrunk, one week. A vertical swipe on the calendar expands (down) or shrinks (up)
 * unless the gesture mode is GESTURE_MODE_DISABLED.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    /** setGestureMode: 0 (default) and 1 (only on the calendar) let swipes work, 2 turns them off. */
    private static final int GESTURE_MODE_DISABLED = 2;

    private int gestureMode = 0;
    private boolean expanded = true;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setGestureMode(int mode) {
        this.gestureMode = mode;
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Shows the whole month. */
    public boolean expand() {
        return setExpanded(true);
    }

    /** Shows one week. */
    public boolean shrink() {
        return setExpanded(false);
    }

    private boolean setExpanded(boolean expand) {
        CalendarView calendarView = findCalendarView();
        if (calendarView == null) {
            return false;
        }
        expanded = expand;
        calendarView.setMonthView(expand);
        return true;
    }

    private CalendarView findCalendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CalendarView) {
                return (CalendarView) getChildAt(i);
            }
        }
        return null;
    }

    /** A vertical swipe on the calendar: down expands, up shrinks. */
    void onCalendarSwipe(boolean down) {
        if (gestureMode != GESTURE_MODE_DISABLED) {
            setExpanded(down);
        }
    }
}
