package com.ai.addxsettings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ai.addx.model.VideoSliceBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The time axis of the playback page: recordings (start -> slice, in ms) as bars along a timeline,
 * and a pointer in the middle at pointTime. Dragging moves the timeline under the pointer; when the
 * finger lets go the listener hears where the pointer stopped (onScrollIdle) and whether it is on a
 * recording. The visible span is the current scale level (scaleLevels), divided by scaleRatio while
 * the zoom bar is dragged. Passing midnight tells the listener the new day.
 */
public class PlaybackAxisView extends View {

    /** What the axis tells its page. */
    public interface TimeAxisListener {
        void onScrollStart();

        void onDrawItem(int index, long startTime, long endTime, long pointTime);

        /**
         * The pointer stopped: the visible range (beginTime..endTime), the recordings' range
         * (curBeginTime..curEndTime, 0 without any), whether the pointer is on a recording.
         */
        void onScrollIdle(long beginTime, long endTime, long curBeginTime, long curEndTime, boolean hasData, long pointTime);

        void onScale(float scale, long deltaTime);

        /** The pointer passed into another day (its midnight), forward or back. */
        void onScrollToNewDay(long newTimeStamp, boolean isScrollForward);

        void onLevelChanged(long[] levels, int currLevel);
    }

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /** Spans the axis shows at each zoom level, widest first. */
    private final long[] scaleLevels = {24 * HOUR, 12 * HOUR, 4 * HOUR, HOUR, 20 * MINUTE};

    private TreeMap<Long, VideoSliceBean> data = new TreeMap<>();
    private TimeAxisListener listener;
    private long pointTime = System.currentTimeMillis();
    private long firstSlice;
    private int scaleLevelIndex = 2;
    private float scaleRatio = 1f;
    private boolean scaleMode;
    private boolean scrolling;
    private float lastX;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public PlaybackAxisView(Context context) {
        this(context, null);
    }

    public PlaybackAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.rgb(0xcc, 0xcc, 0xcc));
        linePaint.setStrokeWidth(density);
        slicePaint.setColor(Color.rgb(0x14, 0x84, 0xe4));
        pointerPaint.setColor(Color.rgb(0xd9, 0x3b, 0x3b));
        pointerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
        textPaint.setTextSize(10 * density);
    }

    /** The recordings to show; the map is read again at each draw. */
    public void setData(TreeMap<Long, VideoSliceBean> data) {
        this.data = data == null ? new TreeMap<>() : data;
        invalidate();
    }

    /** The start of the earliest recording on the card (ms): the axis does not go before it. */
    public void setFirstSlice(long firstSlice) {
        this.firstSlice = firstSlice;
    }

    public void setPointTime(long pointTime) {
        this.pointTime = pointTime;
        invalidate();
    }

    public long getPointTime() {
        return pointTime;
    }

    public long[] getScaleLevels() {
        return scaleLevels;
    }

    public int getScaleLevelIndex() {
        return scaleLevelIndex;
    }

    public void setScaleLevelIndex(int index) {
        int level = Math.max(0, Math.min(scaleLevels.length - 1, index));
        if (level != scaleLevelIndex) {
            scaleLevelIndex = level;
            scaleRatio = 1f;
            if (listener != null) {
                listener.onLevelChanged(scaleLevels, level);
            }
        }
        invalidate();
    }

    /** While the zoom bar is dragged the span is divided by this ratio (1..2). */
    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio <= 0 ? 1f : scaleRatio;
        invalidate();
        if (listener != null) {
            listener.onScale(this.scaleRatio, span());
        }
    }

    public void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
        if (!scaleMode) {
            scaleRatio = 1f;
            invalidate();
        }
    }

    public void setListener(TimeAxisListener listener) {
        this.listener = listener;
    }

    /** Whether the pointer is on a recording. */
    public boolean isHitEvent() {
        Map.Entry<Long, VideoSliceBean> slice = data.floorEntry(pointTime);
        return slice != null && pointTime < slice.getValue().getEndTime();
    }

    /** Ends a drag in progress (the player reached the end): the pointer stays where it is. */
    public void stopScroll() {
        scrolling = false;
    }

    /** The time shown across the width. */
    private long span() {
        return (long) (scaleLevels[scaleLevelIndex] / scaleRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0) {
            return;
        }
        long span = span();
        long begin = pointTime - span / 2;
        long end = pointTime + span / 2;
        float msPerPx = (float) span / w;
        canvas.drawLine(0, h / 2f, w, h / 2f, linePaint);
        int index = 0;
        for (VideoSliceBean slice : data.values()) {
            if (slice.getEndTime() < begin || slice.getStartTime() > end) {
                continue;
            }
            float left = Math.max(0, (slice.getStartTime() - begin) / msPerPx);
            float right = Math.min(w, (slice.getEndTime() - begin) / msPerPx);
            canvas.drawRect(left, h / 3f, Math.max(right, left + 1), h * 2 / 3f, slicePaint);
            if (listener != null) {
                listener.onDrawItem(index++, slice.getStartTime(), slice.getEndTime(), pointTime);
            }
        }
        long tick = span / 4;
        for (long t = begin - begin % tick + tick; t < end; t += tick) {
            float x = (t - begin) / msPerPx;
            canvas.drawLine(x, h / 2f - 6, x, h / 2f + 6, linePaint);
            canvas.drawText(hourFormat.format(new Date(t)), x + 2, h - 4, textPaint);
        }
        canvas.drawLine(w / 2f, 0, w / 2f, h, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleMode || getWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrolling = true;
                lastX = event.getX();
                if (listener != null) {
                    listener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    moveTo(pointTime - (long) ((event.getX() - lastX) * span() / getWidth()));
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                idle();
                return true;
            default:
                return false;
        }
    }

    /** Moves the pointer (not before the first recording nor past now), telling a change of day. */
    private void moveTo(long time) {
        long now = System.currentTimeMillis();
        long to = Math.min(time, now);
        if (firstSlice > 0) {
            to = Math.max(to, firstSlice);
        }
        long oldDay = dayStart(pointTime);
        long newDay = dayStart(to);
        pointTime = to;
        invalidate();
        if (oldDay != newDay && listener != null) {
            listener.onScrollToNewDay(newDay, newDay > oldDay);
        }
    }

    private void idle() {
        if (listener == null) {
            return;
        }
        long span = span();
        long begin = data.isEmpty() ? 0 : data.firstKey();
        long end = data.isEmpty() ? 0 : data.lastEntry().getValue().getEndTime();
        listener.onScrollIdle(pointTime - span / 2, pointTime + span / 2, begin, end, isHitEvent(), pointTime);
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
