package com.belvovia.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The app's RecyclerView for layouts; lists in popups and dialogs do not over-scroll. */
public class BaseRecycleView extends RecyclerView {
    public BaseRecycleView(Context context) {
        this(context, null);
    }

    public BaseRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
