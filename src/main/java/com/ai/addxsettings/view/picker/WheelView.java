/*
 * Draws a vertical wheel of items around one selected index, and every change of that index goes
 * through setSelectedIndex, which clamps it into range and redraws. onTouchEvent turns drags into
 * whole-row steps for scrollBy, which wraps the index when cyclic and otherwise leaves the
 * clamping to setSelectedIndex. onDraw paints the selected item and up to two rows on each side of
 * it. It uses the same rowHeight as the touch handling, so one row of finger travel moves exactly
 * one item.
 */
package com.ai.addxsettings.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of choices with the chosen one in the middle (bold, between two lines) and its
 * neighbours above and below; dragging up or down moves the choice one row per row height. A
 * cyclic wheel goes round from the last choice to the first.
 */
public class WheelView<T> extends View {
    /**
     * Odd, so the selected row sits exactly in the middle with VISIBLE_ROWS / 2 rows (2 here)
     * above and below; it also divides the height in rowHeight and sizes onMeasure.
     */
    private static final int VISIBLE_ROWS = 5;
    private final List<T> items = new ArrayList<>();
    private int selectedIndex;
    private boolean cyclic;
    /**
     * Finger y that the next drag step is measured from; onTouchEvent moves it by whole rows only,
     * so leftover travel carries into the next move.
     */
    private float downY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.rgb(0x99, 0x99, 0x99));
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        selectedPaint.setTextSize(20 * density);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        linePaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
    }

    public void setData(List<T> data, int selectedIndex) {
        items.clear();
        items.addAll(data);
        setSelectedIndex(selectedIndex);
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // An empty list keeps 0; otherwise the index is clamped, e.g. with 5 items -3 becomes 0
        // and 9 becomes 4, which is how non-cyclic scrolling stops at either end.
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, index));
        invalidate();
    }

    public T getSelectedItem() {
        // Null on an empty list; otherwise selectedIndex is in range because setSelectedIndex
        // clamped it when the data was set.
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    /** Moves the choice by steps rows (down the list for positive steps). */
    public void scrollBy(int steps) {
        if (items.isEmpty()) {
            return;
        }
        int index = selectedIndex + steps;
        if (cyclic) {
            // floorMod keeps the result non-negative: with 5 items 4 + 2 gives 1, and 0 - 1 gives
            // 4.
            index = Math.floorMod(index, items.size());
        }
        setSelectedIndex(index);
    }

    private float rowHeight() {
        // Before layout the height is 0, so it falls back to twice the selected text size, the
        // same per-row estimate onMeasure uses.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : selectedPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is five rows of twice the selected text size, e.g. 20 at density 2
        // gives 40px text, 80px rows and 400px; resolveSize lets an exact or smaller parent spec
        // win.
        int height = (int) (selectedPaint.getTextSize() * 2 * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float middle = getHeight() / 2f;
        canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, linePaint);
        canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, linePaint);
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = selectedIndex + offset;
            if (cyclic) {
                index = Math.floorMod(index, items.size());
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            Paint paint = offset == 0 ? selectedPaint : textPaint;
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // until the glyphs are centred on the row's middle.
            float y = middle + offset * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(items.get(index)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero: with 100px rows, 170px of finger travel upward
                // gives 1 step (next item) and 170px downward gives -1; the 70px remainder stays
                // in downY.
                int steps = (int) ((downY - event.getY()) / rowHeight());
                if (steps != 0) {
                    scrollBy(steps);
                    downY -= steps * rowHeight();
                }
                return true;
            default:
                return true;
        }
    }
}
