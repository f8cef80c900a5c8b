/*
 * getItemOffsets reserves space pixels under each item, and onDraw paints a rectangle into that
 * same gap when a colour was given. Both skip the last adapter item and views without an adapter
 * position, so every painted divider sits in a reserved gap.
 */
package com.belvovia.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of space pixels below every item but the last and fills it with color
 * (0 keeps it transparent). The filled divider is inset by marginStart and marginEnd.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int marginStart;
    private final int space;
    private final int marginEnd;
    private final Paint paint;

    public SpacesItemDecoration(int marginStart, int color, int space, int marginEnd) {
        this.marginStart = marginStart;
        this.space = space;
        this.marginEnd = marginEnd;
        // A zero colour leaves paint null, which onDraw takes to mean the gaps stay unpainted.
        if (color != 0) {
            paint = new Paint();
            paint.setColor(color);
        } else {
            paint = null;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the gap and position 4 gets none. A view with no
        // adapter position gets no gap.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = space;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        int left = parent.getPaddingLeft() + marginStart;
        int right = parent.getWidth() - parent.getPaddingRight() - marginEnd;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // Adding translationY keeps the divider attached to its item while the item is
            // animated vertically.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + space, paint);
        }
    }
}
