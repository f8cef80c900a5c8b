/*
 * The inner DividerItemDecoration is used only to fetch the default divider drawable and to mirror
 * setDrawable. Offsets and drawing are done here: each child gets a gap of the drawable's
 * intrinsic height below it (vertical), or of its width to its right (any other orientation), and
 * the drawable is painted into that gap.
 */
package com.ai.guard.vicohome.weiget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list divider (orientation as DividerItemDecoration's) that can leave out the one after the
 * last row.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final DividerItemDecoration divider;
    private Drawable drawable;
    private final int orientation;
    private boolean showLast = true;

    public MyDividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        divider = new DividerItemDecoration(context, orientation);
        // When no default drawable is found this is null, and then no gap is reserved and nothing
        // is drawn until setDrawable is called.
        drawable = divider.getDrawable();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        divider.setDrawable(drawable);
    }

    public void setShowLast(boolean showLast) {
        this.showLast = showLast;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Compares adapter positions, not child indexes: with 5 items, only the row at position 4
        // is last, whichever child slot it occupies on screen.
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null || (!showLast && isLast(view, parent))) {
            outRect.setEmpty();
            return;
        }
        if (orientation == DividerItemDecoration.VERTICAL) {
            outRect.set(0, 0, 0, drawable.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, drawable.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) {
            return;
        }
        // Only attached children are walked. Each child skipped here also got an empty rect from
        // getItemOffsets, so the gaps and the drawing stay in step.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!showLast && isLast(child, parent)) {
                continue;
            }
            if (orientation == DividerItemDecoration.VERTICAL) {
                int top = child.getBottom();
                drawable.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + drawable.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                drawable.setBounds(left, parent.getPaddingTop(), left + drawable.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            drawable.draw(c);
        }
    }
}
