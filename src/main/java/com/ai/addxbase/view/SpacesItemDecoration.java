package com.ai.addxbase.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid of spanCount columns: each flagged side of a cell gets half of
 * space, so two neighbours are space apart (and the grid's outer cells half of it from the edge).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int half;
    private final boolean left;
    private final boolean top;
    private final boolean right;
    private final boolean bottom;

    public SpacesItemDecoration(int spanCount, int space, boolean left, boolean top, boolean right, boolean bottom) {
        this.spanCount = spanCount;
        this.half = space / 2;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left ? half : 0;
        outRect.top = top ? half : 0;
        outRect.right = right ? half : 0;
        outRect.bottom = bottom ? half : 0;
    }
}
