package com.ai.addxsettings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ai.addx.model.LocalPlanData;
import com.ai.addx.model.SleepPlanResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A week of sleep plans: seven columns (days 0..6, in the order of the week names), midnight at
 * the top and the next midnight at the bottom, each plan a block on its days; a plan that ends the
 * next day goes on into the next column's morning.
 * <p>
 * In the total mode (setTotalModeTime) it shows all plans of a camera: tapping a plan hands it to
 * AreaClickListener.onClickArea(plan), tapping a free hour offers that hour of that day as a new
 * plan. In the split mode (setSplitModeTime) it shows the one plan being edited, from
 * mSplitStartTime to mSplitEndTime (minutes from midnight; an end at or past 1440 is the next day's)
 * on the chosen days; getSpliteSelectTime() gives it as a plan to save, or null while no day is
 * chosen.
 */
public class TimeChooseView extends View {
    private static final int DAYS = 7;
    private static final int DAY_MINUTES = 24 * 60;
    /** A new plan of the split mode: 22:00 to 07:00 the next day. */
    private static final int DEFAULT_START = 22 * 60;
    private static final int DEFAULT_END = DAY_MINUTES + 7 * 60;

    /** What a tap on the week means. */
    public interface AreaClickListener {
        /** A free hour of a day, offered as a new plan. */
        void onClickArea(int clickWeek, int timeMinuteStart, int timeMinuteEnd);

        /** An existing plan. */
        void onClickArea(SleepPlanResponse.DataBean data);
    }

    public int mSplitStartTime = DEFAULT_START;
    public int mSplitEndTime = DEFAULT_END;
    private final List<Integer> splitDays = new ArrayList<>();
    private Integer splitPeriod;
    private boolean splitMode;
    private final List<SleepPlanResponse.DataBean> plans = new ArrayList<>();
    private AreaClickListener listener;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint planPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeChooseView(Context context) {
        this(context, null);
    }

    public TimeChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.rgb(0xee, 0xee, 0xee));
        planPaint.setColor(Color.rgb(0x14, 0x84, 0xe4));
    }

    public void setOnAreaClickListener(AreaClickListener listener) {
        this.listener = listener;
    }

    /** All plans of the camera. */
    public void setTotalModeTime(List<SleepPlanResponse.DataBean> plans) {
        splitMode = false;
        this.plans.clear();
        if (plans != null) {
            this.plans.addAll(plans);
        }
        invalidate();
    }

    /** The plan to edit, or a new one (null, or a plan without a period). */
    public void setSplitModeTime(SleepPlanResponse.DataBean plan) {
        splitMode = true;
        splitDays.clear();
        if (plan == null || plan.startHour == null || plan.endHour == null) {
            splitPeriod = null;
            setSplit(DEFAULT_START, DEFAULT_END);
        } else {
            splitPeriod = plan.period;
            if (plan.planDay != null) {
                splitDays.addAll(plan.planDay);
            }
            setSplit(plan.startHour * 60 + orZero(plan.startMinute), plan.endHour * 60 + orZero(plan.endMinute));
        }
        invalidate();
    }

    /** The edited plan's times (minutes from midnight) and days. */
    public void setSplitModeTime(int start, int end, List<Integer> days) {
        splitMode = true;
        splitDays.clear();
        if (days != null) {
            splitDays.addAll(days);
        }
        setSplit(start, end);
        invalidate();
    }

    /** The edited plan (its end wrapped into the day), or null while no day is chosen. */
    public LocalPlanData getSpliteSelectTime() {
        if (splitDays.isEmpty()) {
            return null;
        }
        LocalPlanData data = new LocalPlanData();
        data.period = splitPeriod;
        data.planDay = new ArrayList<>(splitDays);
        data.startHour = mSplitStartTime / 60;
        data.startMinute = mSplitStartTime % 60;
        int end = mSplitEndTime % DAY_MINUTES;
        data.endHour = end / 60;
        data.endMinute = end % 60;
        return data;
    }

    /** An end at or before the start is the next day's. */
    private void setSplit(int start, int end) {
        mSplitStartTime = Math.floorMod(start, DAY_MINUTES);
        int e = Math.floorMod(end, DAY_MINUTES);
        mSplitEndTime = e <= mSplitStartTime ? e + DAY_MINUTES : e;
    }

    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float column = getWidth() / (float) DAYS;
        for (int d = 1; d < DAYS; d++) {
            canvas.drawLine(d * column, 0, d * column, getHeight(), gridPaint);
        }
        for (int hour = 6; hour < 24; hour += 6) {
            float y = hour * 60f / DAY_MINUTES * getHeight();
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        if (splitMode) {
            for (int day : splitDays) {
                drawPlan(canvas, column, day, mSplitStartTime, mSplitEndTime);
            }
        } else {
            for (SleepPlanResponse.DataBean plan : plans) {
                int[] span = span(plan);
                for (int day : plan.planDay) {
                    drawPlan(canvas, column, day, span[0], span[1]);
                }
            }
        }
    }

    private void drawPlan(Canvas canvas, float column, int day, int start, int end) {
        float h = getHeight();
        canvas.drawRect(day * column + 2, start * h / DAY_MINUTES, (day + 1) * column - 2, Math.min(end, DAY_MINUTES) * h / DAY_MINUTES, planPaint);
        if (end > DAY_MINUTES) {
            int next = (day + 1) % DAYS;
            canvas.drawRect(next * column + 2, 0, (next + 1) * column - 2, (end - DAY_MINUTES) * h / DAY_MINUTES, planPaint);
        }
    }

    /** The plan's start and end, in minutes from the midnight of its day. */
    private static int[] span(SleepPlanResponse.DataBean plan) {
        int start = orZero(plan.startHour) * 60 + orZero(plan.startMinute);
        int end = orZero(plan.endHour) * 60 + orZero(plan.endMinute);
        if (end <= start) {
            end += DAY_MINUTES;
        }
        return new int[]{start, end};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (splitMode || listener == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        int day = Math.min(DAYS - 1, (int) (event.getX() / getWidth() * DAYS));
        int minute = Math.min(DAY_MINUTES - 1, (int) (event.getY() / getHeight() * DAY_MINUTES));
        SleepPlanResponse.DataBean plan = planAt(day, minute);
        if (plan != null) {
            listener.onClickArea(plan);
        } else {
            int hourStart = minute / 60 * 60;
            listener.onClickArea(day, hourStart, hourStart + 60);
        }
        return true;
    }

    /** The plan covering that minute of that day (or reaching into it from the day before). */
    private SleepPlanResponse.DataBean planAt(int day, int minute) {
        for (SleepPlanResponse.DataBean plan : plans) {
            int[] span = span(plan);
            for (int d : plan.planDay) {
                if (d == day && minute >= span[0] && minute < span[1]) {
                    return plan;
                }
                if ((d + 1) % DAYS == day && minute + DAY_MINUTES < span[1]) {
                    return plan;
                }
            }
        }
        return null;
    }
}
