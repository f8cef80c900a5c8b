/*
 * Stand-in for com.haibin:calendarview (CalendarView by huanghaibin), not served by any registry:
 * a calendar drawn as one View. A bar of weekday names, then either the weeks of one month (month
 * view) or a single week (week view, chosen by the CalendarLayout around it). A tap selects a day
 * inside the range; a horizontal swipe turns the month (or the week); a vertical swipe asks the
 * CalendarLayout to expand or shrink. Days whose yyyyMMdd key is in the scheme map get a dot;
 * today is drawn in the accent colour, the selected day in a filled circle. Single-select only.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarView extends View {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int OTHER_MONTH_COLOR = 0xFFB0B0B0;
    private static final int OUT_OF_RANGE_COLOR = 0xFFDDDDDD;
    private static final int ACCENT_COLOR = 0xFF2F80ED;
    private static final int SCHEME_COLOR = 0xFFFF8A00;

    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    private int weekStart = java.util.Calendar.SUNDAY;
    private Calendar today = Calendar.today();
    private Calendar selected = today;
    private Calendar minDate = Calendar.of(1971, 1, 1);
    private Calendar maxDate = Calendar.of(2055, 12, 31);
    /** The shown month (its 1st day); in week view, weekFirstDay is the first day of the shown week. */
    private Calendar shownMonth = Calendar.of(today.getYear(), today.getMonth(), 1);
    private Calendar weekFirstDay;
    private boolean monthView = true;
    private boolean selectable = true;
    private boolean weekViewScrollable = true;
    private Map<String, Calendar> schemeDates;
    private int weekBarBackground = Color.TRANSPARENT;
    private int lineColor = Color.TRANSPARENT;

    private OnCalendarSelectListener calendarSelectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    private OnWeekChangeListener weekChangeListener;
    private OnViewChangeListener viewChangeListener;
    private OnCalendarInterceptListener calendarInterceptListener;
    private OnYearViewChangeListener yearViewChangeListener;
    private OnCalendarRangeSelectListener calendarRangeSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        weekFirstDay = firstDayOfWeek(selected);
    }

    // ---------------------------------------------------------------- settings

    public void setWeekStarWithSun() {
        weekStart = java.util.Calendar.SUNDAY;
        weekFirstDay = firstDayOfWeek(selected);
        invalidate();
    }

    /** Single selection: a tap selects one day (the only mode of this view). */
    public void setSelectSingleMode() {
        invalidate();
    }

    /** Days before the first or after the second date (months 1-12) cannot be selected. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minDate = Calendar.of(minYear, minYearMonth, minYearDay);
        maxDate = Calendar.of(maxYear, maxYearMonth, maxYearDay);
        Calendar firstMonth = Calendar.of(minYear, minYearMonth, 1);
        Calendar lastMonth = Calendar.of(maxYear, maxYearMonth, 1);
        if (shownMonth.compareDay(firstMonth) < 0) {
            showMonth(firstMonth, false);
        } else if (shownMonth.compareDay(lastMonth) > 0) {
            showMonth(lastMonth, false);
        }
        invalidate();
    }

    /** Colours of the year view (not shown here), of the weekday bar and of the line under it. */
    public void setBackground(int yearViewBackground, int weekBackground, int lineBg) {
        weekBarBackground = weekBackground;
        lineColor = lineBg;
        invalidate();
    }

    /** Marks the days whose yyyyMMdd key (Calendar.toString) is in the map and that carry a scheme. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates;
        invalidate();
    }

    public void clearSchemeDate() {
        this.schemeDates = null;
        invalidate();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setWeekViewScrollable(boolean weekViewScrollable) {
        this.weekViewScrollable = weekViewScrollable;
    }

    // ---------------------------------------------------------------- dates

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Selects the day and shows its month, without calling the select listener. */
    public void setSelectedCalendar(Calendar calendar) {
        selected = Calendar.of(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        weekFirstDay = firstDayOfWeek(selected);
        showMonth(Calendar.of(selected.getYear(), selected.getMonth(), 1), true);
        invalidate();
    }

    /** Today's day of the month, as of the last updateCurrentDate. */
    public int getCurDay() {
        return today.getDay();
    }

    /** Takes today's date again from the clock (after midnight). */
    public void updateCurrentDate() {
        today = Calendar.today();
        invalidate();
    }

    /** Shows and selects today; the select listener hears it as not clicked. */
    public void scrollToCurrent(boolean smoothScroll) {
        today = Calendar.today();
        selected = today;
        weekFirstDay = firstDayOfWeek(selected);
        showMonth(Calendar.of(today.getYear(), today.getMonth(), 1), true);
        invalidate();
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(selected, false);
        }
    }

    private boolean isInRange(Calendar day) {
        return day.compareDay(minDate) >= 0 && day.compareDay(maxDate) <= 0;
    }

    private Calendar firstDayOfWeek(Calendar day) {
        int dayOfWeek = day.toJavaCalendar().get(java.util.Calendar.DAY_OF_WEEK);
        return day.plusDays(-((dayOfWeek - weekStart + 7) % 7));
    }

    /** The first cell of the month grid: the week start on or before the 1st. */
    private Calendar firstCellOfMonth() {
        return firstDayOfWeek(shownMonth);
    }

    private int weeksInShownMonth() {
        java.util.Calendar first = shownMonth.toJavaCalendar();
        int leading = (first.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        return (leading + first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    /** Moves to another month; tells the listeners when the month (and the year) changes. */
    private void showMonth(Calendar firstOfMonth, boolean notify) {
        if (firstOfMonth.isSameDay(shownMonth)) {
            return;
        }
        int oldYear = shownMonth.getYear();
        shownMonth = firstOfMonth;
        requestLayout();
        if (!notify) {
            return;
        }
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(shownMonth.getYear(), shownMonth.getMonth());
        }
        if (oldYear != shownMonth.getYear() && yearChangeListener != null) {
            yearChangeListener.onYearChange(shownMonth.getYear());
        }
    }

    /** direction 1: next month (week), -1: previous; never past the range. */
    private void turnPage(int direction) {
        if (monthView) {
            java.util.Calendar month = shownMonth.toJavaCalendar();
            month.add(java.util.Calendar.MONTH, direction);
            Calendar target = Calendar.of(month);
            Calendar lastDay = target.plusDays(month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) - 1);
            if (lastDay.compareDay(minDate) < 0 || target.compareDay(maxDate) > 0) {
                return;
            }
            showMonth(target, true);
        } else {
            if (!weekViewScrollable) {
                return;
            }
            Calendar target = weekFirstDay.plusDays(7 * direction);
            if (target.plusDays(6).compareDay(minDate) < 0 || target.compareDay(maxDate) > 0) {
                return;
            }
            weekFirstDay = target;
            // the month of the week's middle day is the month shown
            Calendar middle = target.plusDays(3);
            showMonth(Calendar.of(middle.getYear(), middle.getMonth(), 1), true);
            if (weekChangeListener != null) {
                weekChangeListener.onWeekChange(currentWeek());
            }
        }
        invalidate();
    }

    private List<Calendar> currentWeek() {
        List<Calendar> week = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            week.add(weekFirstDay.plusDays(i));
        }
        return week;
    }

    private void onDayClicked(Calendar day) {
        if (!selectable) {
            return;
        }
        if (!isInRange(day)) {
            if (calendarSelectListener != null) {
                calendarSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        if (calendarInterceptListener != null && calendarInterceptListener.onCalendarIntercept(day)) {
            calendarInterceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        selected = day;
        weekFirstDay = firstDayOfWeek(day);
        if (monthView) {
            showMonth(Calendar.of(day.getYear(), day.getMonth(), 1), true);
        }
        invalidate();
        if (calendarSelectListener != null) {
            calendarSelectListener.onCalendarSelect(day, true);
        }
    }

    /** Called by CalendarLayout: true shows the month, false the selected (or shown) week. */
    void setMonthView(boolean monthView) {
        if (this.monthView == monthView) {
            return;
        }
        this.monthView = monthView;
        if (!monthView) {
            boolean selectedShown = selected.getYear() == shownMonth.getYear() && selected.getMonth() == shownMonth.getMonth();
            weekFirstDay = firstDayOfWeek(selectedShown ? selected : shownMonth);
        }
        requestLayout();
        invalidate();
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(monthView);
        }
    }

    // ---------------------------------------------------------------- drawing and touch

    private float weekBarHeight() {
        return 32 * density;
    }

    private float rowHeight() {
        return 44 * density;
    }

    private int rows() {
        return monthView ? weeksInShownMonth() : 1;
    }

    private Calendar firstCell() {
        return monthView ? firstCellOfMonth() : weekFirstDay;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(weekBarHeight() + rows() * rowHeight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private Calendar dayAt(float x, float y) {
        if (y < weekBarHeight() || getWidth() == 0) {
            return null;
        }
        int row = (int) ((y - weekBarHeight()) / rowHeight());
        int column = (int) (x / (getWidth() / 7f));
        if (row >= rows() || column < 0 || column > 6) {
            return null;
        }
        return firstCell().plusDays(row * 7 + column);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float barHeight = weekBarHeight();
        fillPaint.setColor(weekBarBackground);
        canvas.drawRect(0, 0, getWidth(), barHeight, fillPaint);
        fillPaint.setColor(lineColor);
        canvas.drawRect(0, barHeight - density, getWidth(), barHeight, fillPaint);

        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        textPaint.setColor(OTHER_MONTH_COLOR);
        textPaint.setTypeface(Typeface.DEFAULT);
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (weekStart - 1 + i) % 7 + 1;
            canvas.drawText(weekdays[dayOfWeek], cellWidth * (i + 0.5f), barHeight / 2 - textOffset, textPaint);
        }

        Calendar day = firstCell();
        float radius = Math.min(cellWidth, rowHeight()) * 0.4f;
        for (int row = 0; row < rows(); row++) {
            for (int column = 0; column < 7; column++) {
                float cx = cellWidth * (column + 0.5f);
                float cy = barHeight + rowHeight() * (row + 0.5f);
                boolean isSelected = day.isSameDay(selected);
                if (isSelected) {
                    fillPaint.setColor(ACCENT_COLOR);
                    canvas.drawCircle(cx, cy, radius, fillPaint);
                }
                int color;
                if (isSelected) {
                    color = Color.WHITE;
                } else if (!isInRange(day)) {
                    color = OUT_OF_RANGE_COLOR;
                } else if (day.isSameDay(today)) {
                    color = ACCENT_COLOR;
                } else if (monthView && day.getMonth() != shownMonth.getMonth()) {
                    color = OTHER_MONTH_COLOR;
                } else {
                    color = TEXT_COLOR;
                }
                textPaint.setColor(color);
                textPaint.setTypeface(day.isSameDay(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                canvas.drawText(String.valueOf(day.getDay()), cx, cy - textOffset, textPaint);
                if (hasScheme(day)) {
                    fillPaint.setColor(isSelected ? Color.WHITE : SCHEME_COLOR);
                    canvas.drawCircle(cx, cy + radius * 0.65f, 2 * density, fillPaint);
                }
                day = day.plusDays(1);
            }
        }
    }

    private boolean hasScheme(Calendar day) {
        if (schemeDates == null) {
            return false;
        }
        Calendar marked = schemeDates.get(day.toString());
        return marked != null && marked.hasScheme();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.max(Math.abs(dx), Math.abs(dy)) > 40 * density) {
                    // a swipe, read by its main direction
                    if (Math.abs(dx) > Math.abs(dy)) {
                        turnPage(dx < 0 ? 1 : -1);
                    } else if (getParent() instanceof CalendarLayout) {
                        ((CalendarLayout) getParent()).onCalendarSwipe(dy > 0);
                    }
                } else if (Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    Calendar day = dayAt(event.getX(), event.getY());
                    if (day != null) {
                        onDayClicked(day);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- listeners

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.calendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        this.yearChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        this.weekChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        this.calendarInterceptListener = listener;
    }

    /** This view has no year view, so the listener is kept but never called. */
    public void setOnYearViewChangeListener(OnYearViewChangeListener listener) {
        this.yearViewChangeListener = listener;
    }

    /** Only single selection exists here, so the range listener is kept but never called. */
    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        this.calendarRangeSelectListener = listener;
    }

    public interface OnCalendarSelectListener {
        /** A tap on a day outside the range. */
        void onCalendarOutOfRange(Calendar calendar);

        /** isClick: tapped by the user (false when code selected it, as scrollToCurrent). */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        /** month: 1-12. */
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnCalendarInterceptListener {
        /** true: the day may not be selected; onCalendarInterceptClick hears the tap instead. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnYearViewChangeListener {
        void onYearViewChange(boolean isClose);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }
}
